/*
 * Help and feedback screen. It offers three routes: a chat link to the support phone number, an
 * email draft, and a text form posted to the server. onCreate sets up the toolbar and click
 * handlers, then reads the "user" extra and the stored user id, and the submit path needs both. A
 * submit validates the text, checks the network, shows a loader and sends the request through
 * VolleyService with this activity as the IResult callback. notifySuccess and notifyError then
 * dismiss that loader and report the outcome.
 */
package com.mob.app.kipaji.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.KeyBoard;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity implements IResult, View.OnClickListener {
    /**
     * A new loader is created by each request. The callbacks dismiss it, so they expect showLoader
     * to have run first.
     */
    private ProgressLoader loader;
    private EditText feedbackEdt;
    private String userId;
    /**
     * 0 selects one feedback endpoint and any other value selects the other. The default is 1 when
     * the extra is absent.
     */
    private int user;

    //Loading progress
    private void showLoader (String msg) {
        loader = new ProgressLoader(this);
        loader.show(msg);
    }

    private void initUI() {
        feedbackEdt = findViewById(R.id.message);

        //chat
        TextView chat = findViewById(R.id.chat);
        // OR-ing the underline flag keeps the view's existing paint flags.
        chat.setPaintFlags(chat.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        chat.setOnClickListener(this);

        //email
        TextView email = findViewById(R.id.email);
        email.setPaintFlags(email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        email.setOnClickListener(this);

        //submit Button
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);

        //Set Action bar
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.help_feedback));
        }

        this.initUI();
        user = getIntent().getIntExtra("user", 1);
        Preferences preferences = new Preferences(this);
        userId = preferences.getUserId();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            this.onBackPressed();
        }
        // Returning true for every item marks all menu selections as handled here.
        return true;
    }

    @Override
    public void onBackPressed() { finish(); }

    @Override
    public void notifyError(String requestTag, VolleyError error) {
        loader.dismiss();
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifySuccess(String requestTag, String response) {
        loader.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only "true", in any letter case, counts as success. That case clears the form and
            // shows a dialog, and anything else shows a toast.
            boolean status = Boolean.parseBoolean(jsonObject.getString("status"));
            if(status) {
                feedbackEdt.getText().clear();
                // The close button only dismisses the dialog and leaves the screen open.
                DialogInterface.OnClickListener close = (dialog, which) -> dialog.dismiss();
                AlertDialog.Builder alert  = new AlertDialog.Builder(this)
                        .setMessage(R.string.feedback_success)
                        .setNegativeButton(getString(R.string.close), close);
                alert.show();
            }
            else {
                Toast.makeText(getBaseContext(), getString(R.string.feedback_fail), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        //Whatsapp feedback chat
        if (R.id.chat == id) {
            String phone = getString(R.string.support_phone);
            String url = "https://api.whatsapp.com/send?phone=" + phone;
            try {
                PackageManager pm = getPackageManager();
                // getPackageInfo throws NameNotFoundException when the chat app is not installed.
                // The catch turns that into a toast instead of launching the link.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(getBaseContext(), getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        //Email feedback
        else if(R.id.email == id) {
            String address = getString(R.string.email_contact);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // A bare mailto: URI with SENDTO limits handlers to email apps. The recipient goes in
            // EXTRA_EMAIL as a one-element array.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            // resolveActivity returns null when no app can take the intent, so startActivity is
            // never called without a handler.
            if (emailIntent.resolveActivity(getPackageManager()) != null)
                startActivity(emailIntent);
            else
                Toast.makeText(getBaseContext(), getString(R.string.email_not_installed), Toast.LENGTH_LONG).show();
        }

        //Submit
        else if(R.id.submit == id) {
            String message = feedbackEdt.getText().toString();
            // Only a zero-length message is rejected here. Text made only of spaces is still sent.
            if(TextUtils.isEmpty(message)) {
                feedbackEdt.requestFocus();
                feedbackEdt.setError(getString(R.string.nonempty_field));
            }
            else {
                if(InternetConnectivity.isNetworkAvailable(this)) {
                    String url;
                    // A user value of 0 posts to the "feedbackc" path, and every other value posts
                    // to "feedbacku".
                    if(user == 0)
                        url = "https://app.example/appsgateway/feedbackc";
                    else
                        url = "https://app.example/appsgateway/feedbacku";
                    JSONObject params = new JSONObject();
                    try {
                        params.put("id", userId);
                        params.put("description", message);
                        // The keyboard is hidden and the loader shown only after both params are
                        // set. If put throws, no loader is left waiting for a callback.
                        KeyBoard.hide(this);
                        showLoader(getString(R.string.please_wait));
                        // "send_feedback" comes back as requestTag in the callbacks, which here do
                        // not check it.
                        new VolleyService(this, this).sendStringRequest("send_feedback", url, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(getBaseContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }
}
