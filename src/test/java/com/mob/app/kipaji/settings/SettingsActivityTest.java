/*
 * Checks that the notification switch starts on, that tapping it stores off in Preferences, and
 * that a new SettingsActivity shows that stored value.
 */
package com.mob.app.kipaji.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat receive = settings.findViewById(R.id.notification_switch);
        assertTrue(receive.isChecked());
        // The tap both flips the switch and writes the new state to Preferences.
        receive.performClick();
        assertFalse(new Preferences(settings).getReceiveNotificationStatus());

        // A second instance shows that the state comes from Preferences and not from the first
        // screen's view.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.notification_switch)).isChecked());
    }
}
