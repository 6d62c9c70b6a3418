/*
 * Robolectric tests of LoginActivity against the Gateway that open() starts. They cover the field
 * checks that block any request, a rejected and an accepted creator login, a spectator login that
 * goes on to Payment, and the password eye icon. Each test builds the activity with extras that
 * name the user type, plus, for the payment case, the content it came from. submit fills both
 * fields, clicks login, waits on the paused main looper until the activity starts its next screen
 * and returns that intent. The stored session is read back through Preferences.
 */
package com.mob.app.kipaji.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.payment.PaymentActivity;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** A creator (user 0, as UserActivity opens it): an empty phone, then an empty password, shows its
     * error and sends nothing; a wrong password gets the invalid-credentials dialog and no session;
     * the right one (loginc) stores the session and opens Home. */
    @Test
    public void login() {
        // User 0 is the creator login, which this test expects to reach the loginc request.
        LoginActivity activity = open(new Intent().putExtra("user", 0));
        TextInputLayout phone = activity.findViewById(R.id.phone_container);
        TextInputLayout password = activity.findViewById(R.id.password_container);
        String required = activity.getString(R.string.nonempty_field);
        // With both fields empty, only the phone shows an error. The password is checked only once
        // the phone is filled.
        activity.findViewById(R.id.login).performClick();
        assertEquals(required, phone.getError().toString());
        assertTrue(TextUtils.isEmpty(password.getError()));
        // Filling the phone clears its error on the next check, and the error moves to the empty
        // password.
        fill(activity, "0700000001", "");
        assertTrue(TextUtils.isEmpty(phone.getError()));
        activity.findViewById(R.id.login).performClick();
        assertEquals(required, password.getError().toString());
        // No dialog of any kind appeared, not even the progress dialog shown while a request runs,
        // so nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());

        fill(activity, "0700000001", "wrong-password");
        activity.findViewById(R.id.login).performClick();
        // While the request runs, the latest dialog is a ProgressDialog. Waiting until it is
        // replaced catches the answer's own dialog.
        Support.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.invalid_credentials),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A rejected login leaves the logged-out default in place.
        assertFalse(new Preferences(activity).getLoginStatus());

        // The same activity is reused. Only the password changes, and this one is accepted for
        // this number.
        Intent next = submit(activity, "0700000001", "creator1");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The user type is passed on to Home as the "user" extra. The default of -1 would show
        // that it was missing.
        assertEquals(0, next.getIntExtra("user", -1));
        Preferences prefs = new Preferences(activity);
        assertTrue(prefs.getLoginStatus());
        // The stored user id "1", the creator type 0 and the certificate flag all come from the
        // accepted login's answer.
        assertEquals("1", prefs.getUserId());
        assertEquals(0, prefs.getUserType());
        assertTrue(prefs.getCertificateAvailability());
        assertTrue(activity.isFinishing());
    }

    /** A spectator (loginu) who came from a content screen goes on to Payment with its id and amount. */
    @Test
    public void loginFromContentOpensPayment() {
        // The fromMediaContentActivity flag, together with the content id and amount, makes a
        // spectator login go to Payment instead of Home.
        LoginActivity activity = open(new Intent().putExtra("user", 1)
                .putExtra("fromMediaContentActivity", 1).putExtra("id", "3").putExtra("amount", "1000"));
        Intent next = submit(activity, "0700000002", "spectator1");
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
        assertEquals("1000", next.getStringExtra("amount"));
    }

    /** A tap on the eye icon shows the password, a second hides it; a tap elsewhere changes nothing. */
    @Test
    public void eyeIconTogglesPassword() {
        LoginActivity activity = open(new Intent());
        EditText password = activity.findViewById(R.id.password);
        // The type the field has while the password is hidden. It is expected at the start and
        // again after a second tap on the icon.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // A tap near the left edge misses the icon, so the type must stay hidden.
        tap(password, password.getLeft() + 1);
        assertEquals(hidden, password.getInputType());
        // A tap near the right edge lands on the icon and switches the field to visible text.
        tap(password, password.getRight() - 1);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(password, password.getRight() - 1);
        assertEquals(hidden, password.getInputType());
    }

    /**
     * Each test starts the Gateway here before building the activity, so requests made from the
     * screen get an answer.
     */
    private static LoginActivity open(Intent extras) {
        Gateway.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtras(extras);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void fill(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    /** Logs in and returns the screen opened after the answer. */
    private static Intent submit(LoginActivity activity, String phone, String password) {
        fill(activity, phone, password);
        activity.findViewById(R.id.login).performClick();
        // peek leaves the intent in the queue, so the loop can keep checking.
        // getNextStartedActivity then takes it out and returns it.
        Support.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void tap(EditText field, int x) {
        // Sends only an ACTION_UP at x, at half the field's height, with zero times and no meta
        // state.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0));
    }
}
