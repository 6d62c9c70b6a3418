/*
 * Sets the inherited tag field to "video" and then hands view creation and setup to MainFragment,
 * adding no behaviour of its own.
 */
package com.mob.app.kipaji.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VideoFragment extends MainFragment {

    // Required empty public constructor
    public VideoFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // Assigned before super.onCreateView, so anything the parent does while creating the view
        // already sees "video".
        tag = "video";
        return super.onCreateView(inflater,container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}
