/*
 * Feeds a grid of creator entries, each a string map with "id", "name" and "photo" keys. The list
 * arrives through setData; until then the count is 0 and nothing is bound. Each holder shows the
 * name and loads the photo with Glide. Tapping an item opens SPContentActivity with that entry's
 * whole map as the "bundle" extra.
 */
package com.mob.app.kipaji.serviceprovider;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mob.app.kipaji.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * This stays null until setData is called, and getItemCount reports 0 in that case. The list
     * is held by reference.
     */
    private ArrayList<Map<String, String>> creators;

    public ItemAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sp_view_inflated, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        if (creators != null)
            itemViewHolder.bindData(creators.get(position));
    }

    @Override
    public int getItemCount() {
        return creators == null ? 0 : creators.size();
    }

    public void setData(ArrayList<Map<String, String>> creators) {
        this.creators = creators;
        // The whole grid is redrawn because the list is replaced, not patched.
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView spNameTv;
        private CircleImageView imageView;

        ItemViewHolder(View view) {
            super(view);
            spNameTv = view.findViewById(R.id.sp_name);
            imageView = view.findViewById(R.id.sp_image);
            LinearLayout container = view.findViewById(R.id.container);
            container.setOnClickListener(view1 -> {
                // The position is read at click time because holders are reused across positions.
                int position = getAdapterPosition();
                Intent intent = new Intent(context, SPContentActivity.class);
                // The cast works for the HashMaps built by SPFragment; the Map interface itself is
                // not Serializable.
                intent.putExtra("bundle", (Serializable) creators.get(position));
                context.startActivity(intent);
            });
        }

        private void bindData(Map<String, String> map) {
            spNameTv.setText(map.get("name"));
            Glide.with(context)
                    .load(map.get("photo"))
                    .error(R.drawable.user_placeholder)
                    .into(imageView);
        }
    }
}
