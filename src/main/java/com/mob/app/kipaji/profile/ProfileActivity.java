/*
 * Shows the signed-in user's profile. Name, phone and photo come from stored Preferences when the
 * screen is built, while address, email, city and country are fetched from the server and bound
 * when the reply arrives. The activity is its own IResult callback, so each VolleyService request
 * carries an action tag ("get_profile" or "update_password") that notifySuccess and notifyError
 * branch on. The "user" intent extra is read in onCreate before any request; it picks which of two
 * endpoints each request uses and is passed on to the edit screen. The change-password dialog
 * checks both fields, then sends the request behind a progress loader that the callbacks dismiss.
 */
package com.mob.app.kipaji.profile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.entry.RegistrationActivity;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements IResult {

    /**
     * Set by initUI and written later by bindProfileData, so initUI must run before any profile
     * response is bound.
     */
    private TextView physicalAddrTv, countryTv, emailTv, cityTv;
    private String userId;
    private Preferences preferences;
    /**
     * Taken from the "user" intent extra, defaulting to 0; 0 picks the first URL in each ternary
     * and any other value picks the second.
     */
    private int user;
    /**
     * Only the "update_password" path shows this loader, and only that action dismisses it in the
     * callbacks.
     */
    private ProgressLoader loader;

    private void showLoader(String message) {
        // A new loader replaces the field on each call, so only the latest one can be dismissed.
        loader = new ProgressLoader(this);
        loader.show(message);
    }

    /**
     * The touch listener consumes taps without calling performClick, which lint would otherwise
     * report.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void togglePasswordVisibility(final EditText editText) {
        // Lambda captures must be effectively final, so the AtomicBoolean serves as a mutable
        // per-field flag; it starts false to match a hidden password.
        final AtomicBoolean passwordVisible = new AtomicBoolean(false);
        editText.setOnTouchListener((view, event) -> {
            // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the end icon.
            final int right = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) { // compound drawable at right = 2
                // A tap counts as hitting the icon when its x lies within the icon's width of the
                // right edge; for a 400 px field with a 48 px icon, x >= 352 toggles.
                if (event.getX() >= (editText.getWidth() -
                        editText.getCompoundDrawables()[right].getBounds().width())) {

                    // keep cursor position
                    int selection = editText.getSelectionStart();
                    if (!passwordVisible.get()) {

                        // show password
                        passwordVisible.set(true);
                        // The visible-password variation shows plain characters, and the icon
                        // changes to the "off" drawable so the next tap hides them again.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                                R.drawable.ic_visibility_off_dark, 0);
                    } else { // hide password

                        passwordVisible.set(false);
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                InputType.TYPE_CLASS_TEXT);
                        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                                R.drawable.ic_visibility_on_dark, 0);
                    }

                    // restore cursor position
                    editText.setSelection(selection);
                    // Consuming the icon tap stops the EditText from also handling it; taps
                    // elsewhere return false and get normal handling.
                    return true;
                }
            }

            return false;
        });
    }

    private void updatePassword() {
        // There is no parent here because the dialog supplies its own container through setView.
        final View view = LayoutInflater.from(this).inflate(R.layout.change_pwd_layout, null);
        final EditText oldPasswordEt = view.findViewById(R.id.old_password);
        togglePasswordVisibility(oldPasswordEt);
        final EditText newPasswordEt = view.findViewById(R.id.new_password);
        togglePasswordVisibility(newPasswordEt);
        // The buttons get null listeners here and are wired in the show listener, because default
        // dialog buttons dismiss on click; overriding them lets a validation error keep the dialog
        // open.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setTitle(getString(R.string.change_password))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.save), null)
                .create();
        // getButton only returns the buttons once the dialog is shown, so the wiring happens in
        // this listener.
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(view1 -> alertDialog.dismiss());
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(view1 -> {
                        String oldPass = oldPasswordEt.getText().toString();
                        String newPass = newPasswordEt.getText().toString();
                        // The old password is checked first; only the first empty field gets focus
                        // and an error, and the dialog stays open.
                        if (TextUtils.isEmpty(oldPass)) {
                            oldPasswordEt.requestFocus();
                            oldPasswordEt.setError(getString(R.string.nonempty_field));
                        } else if (TextUtils.isEmpty(newPass)) {
                            newPasswordEt.requestFocus();
                            newPasswordEt.setError(getString(R.string.nonempty_field));
                        } else {
                            // The dialog closes before the request; the outcome appears later in a
                            // separate dialog from notifySuccess.
                            alertDialog.dismiss();
                            try {
                                final String url = user == 0 ? "https://kipaji.example/appsgateway/passwordcc"
                                        : "https://kipaji.example/appsgateway/passwordcu";
                                final JSONObject object = new JSONObject();
                                object.put("id", userId);
                                object.put("oldpassword", oldPass);
                                object.put("newpassword", newPass);

                                // send volley service
                                showLoader(getString(R.string.please_wait));
                                // The reply comes back to notifySuccess or notifyError, tagged
                                // with the action string passed below.
                                final VolleyService service = new VolleyService(this, this);
                                service.sendStringRequest("update_password", url, object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        });
        alertDialog.show();
    }

    private void initUI() {
        final CircleImageView userImageIv = findViewById(R.id.profile_image);
        final TextView spNameTv = findViewById(R.id.sp_name);
        final TextView phoneNumberTv = findViewById(R.id.phone_number);
        final Button changePwdBtn = findViewById(R.id.change_pwd);
        physicalAddrTv = findViewById(R.id.physical_address);
        countryTv = findViewById(R.id.country);
        emailTv = findViewById(R.id.email);
        cityTv = findViewById(R.id.city);
        // Empty stored values display as "-".
        spNameTv.setText(preferences.getUserName().equals("") ?
                "-" : preferences.getUserName());
        String phoneNumber = !preferences.getUserPhoneNumber().equals("") ?
                preferences.getUserPhoneNumber() : "-";
        phoneNumberTv.setText(phoneNumber);
        Glide.with(this).load(preferences.getPhotoURL()).into(userImageIv);
        changePwdBtn.setOnClickListener(view -> updatePassword());
    }

    private void getProfileInfo() {
        // With no network, only a toast appears and the detail fields keep their current text.
        if (InternetConnectivity.isNetworkAvailable(this)) {
            try {
                final JSONObject object = new JSONObject();
                object.put("id", userId);
                String url = user == 0 ? "https://kipaji.example/appsgateway/fetchc"
                        : "https://kipaji.example/appsgateway/fetchu";
                final VolleyService service = new VolleyService(this, this);
                service.sendStringRequest("get_profile", url, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.no_internet_connectivity),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: preferences, userId and user must be set before initUI reads preferences
        // and before getProfileInfo builds its request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.my_profile));
        }

        preferences = new Preferences(this);
        userId = preferences.getUserId();
        user = getIntent().getIntExtra("user", 0);

        // init views
        initUI();

        getProfileInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; the up arrow goes through onBackPressed, which finishes the
        // activity.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each empty server value displays as "-". A missing key throws and skips the remaining
     * fields, but the edit button is still wired below.
     */
    private void bindProfileData(final JSONObject object) {
        try {
            physicalAddrTv.setText(object.getString("address").equals("")
                    ? "-" : object.getString("address"));
            emailTv.setText(object.getString("email").equals("") ?
                    "-" : object.getString("email"));
            cityTv.setText(object.getString("city").equals("") ?
                    "-" : object.getString("city"));
            final String country = !object.getString("country").equals("") ?
                    object.getString("country") : "-";
            countryTv.setText(country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Button editBtn = findViewById(R.id.edit_btn);
        // Each fetch rewires the listener, so the edit screen always gets the latest profile JSON
        // as a string plus the user flag.
        editBtn.setOnClickListener(view -> {
            final Intent intent = new Intent(this, RegistrationActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("profile", object.toString());
            startActivity(intent);
        });
    }

    @Override
    public void notifySuccess(final String action, final String response) {
        try {
            // The response is parsed as a JSON object before branching; for the password action
            // its boolean "status" picks the success or failure message.
            final JSONObject object = new JSONObject(response);
            if (action.equalsIgnoreCase("update_password")) {
                loader.dismiss();
                String status = object.getBoolean("status") ? getString(R.string.pwd_status_success)
                        : getString(R.string.pwd_status_fail);
                new AlertDialog.Builder(this)
                        .setMessage(status)
                        .setNegativeButton(getString(R.string.close), (dialog, i) -> dialog.dismiss())
                        .show();
            } else if (action.equalsIgnoreCase("get_profile")) {
                bindProfileData(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure still dismisses the password loader so it does not stay on screen.
            if (action.equalsIgnoreCase("update_password")) loader.dismiss();
        }
    }

    @Override
    public void notifyError(String action, VolleyError error) {
        // Only the password request showed a loader; both actions get the same error toast.
        if (action.equalsIgnoreCase("update_password")) loader.dismiss();
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again here refreshes the fields when the user returns from the edit screen.
        getProfileInfo();
    }
}
