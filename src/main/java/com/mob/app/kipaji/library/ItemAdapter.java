/*
 * Binds each library row from a string map built by LibraryFragment. bindData fills the title,
 * creator name, a type icon chosen from media_tag and the banner image, and marks the download
 * button as downloaded when DownloadsViewModel reports a positive count for the row's id. The view
 * button opens MediaContentActivity with the whole map as a Serializable extra and tag "library".
 * setData replaces the list as a whole and redraws every row.
 */
package com.mob.app.kipaji.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.downloads.DownloadsViewModel;
import com.mob.app.kipaji.media.MediaContentActivity;
import com.mob.app.kipaji.utils.MediaDownload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Null until setData is called, in which case getItemCount reports zero rows.
     */
    private ArrayList<Map<String, String>> data;
    private Context context;
    private DownloadsViewModel downloadsViewModel;

    /**
     * context must be an Activity, since it is cast to reach the Application; any other Context
     * throws ClassCastException.
     */
    ItemAdapter(Context context) { 
        this.context = context;
        this.downloadsViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(
                ((Activity) context).getApplication())
                .create(DownloadsViewModel.class);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate item
        View itemView= LayoutInflater.from(context)
                .inflate(R.layout.library_inflated,parent,false);
        // The holder finds its views and attaches click listeners once here, so binding only
        // changes content.
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        // With null data there are zero items, so this guard only matters if binding is requested
        // anyway.
        if(data != null)
        itemHolder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return (this.data == null) ? 0 : this.data.size();
    }

    /**
     * The caller's list is held by reference, not copied, and notifyDataSetChanged rebinds every
     * visible row.
     */
    void setData(ArrayList<Map<String, String>> data){
        this.data = data;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView titleTv, spNameTv;
        private Button downloadButton, viewButton;
        private ImageView banner, identifier;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title);
            spNameTv = itemView.findViewById(R.id.sp_name);
            downloadButton = itemView.findViewById(R.id.download);
            downloadButton.setVisibility(View.GONE);
            banner = itemView.findViewById(R.id.banner);
            identifier = itemView.findViewById(R.id.content_identifier);
            viewButton = itemView.findViewById(R.id.view);
            // Library actions:
            viewButton.setOnClickListener(view -> {
                // The position is read at click time, so the map matches the row's current place
                // in the list rather than where it was first bound.
                int pos = getAdapterPosition();
                Map<String, String> item = data.get(pos);
                Intent itemIntent= new Intent(context, MediaContentActivity.class);
                itemIntent.putExtra("tag", "library");
                // The map is passed as Serializable; the HashMap instances LibraryFragment builds
                // satisfy that cast.
                itemIntent.putExtra("bundle",(Serializable) item);
                context.startActivity(itemIntent);
            });
            downloadButton.setOnClickListener(view -> {
                if(downloadButton.isEnabled()) {
                    int pos = getAdapterPosition();
                    Map<String, String> item = data.get(pos);
                    MediaDownload mediaDownload = new MediaDownload(context);
                    mediaDownload.downLoadMedia(item);
                    Toast.makeText(context, context.getString(R.string.download_started),Toast.LENGTH_LONG).show();
                    // A disabled button is how the handler knows a download already started; later
                    // taps show the in-progress message instead.
                    downloadButton.setEnabled(false);
                }else{
                    Toast.makeText(context, context.getString(R.string.download_progressing),Toast.LENGTH_LONG).show();
                }
            });
        }

        private void bindData(final Map<String, String> item) {
            // The id must be present and numeric: a missing id throws NullPointerException from
            // requireNonNull, and a non-numeric one throws NumberFormatException.
            final int id = Integer.parseInt(Objects.requireNonNull(item.get("id")));
            // A count above zero means a saved download exists for this id, so the button is
            // disabled and restyled as downloaded.
            if(downloadsViewModel.getAvailableDownload(id) > 0){
                downloadButton.setEnabled(false);
                downloadButton.setText(context.getString(R.string.downloaded));
                Drawable background = context.getResources().getDrawable(R.drawable.stroke_primary_normal_fill, null);
                downloadButton.setBackground(background);
            }
            titleTv.setText(item.get("title"));
            spNameTv.setText(item.get("name"));
            int iconId;
            // The tag is compared case-insensitively, so "Audio" and "audio" both pick the audio
            // icon.
            String contentCategory = item.get("media_tag");

            // A null media_tag leaves the icon unchanged. Any tag other than audio or video gets
            // the book icon and the read label.
            if(contentCategory != null){
                if(contentCategory.equalsIgnoreCase("audio")){
                    iconId = R.drawable.ic_audio;
                    viewButton.setText(context.getString(R.string.play));
                }else if(contentCategory.equalsIgnoreCase("video")){
                    iconId = R.drawable.ic_videocam;
                    viewButton.setText(context.getString(R.string.play));
                }else{
                    iconId = R.drawable.ic_library_books;
                    viewButton.setText(context.getString(R.string.read));
                }
                identifier.setImageDrawable(ContextCompat.getDrawable(context, iconId));
            }
            // Glide loads the banner URL asynchronously into the ImageView, so the image can
            // appear after the text.
            Glide.with(context).load(item.get("banner_link")).into(banner);
        }

    }

}
