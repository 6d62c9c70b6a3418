/*
 * Checks the user-type choice screen: once it has stored a messaging token, the creator button
 * opens LoginActivity as user 0 and the spectator button opens HomeActivity.
 */
package com.mob.app.kipaji.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.entry.LoginActivity;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /** With no token stored one is fetched and stored; creator opens LoginActivity as user 0,
     * spectator opens Home. */
    @Test
    public void chooseUser() {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        Preferences prefs = new Preferences(activity);
        // Waits for the token before any click; nothing here stores it, so the screen must fetch
        // and store it on its own.
        Support.waitFor(() -> !prefs.getFCMTokenId().isEmpty());

        activity.findViewById(R.id.continue_creator).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of -1 keeps a missing extra from passing as 0.
        assertEquals(0, login.getIntExtra("user", -1));

        // getNextStartedActivity consumed the login intent above, so the next intent read is the
        // spectator's.
        activity.findViewById(R.id.normal_user).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
