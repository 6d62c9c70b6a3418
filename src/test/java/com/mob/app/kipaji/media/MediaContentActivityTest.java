/*
 * Opens a content screen from a view link for item 3 and checks its title, price and audio player.
 * Buying while logged out sends the user to LoginActivity with the item's id and amount. Once
 * login is stored in Preferences, the same button opens PaymentActivity.
 */
package com.mob.app.kipaji.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.entry.LoginActivity;
import com.mob.app.kipaji.payment.PaymentActivity;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class MediaContentActivityTest {

    /** A content link as MessagingService builds it, seen logged out and then logged in. */
    @Test
    public void viewContent() {
        Gateway.start();
        MediaContentActivity screen = Robolectric.buildActivity(MediaContentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example?content_id=3&uid=0"))).setup().get();
        TextView title = screen.findViewById(R.id.title);
        // Waits until the title is non-empty, since the screen fills it after loading.
        Support.waitFor(() -> title.getText().length() > 0);
        assertEquals("Coast Rhythm", title.getText().toString());
        // The amount 1000 is shown with the TSHS prefix and a thousands separator.
        assertEquals("TSHS 1,000", ((TextView) screen.findViewById(R.id.amount)).getText().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AudioFragment);

        View buy = screen.findViewById(R.id.buy);
        buy.performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 differs from the expected 1, so a missing extra fails.
        assertEquals(1, login.getIntExtra("user", 0));
        assertEquals(1, login.getIntExtra("fromMediaContentActivity", 0));
        assertEquals("3", login.getStringExtra("id"));
        assertEquals("1000", login.getStringExtra("amount"));

        Preferences preferences = new Preferences(screen);
        preferences.setLoginStatus(true);
        preferences.setUserId("2");
        // The same button is clicked again after Preferences changes, so the click reads the login
        // state at the moment it happens.
        buy.performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("id"));
        assertEquals("0", pay.getStringExtra("service_provider"));
    }
}
