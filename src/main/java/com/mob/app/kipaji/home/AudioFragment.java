/*
 * Fragment that differs from its parent MainFragment only by setting the inherited tag field to
 * "audio" before delegating view creation. onViewCreated adds nothing beyond the parent's
 * behaviour.
 */
package com.mob.app.kipaji.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AudioFragment extends MainFragment {

    public AudioFragment() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tag is assigned before the super call so it is already set while MainFragment builds
        // the view.
        tag = "audio";
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
