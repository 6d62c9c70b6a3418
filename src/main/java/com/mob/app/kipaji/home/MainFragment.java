/*
 * Fetches the list of uploads from a web endpoint and shows the items of one media type in a
 * two-column grid. onViewCreated reads the optional "creator_id" and "filter" arguments, then
 * getMedia checks connectivity, shows progress and posts a JSON body. The reply arrives in
 * notifySuccess, which turns each array entry into a string map and keeps only entries whose media
 * type matches the tag field and, when set, whose subcategory matches filter. Empty results show a
 * no-record text; failures show a retry text whose click reruns getMedia.
 */
package com.mob.app.kipaji.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;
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

public class MainFragment extends Fragment implements IResult {

    private TextView noRecordTv, retryTv;
    private ContentLoadingProgressBar progressBar;
    private MediaResultsAdapter adapter;

    /**
     * Both stay null without arguments: null filter keeps every subcategory, null creatorId uses
     * the general uploads endpoint.
     */
    private String filter = null;
    private String creatorId = null;

    /**
     * Only the list matching tag is filled on a given response; the other two stay empty.
     */
    private ArrayList<Map<String, String>> audioList = new ArrayList<>();
    private ArrayList<Map<String, String>> videoList = new ArrayList<>();
    private ArrayList<Map<String, String>> booksList = new ArrayList<>();

    /**
     * Protected and compared case-insensitively with each entry's media tag and when choosing the
     * list for the adapter.
     */
    protected String tag = "audio";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_inflated, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // init view
        initView(view);

        if (getArguments() != null) {
            if (getArguments().containsKey("creator_id")) {
                creatorId = getArguments().getString("creator_id");
            }
            if (getArguments().containsKey("filter")) {
                filter = getArguments().getString("filter");
            }
        }

        // request media
        getMedia();
    }

    /**
     * Lists are replaced with new ones before each request so a retry does not append to earlier
     * results.
     */
    private void getMedia() {

        if (retryTv.getVisibility() == View.VISIBLE) {
            retryTv.setVisibility(View.GONE);
        }

        if (noRecordTv.getVisibility() == View.VISIBLE) {
            noRecordTv.setVisibility(View.GONE);
        }

        if (!audioList.isEmpty()) {
            audioList = new ArrayList<>();
        }
        if (!videoList.isEmpty()) {
            videoList = new ArrayList<>();
        }
        if (!booksList.isEmpty()) {
            booksList = new ArrayList<>();
        }


        boolean hasInternet = InternetConnectivity.isNetworkAvailable(getContext());

        if (hasInternet) {
            try {
                Preferences preferences = new Preferences(getContext());
                JSONObject jsonObject = new JSONObject();

                // user_id is sent only when logged in; a creator id also switches to the uploadsc
                // endpoint.
                if (preferences.getLoginStatus()) {
                    jsonObject.put("user_id", preferences.getUserId());
                }

                String url = "https://media-portal.example/appsgateway/uploads";
                if (creatorId != null) {
                    jsonObject.put("id", creatorId);
                    url = "https://media-portal.example/appsgateway/uploadsc";
                }

                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                new VolleyService(this, getContext()).sendStringRequest("get_uploads", url, jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline, no request is made and the progress bar is not shown; only retry and a
            // toast appear.
            if (retryTv.getVisibility() == View.GONE) {
                retryTv.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getContext(), getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
        }

    }


    private void initView(@NonNull View view) {
        progressBar = view.findViewById(R.id.progress_circular);
        noRecordTv = view.findViewById(R.id.no_record);
        retryTv = view.findViewById(R.id.retry);

        retryTv.setOnClickListener(v -> getMedia());

        initRecyclerView(view);

    }

    private void initRecyclerView(@NonNull View view) {
        int spanCount = 2;
        int spacing = 12;
        // Two columns with spacing 12 passed to the decoration in its "grid" mode with the same
        // span count.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(spacing, this.getActivity(), "grid", spanCount);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MediaResultsAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void notifySuccess(String requestType, String response) {

        // The reply can arrive after the fragment is detached; getString and the views need a live
        // context.
        if (getActivity() == null || getContext() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        try {

            JSONArray jsonArray = new JSONArray(response);
            int count = jsonArray.length();

            if (count > 0) {

                for (int x = 0; x < count; x++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(x);

                    int contentType = Integer.parseInt(jsonObject.getString("content_type"));
                    // content_type is 1-based: 1 maps to element 0 of Config.MEDIA_TYPE; 0 or a
                    // value past the array end throws an IndexOutOfBoundsException, caught below.
                    String mediaTag = Config.MEDIA_TYPE[contentType - 1];
                    // Prices are truncated toward zero: "150.75" becomes 150.
                    int price = (int) Float.parseFloat(jsonObject.getString("price"));

                    Map<String, String> map = new HashMap<>();
                    map.put("media_tag", mediaTag);
                    map.put("id", jsonObject.getString("id"));
                    map.put("title", jsonObject.getString("name"));
                    map.put("amount", String.valueOf(price));
                    map.put("banner_link", jsonObject.getString("banner_link"));
                    map.put("url", jsonObject.getString("content_link"));
                    map.put("description", jsonObject.getString("description"));

                    // Creator name and s_status are optional and are stored only when present.
                    if (jsonObject.has("creator_name")) {
                        map.put("name", jsonObject.getString("creator_name"));
                    }

                    if (jsonObject.has("s_status")) {
                        map.put("s_status", jsonObject.getString("s_status"));
                    }

                    String subCat = jsonObject.getString("subcategory");

                    if (mediaTag.equalsIgnoreCase("audio") && tag.equalsIgnoreCase("audio")) {

                        // The subcategory comparison ignores case; entries of other media types
                        // are dropped whatever the filter.
                        if (filter != null) {
                            if (filter.equalsIgnoreCase(subCat)) {
                                audioList.add(map);
                            }
                        } else {
                            audioList.add(map);
                        }


                    } else if (mediaTag.equalsIgnoreCase("video") && tag.equalsIgnoreCase("video")) {

                        if (filter != null) {
                            if (filter.equalsIgnoreCase(subCat)) {
                                videoList.add(map);
                            }
                        } else {
                            videoList.add(map);
                        }

                    } else if (mediaTag.equalsIgnoreCase("book") && tag.equalsIgnoreCase("book")) {

                        if (filter != null) {
                            if (filter.equalsIgnoreCase(subCat)) {
                                booksList.add(map);
                            }
                        } else {
                            booksList.add(map);
                        }

                    }
                }


                // setData runs only after the whole array is parsed and only when the array is not
                // empty, so an empty reply leaves the adapter holding whatever it held before.
                if (tag.equalsIgnoreCase("audio")) {
                    adapter.setData(audioList);
                } else if (tag.equalsIgnoreCase("video")) {
                    adapter.setData(videoList);
                } else if (tag.equalsIgnoreCase("book")) {
                    adapter.setData(booksList);
                }

            }
            // Covers both an empty array and a non-empty one where no entry matched tag and
            // filter.
            if (count == 0 || adapter.getItemCount() == 0) {
                noRecordTv.setVisibility(View.VISIBLE);
                noRecordTv.setText(getString(R.string.no_available_media));
            }


        } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
            // A bad entry stops the loop before setData, so entries parsed before it are not
            // shown; retry is offered instead.
            e.printStackTrace();
            retryTv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        // Any network error hides progress, shows retry and a generic message.
        progressBar.setVisibility(View.GONE);
        retryTv.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
