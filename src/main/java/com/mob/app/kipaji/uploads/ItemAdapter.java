/*
 * Shows the user's uploads as a list of cards and handles each card's tap, edit and delete
 * actions. Each record is a string map, and every holder fills its card's title, subcategory,
 * amount, media icon and banner from one map. Tapping a card opens a book reader or
 * MediaContentActivity, depending on the record's media tag. Edit hands the map to MediaUpload.
 * Delete asks for a reason and posts a request, and the holder itself receives the reply through
 * IResult. On success the holder removes the row from the list it shares with the adapter.
 */
package com.mob.app.kipaji.uploads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.media.BookReaderActivity;
import com.mob.app.kipaji.media.MediaUpload;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.NumberFormatter;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is held by reference: setData stores the caller's list, and a successful delete removes
 * entries from that same list.
 */
public class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Each map carries the keys "id", "title", "subcategory", "amount", "media_tag", "url" and
     * "banner_link", as built by UploadsFragment.
     */
    private ArrayList<Map<String, String>> data;
    /**
     * Shared by every holder. showLoader replaces it each time, and notifySuccess and notifyError
     * dismiss whichever loader was created last.
     */
    private ProgressLoader loader;

    public ItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item layout's root layout params are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.uploads_inflated, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        // data stays null until setData is called. getItemCount reports 0 in that state, so
        // binding normally does not run then.
        if (data != null)
            mHolder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Passing null empties the list. notifyDataSetChanged rebinds every row because no diff is
     * computed.
     */
    public void setData(ArrayList<Map<String, String>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Each holder is also the IResult callback for the delete request it starts, so the reply
     * returns to the same holder and uses the itemPosition it recorded.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements IResult {
        private TextView titleTv, amountTv, subCategoryTv;
        private ImageView identifier, banner;
        /**
         * Adapter position captured when a delete is confirmed; notifySuccess removes the entry at
         * this index.
         */
        private int itemPosition;

        private void showLoader() {
            loader = new ProgressLoader(context);
            loader.show(context.getString(R.string.please_wait));
        }

        ItemViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title);
            amountTv = itemView.findViewById(R.id.amount);
            subCategoryTv = itemView.findViewById(R.id.sub_category);
            subCategoryTv.setVisibility(View.VISIBLE);

            Toolbar toolbar = itemView.findViewById(R.id.toolbar);
            banner = itemView.findViewById(R.id.banner);
            identifier = itemView.findViewById(R.id.content_identifier);
            CardView container = itemView.findViewById(R.id.container);
            // The position is read at click time rather than bind time, so it follows rows that
            // shifted after binding.
            container.setOnClickListener(v -> {
                int adapterPos = getAdapterPosition();
                Map<String, String> mData = data.get(adapterPos);
                // A map without media_tag throws NullPointerException here. A tag equal to "book"
                // in any case goes to the reader with url and title extras. Every other tag sends
                // the whole map to MediaContentActivity.
                String mediaTag = Objects.requireNonNull(mData.get("media_tag"));
                if (!mediaTag.equalsIgnoreCase("book")) {
                    Intent intent = new Intent(context, MediaContentActivity.class);
                    // The cast to Serializable only succeeds when the map's runtime class is
                    // serializable, such as the HashMap built by UploadsFragment.
                    intent.putExtra("bundle", (Serializable) mData);
                    context.startActivity(intent);
                } else {
                    String url = data.get(adapterPos).get("url");
                    String title = data.get(adapterPos).get("title");

                    Intent intent = new Intent(context, BookReaderActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("tag", "url");
                    context.startActivity(intent);
                }
            });

            // The edit/delete menu is only wired when the inflated card contains a toolbar.
            if (toolbar != null) {
                toolbar.inflateMenu(R.menu.edit_delete);
                toolbar.setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();
                    if (R.id.action_delete == id) {
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edt_input_layout, null);
                        EditText editText = dialogView.findViewById(R.id.reason);

                        // Both buttons get null listeners here and real ones in the show listener.
                        // Builder-supplied handlers always close the dialog, whereas listeners set
                        // on the buttons let an empty reason keep it open.
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setView(dialogView).setCancelable(false)
                                .setTitle(context.getString(R.string.tell_us_why))
                                .setNegativeButton(context.getString(R.string.close), null)
                                .setPositiveButton(context.getString(R.string.delete), null).create();
                        dialog.setOnShowListener(dialogInterface -> {
                            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            negativeButton.setOnClickListener(view -> dialog.dismiss());

                            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positiveButton.setOnClickListener(view -> {
                                String reason = editText.getText().toString();
                                // An empty reason marks the field with an error and leaves the
                                // dialog showing.
                                if (TextUtils.isEmpty(reason)) {
                                    editText.requestFocus();
                                    editText.setError(context.getString(R.string.nonempty_field));
                                } else {
                                    dialog.dismiss();

                                    // Recorded before the request is sent so that notifySuccess
                                    // knows which row to remove.
                                    itemPosition = getAdapterPosition();
                                    if (InternetConnectivity.isNetworkAvailable(context)) {
                                        try {
                                            JSONObject obj = new JSONObject();
                                            obj.put("id", data.get(itemPosition).get("id"));
                                            obj.put("reason", reason);
                                            // The loader appears only after the JSON body is
                                            // built, so a JSONException leaves no loader on
                                            // screen.
                                            showLoader();
                                            // Inside these lambdas, this is the holder, so the
                                            // "delete_media" reply arrives at this holder's
                                            // notifySuccess or notifyError.
                                            VolleyService mService = new VolleyService(this, context);
                                            mService.sendStringRequest("delete_media", "https://api.example/appsgateway/deletec", obj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else
                                        Toast.makeText(context, context.getString(R.string.no_internet_connectivity),
                                                Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                        dialog.show();
                    } else if (R.id.action_edit == id) {
                        //EDIT ACTION
                        Intent mIntent = new Intent(context, MediaUpload.class);
                        // The whole record is passed to MediaUpload under "bundle", the same key
                        // MediaContentActivity uses.
                        mIntent.putExtra("bundle", (Serializable) data.get(getAdapterPosition()));
                        context.startActivity(mIntent);
                    }
                    return true;
                });
            }
        }

        @Override
        public void notifySuccess(String requestType, String response) {
            // Relies on showLoader having run for this request.
            loader.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Boolean.parseBoolean accepts only "true" in any case. Any other status value,
                // for example "1", takes the failure toast.
                if (Boolean.parseBoolean(jsonObject.getString("status"))) {
                    //Delete this item
                    data.remove(itemPosition);
                    notifyItemRemoved(itemPosition);
                } else {
                    Toast.makeText(context, context.getString(R.string.unable_to_delete),
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Both an unparseable body and a missing "status" key land here.
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.unable_to_delete),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void notifyError(String requestType, VolleyError error) {
            loader.dismiss();
            Toast.makeText(context, context.getString(R.string.general_error), Toast.LENGTH_LONG).show();
        }

        private void bindData(Map<String, String> item) {
            titleTv.setText(item.get("title"));
            String subcategory = item.get("subcategory");
            // Covers a missing key as well as the literal text "null", which is what org.json's
            // getString returns for a JSON null; both show "-".
            if (subcategory == null || subcategory.equalsIgnoreCase("null"))
                subcategory = "-";
            subCategoryTv.setText(subcategory);

            NumberFormatter fm = new NumberFormatter();
            // amount must be an integer string, otherwise parseInt throws. UploadsFragment stores
            // a truncated whole number, for example "1500" for a price of 1500.75, and it is shown
            // after the currency label.
            int mAmount = Integer.parseInt(Objects.requireNonNull(item.get("amount")));
            String value = context.getString(R.string.tshs) + " " + fm.addCommas(mAmount);
            amountTv.setText(value);
            String mediaType = item.get("media_tag");
            // The books icon is the default, and audio and video override it. When the tag is
            // missing, the recycled view keeps whatever icon it had before.
            if (mediaType != null) {
                int resource = R.drawable.ic_library_books;
                if (mediaType.equalsIgnoreCase("audio"))
                    resource = R.drawable.ic_audio;
                else if (mediaType.equalsIgnoreCase("video"))
                    resource = R.drawable.ic_videocam;

                identifier.setImageDrawable(ContextCompat.getDrawable(context, resource));
            }

            String bannerUrl = item.get("banner_link");
            // Glide loads the banner into the card's image view using the item's stored link.
            Glide.with(context).load(bannerUrl).into(banner);

        }
    }
}
