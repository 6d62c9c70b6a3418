/*
 * Opens each of the three legal screens and checks its action bar title and the address its web
 * view last loaded.
 */
package com.mob.app.kipaji.legal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalTest {

    @Test
    public void legal() {
        // The three arrays are parallel: index i pairs a screen class with its expected title and
        // Config URL.
        Class<?>[] screens = {TermsActivity.class, PolicyActivity.class, ContractActivity.class};
        String[] titles = {"Terms of Use", "Privacy Policy", "Contract"};
        String[] urls = {Config.TERMS_URL, Config.PRIVACY_POLICY_URL, Config.CONTRACT_URL};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass turns each element into a Class<? extends Legal> for buildActivity, and
            // throws if a listed screen is not a Legal.
            Legal page = (Legal) Robolectric.buildActivity(screens[i].asSubclass(Legal.class)).setup().get();
            assertEquals(titles[i], page.getSupportActionBar().getTitle());
            WebView webView = page.findViewById(R.id.web_view);
            assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
        }
    }
}
