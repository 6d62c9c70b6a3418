/*
 * Lists country or city names and passes the tapped one to the host activity. The argument string
 * bundle picks the array, and a LocationAdapter shows it. While the fragment is resumed, a search
 * broadcast carrying a query extra narrows the list. The selection goes out through the host's
 * OnDataPass.
 */
package com.mob.app.kipaji.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.OnDataPass;

import java.util.Arrays;
import java.util.List;

public class LocationFragment extends Fragment implements LocationAdapterListener {

    private OnDataPass dataPasser;
    private LocationAdapter adapter;
    /**
     * Each search broadcast runs the adapter's filter with its query. The adapter exists by then
     * because onViewCreated runs before onResume registers this receiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String query =intent.getStringExtra("query");
            adapter.getFilter().filter(query);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass, or this cast throws when the fragment is attached.
        dataPasser =(OnDataPass) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so queries are applied only while the fragment
        // is resumed.
        getContext().registerReceiver(receiver,new IntentFilter("search"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_inflated,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        List<String> data =null;
        if(getArguments()!=null) {
            String info = getArguments().getString("bundle");
            if (info != null) {
                // countries in any letter case picks the country array, and any other value picks
                // the city array. With no arguments or no value, the list stays null and nothing
                // is shown.
                data = info.equalsIgnoreCase("countries")
                        ? Arrays.asList(getResources().getStringArray(R.array.countries_array))
                        : Arrays.asList(getResources().getStringArray(R.array.cities_array));
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocationAdapter(getContext(),data,this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(String data) {
     dataPasser.onDataPass(data);
    }
}
