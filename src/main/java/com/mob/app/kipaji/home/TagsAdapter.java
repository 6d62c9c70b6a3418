/*
 * Lists sub-category titles as tappable tags, and each tap opens FilteredMediaActivity filtered by
 * that title. setData replaces the list together with an optional creator id and name. A tap
 * forwards the creator values only when an id is set; with a null id, only the filter is sent.
 */
package com.mob.app.kipaji.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.media.FilteredMediaActivity;
import com.mob.app.kipaji.storage.SubCategory;

import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter
{
    private Context context;
    private List<SubCategory> subCategories;
    /**
     * With these defaults, no creator extras are sent until setData supplies a non-null id.
     */
    private String creatorId = null, creatorName = "";

    TagsAdapter(Context context) { this.context = context; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.tags_inflated, null);
        return new TagsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        TagsViewHolder viewHolder = (TagsViewHolder) holder;

        if (subCategories != null)
        {
            SubCategory subCategory = subCategories.get(position);
            viewHolder.bindData(subCategory);
        }
    }

    @Override
    public int getItemCount() { return subCategories != null ? subCategories.size() : 0; }

    /**
     * The list is kept by reference. All three values change together, and every row is then
     * redrawn.
     */
    public void setData(List<SubCategory> subCategories, String creatorId, String creatorName)
    {
        this.subCategories = subCategories;
        this.creatorName = creatorName;
        this.creatorId = creatorId;
        notifyDataSetChanged();
    }

    private class TagsViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleTv;

        TagsViewHolder(@NonNull View itemView)
        {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title);

            LinearLayout tagParent = itemView.findViewById(R.id.tag_parent);
            tagParent.setOnClickListener(v -> {
                // The row's current adapter position indexes the latest list, so the filter
                // matches the title the row shows after any setData.
                int position = getAdapterPosition();
                Intent openFilteredMedia = new Intent(context, FilteredMediaActivity.class);
                // The filter value is the tag's title text itself; for example, tapping a tag
                // titled Poetry sends the filter Poetry.
                openFilteredMedia.putExtra("filter", subCategories.get(position).getTitle());

                if (creatorId != null)
                {
                    openFilteredMedia.putExtra("creator_id", creatorId);
                    openFilteredMedia.putExtra("creator_name", creatorName);
                }

                context.startActivity(openFilteredMedia);
            });
        }

        void bindData(SubCategory subCategory) { titleTv.setText(subCategory.getTitle()); }
    }
}
