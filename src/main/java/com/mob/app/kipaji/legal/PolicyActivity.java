/*
 * Shows the privacy policy page: the title is set first so the base toolbar uses it, then the
 * policy URL loads.
 */
package com.mob.app.kipaji.legal;

import android.os.Bundle;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.Config;

public class PolicyActivity extends Legal {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.title_privacy);
        super.onCreate(savedInstanceState);
        loadWebView(Config.PRIVACY_POLICY_URL);
    }
}
