/*
 * Two entry routes meet in initUI: extras give the tag and item map directly, while a link sets
 * serviceProvider and calls fetchContent, whose reply comes back through notifySuccess or
 * notifyError and, on success, rebuilds item from the JSON before calling initUI. initUI works out
 * whether the item counts as bought, fills the text fields, picks an audio, video or book
 * fragment, and in one transaction adds it and, for bought items, the subscription details. The
 * button listeners read item and tag later, when tapped.
 */
package com.mob.app.kipaji.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.entry.LoginActivity;
import com.mob.app.kipaji.payment.PaymentActivity;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.Config;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.MediaDownload;
import com.mob.app.kipaji.utils.NumberFormatter;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A spectator's view of one item: details, playback or the book cover, then buy, or for bought
 * items the subscription dates, reading and (from the library) download. Opened with "tag"
 * ("medial_list", "library" or "download") and the "bundle" map, or by a content link whose
 * content_id is fetched first.
 */
public class MediaContentActivity extends AppCompatActivity implements IResult {
    /**
     * Created only in fetchContent, so notifySuccess and notifyError rely on fetchContent having
     * shown it first.
     */
    private ProgressLoader loader;
    /**
     * String map with media_tag, id, title, name, amount, url, banner_link, description, s_status
     * and, when a list supplies them, purchase_start and purchase_end; initUI needs it set.
     */
    private Map<String, String> item;
    /**
     * Kept for link opens and intents without a tag extra, so such an item counts as bought only
     * when s_status is "1".
     */
    private String tag = "medial_list";
    /**
     * The link's uid, passed on to the payment as the sharing creator.
     */
    private String serviceProvider = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_content_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        Intent intent = getIntent();
        Uri link = intent.getData();
        if (link != null) {
            // A link without uid leaves this null, and the payment intent then gets no
            // service_provider extra.
            serviceProvider = link.getQueryParameter("uid");
            // Nothing is drawn yet; initUI runs from notifySuccess once the reply arrives.
            fetchContent(link.getQueryParameter("content_id"));
        } else {
            if (intent.hasExtra("tag")) tag = intent.getStringExtra("tag");
            // Unchecked cast: the extra is the string map the lists build.
            item = (Map<String, String>) intent.getSerializableExtra("bundle");
            initUI();
        }
    }

    private void fetchContent(String contentId) {
        // Offline, only a toast shows and nothing loads, so the screen stays empty.
        if (InternetConnectivity.isNetworkAvailable(this)) {
            try {
                JSONObject params = new JSONObject();
                params.put("id", contentId);
                // As the lists do, so that an item the user bought shows as bought.
                Preferences preferences = new Preferences(this);
                if (preferences.getLoginStatus()) params.put("user_id", preferences.getUserId());
                // Made before the request so it exists when either callback dismisses it.
                loader = new ProgressLoader(this);
                loader.show(getString(R.string.please_wait));
                // The callbacks do not check the "fetch_content" request type, as this screen
                // sends only one request.
                new VolleyService(this, this).sendStringRequest("fetch_content", Config.UPLOAD_FETCH_URL, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(getBaseContext(), getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
    }

    private void initUI() {
        TextView titleTv = findViewById(R.id.title), spNameTv = findViewById(R.id.sp_name);
        TextView amountTv = findViewById(R.id.amount), descTv = findViewById(R.id.description);
        Button buyBtn = findViewById(R.id.buy), downloadBtn = findViewById(R.id.download), readBtn = findViewById(R.id.read);

        String mediaType = item.get("media_tag");
        // A missing s_status counts as "0", not bought.
        String sStatus = item.get("s_status") != null ? item.get("s_status") : "0";
        boolean isDownload = tag.equalsIgnoreCase("download");
        // Downloads and library entries count as bought by where they came from; list items only
        // by s_status. Example: tag "medial_list" with s_status "0" shows the buy button, with "1"
        // the subscription details.
        boolean isBought = isDownload || tag.equalsIgnoreCase("library") || sStatus.equals("1");

        titleTv.setText(item.get("title"));
        spNameTv.setText(item.get("name"));
        descTv.setText(item.get("description"));
        // The amount is truncated for display, e.g. "1500.75" shows as 1500 with commas; a missing
        // or non-numeric amount throws here.
        int amount = (int) Float.parseFloat(item.get("amount"));
        amountTv.setText(getString(R.string.tshs) + " " + new NumberFormatter().addCommas(amount));

        Bundle args = new Bundle();
        args.putString("id", item.get("id"));
        args.putString("url", item.get("url"));
        args.putString("banner_link", item.get("banner_link"));
        args.putBoolean("purchase_status", isBought);
        args.putBoolean("download_status", isDownload);
        args.putString("subsc_status", sStatus);
        Fragment mediaFragment;
        // Any other media_tag, including a missing one, gets the book fragment.
        if ("audio".equalsIgnoreCase(mediaType)) mediaFragment = new AudioFragment();
        else if ("video".equalsIgnoreCase(mediaType)) mediaFragment = new VideoFragment();
        else mediaFragment = new BookFragment();
        mediaFragment.setArguments(args);
        // Both fragment swaps share this transaction, committed at the end, so media and details
        // appear together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, mediaFragment);

        if (isBought) {
            // Items bought from a list carry no dates; without arguments the details show "-".
            SubscriptionDetailFragment details = new SubscriptionDetailFragment();
            // Only purchase_end is tested; when it is present both dates are passed on as they
            // are.
            if (item.get("purchase_end") != null) {
                Bundle dates = new Bundle();
                dates.putString("purchase_start", item.get("purchase_start"));
                dates.putString("purchase_end", item.get("purchase_end"));
                details.setArguments(dates);
            }
            transaction.replace(R.id.subscription_container, details);

            if (mediaFragment instanceof BookFragment) {
                readBtn.setVisibility(View.VISIBLE);
                readBtn.setOnClickListener(v -> {
                    // A downloaded book is an encrypted file that the reader decrypts first.
                    Intent intent = new Intent(this, BookReaderActivity.class);
                    intent.putExtra("url", item.get("url"));
                    intent.putExtra("title", item.get("title"));
                    intent.putExtra("tag", isDownload ? "file" : "url");
                    startActivity(intent);
                });
            }

            // Only library items offer a download; a downloaded item is already local.
            if (tag.equalsIgnoreCase("library")) {
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setOnClickListener(v -> {
                    new MediaDownload(this).downLoadMedia(item);
                    Toast.makeText(getBaseContext(), getString(R.string.download_started), Toast.LENGTH_LONG).show();
                    // Disabled after one tap so this screen starts the download once; a recreated
                    // screen shows it enabled again.
                    downloadBtn.setEnabled(false);
                });
            }
        } else {
            buyBtn.setVisibility(View.VISIBLE);
            buyBtn.setOnClickListener(v -> {
                Intent intent;
                // Login is checked at tap time, so a user who logs in before tapping goes straight
                // to payment.
                if (new Preferences(this).getLoginStatus()) {
                    intent = new Intent(this, PaymentActivity.class);
                    if (serviceProvider != null) intent.putExtra("service_provider", serviceProvider);
                } else {
                    // Login goes on to the payment with the same id and amount.
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("user", 1);
                    intent.putExtra("fromMediaContentActivity", 1);
                }
                // Both branches carry id and the map's amount string, not the truncated display
                // value.
                intent.putExtra("id", item.get("id"));
                intent.putExtra("amount", item.get("amount"));
                startActivity(intent);
            });
        }
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        loader.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            // content_type is 1-based: 1 picks Config.MEDIA_TYPE[0]. Zero, too large a value or
            // non-numeric text is caught below and ends in the general error toast.
            int contentType = Integer.parseInt(json.getString("content_type"));
            Map<String, String> map = new HashMap<>();
            map.put("media_tag", Config.MEDIA_TYPE[contentType - 1]);
            map.put("id", json.getString("id"));
            map.put("title", json.getString("name"));
            // optString gives "" when creator_name is absent; the getString fields must be present
            // or the error toast shows.
            map.put("name", json.optString("creator_name"));
            // Stored as a whole-number string, e.g. "2500.00" becomes "2500", which initUI parses
            // again.
            map.put("amount", String.valueOf((int) Float.parseFloat(json.getString("price"))));
            map.put("banner_link", json.getString("banner_link"));
            map.put("url", json.getString("content_link"));
            map.put("description", json.getString("description"));
            // Defaults to "0", so a reply without it shows the buy button.
            map.put("s_status", json.optString("s_status", "0"));
            item = map;
            initUI();
        } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The screen stays empty behind the toast, and no retry is made.
        loader.dismiss();
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
