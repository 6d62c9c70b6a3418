/*
 * Collects a payment method and, for some methods, a phone number, then posts a JSON payment
 * request to the gateway. onCreate builds the form, then reads the user id from Preferences and
 * the content id, amount and optional referrer from the intent. A tap on pay checks the input,
 * maps the chosen label to an operator code, shows the loader and sends the request through
 * VolleyService. The IResult callbacks either open CardPaymentActivity with the returned URL, show
 * a profile prompt, or report an error. A separate "payment_feedback" broadcast reports the final
 * result, and the shared loader field links it to the request that was sent.
 */
package com.mob.app.kipaji.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.notification.NotificationViewModel;
import com.mob.app.kipaji.profile.ProfileActivity;
import com.mob.app.kipaji.storage.Notification;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements IResult {
    /**
     * Holds the spinner labels in spinner order; position 0 is a prompt that cannot be picked and
     * is shown in grey.
     */
    private String[] methods;
    private LinearLayout phoneParentLL;
    private EditText phoneNumberEdt;
    private ProgressLoader loader;
    private String userId, contentId, amount;
    private Spinner paymentMethodSp;
    /**
     * Stays null unless the intent carries "service_provider"; only then is "user_ref" sent.
     */
    private String shareLinkCreator = null;

    /**
     * Each call replaces loader with a new instance, so the dismiss calls reach the most recent
     * one.
     */
    private void showLoader(String caption) {
        loader = new ProgressLoader(this);
        loader.show(caption);
    }

    private void initUI() {
        paymentMethodSp = findViewById(R.id.provider_field);
        phoneParentLL = findViewById(R.id.phone_parent);
        phoneNumberEdt = findViewById(R.id.phone_number_field);
        methods = getResources().getStringArray(R.array.payment_method);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_inflated, methods) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Removes horizontal padding only from the closed spinner view; dropdown rows keep
                // theirs.
                view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Position 0 is disabled in the dropdown but is still the initial selection, and
                // the pay handler checks for it.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSp.setAdapter(adapter);

        paymentMethodSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 show the phone field and 4 and above hide it; this threshold
                // must match the "msisdn" check at selectedMethod < 4.
                if (position < 4) {
                    phoneParentLL.setVisibility(View.VISIBLE);
                } else {
                    phoneParentLL.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button payBtn = findViewById(R.id.pay);
        payBtn.setOnClickListener(v -> {
            String phoneNumber = null;
            // The phone is required only when its field is visible; otherwise phoneNumber stays
            // null and is not sent.
            if (phoneParentLL.getVisibility() == View.VISIBLE) {
                phoneNumber = phoneNumberEdt.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumberEdt.requestFocus();
                    phoneNumberEdt.setError(getString(R.string.nonempty_field));
                    return;
                }
            }

            int selectedMethod = paymentMethodSp.getSelectedItemPosition();
            // The empty-phone check runs first, so with the prompt still selected an empty phone
            // field shows the field error rather than this toast.
            if (selectedMethod == 0) {
                Toast.makeText(getBaseContext(), getString(R.string.select_payment_method), Toast.LENGTH_LONG).show();
            } else {
                String payMode = methods[selectedMethod];
                String mnoCode;
                // The code is chosen by exact label text, so the strings in R.array.payment_method
                // must match these cases; any other label sends an empty "mno".
                switch (payMode) {
                    case "DPO (MOBILE MONEY AFRICA | CREDIT CARD)":
                        mnoCode = "05";
                        break;
                    case "AIRTEL MONEY TZ":
                        mnoCode = "03";
                        break;
                    case "TIGO PESA TZ":
                        mnoCode = "02";
                        break;
                    case "M-PESA TZ":
                        mnoCode = "01";
                        break;
                    case "MY WALLET":
                        mnoCode = "04";
                        break;
                    default:
                        mnoCode = "";
                        break;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", userId);
                    json.put("content_id", contentId);
                    json.put("amount", amount);
                    json.put("mno", mnoCode);
                    // Uses the same threshold as the field's visibility, so phoneNumber is
                    // non-null here whenever it is sent.
                    if (selectedMethod < 4) {
                        json.put("msisdn", phoneNumber);
                    }
                    if (shareLinkCreator != null) {
                        json.put("user_ref", shareLinkCreator);
                    }
                    // The loader shown here is dismissed by notifySuccess, by notifyError, or
                    // later by the feedback broadcast.
                    showLoader(getString(R.string.please_wait));
                    VolleyService reqService = new VolleyService(this, this);
                    String baseUrl = "https://payments.example/appsgateway/userpay";
                    // "subscribe" is the request tag handed back to the callbacks, which do not
                    // check it.
                    reqService.sendStringRequest("subscribe", baseUrl, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.pay));
        }
        initUI();
        Preferences preferences = new Preferences(this);
        userId = preferences.getUserId();
        if (getIntent() != null) {
            contentId = getIntent().getStringExtra("id");
            amount = getIntent().getStringExtra("amount");
            // Checking hasExtra keeps shareLinkCreator null when the extra is absent, so
            // "user_ref" is left out.
            if (getIntent().hasExtra("service_provider")) {
                shareLinkCreator = getIntent().getStringExtra("service_provider");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("payment_feedback"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String title = intent.getStringExtra("title");
                String subtitle = intent.getStringExtra("subtitle");
                String date = intent.getStringExtra("date");
                String status = intent.getStringExtra("status");

                NotificationViewModel notificationViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(NotificationViewModel.class);
                notificationViewModel.insert(new Notification(0, title, subtitle, date));

                // A dialog appears only after a pay request was started here (loader set); the
                // notification is saved either way.
                if (loader != null) {
                    loader.dismiss();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentActivity.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(subtitle);
                    alertDialog.setNegativeButton(getString(R.string.close), (dialog, which) -> {
                        // Success sends the user to HomeActivity's library, finishes this screen
                        // and broadcasts "payment_killed".
                        if (status.equalsIgnoreCase("success")) {
                            Intent i = new Intent(PaymentActivity.this, HomeActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("goto_library", "yes");
                            startActivity(i);
                            finish();
                            Intent payIntent = new Intent("payment_killed");
                            sendBroadcast(payIntent);
                        } else {
                            // Any other status just closes the dialog and leaves the form open for
                            // another try.
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        // Returning true marks every menu item as handled, and the up button finishes the activity
        // through onBackPressed.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // A "url" of "0" means the profile is incomplete and leads to ProfileActivity with
            // "user"=1. Any other value is handed, still encoded, to CardPaymentActivity, and this
            // screen finishes.
            if (responseJson.has("url")) {
                loader.dismiss();
                String url = responseJson.getString("url");
                if ("0".equalsIgnoreCase(url)) {
                    new AlertDialog.Builder(PaymentActivity.this)
                            .setCancelable(false)
                            .setTitle(getString(R.string.payment_title_fail))
                            .setMessage(getString(R.string.complete_profile))
                            .setPositiveButton(getString(R.string.go_to_profile), (dialog, which) -> {
                                dialog.dismiss();
                                Intent i = new Intent(PaymentActivity.this, ProfileActivity.class);
                                i.putExtra("user", 1);
                                startActivity(i);
                            })
                            .setNegativeButton(getString(R.string.close), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                } else {
                    Intent intent = new Intent(PaymentActivity.this, CardPaymentActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    onBackPressed();
                }
            } else {
                // Without "url", a "status" that is not "true" in any case shows an error. A true
                // status leaves the loader up until the feedback broadcast dismisses it. A missing
                // "status" throws JSONException, which is only logged.
                if (!Boolean.parseBoolean(responseJson.getString("status"))) {
                    loader.dismiss();
                    Toast.makeText(getBaseContext(), getString(R.string.error_purchasing), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The null check covers an error arriving when no loader has been created.
        if (loader != null) {
            loader.dismiss();
        }
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
