/*
 * Tests PaymentActivity's method choices and answers against the gateway. pay logs in the seeded
 * spectator through a login started from a content screen and tries mobile money, which ends in an
 * error toast. It then feeds MessagingService a payment message; the notification that message
 * stores and the dialog it shows lead to Home on the library. methodCodesAndAnswers walks spinner
 * positions: phone required, no method, a failed then refused request, the card page whose url
 * names user and content, and a profile prompt. open, choose and dialog are the shared steps.
 */
package com.mob.app.kipaji.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import com.google.firebase.messaging.RemoteMessage;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.entry.LoginActivity;
import com.mob.app.kipaji.fcm.MessagingService;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.library.LibraryFragment;
import com.mob.app.kipaji.profile.ProfileActivity;
import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.Notification;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * The seeded spectator logs in from a content screen and pays by M-PESA: unpaid, an error
     * toast; then the success message stores a notification, and its dialog opens Home at the
     * library, which Home reloads after the login while the library's request is out.
     */
    @Test
    public void pay() {
        Gateway.start();
        // The extras mark the login as coming from a content screen for item 5 at 1500, so a
        // successful login goes on to payment.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("user", 1)
                .putExtra("fromMediaContentActivity", 1).putExtra("id", "5").putExtra("amount", "1500")).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText("0700000002");
        ((EditText) login.findViewById(R.id.password)).setText("spectator1");
        login.findViewById(R.id.login).performClick();
        // peek waits without consuming the intent, which the next line takes.
        Support.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Position 1 is a method that uses the phone number entered next.
        choose(pay, 1);
        ((EditText) pay.findViewById(R.id.phone_number_field)).setText("0700000002");
        pay.findViewById(R.id.pay).performClick();
        // The gateway answers this attempt as unpaid, which gives the purchase error toast.
        Support.waitFor(() -> pay.getString(R.string.error_purchasing).equals(ShadowToast.getTextOfLatestToast()));

        // A status-true message of type 1 for 1000 goes straight to onMessageReceived, as if
        // delivered.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(Map.of(
                "notification_type", "1", "amount", "1000", "date", "2026-03-01 10:00:00", "status", "true")));
        String success = pay.getString(R.string.payment_title_success);
        LiveData<List<Notification>> stored = AppDatabase.getDatabase(pay).notificationDao().getAllNotifications();
        // An observer is attached so the LiveData runs its query and getValue gets filled.
        stored.observeForever(list -> { });
        // Passes once an AlertDialog is showing and a stored notification has the success title.
        Support.waitFor(() -> dialog() != null && stored.getValue() != null
                && stored.getValue().stream().anyMatch(n -> n.getTitle().equals(success)));
        dialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // idle runs the click's posted work so the started intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
        TextView noRecord = home.get().findViewById(R.id.no_record);
        // The library's no_record view turning visible shows that its request has answered.
        Support.waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof LibraryFragment);
    }

    /**
     * Mobile money needs a phone, a method must be chosen, the wallet (04) is refused, the card
     * (05) gets the card page; without a name or email in the profile, the user is sent to it.
     */
    @Test
    public void methodCodesAndAnswers() {
        PaymentActivity pay = open("2");
        EditText phone = pay.findViewById(R.id.phone_number_field);
        // Position 3 needs a phone; with the field empty, the pay click sets an error on it.
        choose(pay, 3);
        pay.findViewById(R.id.pay).performClick();
        assertEquals(pay.getString(R.string.nonempty_field), phone.getError().toString());
        phone.setText("0700000002");
        // Position 0 is no method at all.
        choose(pay, 0);
        pay.findViewById(R.id.pay).performClick();
        assertEquals(pay.getString(R.string.select_payment_method), ShadowToast.getTextOfLatestToast());
        // Position 5 sends a request; under Support.serverDown, the loader dialog must be closed
        // afterwards.
        choose(pay, 5);
        // A failed request closes the loader with an error.
        Support.serverDown(() -> pay.findViewById(R.id.pay).performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Pressed again with the gateway answering, the same method ends in the purchase error
        // toast.
        pay.findViewById(R.id.pay).performClick();
        Support.waitFor(() -> pay.getString(R.string.error_purchasing).equals(ShadowToast.getTextOfLatestToast()));
        // Position 4 leads to the card page, whose intent is awaited without being consumed.
        choose(pay, 4);
        pay.findViewById(R.id.pay).performClick();
        Support.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent card = shadowOf(pay).getNextStartedActivity();
        assertEquals(CardPaymentActivity.class.getName(), card.getComponent().getClassName());
        // The url extra is Base64; decoded, it must name user 2 and content 5.
        assertTrue(new String(Base64.decode(card.getStringExtra("url"), Base64.DEFAULT)).contains("/cardpay?user_id=2&content_id=5"));

        // The gateway holds no name or email for this user.
        PaymentActivity incomplete = open("9201");
        choose(incomplete, 4);
        // The click ends in a dialog asking to complete the profile, whose positive button opens
        // ProfileActivity.
        incomplete.findViewById(R.id.pay).performClick();
        Support.waitFor(() -> dialog() != null);
        assertEquals(pay.getString(R.string.complete_profile), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileActivity.class.getName(), shadowOf(incomplete).getNextStartedActivity().getComponent().getClassName());
    }

    private static PaymentActivity open(String userId) {
        // Each call starts the gateway and logs in the given user before building the screen for
        // item 5 at 1500.
        Gateway.start();
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setLoginStatus(true);
        preferences.setUserId(userId);
        Intent intent = new Intent().putExtra("id", "5").putExtra("amount", "1500");
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    private static void choose(PaymentActivity pay, int method) {
        ((Spinner) pay.findViewById(R.id.provider_field)).setSelection(method);
        // idle lets the spinner's selection listener run before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is an AlertDialog still showing, so waits pass
        // only on a shown dialog.
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }
}
