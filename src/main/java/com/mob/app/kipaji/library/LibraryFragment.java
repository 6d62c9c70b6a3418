/*
 * Lists the content the signed-in user has purchased. onViewCreated wires the RecyclerView and
 * ItemAdapter, reads the user id and fetches; onResume fetches again, so the first display sends
 * two requests and each later return sends one. getLibrary posts the user id when online and
 * otherwise shows the retry view. The response comes back through notifySuccess, which turns each
 * JSON object into a string map for the adapter, or through notifyError, which hides the loader
 * and offers retry.
 */
package com.mob.app.kipaji.library;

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
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class LibraryFragment extends Fragment implements IResult {
    private ItemAdapter libItemAdapter;
    private ContentLoadingProgressBar loader;
    /**
     * Read once in onViewCreated and sent as the "id" parameter on every fetch.
     */
    private String userId;
    private TextView retryTv, noContentTv;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_inflated, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        Preferences preferences = new Preferences(getContext());
        this.userId =preferences.getUserId();

        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(12,getActivity(), "");
        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(getActivity());

        RecyclerView recyclerView= view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        libItemAdapter = new ItemAdapter(getActivity());
        recyclerView.setAdapter(libItemAdapter);

        // initUI must run before getLibrary, which uses the loader and retry views found there.
        initUI(view);
        getLibrary();
    }

    private void initUI(View view) {
        loader = view.findViewById(R.id.progress_circular);
        noContentTv = view.findViewById(R.id.no_record);
        retryTv = view.findViewById(R.id.retry);
        // Retry repeats the same fetch with the same user id.
        retryTv.setOnClickListener(view1 -> getLibrary());
    }

    /**
     * Library contain user subscribed list of creators content.
     * The list is accessed whenever a user have subscribe to a content
     */
    private void getLibrary() {
        if (InternetConnectivity.isNetworkAvailable(getContext())) {
            // The loader is shown and retry hidden before the call, so a response or error later
            // reverses exactly these two views.
            if (loader.getVisibility() == View.GONE) {
                loader.setVisibility(View.VISIBLE);
            }

            if (retryTv.getVisibility() == View.VISIBLE) {
                retryTv.setVisibility(View.GONE);
            }

            // Call
            try {
                JSONObject params = new JSONObject();
                params.put("id", userId);

                // The "get_libraries" tag is sent back to the callbacks, but this fragment sends
                // only one request type and does not check it.
                VolleyService getLibServ = new VolleyService(LibraryFragment.this, getContext());
                getLibServ.sendStringRequest("get_libraries", "https://api.example/appsgateway/purchasesu", params);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        } else {
            // Offline, the loader is left as it is and only retry and a toast are shown.
            retryTv.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after the call from onViewCreated, so two identical
        // requests go out.
        getLibrary();
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        // A response can arrive after the fragment is detached; without an activity and context,
        // getString and the views cannot be used, so the result is dropped.
        if (getActivity() == null || getContext() == null) {
            return;
        }

        // The loader is hidden before parsing, so it disappears even when parsing fails.
        loader.setVisibility(View.GONE);
        try {
            JSONArray jsonResult= new JSONArray(response);

            // Subscribed Media Found
            if(jsonResult.length() > 0){
                ArrayList<Map<String,String >> dataSet= new ArrayList<>();
                for(int i= 0;i< jsonResult.length();i++){
                    JSONObject obj = jsonResult.getJSONObject(i);
                    // content_type is 1-based, so 1 maps to MEDIA_TYPE[0]. 0 or a value past the
                    // array throws ArrayIndexOutOfBoundsException, caught below.
                    int contentType= Integer.parseInt(obj.getString("content_type"));
                    final String mediaType = Config.MEDIA_TYPE[contentType-1];
                    // Price is parsed as a float and truncated toward zero: "149.99" becomes 149
                    // and is stored as "149" under amount.
                    int amount = (int) Float.parseFloat(obj.getString("price"));

                    Map<String,String > item= new HashMap<>();
                    item.put("media_tag", mediaType);
                    item.put("id", obj.getString("id"));
                    item.put("name", obj.getString("creator_name"));
                    item.put("title", obj.getString("name"));
                    item.put("amount", String.valueOf(amount));
                    item.put("banner_link", obj.getString("banner_link"));
                    item.put("url", obj.getString("content_link"));
                    item.put("s_status", obj.getString("s_status"));
                    item.put("description", obj.getString("description"));
                    item.put("purchase_start", obj.getString("purchase_start"));
                    item.put("purchase_end", obj.getString("purchase_end"));
                    dataSet.add(item);
                }
                // Rows reach the adapter only after every element has parsed, so one bad element
                // leaves the previous list on screen.
                libItemAdapter.setData(dataSet);
            } else {
                // An empty array shows the no-subscribed message and leaves the adapter's previous
                // rows in place.
                noContentTv.setText(getString(R.string.no_subscribed_media));
                noContentTv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
            // Any missing or malformed field aborts the whole list, and the adapter is not updated.
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (getActivity() == null || getContext() == null) {
            return;
        }
        // The loader is hidden and retry shown, so the user can start the same fetch again.
        loader.setVisibility(View.GONE);
        retryTv.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }
}
