/*
 * Shows one upload's details from the map passed in the "bundle" extra and hosts a player fragment
 * for its url. The owner can edit the upload or delete it with a reason. onCreate copies the map's
 * fields into instance fields before initUI reads them. The delete request replies through this
 * activity's IResult methods, and a successful reply closes the screen.
 */
package com.mob.app.kipaji.uploads;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.media.AudioFragment;
import com.mob.app.kipaji.media.MediaUpload;
import com.mob.app.kipaji.media.VideoFragment;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.NumberFormatter;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaContentActivity extends AppCompatActivity implements IResult {
    private ProgressLoader loader;
    /**
     * Defaults to empty, so the player fragment still gets a non-null subsc_status when the map
     * has no s_status key.
     */
    private String sStatus = "";
    private Map<String, String> item;
    /**
     * Filled from the map in onCreate before initUI uses them. amount is later overwritten with
     * its display text.
     */
    String subCategory, mediaType, description, amount, contentId, title;

    private void showLoader() {
        loader = new ProgressLoader(this);
        loader.show(getString(R.string.please_wait));
    }

    /**
     * Expects onCreate to have set the fields; mediaType and amount are dereferenced without null
     * checks.
     */
    private void initUI() {
        ImageView identifierImg = findViewById(R.id.media_identifier);
        TextView subCategoryTv = findViewById(R.id.sub_category), descTv = findViewById(R.id.description);
        Button delete = findViewById(R.id.delete), editBtn = findViewById(R.id.edit_btn);
        TextView spName = findViewById(R.id.sp_name), amountTv = findViewById(R.id.amount);
        TextView titleTv = findViewById(R.id.title);
        descTv.setText(description);
        subCategoryTv.setText(subCategory);

        titleTv.setText(title);
        spName.setText(getString(R.string.me));
        NumberFormatter fm = new NumberFormatter();
        // The assignment replaces the raw number in amount with the formatted label, so amount no
        // longer holds a parseable integer after this line.
        amountTv.setText(amount = getString(R.string.tshs) + " " + fm.addCommas(Integer.parseInt(amount)));


        // Only "audio" gets the audio icon. Every other tag, including "book", shows the video
        // icon.
        int resource = mediaType.equalsIgnoreCase("audio") ? R.drawable.ic_audio : R.drawable.ic_videocam;
        identifierImg.setImageDrawable(ContextCompat.getDrawable(this, resource));

        editBtn.setOnClickListener(v -> {
            Intent mIntent = new Intent(MediaContentActivity.this, MediaUpload.class);
            mIntent.putExtra("bundle", (Serializable) item);
            startActivity(mIntent);
        });

        // Opens the same reason dialog as the list's delete menu. The buttons are wired after show
        // so that an empty reason keeps the dialog open.
        delete.setOnClickListener(v -> {
            View dialogView = LayoutInflater.from(MediaContentActivity.this).inflate(R.layout.dialog_edt_input_layout, null);
            EditText editText = dialogView.findViewById(R.id.reason);

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(dialogView).setCancelable(false)
                    .setTitle(getString(R.string.tell_us_why))
                    .setNegativeButton(getString(R.string.close), null)
                    .setPositiveButton(getString(R.string.delete), null).create();
            dialog.setOnShowListener(dialogInterface -> {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(view -> dialog.dismiss());

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(view -> {
                    String reason = editText.getText().toString();
                    if (TextUtils.isEmpty(reason)) {
                        editText.requestFocus();
                        editText.setError(getString(R.string.nonempty_field));
                    } else {
                        dialog.dismiss();

                        if (InternetConnectivity.isNetworkAvailable(MediaContentActivity.this)) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("id", contentId);
                                obj.put("reason", reason);
                                showLoader();
                                // this is the activity here, so the "delete_media" reply comes to
                                // notifySuccess or notifyError below.
                                VolleyService mService = new VolleyService(this, MediaContentActivity.this);
                                mService.sendStringRequest("delete_media", "https://api.example/appsgateway/deletec", obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            Toast.makeText(getBaseContext(), getString(R.string.no_internet_connectivity),
                                    Toast.LENGTH_LONG).show();
                    }
                });
            });
            dialog.show();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sp_media_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        if (getIntent() != null) {
            Intent intent = getIntent();
            // Unchecked cast: the extra must be a Map of strings, as ItemAdapter sends.
            item = (Map<String, String>) intent.getSerializableExtra("bundle");
            subCategory = item.get("subcategory");
            description = item.get("description");
            mediaType = item.get("media_tag");
            amount = item.get("amount");
            contentId = item.get("id");
            title = item.get("title");

            // s_status is copied only when present, so sStatus keeps its empty default otherwise.
            if (item.containsKey("s_status"))
                sStatus = item.get("s_status");
        }

        // initUI runs after the fields are read, because it formats amount and chooses the icon
        // from mediaType.
        initUI();
        if (item != null) {
            Bundle args = new Bundle();
            args.putString("url", item.get("url"));
            // purchase_status is always passed as true from this screen.
            args.putString("subsc_status", sStatus);
            args.putBoolean("purchase_status", true);
            Fragment fragment;
            // Only "video" selects the video player; every other tag, audio included, falls to the
            // audio fragment.
            if (mediaType.equalsIgnoreCase("video"))
                fragment = new VideoFragment();
            else
                fragment = new AudioFragment();
            fragment.setArguments(args);
            // The chosen player replaces whatever fragment currently occupies the container view.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (android.R.id.home == item.getItemId())
            onBackPressed();
        // Returns true for every item, so no menu selection reaches the superclass handler.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of using the default back handling.
        finish();
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        loader.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Success only closes the screen. The uploads list reloads from the server when it
            // resumes.
            if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                finish();
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.unable_to_delete),
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the loader has already been dismissed.
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        loader.dismiss();
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
