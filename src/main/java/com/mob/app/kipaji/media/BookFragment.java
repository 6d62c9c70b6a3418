/*
 * Shows a single banner image whose url comes from the "banner_link" argument, loaded with Glide
 * into the imageview_inflated layout once the view exists.
 */
package com.mob.app.kipaji.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.mob.app.kipaji.R;

public class BookFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String bannerLink = "";
        if (getArguments() != null) {
            bannerLink = getArguments().getString("banner_link");
        }

        // The lookup happens in onViewCreated because the ImageView exists only after onCreateView
        // has inflated the layout.
        ImageView bannerImageView = view.findViewById(R.id.banner_view);
        Glide.with(getContext()).load(bannerLink).into(bannerImageView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.imageview_inflated, container, false);
    }
}
