/*
 * Shows a list of place names that a text query can narrow, and reports the tapped name to a
 * listener. The full list from the constructor stays in allData. getFilter builds a Filter whose
 * results replace data, the list that binding, counting and clicks read, so positions refer to the
 * filtered view.
 */
package com.mob.app.kipaji.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    private LocationAdapterListener listener;
    /**
     * data is what is displayed. allData keeps the full list given to the constructor, and every
     * filter runs against it.
     */
    private List<String> data, allData;

    private class LocationViewHolder extends RecyclerView.ViewHolder{

        private TextView locationName;
        private LinearLayout container;

        LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            locationName = itemView.findViewById(R.id.location_name);
            container = itemView.findViewById(R.id.location);
            // The name comes from data, the filtered list, so a tap after filtering reports the
            // entry shown in that row.
            container.setOnClickListener(v -> {
                int position =getAdapterPosition();
                listener.onItemSelected(data.get(position));
            });
        }
    }

    /**
     * Both fields start as the same list. Filtering never changes that list; it only points data
     * at another one.
     */
    LocationAdapter(Context context,List<String> data,LocationAdapterListener listener){
        this.data = data;
        allData = data;
        this.context =context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.textview_inflated,null);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocationViewHolder viewHolder =(LocationViewHolder)holder;
        viewHolder.locationName.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        // data is null when the fragment had no list to pass, and then no rows are shown.
        int count =0;
        if(data !=null) {
            count = data.size();
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                FilterResults filterResults = new FilterResults();
                if(query.isEmpty()){
                    filterResults.values = allData;
                }else{
                    List<String> items = new ArrayList<>();
                    for(String item:allData){
                        if(item.toLowerCase().contains(query.toLowerCase())){
                            items.add(item);
                        }
                    }
                    filterResults.values = items;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                data =(List<String>)results.values;
                notifyDataSetChanged();
            }
        };
    }
}
