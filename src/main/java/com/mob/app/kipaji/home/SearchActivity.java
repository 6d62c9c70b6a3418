/*
 * Searches either media or creators as the user types, depending on the tag extra, and shows the
 * results in a grid. Each text change calls search, which builds an endpoint URL from the page,
 * the stored user type and the encoded query. It then sends a Volley request tagged with the kind
 * of search and the raw query. notifySuccess drops answers whose tag no longer matches the current
 * text, turns the JSON array into string maps in searchResults, and hands them to whichever of
 * three adapters onCreate set up.
 */
package com.mob.app.kipaji.home;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.uploads.ItemAdapter;
import com.mob.app.kipaji.utils.Config;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.SpacesItemDecoration;
import com.mob.app.kipaji.utils.VolleyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements IResult
{
    /**
     * This is the user type from Preferences. For media, 0 selects the uploads ItemAdapter and the
     * uploadsc endpoint, and any other value selects MediaResultsAdapter and the uploads endpoint.
     */
    private int user;
    private EditText searchInput;
    /**
     * Holds the tag extra: media selects media search and any other value selects creator search.
     * It is compared case-insensitively everywhere.
     */
    private String page;
    private TextView noRecordsTv, retryTv;
    private RecyclerView recyclerView;
    private ContentLoadingProgressBar loader;
    /**
     * Only one of these three adapters is created, chosen by page and user type, and the others
     * stay null. Every use must therefore follow the same branches as initMediaResultRv and
     * initCreatorResultRv.
     */
    private com.mob.app.kipaji.uploads.ItemAdapter cmrAdapter;
    private MediaResultsAdapter mrAdapter;
    private com.mob.app.kipaji.serviceprovider.ItemAdapter crAdapter;
    /**
     * This list is reused across searches: each accepted response clears and refills it rather
     * than replacing it.
     */
    private ArrayList<Map<String, String>> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_base_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        if (getIntent() != null) page = getIntent().getStringExtra("tag");

        user = new Preferences(SearchActivity.this).getUserType();

        searchInput = toolbar.findViewById(R.id.search);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setOnTouchListener(new ClearTouchListener());

        // initUI has to run first, because the grid setup below needs the recyclerView it looks
        // up.
        initUI();

        if (page.equalsIgnoreCase("media"))
        {
            searchInput.setHint(R.string.search_media);
            initMediaResultRv();
        }

        else
        {
            searchInput.setHint(R.string.search_creators);
            initCreatorResultRv();
        }
    }

    @Override
    public void onBackPressed() { finish(); }

    private void initMediaResultRv()
    {
        // Media cards use two columns with 12 spacing, while creators use three columns with 16.
        SpacesItemDecoration mItemDecoration = new SpacesItemDecoration(12, SearchActivity.this, "grid", 2);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(SearchActivity.this, 2);

        recyclerView.addItemDecoration(mItemDecoration);
        recyclerView.setLayoutManager(mGridLayoutManager);

        if (user == 0)
        {
            cmrAdapter = new ItemAdapter(SearchActivity.this);
            recyclerView.setAdapter(cmrAdapter);
        }

        else
        {
            mrAdapter = new MediaResultsAdapter(SearchActivity.this);
            recyclerView.setAdapter(mrAdapter);
        }
    }

    private void initCreatorResultRv()
    {
        SpacesItemDecoration mItemDecoration = new SpacesItemDecoration(16, SearchActivity.this, "grid", 3);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(SearchActivity.this, 3);

        recyclerView.addItemDecoration(mItemDecoration);
        recyclerView.setLayoutManager(mGridLayoutManager);

        crAdapter = new com.mob.app.kipaji.serviceprovider.ItemAdapter(SearchActivity.this);
        recyclerView.setAdapter(crAdapter);
    }

    private void initUI()
    {
        recyclerView = findViewById(R.id.recycler_view);
        noRecordsTv = findViewById(R.id.no_record);
        retryTv = findViewById(R.id.retry);
        loader = findViewById(R.id.progress_circular);

        retryTv.setOnClickListener(view -> search(searchInput.getText().toString()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item is reported as handled, but only the home arrow does anything: it closes
        // the screen through onBackPressed.
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void notifySuccess(String requestTAG, String response)
    {
        // Answers to an earlier text are dropped; the tag ends with the text it was sent for.
        if (!requestTAG.substring(requestTAG.indexOf('/') + 1).equals(searchInput.getText().toString())) return;
        loader.setVisibility(View.GONE);

        try
        {
            JSONArray mJsonArray = new JSONArray(response);
            int arrayLength = mJsonArray.length();

            // Emptying and rebinding first means that an answer with no matches still clears the
            // previous results from the grid.
            if (!searchResults.isEmpty())
            {
                searchResults.clear();
                bindAdapter(searchResults);
            }

            if (arrayLength > 0)
            {
                for (int i = 0; i < arrayLength; i++)
                {
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();

                    // The kind of result is read from the tag prefix, not from page. search builds
                    // media tags as search_media/ plus the query, and creator tags as
                    // search_creator/ plus the query.
                    if (requestTAG.startsWith("search_media/"))
                    {
                        if (user == 0)
                        {
                            int contentType = Integer.parseInt(mJsonObject.getString("content_type"));
                            // The price arrives as text, and parsing it to a double then casting
                            // truncates it, so 12.75 is stored as the amount 12.
                            int price = (int) Double.parseDouble(mJsonObject.getString("price"));

                            map.put("id", mJsonObject.getString("id"));
                            map.put("title", mJsonObject.getString("name"));
                            map.put("subcategory", mJsonObject.getString("subcategory"));
                            map.put("amount", String.valueOf(price));
                            map.put("description", mJsonObject.getString("description"));
                            map.put("s_status", mJsonObject.getString("s_status"));
                            map.put("url", mJsonObject.getString("content_link"));
                            map.put("banner_link", mJsonObject.getString("banner_link"));
                            // content_type is one-based, so 1 reads MEDIA_TYPE[0]. A value of 0,
                            // or one past the end of the array, throws IndexOutOfBoundsException,
                            // which is caught below. That stops the loop, and the rows added so
                            // far are never bound.
                            map.put("media_tag", Config.MEDIA_TYPE[contentType - 1]);
                        }

                        else
                        {
                            // Prices are truncated the same way here, through a float. These maps
                            // also carry the creator's name under name, which MediaResultsAdapter
                            // displays.
                            int price = (int) Float.parseFloat(mJsonObject.getString("price"));
                            int contentType = Integer.parseInt(mJsonObject.getString("content_type"));

                            map.put("media_tag", Config.MEDIA_TYPE[contentType - 1]);
                            map.put("amount", String.valueOf(price));
                            map.put("id", mJsonObject.getString("id"));
                            map.put("title", mJsonObject.getString("name"));
                            map.put("name", mJsonObject.getString("creator_name"));
                            map.put("s_status", mJsonObject.getString("s_status"));
                            map.put("banner_link", mJsonObject.getString("banner_link"));
                            map.put("url", mJsonObject.getString("content_link"));
                            map.put("description", mJsonObject.getString("description"));
                        }
                    }

                    else
                    {
                        // Creator results keep only id, name and photo.
                        map.put("id", mJsonObject.getString("id"));
                        map.put("name", mJsonObject.getString("name"));
                        map.put("photo", mJsonObject.getString("photo"));
                    }

                    searchResults.add(map);
                }

                bindAdapter(searchResults);
            }

            else
            {
                // An empty array shows a message chosen by page instead of rows.
                noRecordsTv.setVisibility(View.VISIBLE);

                String noRecordsMessage = page.equalsIgnoreCase("media") ? getString(R.string.no_available_media) :
                        getString(R.string.no_available_creaotrs);

                noRecordsTv.setText(noRecordsMessage);
            }
        }

        catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) { e.printStackTrace(); }
    }

    /**
     * Routes results to the adapter built in onCreate, using the same page and user tests that
     * chose it.
     */
    private void bindAdapter(ArrayList<Map<String, String>> results)
    {
        if (page.equalsIgnoreCase("media"))
        {
            if (user == 0) cmrAdapter.setData(results);
            else mrAdapter.setData(results);
        }

        else crAdapter.setData(results);
    }

    @Override
    public void notifyError(String requestTAG, VolleyError error)
    {
        // This is the same staleness check as in notifySuccess: an error for an outdated query
        // neither hides the loader nor shows retry.
        if (!requestTAG.substring(requestTAG.indexOf('/') + 1).equals(searchInput.getText().toString())) return;
        loader.setVisibility(View.GONE);
        retryTv.setVisibility(View.VISIBLE);
        Toast.makeText(getBaseContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }

    private void search(String query)
    {
        String url, requestTAG;
        // The query is sent as a single path segment
        String encodedQuery = Uri.encode(query);

        if (page.equalsIgnoreCase("media"))
        {
            if (user == 0)
            {
                // The query is appended as the last path segment. Clearing the field still fires a
                // search, and its URL then ends in a bare slash.
                url = "https://api.example/appsgateway/uploadsc".concat("/").concat(encodedQuery);
                requestTAG = "search_media";
            }

            else
            {
                url = "https://api.example/appsgateway/uploads".concat("/").concat(encodedQuery);
                requestTAG = "search_media";
            }
        }

        else
        {
            url = "https://api.example/appsgateway/fetchclist".concat("/").concat(encodedQuery);
            requestTAG = "search_creator";
        }

        boolean networkAvailable = InternetConnectivity.isNetworkAvailable(SearchActivity.this);

        if (networkAvailable)
        {
            // Retry and empty-result views left from an earlier attempt are hidden before the new
            // request starts.
            if (retryTv.getVisibility() == View.VISIBLE) retryTv.setVisibility(View.GONE);
            if (noRecordsTv.getVisibility() == View.VISIBLE) noRecordsTv.setVisibility(View.GONE);

            try
            {
                String userId = new Preferences(SearchActivity.this).getUserId();
                JSONObject mJsonObject = new JSONObject();
                mJsonObject.put("user_id", userId);
                loader.setVisibility(View.VISIBLE);

                VolleyService mVolleyService = new VolleyService(SearchActivity.this, SearchActivity.this);
                // The tag carries the raw query while the URL carries the encoded one. For the
                // query a/b the tag is search_media/a/b, and the callbacks take everything after
                // the first slash, a/b, to compare with the current text.
                mVolleyService.sendStringRequest(requestTAG.concat("/").concat(query), url, mJsonObject);
            }

            catch (JSONException e) { e.printStackTrace(); }
        }

        else
        {
            // When offline, retry is offered, and its click reruns search with whatever text is
            // current at that moment.
            retryTv.setVisibility(View.VISIBLE);
            Toast.makeText(SearchActivity.this.getBaseContext(), getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
        }
    }

    private class SearchTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // This fires on every keystroke without any delay, so several requests can be in
            // flight at once. The tag check in the callbacks keeps only the answer that matches
            // the latest text.
            search(searchInput.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    }

    private class ClearTouchListener implements View.OnTouchListener
    {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Index 2 is the right compound drawable (the clear icon)
            if(event.getRawX() >= (searchInput.getRight() - searchInput.getCompoundDrawables()[2].getBounds().width()))
            {
                // A touch whose x falls within the icon's width of the field's right edge clears
                // the text and consumes the event; clearing then triggers a search. Other touches
                // return false, so normal cursor handling continues.
                searchInput.getText().clear();
                return true;
            }

            return false;
        }
    }
}
