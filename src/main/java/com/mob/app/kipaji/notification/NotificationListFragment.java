/*
 * Lists saved notifications in a vertical RecyclerView, or a "no messages" text when there are
 * none. The view model's LiveData from the database drives the adapter. Each non-empty emission
 * replaces the adapter data and hides the placeholder text.
 */
package com.mob.app.kipaji.notification;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.SpacesItemDecoration;

public class NotificationListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_inflated, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Adds 12 as the spacing value between rows; the decoration's third argument is passed as
        // an empty string.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(12, getContext(), "");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        ItemAdapter itemAdapter = new ItemAdapter(getContext());
        recyclerView.setAdapter(itemAdapter);

        TextView noRecordTv = view.findViewById(R.id.no_record);

        // The factory's create builds a new view model each time the view is created, and the list
        // still comes from the database LiveData.
        NotificationViewModel notificationViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) getContext().getApplicationContext()).create(NotificationViewModel.class);
        notificationViewModel.getAllNotifications().observe(this, notifications -> {
            // A null or empty list leaves the adapter's previous data in place and only shows the
            // no-messages text.
            if (notifications != null && notifications.size() > 0) {
                itemAdapter.setData(notifications);
                noRecordTv.setVisibility(View.GONE);
            } else {
                noRecordTv.setText(getString(R.string.no_messages));
                noRecordTv.setVisibility(View.VISIBLE);
            }
        });
    }
}
