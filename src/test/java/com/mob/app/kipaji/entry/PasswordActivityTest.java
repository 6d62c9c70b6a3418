package com.mob.app.kipaji.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    /** From a spectator's login (resetu): an empty phone shows its error and sends nothing, an unknown
     * one gets the unknown-user dialog and stays, a known one the success dialog and is cleared. */
    @Test
    public void resetPassword() throws Exception {
        Gateway.start();
        // A spectator of its own, so that no seeded password changes.
        String phone = "07" + String.format("%08d", System.nanoTime() % 100000000);
        Support.post("registeruu", "{\"phone\":\"" + phone + "\",\"password\":\"secret1\"}");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("user", 1)).setup().get();
        login.findViewById(R.id.forgot_pwd).performClick();
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText phoneEdt = activity.findViewById(R.id.phone_number);
        activity.findViewById(R.id.normal_user).performClick();
        assertEquals(activity.getString(R.string.nonempty_field), phoneEdt.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        phoneEdt.setText("0790000000");
        activity.findViewById(R.id.normal_user).performClick();
        assertEquals(activity.getString(R.string.invalid_user), answer());
        assertEquals("0790000000", phoneEdt.getText().toString());

        phoneEdt.setText(phone);
        activity.findViewById(R.id.normal_user).performClick();
        assertEquals(activity.getString(R.string.pwd_reset_success), answer());
        assertEquals("", phoneEdt.getText().toString());
    }

    /** The message of the dialog that follows the loader. */
    private static String answer() {
        Support.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
