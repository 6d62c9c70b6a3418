/*
 * Logs a user in by phone and password, then routes to the home screen or, when opened from a
 * content screen, to payment. onCreate reads the user type and origin flag, and initUI wires the
 * fields and buttons. onClick validates input and posts the request through VolleyService, and
 * notifySuccess or notifyError receives the answer. A successful answer is written to Preferences
 * before the next screen starts, and this activity then finishes.
 */
package com.mob.app.kipaji.entry;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.error.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.payment.PaymentActivity;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.CustomTextWatcher;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.KeyBoard;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,IResult,
        GoogleApiClient.OnConnectionFailedListener {


    /**
     * Read from the intent with default 0. A successful login goes to the home screen for 0 and to
     * payment for any other value, but only 1 loads contentId and amount.
     */
    private int fromMediaContentActivity;
    /**
     * 0 selects the endpoint ending in loginc and any other value the one ending in loginu. It is
     * also saved as the user type and passed on to the next screens.
     */
    private int user;
    private String contentId;
    private String amount;
    private TextInputLayout phoneContainer;
    private TextInputEditText phoneNumber;
    private TextInputLayout passwordContainer;
    private TextInputEditText password;
    /**
     * A new loader is made per login attempt; it stays null until the first attempt.
     */
    private ProgressLoader dialog;


    private void initUI() {
        phoneContainer = findViewById(R.id.phone_container);
        passwordContainer = findViewById(R.id.password_container);
        phoneNumber = findViewById(R.id.phone_number);
        password = findViewById(R.id.password);
        Button login = findViewById(R.id.login);
        Button forgotPwd = findViewById(R.id.forgot_pwd);
        Button register = findViewById(R.id.register);
        phoneNumber.addTextChangedListener(new CustomTextWatcher(phoneContainer));
        password.addTextChangedListener(new CustomTextWatcher(passwordContainer));
        // The lambda can only capture effectively final locals, so the shown state lives in this
        // holder.
        AtomicBoolean isShown = new AtomicBoolean(false);
        password.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_UP) {

                // Index 2 of getCompoundDrawables is the right-hand drawable. A release whose x
                // reaches into its width counts as a tap on the eye icon; other touches return
                // false and fall through to normal editing.
                if(event.getRawX() >= (password.getRight() - password.getCompoundDrawables()[2].getBounds().width())) {
                    // Changing the input type can move the cursor, so its position is saved here
                    // and restored after the switch.
                    int selection = password.getSelectionStart();
                    if(!isShown.get()){
                        isShown.set(true);
                        password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        password.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_visibility_off, 0);
                    }else{
                        isShown.set(false);
                        password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_visibility_on, 0);
                    }
                    password.setSelection(selection);
                    return true;
                }
            }
            return false;
        });
        login.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);
        register.setOnClickListener(this);

    }

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.login_layout);
            // Missing int extras default to 0, and contentId and amount stay null unless the
            // origin flag is 1.
            if(getIntent()!=null){
                user = getIntent().getIntExtra("user",0);
                fromMediaContentActivity = getIntent().getIntExtra("fromMediaContentActivity",0);
                if(fromMediaContentActivity ==1){
                    contentId =getIntent().getStringExtra("id");
                    amount =getIntent().getStringExtra("amount");
                }
            }
            initUI();
        }

    private void showLoader(String title){
        dialog = new ProgressLoader(this);
        dialog.show(title);
    }

    private void login(String url,JSONObject params){
        showLoader(getString(R.string.please_wait));
        VolleyService volleyService = new VolleyService(this,this);
        // The type string login matches the login case in notifySuccess, which chooses the failure
        // message and the password_status step.
        volleyService.sendStringRequest("login",url,params);
    }

        @Override
        public void onClick (View v){
            Intent intent;
            switch (v.getId()) {
                case R.id.forgot_pwd:
                    intent = new Intent(this, PasswordActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                    break;
                case R.id.login:
                    Editable mobilePhone = phoneNumber.getText();
                    String phone = Objects.requireNonNull(mobilePhone).toString();
                    Editable passText = password.getText();
                    String passwordText = Objects.requireNonNull(passText).toString();
                    // Phone is checked before password, so at most one field error is set per tap,
                    // and nothing is sent until both fields are non-empty.
                    if(TextUtils.isEmpty(phone)){
                        phoneContainer.setError(getString(R.string.nonempty_field));
                    }else if(TextUtils.isEmpty(passwordText)){
                        passwordContainer.setError(getString(R.string.nonempty_field));
                    }else{
                        KeyBoard.hide(this);
                        if (InternetConnectivity.isNetworkAvailable(this)) {
                            Preferences preferences = new Preferences(this);
                            String url = user == 0 ?
                                    "https://service.example/appsgateway/loginc":"https://service.example/appsgateway/loginu";
                            JSONObject params = new JSONObject();
                            try {
                                params.put("phone",phone);
                                params.put("password",passwordText);
                                params.put("fcmtoken", preferences.getFCMTokenId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            login(url,params);
                        }else{
                            //show error;
                            Toast.makeText(getBaseContext(), getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.register:
                    // The user type, origin flag and content details are passed on unchanged, and
                    // then this screen finishes through onBackPressed.
                    intent = new Intent(this, RegistrationActivity.class);
                    intent.putExtra("user",user);
                    intent.putExtra("fromMediaContentActivity",fromMediaContentActivity);
                    intent.putExtra("id",contentId);
                    intent.putExtra("amount",amount);
                    startActivity(intent);
                    onBackPressed();
                    break;
            }
        }

        /**
         * Overridden to just finish, and called after each navigation so this screen leaves the
         * back stack.
         */
        @Override
        public void onBackPressed () {
            finish();
        }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void notifySuccess(String type, String response) {
        // The loader is closed first so it goes away on every response, including one that fails
        // to parse.
        dialog.dismiss();
        try {
            JSONObject result = new JSONObject(response);
            // The status value doubles as the user id. On a login request, {"status":"false"}
            // shows the invalid-credentials alert, while {"status":"42"} stores 42 as the user id.
            // A missing status key makes getString throw, which ends in the catch below.
            String userId = result.getString("status");
            if (userId == null || userId.equalsIgnoreCase("false")) {
                String errorMessage;
                switch (type) {
                    case "login":
                        errorMessage =getString(R.string.invalid_credentials);
                        break;
                    case "login_facebook":
                        errorMessage =getString(R.string.login_facebook_fail);
                        break;
                    case "login_google":
                        errorMessage =getString(R.string.login_google_fail);
                        break;
                    default:
                        errorMessage =getString(R.string.login_fail_no_error);
                }
                new AlertDialog.Builder(this).setMessage(errorMessage).setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                }).show();
            } else {
                Preferences preferences = new Preferences(this);
                preferences.setLoginStatus(true);
                preferences.setUserId(userId);
                preferences.setUserType(user);
                HomeActivity.doReload = true;

                if(result.has("certificate_status")){
                    // parseBoolean gives true only for the text true in any letter case; other
                    // values store false. The key is optional and is skipped when absent.
                    boolean certificateAvailable =Boolean.parseBoolean(result.getString("certificate_status"));
                    preferences.setCertificateAvailability(certificateAvailable);
                }
                if(type.equalsIgnoreCase("login")){
                    // Only the phone login reads password_status, and here the key must exist. If
                    // it is missing, getString throws and no next screen opens, though the
                    // preferences above are already saved. The literal text null is not stored.
                    String passwordStatus = result.getString("password_status");
                    if(passwordStatus!=null && !passwordStatus.equalsIgnoreCase("null")){
                        preferences.setPasswordStatus(Integer.parseInt(passwordStatus));
                    }
                }

                Intent intent;
                // 0 opens the home screen with the user type; any other value opens payment with
                // the content id and amount read in onCreate.
                if(fromMediaContentActivity ==0){
                    intent = new Intent(this,HomeActivity.class);
                    intent.putExtra("user",user);
                    startActivity(intent);
                }else{
                    intent = new Intent(this,PaymentActivity.class);
                    intent.putExtra("id",contentId);
                    intent.putExtra("amount",amount);
                    startActivity(intent);
                }
                onBackPressed();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The null check covers an error arriving before any loader was made.
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }

}
