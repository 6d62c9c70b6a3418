/*
 * Drives the registration form under Robolectric against the local gateway. Each test fills fields
 * through the small helpers at the bottom and answers the pickers the form starts by handing
 * results back with receiveResult. It then checks field errors, the dialog that replaces the
 * loader, the stored Preferences or the next started screen. getNextStartedActivity consumes
 * started intents in order, so every click that starts a screen must be followed by its matching
 * read before the next one. Phones that must be new to the gateway come from fresh(), which builds
 * them from the clock.
 */
package com.mob.app.kipaji.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.legal.ContractActivity;
import com.mob.app.kipaji.legal.PolicyActivity;
import com.mob.app.kipaji.legal.TermsActivity;
import com.mob.app.kipaji.storage.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /** From a spectator's login: Tanzania and a city from the pickers; a taken phone gets account-exists,
     * a new one a session and Home. */
    @Test
    public void registerSpectator() {
        Gateway.start();
        // The extra user 1 makes this a spectator's login, so the form it starts registers a
        // spectator; the end of the test checks that getUserType is 1.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("user", 1)).setup().get();
        login.findViewById(R.id.register).performClick();
        // Clicking register queues the form's intent on the login's shadow, and building
        // RegistrationActivity from that intent carries the user extra over.
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        click(form, R.id.country);
        // choose consumes the picker request that the country click started, checks that it asked
        // for the countries list, and hands Tanzania back.
        choose(form, "countries", "Tanzania");
        // The region field is driven with a raw touch-up event rather than performClick; the next
        // choose expects that touch to have started the cities picker.
        form.findViewById(R.id.region).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        choose(form, "cities", "Arusha");
        text(form, R.id.phone_number, "0700000002");
        text(form, R.id.password, "secret1");
        click(form, R.id.sign_up);
        assertEquals(form.getString(R.string.account_exists), answer());
        // A rejected registration stores no session.
        assertFalse(new Preferences(form).getLoginStatus());

        // A failed request closes the loader with an error.
        text(form, R.id.phone_number, fresh());
        Support.serverDown(() -> click(form, R.id.sign_up));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(form, R.id.sign_up);
        // The wait uses peekNextStartedActivity, which leaves the intent queued, so started()
        // below can still consume and check it.
        Support.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), started(form));
        Preferences prefs = new Preferences(form);
        assertTrue(prefs.getLoginStatus());
        assertEquals(1, prefs.getUserType());
        // A spectator session: type 1 and some user id stored.
        assertFalse(prefs.getUserId().isEmpty());
    }

    /** Country and password needed; Tanzania needs a phone and a city, others an email; 6 characters. */
    @Test
    public void registrationValidation() {
        RegistrationActivity form = open(1);
        String required = form.getString(R.string.nonempty_field);
        // With nothing filled, both country and password report the required-field message.
        click(form, R.id.sign_up);
        assertEquals(required, error(form, R.id.country));
        assertEquals(required, error(form, R.id.password));

        click(form, R.id.country);
        choose(form, "countries", "Tanzania");
        // Five characters trip the length rule; the six-character 123456 used for Kenya passes, so
        // that round reports only on email.
        text(form, R.id.password, "12345");
        click(form, R.id.sign_up);
        assertEquals(form.getString(R.string.pass_length_error), error(form, R.id.password));
        // Tanzania asks for both the phone and the region, the region being filled from the cities
        // picker.
        assertEquals(required, error(form, R.id.phone_number));
        assertEquals(required, error(form, R.id.region));

        click(form, R.id.country);
        choose(form, "countries", "Kenya");
        // Outside Tanzania the region is typed straight into the field, with no picker answered.
        text(form, R.id.region, "Nairobi");
        text(form, R.id.password, "123456");
        click(form, R.id.sign_up);
        assertEquals(required, error(form, R.id.email));
        // Text without an email shape swaps the required message for the format message.
        text(form, R.id.email, "not-an-email");
        click(form, R.id.sign_up);
        assertEquals(form.getString(R.string.invalid_email_format), error(form, R.id.email));
        // Every submit failed validation, so no loader or answer dialog was ever opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A creator with photo and certificate from the file picker: registerc, the review notice,
     * no session; before that the legal links. */
    @Test
    public void registerCreator() throws Exception {
        // User 0 opens the form for a creator, with the photo and certificate fields and the legal
        // text used below.
        RegistrationActivity form = open(0);
        // The fresh phone is kept so that the login request at the end can find this creator.
        String phone = fresh();
        click(form, R.id.country);
        choose(form, "countries", "Tanzania");
        text(form, R.id.region, "Mwanza");
        text(form, R.id.phone_number, phone);
        text(form, R.id.password, "secret1");
        // Each pick writes a small file to the cache and returns it as the picker's result, giving
        // the registration a photo and a certificate to send.
        pickFile(form, R.id.profile_image, "face.png");
        pickFile(form, R.id.attach, "cert.pdf");
        // The legal text links Terms, Policy and Contract at the words that name them.
        TextView legal = form.findViewById(R.id.creator_terms);
        Spanned terms = (Spanned) legal.getText();
        // The loop pairs the i-th span with the i-th word and screen, so the spans must come back
        // in the order their words appear.
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        String[] words = {"Terms of Use", "Privacy Policy", "Contract"};
        Class<?>[] screens = {TermsActivity.class, PolicyActivity.class, ContractActivity.class};
        assertEquals(3, links.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(words[i], terms.subSequence(terms.getSpanStart(links[i]), terms.getSpanEnd(links[i])).toString());
            // Clicking a span starts its screen, and started() consumes that intent, so each turn
            // of the loop reads only its own screen.
            links[i].onClick(legal);
            assertEquals(screens[i].getName(), started(form));
        }
        click(form, R.id.sign_up);

        // A creator's sign-up ends on the review notice instead of Home, and no session is stored.
        assertEquals(form.getString(R.string.registration_for_review), answer());
        assertFalse(new Preferences(form).getLoginStatus());
        // The gateway got the certificate file: its login says so.
        String login = Support.post("loginc", "{\"phone\":\"" + phone + "\",\"password\":\"secret1\"}");
        assertEquals("true", new JSONObject(login).getString("certificate_status"));
    }

    /**
     * Builds the form straight from an intent, skipping LoginActivity; user 0 gives a creator's
     * form and 1 a spectator's.
     */
    private static RegistrationActivity open(int user) {
        Gateway.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    /** Checks the LocationActivity just started and answers it as LocationActivity does. */
    private static void choose(RegistrationActivity form, String list, String name) {
        Intent request = shadowOf(form).getNextStartedActivity();
        // The request must carry the list name in its bundle extra; the answer puts the chosen
        // name in the result intent's data Uri.
        assertEquals(list, request.getStringExtra("bundle"));
        shadowOf(form).receiveResult(request, 101, new Intent().setData(Uri.parse(name)));
    }

    /** Checks that the field starts the file picker and returns a new file from it. */
    private static void pickFile(RegistrationActivity form, int field, String name) throws Exception {
        form.findViewById(field).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), request.getComponent().getClassName());
        File file = new File(form.getCacheDir(), name);
        // The file's contents are its own name, so the file exists and is not empty when the form
        // reads it.
        Files.write(file.toPath(), name.getBytes());
        ArrayList<MediaFile> picked = new ArrayList<>();
        picked.add(new MediaFile(file.getPath()));
        // The picked file goes back in a one-item MediaFile list under MEDIA_FILES, with
        // RESULT_OK.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA_FILES", picked));
    }

    private static void click(Activity form, int id) {
        form.findViewById(id).performClick();
    }

    /**
     * Consumes the next started intent and returns its target class name; when none is queued, the
     * null intent throws.
     */
    private static String started(Activity form) {
        return shadowOf(form).getNextStartedActivity().getComponent().getClassName();
    }

    /** The message of the dialog that follows the loader. */
    private static String answer() {
        // Polls until the newest alert dialog is no longer the ProgressDialog loader, so the
        // assertion reads the answer and not the loader.
        Support.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void text(Activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private static String error(Activity form, int id) {
        // String.valueOf turns a missing error into the text null, so a field with no error fails
        // assertEquals with a readable message rather than throwing.
        return String.valueOf(((EditText) form.findViewById(id)).getError());
    }

    private static String fresh() {
        // Builds a ten-digit phone: 07 followed by the clock's nanoseconds modulo 100000000,
        // zero-padded to eight digits; 123456789012 gives 0756789012, and 42 gives 0700000042.
        return "07" + String.format("%08d", System.nanoTime() % 100000000);
    }
}
