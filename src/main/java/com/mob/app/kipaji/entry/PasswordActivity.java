/*
 * Sends a password-reset request for a phone number and shows the server's answer. The button
 * handler checks that the field is non-empty and that the network is available, then shows a
 * loader and sends a JSON body holding the phone number through VolleyService. VolleyService
 * reports back through the IResult callbacks, notifySuccess or notifyError, which close the loader
 * stored in the shared dialog field. The "user" intent extra picks which reset endpoint is called.
 */
package com.mob.app.kipaji.entry;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.KeyBoard;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity implements IResult {
    private EditText phoneEdt;
    private ProgressLoader dialog;

    /**
     * Each call creates a new loader and replaces the dialog field, so the callbacks close
     * whichever loader was shown most recently.
     */
    private void showLoader(String message) {
        dialog = new ProgressLoader(this);
        dialog.show(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pwd_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.reset_password));
        }

        // It stays 0 when the "user" extra is absent.
        final int userType = getIntent() != null ? getIntent().getIntExtra("user", 0) : 0;
        phoneEdt = findViewById(R.id.phone_number);
        Button resetBtn = findViewById(R.id.normal_user);
        resetBtn.setOnClickListener(v -> {
            String phone = phoneEdt.getText().toString();
            // An empty field puts focus and an error message on it, and no request is sent.
            if (TextUtils.isEmpty(phone)) {
                phoneEdt.requestFocus();
                phoneEdt.setError(getString(R.string.nonempty_field));
            } else {
                KeyBoard.hide(PasswordActivity.this);
                if (InternetConnectivity.isNetworkAvailable(PasswordActivity.this)) {
                    try {
                        String url;
                        // A userType of 0, which includes a missing extra, selects the first
                        // endpoint; any other value, such as 1, selects the second.
                        if (userType == 0) {
                            url = "https://api.example/appsgateway/resetc";
                        } else {
                            url = "https://api.example/appsgateway/resetu";
                        }
                        // The loader is shown before the request is built, so the dialog field is
                        // already set when a callback arrives.
                        showLoader(getString(R.string.please_wait));
                        JSONObject sendObj = new JSONObject();
                        sendObj.put("phone", phone);
                        // Initialize a new VolleyService
                        VolleyService mVolleyService = new VolleyService(PasswordActivity.this, PasswordActivity.this);
                        // Make the volley string request
                        mVolleyService.sendStringRequest("reset_pwd", url, sendObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This returns true for every item; only the toolbar up arrow acts, closing the screen
        // through onBackPressed.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            String message;
            // A "status" of "true" in any letter case counts as success. A missing "status" key
            // throws JSONException, so no dialog is shown.
            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                // The number is cleared only on success, so after a failure it stays in the field
                // for correction.
                phoneEdt.getText().clear();
                message = getString(R.string.pwd_reset_success);
            } else {
                message = getString(R.string.invalid_user);
            }
            build.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
            build.setMessage(message);
            build.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The dialog field is null if no loader has been shown yet.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Every Volley error shows the same general message, whatever the requestType.
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
