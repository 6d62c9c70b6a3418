/*
 * Shows media search results as cards built from string maps, and opens the tapped item in
 * MediaContentActivity. SearchActivity passes a list in through setData, which replaces the list
 * and redraws every row. Each holder looks up its map by adapter position, both to bind the title,
 * type icon and banner and to handle a click.
 */
package com.mob.app.kipaji.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.media.MediaContentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

class MediaResultsAdapter extends RecyclerView.Adapter
{
    private Context context;
    /**
     * setData stores the caller's list itself rather than a copy, so later changes the caller
     * makes to it show up once the adapter is notified. The list is null until setData is first
     * called, and getItemCount reports that as zero rows.
     */
    private ArrayList<Map<String, String>> data;

    MediaResultsAdapter(Context context)
    {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.downloads_inflated, null);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        if (data != null)
        {
            Map<String, String> map = data.get(position);
            viewHolder.bindData(map);
        }
    }

    @Override
    public int getItemCount() { return data == null ? 0 : data.size(); }

    void setData(ArrayList<Map<String, String>> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleTv, spNameTv;
        private ImageView banner, identifier;

        ItemViewHolder(View itemView)
        {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title);
            spNameTv = itemView.findViewById(R.id.sp_name);
            banner = itemView.findViewById(R.id.banner);
            identifier = itemView.findViewById(R.id.content_identifier);

            CardView container = itemView.findViewById(R.id.container);
            container.setOnClickListener(v -> {
                // NO_POSITION is returned while the row is being removed or the list is
                // mid-update, and the click is ignored then instead of reading a wrong index.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                Map<String, String> map = data.get(position);

                Intent openContent = new Intent(context, MediaContentActivity.class);
                openContent.putExtra("tag", "medial_list");
                // The cast needs the map to be Serializable at runtime, and the HashMap built for
                // each search result meets this; the opened screen receives the whole map under
                // the key bundle.
                openContent.putExtra("bundle", (Serializable) map);

                context.startActivity(openContent);
            });
        }

        private void bindData(Map<String, String> map)
        {
            titleTv.setText(map.get("title"));
            spNameTv.setText(map.get("name"));

            String mediaType = map.get("media_tag");

            if (mediaType != null)
            {
                int drawable;

                // Matching ignores case, so Audio or VIDEO still pick their icons. Any other
                // non-null tag falls back to the books icon, and a missing tag leaves the icon as
                // it is.
                if (mediaType.equalsIgnoreCase("audio")) drawable = R.drawable.ic_audio;
                else if (mediaType.equalsIgnoreCase("video")) drawable = R.drawable.ic_videocam;
                else drawable = R.drawable.ic_library_books;

                identifier.setImageDrawable(ContextCompat.getDrawable(context, drawable));
            }

            Glide.with(MediaResultsAdapter.this.context)
                    .load(map.get("banner_link"))
                    .into(banner);
        }
    }
}
