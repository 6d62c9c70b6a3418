/*
 * Shows a content creator's dashboard of upload counts, subscription counts and collections,
 * fetched from a summary endpoint for the stored user id. initUI wires up the TextViews before
 * getSummary sends the request, because the success callback writes straight into them. Volley
 * answers arrive through the IResult callbacks, and the summary is requested again on every
 * resume. The host activity must implement OnDataPass, and it is sent the string false each time
 * the view is created.
 */
package com.mob.app.kipaji.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.error.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.media.MediaUpload;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.NumberFormatter;
import com.mob.app.kipaji.utils.OnDataPass;
import com.mob.app.kipaji.utils.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class SPHomeFragment extends Fragment implements IResult
{
    private TextView audioUploadTv, videoUploadTv, booksUploadTv;
    private TextView activeSubscTv, inactiveSubscTv, audioSubscTv, videoSubscTv, booksSubscTv;
    private TextView actualAmountTv;

    private OnDataPass dataPasser;

    public SPHomeFragment() { }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement OnDataPass.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.sp_home_inflated, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // What the string false means is decided by the host's OnDataPass implementation; this
        // fragment only sends it.
        dataPasser.onDataPass("false");
        initUI(view);
        getSummary();
    }

    private void initUI(View view)
    {
        audioUploadTv = view.findViewById(R.id.audio_count);
        videoUploadTv = view.findViewById(R.id.video_count);
        booksUploadTv = view.findViewById(R.id.book_count);
        activeSubscTv = view.findViewById(R.id.active_subsc_count);
        inactiveSubscTv = view.findViewById(R.id.inactive_subsc_count);
        audioSubscTv = view.findViewById(R.id.audio_subsc_count);
        videoSubscTv = view.findViewById(R.id.video_subsc_count);
        booksSubscTv = view.findViewById(R.id.book_subsc_count);
        actualAmountTv = view.findViewById(R.id.actual_amount);

        FloatingActionButton uploadBtn = view.findViewById(R.id.upload_content);
        uploadBtn.setOnClickListener(v -> startActivity(new Intent(getActivity(), MediaUpload.class)));
    }

    private void getSummary()
    {
        // When offline, no request is sent and only a long toast appears, so the counters keep
        // whatever text they already had.
        boolean networkAvailable = InternetConnectivity.isNetworkAvailable(getContext());

        if (networkAvailable)
        {
            try
            {
                String userId = new Preferences(getContext()).getUserId();
                // The request body carries only the user id stored in Preferences, under the key
                // id.
                JSONObject jsonBody = new JSONObject().put("id", userId);

                VolleyService mVolleyService = new VolleyService(SPHomeFragment.this, getContext());
                mVolleyService.sendStringRequest("creator_summary", "https://api.example/appsgateway/summaryc", jsonBody);
            }

            catch (JSONException e) { e.printStackTrace(); }
        }

        else Toast.makeText(getContext(), getString(R.string.no_internet_connectivity), Toast.LENGTH_LONG).show();
    }

    /**
     * Only the creator_summary request is sent from this fragment, so requestTAG is not inspected.
     */
    @Override
    public void notifySuccess(String requestTAG, String response)
    {
        // All nine values are parsed before any view is touched. A missing or non-integer key
        // throws JSONException, so every counter stays unchanged rather than the screen being half
        // updated.
        try
        {
            NumberFormatter numberFormatter = new NumberFormatter();

            JSONObject mJsonObject = new JSONObject(response);

            String audioUpload = numberFormatter.addCommas(mJsonObject.getInt("upaudio"));
            String videoUpload = numberFormatter.addCommas(mJsonObject.getInt("upvideo"));
            String booksUpload = numberFormatter.addCommas(mJsonObject.getInt("upbook"));
            String audioSubsc = numberFormatter.addCommas(mJsonObject.getInt("spaudio"));
            String videoSubsc = numberFormatter.addCommas(mJsonObject.getInt("spvideo"));
            String booksSubsc = numberFormatter.addCommas(mJsonObject.getInt("spbook"));
            String activeSubsc = numberFormatter.addCommas(mJsonObject.getInt("sbactive"));
            String inactiveSubsc = numberFormatter.addCommas(mJsonObject.getInt("sbinactive"));
            // collections is read as an int, like the counts, and shown in the amount field.
            String collections = numberFormatter.addCommas(mJsonObject.getInt("collections"));

            audioUploadTv.setText(audioUpload);
            videoUploadTv.setText(videoUpload);
            booksUploadTv.setText(booksUpload);
            activeSubscTv.setText(activeSubsc);
            inactiveSubscTv.setText(inactiveSubsc);
            audioSubscTv.setText(audioSubsc);
            videoSubscTv.setText(videoSubsc);
            booksSubscTv.setText(booksSubsc);
            actualAmountTv.setText(collections);
        }

        catch (JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Failed requests are ignored: no toast appears, and the counters keep their previous text.
     */
    @Override
    public void notifyError(String requestTAG, VolleyError error) { }

    @Override
    public void onResume()
    {
        super.onResume();
        // This also runs after onViewCreated on first display, so the summary is fetched a second
        // time then, and again whenever the fragment returns to the foreground.
        getSummary();
    }
}
