package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for the Firebase message that MessagingService reads: the data payload. Built by
 * whoever drives the service, there being no Firebase server.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
