/*
 * Drives the profile screen against the gateway. Each test registers a new spectator through
 * Support.post, marks it logged in through Preferences and opens ProfileActivity with user 1. One
 * test loads the profile and changes the password. It then edits the details twice through
 * RegistrationActivity and checks that the saved values come back. The other test checks that a
 * wrong old password is refused. Answers arrive from other threads, so every check waits through
 * Support.waitFor for the dialog that follows the loader.
 */
package com.mob.app.kipaji.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.entry.RegistrationActivity;
import com.mob.app.kipaji.storage.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** A fresh spectator, logged in, on the profile screen as the drawer header opens it. */
    private static ActivityController<ProfileActivity> openProfile() throws Exception {
        Gateway.start();
        // nanoTime gives a new phone on each call, so the tests never share one account or its
        // password.
        String phone = String.valueOf(System.nanoTime());
        // The address fields registered here are what the profile later shows, and the user_id
        // from the answer is the one the screen loads.
        String userId = new JSONObject(Support.post("registeruu", new JSONObject().put("phone", phone).put("password", "secret1")
                .put("country", "Tanzania").put("city", "Arusha").put("address", "Old Street").toString())).getString("user_id");
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // The screen takes the logged-in user from Preferences, so both values are stored before
        // the activity is built.
        preferences.setLoginStatus(true);
        preferences.setUserId(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user", 1);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup();
    }

    /** Fills the change-password dialog and returns the message of the answer. */
    private static String changePassword(ProfileActivity activity, String oldPassword, String newPassword) {
        activity.findViewById(R.id.change_pwd).performClick();
        // Idle so that the dialog's show has run before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(newPassword);
        // The positive button sends the change; the answer only arrives later, so answer waits for
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return answer(dialog);
    }

    /** Waits for a message dialog after the one given and returns its text. */
    private static String answer(Dialog before) {
        // Comparing with before skips the dialog that started the request, and the ProgressDialog
        // check skips the loader shown while it runs.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void profile() throws Exception {
        ActivityController<ProfileActivity> controller = openProfile();
        ProfileActivity activity = controller.get();
        TextView address = activity.findViewById(R.id.physical_address);
        // The profile loads after setup, so the registered address appearing shows that the fetch
        // has finished.
        Support.waitFor(() -> "Old Street".contentEquals(address.getText()));

        // From here on the account's password is secret2.
        assertEquals(activity.getString(R.string.pwd_status_success), changePassword(activity, "secret1", "secret2"));

        activity.findViewById(R.id.edit_btn).performClick();
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The stored country stands: Save needs no new pick.
        ((EditText) form.findViewById(R.id.region)).setText("Mwanza");
        ((EditText) form.findViewById(R.id.physical_address)).setText("New Street");
        // Kept so that answer waits for a dialog newer than any shown so far.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.sign_up).performClick();
        assertEquals(form.getString(R.string.changes_saved), answer(before));

        // The test waits for New Street after resume, which shows the saved details were fetched
        // again.
        controller.pause().resume();
        Support.waitFor(() -> "New Street".contentEquals(address.getText()));
        // The city field shows the region entered on the form.
        assertEquals("Mwanza", ((TextView) activity.findViewById(R.id.city)).getText().toString());

        // Outside Tanzania an edit hides the stored email, and Save does not ask for it.
        activity.findViewById(R.id.edit_btn).performClick();
        RegistrationActivity again = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.country).performClick();
        // Feeding back the picker's result with request code 101 and Kenya as its data sets the
        // country without running the picker.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), 101, new Intent().setData(Uri.parse("Kenya")));
        ((EditText) again.findViewById(R.id.region)).setText("Nairobi");
        before = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.sign_up).performClick();
        assertEquals(again.getString(R.string.changes_saved), answer(before));
    }

    @Test
    public void changePasswordWrongOldPassword() throws Exception {
        ProfileActivity activity = openProfile().get();
        // The account's old password is secret1, so wrong1 must be refused with pwd_status_fail.
        assertEquals(activity.getString(R.string.pwd_status_fail), changePassword(activity, "wrong1", "secret3"));
    }
}
