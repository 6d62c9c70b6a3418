/*
 * Shows the stored downloads as a two-column grid of cards. onViewCreated builds the grid and an
 * ItemAdapter, then observes the downloads LiveData from a DownloadsViewModel. Each list it
 * receives goes into the adapter, and a no-record message is shown or hidden by whether the list
 * has items; taps on cards are handled inside ItemAdapter.
 */
package com.mob.app.kipaji.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Objects;

public class DownloadsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_inflated,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The 2 passed last here matches the two columns of the GridLayoutManager below.
        SpacesItemDecoration decoration = new SpacesItemDecoration(12,getActivity(),"grid",2);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),2);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        ItemAdapter adapter = new ItemAdapter(getActivity());
        // The adapter is attached before observing, so the first emission fills an adapter the
        // grid already uses.
        recyclerView.setAdapter(adapter);
        // The observer is bound to this fragment's view, and each emission replaces the adapter's
        // whole list.
        ViewModelProvider.AndroidViewModelFactory.getInstance(Objects.requireNonNull(getActivity()).getApplication())
                .create(DownloadsViewModel.class)
                .getAllDownloads()
                .observe(getViewLifecycleOwner(),content->{
                    // The message view is looked up again on each emission, from the fragment view
                    // captured by the lambda.
                    TextView noRecordTv =view.findViewById(R.id.no_record);
                    // On a null or empty list the message is shown and the adapter emptied.
                    if(content!=null && content.size()>0){
                        if(noRecordTv.getVisibility()==View.VISIBLE){
                            noRecordTv.setVisibility(View.GONE);
                        }
                        // setData keeps the list as given and redraws every row.
                        adapter.setData(content);
                    }else{
                        noRecordTv.setVisibility(View.VISIBLE);
                        noRecordTv.setText(getString(R.string.no_available_downloads));
                        // Passing a new empty list rather than leaving the old one makes
                        // getItemCount report zero and clears cards from an earlier emission.
                        adapter.setData(new ArrayList<>());
                    }
                });
    }
}
