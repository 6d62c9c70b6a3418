/*
 * Binds a list of stored notifications to RecyclerView rows that show date, title and body. The
 * list starts null and is replaced whole through setData, which redraws every row.
 */
package com.mob.app.kipaji.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Notification;

import java.util.List;

class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Notification> notifications;

    ItemAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row's layout params come from the RecyclerView's
        // layout manager, not from the XML root.
        View view = LayoutInflater.from(context).inflate(R.layout.notification_inflated, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // The null check matters only before the first setData; getItemCount reports 0 until then,
        // so no row is bound.
        if (notifications != null) {
            viewHolder.bindData(notifications.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    /**
     * The list is stored by reference and notifyDataSetChanged redraws all rows, with no per-item
     * diffing.
     */
    void setData(List<Notification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv, dateTv, bodyTv;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title);
            dateTv = itemView.findViewById(R.id.timestamp);
            bodyTv = itemView.findViewById(R.id.body);
        }

        /**
         * Each TextView takes one Notification field: date into timestamp, title into title,
         * content into body.
         */
        private void bindData(Notification notification) {
            dateTv.setText(notification.getDate());
            titleTv.setText(notification.getTitle());
            bodyTv.setText(notification.getContent());
        }
    }
}
