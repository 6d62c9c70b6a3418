/*
 * Exercises HelpActivity for a spectator against the local gateway: it sends feedback, then uses
 * the chat and email buttons, then sends feedback that fails. The first send is checked through
 * the dialog that follows it and the cleared field. Before each button is clicked, the test gives
 * the package manager an app to handle it: first an installed chat package, then a resolver for
 * mailto sends.
 */
package com.mob.app.kipaji.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void help() {
        Gateway.start();
        new Preferences(RuntimeEnvironment.getApplication()).setUserId("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("user", 1);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

        EditText feedback = activity.findViewById(R.id.message);
        feedback.setText("Please add more poetry.");
        activity.findViewById(R.id.submit).performClick();
        // The wait targets the androidx AlertDialog, so it passes over the loader shown while the
        // feedback is sent.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.feedback_success), message.getText().toString());
        // Success clears the feedback field.
        assertEquals("", feedback.getText().toString());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With the chat package installed, the chat button opens a VIEW intent to the support
        // number.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=255700000000", chat.getDataString());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        // The resolver is registered for a SENDTO mailto intent, matching the intent the email
        // button sends.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        activity.findViewById(R.id.email).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"support@kipaji.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A failed request closes the loader with an error.
        feedback.setText("Once more.");
        Support.serverDown(() -> activity.findViewById(R.id.submit).performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
