/*
 * Shows the terms page, setting the title before the base onCreate reads it, then loading the
 * terms URL.
 */
package com.mob.app.kipaji.legal;

import android.os.Bundle;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.Config;

public class TermsActivity extends Legal {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.title_terms);
        super.onCreate(savedInstanceState);
        loadWebView(Config.TERMS_URL);
    }
}
