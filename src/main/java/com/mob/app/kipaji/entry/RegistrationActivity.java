/*
 * Collects sign-up or profile-edit details for one of two account kinds, validates them and posts
 * them as a multipart request, then acts on the server's reply. onCreate reads the intent (account
 * kind, an optional profile JSON, an optional content id and amount), builds the form through
 * initUI and, when a profile is passed, switches to edit mode and fills the form through bindUI.
 * The country and city pickers and the file chooser report back through onActivityResult. That
 * method sets shared fields such as tanzaniaSelected, isCountrySelected, profileImgPath and
 * certFilePath, which the submit click later reads. The request reports to notifySuccess or
 * notifyError, which close the loader opened just before sending.
 */
package com.mob.app.kipaji.entry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.legal.ContractActivity;
import com.mob.app.kipaji.legal.PolicyActivity;
import com.mob.app.kipaji.legal.TermsActivity;
import com.mob.app.kipaji.payment.PaymentActivity;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.FileManager;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.KeyBoard;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the chooser, picker and submit views, and as the IResult
 * callback passed to VolleyService.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener, IResult {

    private Button signUpBtn;
    private TextView creatorLegalTv, userLegalTv;
    private TextInputEditText addressEdt, emailEdt, nameEdt, phoneNumberEdt, passwordEdt;
    private TextInputLayout addressTIL, emailTIL, nameTIL, phoneNumberTIL, passwordTIL;
    private RelativeLayout legalContainer;
    private EditText cityEdt, countryEdt, certificateEdt;
    private ImageView picView;
    private ProgressLoader dialog;
    private Preferences preferences;
    /**
     * amount and contentId are read only when fromMediaContentActivity is 1, and are forwarded to
     * the payment screen after a new user account succeeds. fullName stays null until the submit
     * click reads the name field.
     */
    private String amount, contentId, fullName = null;


    /**
     * Request codes passed to startActivityForResult for the location picker; onActivityResult
     * tells the two picks apart by them, alongside FileManager's photo and file codes.
     */
    private final int
            COUNTRY_REQUEST_CODE = 100,
            CITY_REQUEST_CODE = 102;

    /**
     * user selects the form variant: 0 shows name, address, photo, certificate and the contract
     * link, while 1 hides them. fromMediaContentActivity set to 1 sends a newly registered user on
     * to payment instead of home.
     */
    private int user,
            fromMediaContentActivity;

    /**
     * Local paths of the chosen profile image and certificate, set in onActivityResult and added
     * to the request only when not null.
     */
    private String profileImgPath = null, certFilePath = null;

    /**
     * tanzaniaSelected decides whether phone or email is the required contact. isCountrySelected
     * is set only by a picker result with a name or by bindUI, so country text that came any other
     * way fails validation.
     */
    private boolean modeEdit = false, tanzaniaSelected = false, isCountrySelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.create_account));
        }
        preferences = new Preferences(this);

        // Defaults of 0 make a missing user extra the first variant and a missing flag skip the
        // payment hand-off.
        if (getIntent() != null) {
            user = getIntent().getIntExtra("user", 0);
            fromMediaContentActivity = getIntent().getIntExtra("fromMediaContentActivity", 0);

            if (fromMediaContentActivity == 1) {
                contentId = getIntent().getStringExtra("id");
                amount = getIntent().getStringExtra("amount");
            }
        }

        // initUI runs before modeEdit is set below, so every modeEdit test inside it sees false;
        // the edit branch then adjusts visibility itself.
        initUI();

        if (getIntent() != null && getIntent().hasExtra("profile")) {
            modeEdit = true;
            // For user 1 the edit form shows again the fields initUI hid and hides the password,
            // which an edit does not send.
            if (user == 1) {
                cityEdt.setVisibility(View.VISIBLE);
                addressTIL.setVisibility(View.VISIBLE);
                nameTIL.setVisibility(View.VISIBLE);
                emailTIL.setVisibility(View.VISIBLE);
                picView.setVisibility(View.VISIBLE);
                passwordTIL.setVisibility(View.GONE);
            }
            getSupportActionBar().setTitle(getString(R.string.edit_account));
            // A malformed profile string is only logged; bindUI is then skipped and the form stays
            // empty but in edit mode.
            try {
                bindUI(new JSONObject(getIntent().getStringExtra("profile")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These two spans are shared by both legal texts; each opens its legal screen when its
        // linked text is tapped.
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(RegistrationActivity.this, TermsActivity.class));
            }
        };

        ClickableSpan clickableSpanPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(RegistrationActivity.this, PolicyActivity.class));
            }
        };

        if (user == 0) {
            SpannableString textCreator = new SpannableString(creatorLegalTv.getText());

            ClickableSpan clickableSpanContract = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    startActivity(new Intent(RegistrationActivity.this, ContractActivity.class));
                }
            };

            // Start and end are character indices into the text that comes from the layout, so
            // they must match that string resource; an index past its length makes setSpan throw.
            textCreator.setSpan(clickableSpanTerms, 46, 58, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textCreator.setSpan(clickableSpanPolicy, 60, 74, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textCreator.setSpan(clickableSpanContract, 79, 87, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redrawSpannedText(creatorLegalTv, textCreator);
        } else {
            SpannableString textUser = new SpannableString(userLegalTv.getText());
            textUser.setSpan(clickableSpanTerms, 46, 58, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The user text puts the policy link at different offsets and has no contract link.
            textUser.setSpan(clickableSpanPolicy, 63, 77, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            redrawSpannedText(userLegalTv, textUser);
        }
    }

    /**
     * LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight stops a
     * tapped link from staying shaded.
     */
    private void redrawSpannedText(TextView field, SpannableString text) {
        field.setText(text);
        field.setMovementMethod(LinkMovementMethod.getInstance());
        field.setLinkTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        field.setHighlightColor(Color.TRANSPARENT);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        legalContainer = findViewById(R.id.legal_container);
        nameEdt = findViewById(R.id.full_name);
        phoneNumberEdt = findViewById(R.id.phone_number);
        emailEdt = findViewById(R.id.email);
        addressEdt = findViewById(R.id.physical_address);
        certificateEdt = findViewById(R.id.attach);
        countryEdt = findViewById(R.id.country);
        cityEdt = findViewById(R.id.region);
        creatorLegalTv = findViewById(R.id.creator_terms);
        userLegalTv = findViewById(R.id.user_terms);
        picView = findViewById(R.id.profile_image);
        emailTIL = findViewById(R.id.email_container);
        phoneNumberTIL = findViewById(R.id.phone_number_container);
        signUpBtn = findViewById(R.id.sign_up);
        nameTIL = findViewById(R.id.name_container);
        addressTIL = findViewById(R.id.address_container);
        passwordEdt = findViewById(R.id.password);
        passwordTIL = findViewById(R.id.password_container);

        // AtomicBoolean gives the lambda a value it can change, since captured locals must be
        // effectively final.
        AtomicBoolean passwordVisible = new AtomicBoolean(false);

        passwordEdt.setOnTouchListener((v, event) -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable in the left, top, right,
            // bottom array.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only a finger lift within the drawable's width of the field's right edge toggles
                // visibility; other touches return false so normal editing continues.
                if (event.getRawX() >= (passwordEdt.getRight() - passwordEdt.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    // The selection is saved and restored around the change so the cursor keeps
                    // its place.
                    int selection = passwordEdt.getSelectionStart();
                    if (!passwordVisible.get()) {
                        //show password
                        passwordVisible.set(true);
                        // A null transformation method shows plain text, and the icon swaps to
                        // show the opposite action.
                        passwordEdt.setTransformationMethod(null);
                        passwordEdt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off_dark, 0);
                    } else {
                        //hide password
                        passwordVisible.set(false);
                        passwordEdt.setTransformationMethod(new PasswordTransformationMethod());
                        passwordEdt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_on_dark, 0);
                    }
                    passwordEdt.setSelection(selection);
                    return true;
                }
            }
            return false;
        });

        legalContainer.setVisibility(View.VISIBLE);
        certificateEdt.setOnClickListener(this);
        picView.setOnClickListener(this);
        signUpBtn.setOnClickListener(this);
        countryEdt.setOnClickListener(this);

        // The city picker opens only when the country text is Tanzania; otherwise the touch is not
        // consumed and the field is edited directly.
        cityEdt.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && countryEdt.getText().toString().equalsIgnoreCase("tanzania")) {
                Intent intent = new Intent(this, LocationActivity.class);
                intent.putExtra("bundle", "cities");
                startActivityForResult(intent, CITY_REQUEST_CODE);
                return true;
            }
            return false;
        });

        // User 1 hides the fields only the other variant uses. Because modeEdit is still false
        // here, the user 0 form hides email until a country pick shows it.
        if (user == 1) {
            addressTIL.setVisibility(View.GONE);
            nameTIL.setVisibility(View.GONE);
            emailTIL.setVisibility(View.GONE);
            picView.setVisibility(View.GONE);
            certificateEdt.setVisibility(View.GONE);
            userLegalTv.setVisibility(View.VISIBLE);
        } else {
            creatorLegalTv.setVisibility(View.VISIBLE);
            if (!modeEdit) emailTIL.setVisibility(View.GONE);
        }

        // Shows the password field for a new account; an edit for user 1 hides it again in
        // onCreate.
        if (!modeEdit) passwordTIL.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the form to save mode and fills it from the profile JSON. Phone and legal texts are
     * hidden because an edit sends neither. A missing key makes getString throw, which stops
     * filling at that key and leaves later fields unset.
     */
    private void bindUI(JSONObject jsonObject){
        try {
            signUpBtn.setText(getString(R.string.save));
            phoneNumberTIL.setVisibility(View.GONE);
            legalContainer.setVisibility(View.GONE);
            if (user == 0) {
                // User 0 sees the certificate field only while preferences report that no
                // certificate was stored.
                if (modeEdit) if (!preferences.getCertificateAvailability()) certificateEdt.setVisibility(View.VISIBLE);
                creatorLegalTv.setVisibility(View.GONE);
            } else userLegalTv.setVisibility(View.GONE);
            nameEdt.setText(jsonObject.getString("name"));
            emailEdt.setText(jsonObject.getString("email"));
            cityEdt.setText(jsonObject.getString("city"));
            addressEdt.setText(jsonObject.getString("address"));
            countryEdt.setText(jsonObject.getString("country"));

            // The stored country counts as selected and decides which contact field is shown.
            isCountrySelected = true;
            tanzaniaSelected = jsonObject.getString("country").equalsIgnoreCase("tanzania");
            if (tanzaniaSelected) displayPhoneMandatory();
            else displayEmailMandatory();

            // Glide loads the stored photo URL asynchronously into the preview.
            Glide.with(getBaseContext()).load(jsonObject.getString("photo")).into(picView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks every menu item as handled, not just home.
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Overridden to finish directly; the success dialogs and the login path call it to close
        // the form.
        finish();
    }

    //opens a file or image chooser
    private void openFileChooser(String selectionType) {
        // FileManager launches the chooser for this activity, and the pick returns through
        // onActivityResult under FileManager's request codes.
        FileManager fileManager = new FileManager(this);
        fileManager.openFileChooser(selectionType);
    }

    //validate email string
    private boolean isValidEmail(CharSequence target) {
        // Empty input fails before the pattern check; the submit path calls it only for a
        // non-empty email.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attach:
                openFileChooser("file");
                break;
            case R.id.profile_image:
                openFileChooser("image");
                break;
            case R.id.country:
                Intent i = new Intent(this, LocationActivity.class);
                i.putExtra("bundle", "countries");
                startActivityForResult(i, COUNTRY_REQUEST_CODE);
                break;
            // Reads all fields, runs every check without stopping at the first failure, and sends
            // only when all passed.
            case R.id.sign_up:
                boolean isValidated = true;
                String city = cityEdt.getText().toString(),
                        country = countryEdt.getText().toString(),
                        email,
                        address,
                        phoneNumber,
                        password = Objects.requireNonNull(passwordEdt.getText()).toString().trim();

                // A hidden contact field counts as empty, so only the visible one reaches
                // validation and the request.
                if (phoneNumberTIL.getVisibility() == View.VISIBLE)
                    phoneNumber = Objects.requireNonNull(phoneNumberEdt.getText()).toString();
                else phoneNumber = "";

                if (emailTIL.getVisibility() == View.VISIBLE)
                    email = Objects.requireNonNull(emailEdt.getText()).toString();
                else email = "";

                // Name and address are read for user 0 and for any edit; a new user 1 account
                // leaves fullName null and sends an empty address.
                if (user == 0 || modeEdit) {
                    fullName = Objects.requireNonNull(nameEdt.getText()).toString();
                    address = Objects.requireNonNull(addressEdt.getText()).toString();
                    city = cityEdt.getText().toString();
                }
                else address = "";

                // Only a new account needs a password, at least 6 characters after trimming; for
                // example " abc12 " trims to 5 characters and fails.
                if (!modeEdit) {
                    if (TextUtils.isEmpty(password)) {
                        passwordEdt.requestFocus();
                        passwordEdt.setError(getString(R.string.nonempty_field));
                        isValidated = false;
                    } else if (password.length() < 6) {
                        passwordEdt.requestFocus();
                        passwordEdt.setError(getString(R.string.pass_length_error));
                        isValidated = false;
                    }
                }

                // A new account in Tanzania must give a phone number.
                if (!modeEdit)
                    if (TextUtils.isEmpty(phoneNumber) && tanzaniaSelected) {
                        phoneNumberEdt.requestFocus();
                        phoneNumberEdt.setError(getString(R.string.nonempty_field));
                        if (isValidated) isValidated = false;
                    }

                // Every failing check sets its error and takes focus, so all errors show at once
                // and the last failing field ends up focused. An edit hides the stored mandatory
                // contact, so only a new account needs an email outside Tanzania.
                if (!modeEdit && TextUtils.isEmpty(email) && !tanzaniaSelected) {
                    emailEdt.requestFocus();
                    emailEdt.setError(getString(R.string.nonempty_field));
                    if (isValidated) isValidated = false;
                }

                // Non-empty text is not enough: the country must also have come from the picker or
                // the stored profile.
                if (TextUtils.isEmpty(country) || !isCountrySelected) {
                    countryEdt.requestFocus();
                    countryEdt.setError(getString(R.string.nonempty_field));
                    if (isValidated) isValidated = false;
                }

                if (TextUtils.isEmpty(city)) {
                    cityEdt.requestFocus();
                    cityEdt.setError(getString(R.string.nonempty_field));
                    if (isValidated) isValidated = false;
                }

                // Format is checked whenever an email was read, even when it is optional in an
                // edit; an empty field skips this check.
                if (!email.equalsIgnoreCase("")) {
                    if (!isValidEmail(email)) {
                        emailEdt.requestFocus();
                        emailEdt.setError(getString(R.string.invalid_email_format));
                        if (isValidated) isValidated = false;
                    }
                }

                if (isValidated) {
                    KeyBoard.hide(this);
                    if (InternetConnectivity.isNetworkAvailable(this)) {
                        // Password and phone go only with a new account, the user id only with an
                        // edit, and photo only when an image was picked. name carries null for a
                        // new user 1 account.
                        Map<String, String> keyNValue = new HashMap<>();
                        keyNValue.put("name", fullName);
                        keyNValue.put("email", email);
                        keyNValue.put("country", country);
                        keyNValue.put("city", city);
                        keyNValue.put("fcmtoken", preferences.getFCMTokenId());
                        keyNValue.put("address", address);
                        if (!modeEdit) keyNValue.put("password", password);
                        if (modeEdit) keyNValue.put("id", preferences.getUserId());
                        if (profileImgPath != null) keyNValue.put("photo", profileImgPath);
                        if (!modeEdit) keyNValue.put("phone", phoneNumber);

                        VolleyService volleyService = new VolleyService(this, this);
                        // The loader is shown before sending because both callbacks dismiss it.
                        showLoader(getString(R.string.please_wait));

                        // The endpoint depends on both the account kind and edit mode, four in
                        // all; only the user 0 request can carry a certificate.
                        if (user == 0) {
                            if (certFilePath != null)
                                keyNValue.put("certificate", certFilePath);
                            volleyService.sendMultipartRequest("sign_up", modeEdit ? "https://gateway.example/appsgateway/profilecc" : "https://gateway.example/appsgateway/registerc", keyNValue);
                        } else
                            volleyService.sendMultipartRequest("sign_up", modeEdit ? "https://gateway.example/appsgateway/profilecu" : "https://gateway.example/appsgateway/registeruu", keyNValue);
                    } else displayToast(getString(R.string.no_internet_connectivity));
                }
                break;
        }
    }

    private void showLoader(String msg) {
        // Each call replaces the stored loader reference, and the callbacks dismiss only the
        // latest one.
        dialog = new ProgressLoader(this);
        dialog.show(msg);
    }

    private void displayToast(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A location picker result counts only with result code 101. The photo pick is the profile
        // image, the file pick the certificate.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COUNTRY_REQUEST_CODE:
                // A received name clears the city so a city from the previous country is not sent.
                // A null name shows a dash without marking the country as selected.
                if (101 == resultCode) {
                    if (data != null) {
                        String countryName = data.getDataString();
                        if (countryName != null) {
                            isCountrySelected = true;
                            countryEdt.setText(countryName);
                            // For example, picking Kenya sets tanzaniaSelected false, so a new
                            // account shows the required email and hides the phone field; in edit
                            // mode the phone field is shown instead with its plain hint.
                            tanzaniaSelected = countryName.equalsIgnoreCase("tanzania");

                            if (tanzaniaSelected) displayPhoneMandatory();
                            else displayEmailMandatory();

                            cityEdt.getText().clear();
                        } else countryEdt.setText(getString(R.string.dash));
                    }
                }
                break;
            case CITY_REQUEST_CODE:
                if (101 == resultCode)
                    if (data != null)//uses newly selected city
                        cityEdt.setText(data.getDataString());
                break;
            case FileManager.REQUEST_CODE_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the first picked file is used; an empty list leaves the previous image
                    // in place.
                    ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (mediaFiles != null && mediaFiles.size() > 0) {
                        profileImgPath = mediaFiles.get(0).getPath();
                        Glide.with(this).load(new File(profileImgPath)).optionalCenterCrop().into(picView);
                    }
                }
                break;
            case FileManager.REQUEST_CODE_FILE:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<MediaFile> mediaFiles = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (mediaFiles != null && mediaFiles.size() > 0) {
                        certFilePath = mediaFiles.get(0).getPath();
                        File file = new File(certFilePath);
                        // The field shows just the file name, while the full path stays in
                        // certFilePath for the request.
                        certificateEdt.setText(file.getName());
                    }
                }
                break;
        }
    }

    /**
     * In edit mode the required contact is not editable, so the other contact is offered with its
     * plain hint. For a new account the email is shown as required and the phone field is hidden.
     */
    private void displayEmailMandatory(){
        if (modeEdit) {
            emailTIL.setVisibility(View.GONE);
            phoneNumberTIL.setVisibility(View.VISIBLE);
            phoneNumberTIL.setHint(getString(R.string.phone_number_plain));
        } else {
            phoneNumberTIL.setVisibility(View.GONE);
            emailTIL.setVisibility(View.VISIBLE);
            emailTIL.setHint(getString(R.string.email_address));
        }
    }

    /**
     * Mirror of displayEmailMandatory with phone and email swapped.
     */
    private void displayPhoneMandatory(){
        if (modeEdit) {
            phoneNumberTIL.setVisibility(View.GONE);
            emailTIL.setVisibility(View.VISIBLE);
            emailTIL.setHint(getString(R.string.email_address_plain));
        } else {
            emailTIL.setVisibility(View.GONE);
            phoneNumberTIL.setVisibility(View.VISIBLE);
            phoneNumberTIL.setHint(getString(R.string.phone_number));
        }
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        // The reply is parsed as JSON with a string status; a missing key or bad JSON is only
        // logged and no dialog appears.
        dialog.dismiss();
        try {
            JSONObject responseObj = new JSONObject(response);
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            if (responseObj.getString("status").equalsIgnoreCase("true")) {
                // An edit stores the new name and marks the certificate as available when one was
                // attached, then closes the screen from the dialog's button.
                if (modeEdit) {
                    if (fullName != null) preferences.setUserName(fullName);
                    if (certFilePath != null) preferences.setCertificateAvailability(true);
                    adb.setNegativeButton(getString(R.string.close), (dialog, which) -> {
                        dialog.dismiss();
                        onBackPressed();
                    });
                    adb.setMessage(getString(R.string.changes_saved));
                    adb.setCancelable(false);
                    adb.show();
                } else {
                    // A new user 0 account is not logged in; it only gets a message, and the
                    // screen closes when the dialog is dismissed.
                    if (user == 0) {
                        String message = getString(R.string.registration_for_review);
                        adb.setNegativeButton(getString(R.string.close), (dialog, which) -> {
                            dialog.dismiss();
                            onBackPressed();
                        });

                        adb.setMessage(message);
                        adb.setCancelable(false);
                        adb.show();
                    } else {
                        // A new user 1 account is logged in at once. The returned user_id and the
                        // kind are stored and HomeActivity is flagged to reload. Home or the
                        // payment screen for the carried content opens before this screen
                        // finishes.
                        String userId = responseObj.getString("user_id");
                        preferences.setLoginStatus(true);
                        preferences.setUserId(userId);
                        preferences.setUserType(user);
                        HomeActivity.doReload = true;
                        if (fromMediaContentActivity == 0) startActivity(new Intent(this, HomeActivity.class));
                        else {
                            Intent intent = new Intent(this, PaymentActivity.class);
                            intent.putExtra("id", contentId);
                            intent.putExtra("amount", amount);
                            startActivity(intent);
                        }
                        onBackPressed();
                    }
                }
            } else {
                String message;
                // A false status means a failed update in edit mode or an existing account
                // otherwise; the dialog only closes, leaving the form for another try.
                if (modeEdit) message = getString(R.string.updating_failed);
                else message = getString(R.string.account_exists);

                adb.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

                adb.setMessage(message);
                adb.setCancelable(false);
                adb.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Any request failure closes the loader and shows a generic toast, and the form stays as
        // it was.
        dialog.dismiss();
        displayToast(getString(R.string.general_error));
    }
}
