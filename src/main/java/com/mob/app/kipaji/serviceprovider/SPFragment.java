/*
 * Shows creators in a three-column grid. onViewCreated builds the RecyclerView with an empty
 * ItemAdapter, binds the status views, then calls getCreator. getCreator shows the spinner, hides
 * retry and sends a "get_creators" request with an empty JSON body. notifySuccess turns the reply
 * array into maps for the adapter, or shows a no-record message when the array is empty.
 * notifyError hides the spinner and reveals the retry text, whose click repeats the request.
 */
package com.mob.app.kipaji.serviceprovider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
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

public class SPFragment extends Fragment implements IResult {

    /**
     * retryTv is only made visible after a failed request; noRecordTv is only made visible when
     * the server returns an empty array.
     */
    private TextView retryTv, noRecordTv;
    private ContentLoadingProgressBar loader;
    private ItemAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_inflated, container, false);
    }

    private void initUI(View view) {
        retryTv = view.findViewById(R.id.retry);
        noRecordTv = view.findViewById(R.id.no_record);
        loader = view.findViewById(R.id.progress_circular);
        // Retry sends the same request again.
        retryTv.setOnClickListener(v -> getCreator());
    }

    private void getCreator() {
        if (InternetConnectivity.isNetworkAvailable(getContext())) {
            // While a request is in flight, the spinner shows and retry is hidden.
            if (loader.getVisibility() == View.GONE) {
                loader.setVisibility(View.VISIBLE);
            }
            if (retryTv.getVisibility() == View.VISIBLE) {
                retryTv.setVisibility(View.GONE);
            }
            // The list endpoint takes an empty JSON object as its body.
            JSONObject object = new JSONObject();
            String url = "https://kipaji.example/appsgateway/fetchclist";
            final VolleyService service = new VolleyService(this, getContext());
            service.sendStringRequest("get_creators", url, object);
        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connectivity),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The 3 passed here matches the GridLayoutManager's column count below.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(16, getActivity(),
                "grid", 3);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; items appear once notifySuccess calls setData.
        recyclerView.setAdapter(adapter = new ItemAdapter(getActivity()));

        // initUI must run before getCreator, which uses loader and retryTv.
        initUI(view);
        getCreator();
    }

    @Override
    public void notifySuccess(String action, String response) {
        // The spinner is hidden first, so it clears even if parsing fails.
        loader.setVisibility(View.GONE);
        try {
            // The reply must be a top-level JSON array. An element missing "id", "name" or "photo"
            // throws, the whole batch is dropped and the adapter keeps its old data.
            JSONArray array = new JSONArray(response);
            int count = array.length();
            if (count > 0) {
                ArrayList<Map<String, String>> creators = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    JSONObject object = array.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("id", object.getString("id"));
                    map.put("name", object.getString("name"));
                    map.put("photo", object.getString("photo"));
                    creators.add(map);
                }
                adapter.setData(creators);
            } else {
                // For an empty array the message shows and the adapter is left as it was.
                noRecordTv.setText(getString(R.string.no_creators));
                noRecordTv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String action, VolleyError error) {
        // If the fragment is no longer attached, getString would throw IllegalStateException, so
        // the error is ignored.
        if (getActivity() == null || getContext() == null) {
            return;
        }
        loader.setVisibility(View.GONE);
        retryTv.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
