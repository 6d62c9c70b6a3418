/*
 * Fetches the signed-in user's uploads from the server, turns the JSON array into string maps and
 * shows them in a two-column grid through ItemAdapter. A fetch starts when the view is created, on
 * every resume and on each tap of the retry text. Each reply arrives in notifySuccess or
 * notifyError, which first check that the fragment is still attached before touching its views.
 */
package com.mob.app.kipaji.uploads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class UploadsFragment extends Fragment implements IResult {
    private ItemAdapter adapter;
    private TextView retryTv, noContentTv;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_inflated, container, false);
    }

    private void initRecyclerView(View view) {
        // 12 units of spacing in grid mode with 2 columns, matching the layout manager's span
        // count.
        SpacesItemDecoration decoration = new SpacesItemDecoration(12, getActivity(), "grid", 2);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(manager);
        // Uses the activity as the adapter's context because the adapter starts activities and
        // builds dialogs with it.
        adapter = new ItemAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears existing rows before fetching so stale items do not remain while loading. Needs
     * onViewCreated to have set the adapter and views first.
     */
    private void getUploads() {
        if (adapter.getItemCount() > 0)
            adapter.setData(null);

        // Does nothing while the fragment is detached.
        if (getContext() != null) {
            if (InternetConnectivity.isNetworkAvailable(getContext())) {
                progressBar.setVisibility(View.VISIBLE);
                if (retryTv.getVisibility() == View.VISIBLE)
                    retryTv.setVisibility(View.GONE);

                VolleyService service = new VolleyService(this, getContext());
                // The stored user id is posted as "id" under request type "get_uploads".
                String userId = new Preferences(getContext()).getUserId();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", userId);
                    service.sendStringRequest("get_uploads", "https://api.example/appsgateway/uploadsc", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //show retry btn
                if (retryTv.getVisibility() == View.GONE)
                    retryTv.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), getString(R.string.no_internet_connectivity),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initRecyclerView(view);
        retryTv = view.findViewById(R.id.retry);
        noContentTv = view.findViewById(R.id.no_record);
        progressBar = view.findViewById(R.id.progress_circular);

        retryTv.setOnClickListener(v -> getUploads());
        // onResume also calls getUploads, so the first display sends two requests, and whichever
        // reply arrives last sets the list.
        getUploads();
    }

    @Override
    public void onResume() {
        super.onResume();

        getUploads();
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        // A reply can arrive after the fragment has detached; returning early avoids getString and
        // view access without a context.
        if (getActivity() == null || getContext() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        try {
            ArrayList<Map<String, String>> data = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // content_type is a 1-based index into Config.MEDIA_TYPE: 2 selects
                    // MEDIA_TYPE[1]. A value of 0, or one past the array's end, throws an index
                    // error, caught below.
                    int mediaId = Integer.parseInt(obj.getString("content_type"));
                    // The price is parsed as a double and truncated toward zero, for example
                    // "1500.75" becomes 1500, which is the integer form ItemAdapter parses.
                    int amount = (int) Double.parseDouble(obj.getString("price"));
                    Map<String, String> mData = new HashMap<>();
                    mData.put("id", obj.getString("id"));
                    mData.put("title", obj.getString("name"));
                    mData.put("subcategory", obj.getString("subcategory"));
                    mData.put("amount", String.valueOf(amount));
                    mData.put("description", obj.getString("description"));
                    mData.put("url", obj.getString("content_link"));
                    mData.put("banner_link", obj.getString("banner_link"));
                    // s_status is passed on so MediaContentActivity can forward it to the player
                    // fragment.
                    mData.put("s_status", obj.getString("s_status"));
                    mData.put("media_tag", Config.MEDIA_TYPE[mediaId - 1]);
                    data.add(mData);
                }

                // The placeholder is hidden only when at least one record was parsed.
                noContentTv.setVisibility(View.GONE);
                adapter.setData(data);
            } else {
                //show empty placeholder
                noContentTv.setText(getString(R.string.no_available_uploads));
                noContentTv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Shows the retry text so the user can send the request again.
        retryTv.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
