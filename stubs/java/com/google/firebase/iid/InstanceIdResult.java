package com.google.firebase.iid;

/**
 * Stand-in for the Firebase instance id result that UserActivity reads: the messaging token.
 */
public interface InstanceIdResult {

    String getToken();
}
