/*
 * Binds DownloadedMedia entries to card rows and opens a content screen when a card is tapped.
 * Each ItemViewHolder finds its views once and fills the title, creator name, a type icon and a
 * Glide-loaded banner in bindData. On a click it packs the entry's fields into a string map for
 * MediaContentActivity. The list is set only through setData; until then it is null and the
 * adapter reports zero rows.
 */
package com.mob.app.kipaji.downloads;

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
import com.mob.app.kipaji.storage.DownloadedMedia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ItemAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, to load icons and banners with Glide, and to start the content
     * activity.
     */
    private Context context;
    private List<DownloadedMedia> downloadedMedia;
    private class ItemViewHolder extends RecyclerView.ViewHolder{

        private TextView titleTv;
        private TextView spNameTv;
        private ImageView banner;
        private ImageView  identifier;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv =itemView.findViewById(R.id.title);
            spNameTv =itemView.findViewById(R.id.sp_name);
            banner =itemView.findViewById(R.id.banner);
            identifier =itemView.findViewById(R.id.content_identifier);

            CardView container = itemView.findViewById(R.id.container);
            // The position is read when the card is tapped, so the entry comes from the list
            // current at that moment. Every value goes in as a string, and the numeric id is
            // converted with String.valueOf.
            container.setOnClickListener(v->{
                int adapterPosition =getAdapterPosition();
                DownloadedMedia content = downloadedMedia.get(adapterPosition);
                Map<String,String> bundle = new HashMap<>();
                bundle.put("id",String.valueOf(content.getId()));
                bundle.put("title",content.getTitle());
                bundle.put("name",content.getCreatorName());
                bundle.put("amount",content.getAmount());
                bundle.put("url",content.getMediaUrl());
                bundle.put("media_tag",content.getMediaType());
                bundle.put("banner_link",content.getBannerUrl());
                bundle.put("description",content.getDescription());
                bundle.put("purchase_start",content.getSubscriptionStartDate());
                bundle.put("purchase_end",content.getSubscriptionEndDate());
                Intent intent = new Intent(context, MediaContentActivity.class);
                intent.putExtra("tag","download");
                // HashMap implements Serializable, which lets the map travel as the bundle extra
                // next to the download tag.
                intent.putExtra("bundle", (Serializable) bundle);
                context.startActivity(intent);
            });


        }

        private void bindData(DownloadedMedia content){
            titleTv.setText(content.getTitle());
            spNameTv.setText(content.getCreatorName());
            //set icons for audios and videos
            String mediaTag = content.getMediaType();
            // A null type leaves the icon as it is. Otherwise the match ignores case, so VIDEO
            // gets the camera icon, and any type that is neither audio nor video gets the books
            // icon.
            if(mediaTag!=null){
                int resource;
                if(mediaTag.equalsIgnoreCase("audio")){
                    resource =R.drawable.ic_audio;
                }else if(mediaTag.equalsIgnoreCase("video")){
                    resource =R.drawable.ic_videocam;
                }else{
                    resource =R.drawable.ic_library_books;
                }
                identifier.setImageDrawable(ContextCompat.getDrawable(context,resource));
            }

            Glide.with(context).load(content.getBannerUrl()).into(banner);
        }
    }

    ItemAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.downloads_inflated,null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder)holder;
        // With no list set, binding does nothing; getItemCount reports zero in that case anyway.
        if(downloadedMedia !=null){
            DownloadedMedia content = downloadedMedia.get(position);
            viewHolder.bindData(content);
        }
    }

    @Override
    public int getItemCount() {
        int count =0;
        if(this.downloadedMedia !=null){
            count = downloadedMedia.size();
        }
        return count;
    }

    /**
     * Stores the caller's list itself rather than a copy and redraws all rows; a null list empties
     * the view.
     */
    void setData(List<DownloadedMedia> content){
        this.downloadedMedia =content;
        notifyDataSetChanged();
    }
}
