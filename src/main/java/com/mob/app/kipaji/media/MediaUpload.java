/*
 * Lets a provider whose account is active upload a new media item (audio, video or e-book plus a
 * cover image), or edit an existing item passed in the launch intent's "bundle" extra. onCreate
 * decides the mode and calls initUI, which fills the subcategory spinner from SubCategoryViewModel
 * and routes clicks to onClick. File pickers opened through FileManager report back to
 * onActivityResult, which stores the chosen paths and the size-limit flag. The submit branch of
 * onClick checks the form and shows a cost breakdown, then sends a multipart request through
 * VolleyService. Its outcome arrives in notifySuccess or notifyError along with the request tag.
 */
package com.mob.app.kipaji.media;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.error.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.Config;
import com.mob.app.kipaji.utils.FileManager;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.NumberFormatter;
import com.mob.app.kipaji.utils.ProgressLoader;
import com.mob.app.kipaji.utils.VolleyService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUpload extends AppCompatActivity implements View.OnClickListener, IResult {

    /**
     * Set by every content pick; a cover pick can only raise it.
     */
    private boolean limitExceed = false;//selected file size reached the limit
    /**
     * Stays -1 until setContentType matches audio (1), video (2) or book (3); the value is sent as
     * content_type.
     */
    private int contentType = -1;//type code of the content file
    /**
     * Holds the path of the first file from the latest audio, video or book pick; it stays null
     * until such a pick, and in edit mode it is never sent.
     */
    private String contentFilePath = null;//path to actual file to be uploaded
    /**
     * Holds the path of the first picked image; in edit mode it is sent only when it is not null.
     */
    private String bannerFilePath = null;//path to cover page/image;
    private EditText bannerEdt;
    private TextInputEditText titleEdt;
    private TextInputEditText descriptionEdt;
    private TextInputEditText priceEdt;
    private Spinner subCategorySp;
    private TextView selectedTv;
    private Button submitBtn;

    /**
     * showLoader creates a new loader before each request, and notifySuccess and notifyError
     * dismiss it, so those callbacks depend on showLoader having run first.
     */
    private ProgressLoader loader;

    /**
     * True when the intent carried a "bundle" extra; uploadedItem then supplies the title,
     * description, amount, media_tag and id of the item being edited.
     */
    private boolean modeEdit = false;
    private Map<String, String> uploadedItem;
    private SubCategoryViewModel viewModel;


    /**
     * Initialize UI Components
     */
    private void initUI() {
        LinearLayout tapToAdd = findViewById(R.id.tap_to_add);
        submitBtn = findViewById(R.id.submit);
        selectedTv = findViewById(R.id.selected_item);
        bannerEdt = findViewById(R.id.banner);
        titleEdt = findViewById(R.id.title);
        descriptionEdt = findViewById(R.id.description);
        subCategorySp = findViewById(R.id.sub_category);
        priceEdt = findViewById(R.id.price);

        // The observer below rebuilds the spinner each time the stored subcategory list changes.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(SubCategoryViewModel.class);
        viewModel.getAllSubCategories().observe(this, subcategories -> {
            int catSize = subcategories.size();
            // Slot 0 holds a placeholder, so subcategory k of the list sits at position k+1; for
            // example, three subcategories give four entries.
            String[] categories = new String[catSize + 1];
            categories[0] = "Select subcategory *";
            for (int i = 1; i < catSize + 1; i++) {
                categories[i] = subcategories.get(i - 1).getTitle();
            }
            // Position 0 is grey in the dropdown and cannot be chosen there, while every other row
            // is black; getView removes the side padding of the shown item.
            ArrayAdapter categoryAdapter = new ArrayAdapter(MediaUpload.this, R.layout.spinner_item_inflated, categories) {
                //Disable first  item
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position == 0) {
                        // Set the disable item text color
                        tv.setTextColor(Color.GRAY);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    // Returning false keeps the placeholder from being picked in the dropdown, yet
                    // it stays the initial selection, which submit rejects.
                    if (position == 0) {
                        // Disable the first item from Spinner
                        return false;
                    } else {
                        return true;
                    }
                }
            };
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subCategorySp.setAdapter(categoryAdapter);
        });


        tapToAdd.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        bannerEdt.setOnClickListener(this);
        // setData writes into the views found above, so it must come after them, and it needs
        // uploadedItem to be set already.
        if(modeEdit)
            setData();
    }

    /**
     * Set up linked data to edittexts
     */
    private void setData(){
        submitBtn.setText(getString(R.string.save));
        titleEdt.setText(uploadedItem.get("title"));
        descriptionEdt.setText(uploadedItem.get("description"));
        // The stored "amount" fills the price field.
        priceEdt.setText(uploadedItem.get("amount"));
        bannerEdt.setHint(R.string.select_cover);
        // Edit mode never goes through the content picker, so the type comes from the stored
        // media_tag; a missing tag throws NullPointerException.
        setContentType(Objects.requireNonNull(uploadedItem.get("media_tag")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_media_upload_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.upload));
        }

        if(getIntent() != null && getIntent().hasExtra("bundle")) {
            this.modeEdit = true;
            // The extra is cast without a check to a map of strings, and setData reads its keys by
            // name.
            this.uploadedItem = (Map<String, String>) getIntent().getSerializableExtra("bundle");
        }
        // initUI runs after modeEdit is set, because it calls setData only when modeEdit is true.
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        // Returns true for every item, home or not, so no menu item goes on to the superclass
        // handler.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns a list of actions available to user
     */
    private String[] getActions() {
        // The labels keep the order of Config.MEDIA_TYPE, because the chooser in onClick maps the
        // tapped index straight back into that array; for example, "audio" becomes "AUDIO" and
        // "book" shows as "E-BOOK".
        final int typeSize = Config.MEDIA_TYPE.length;
        String[] menuItems = new String[typeSize];

        for (int i = 0; i < typeSize; i++) {
            menuItems[i] = Config.MEDIA_TYPE[i].toUpperCase();
            if (menuItems[i].equalsIgnoreCase("book")) {
                menuItems[i] = "E-BOOK";
            }
        }

        return menuItems;
    }

    /**
     * Set up content type code as a property of resulting selected file
     */
    public void setContentType(String type) {
        // A string outside these three leaves contentType unchanged, which is -1 if nothing has
        // matched before.
        switch (type) {
            case "audio":
                this.contentType = 1;
                break;
            case "video":
                this.contentType = 2;
                break;
            case "book":
                this.contentType = 3;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (R.id.tap_to_add == id) {
            //Display an alert for selecting content type and proceed
            if (!this.modeEdit) {
                String[] actions = getActions();
                new AlertDialog.Builder(this).setTitle(getString(R.string.select_content_type))
                        .setItems(actions, (dialogInterface, i) -> {
                            // i is the position in the getActions labels, which matches the same
                            // position in Config.MEDIA_TYPE.
                            switch (Config.MEDIA_TYPE[i]) {
                                case "audio":
                                    setContentType("audio");
                                    openFileChooser("audio");
                                    break;
                                case "video":
                                    setContentType("video");
                                    openFileChooser("video");
                                    break;
                                case "book":
                                    setContentType("book");
                                    openFileChooser("file");//books go through the general file picker
                                    break;
                            }
                        }).show();
            }else{
                Toast.makeText(getBaseContext(), getString(R.string.pack_upload_disabeled), Toast.LENGTH_LONG).show();
            }
        } else if (R.id.banner == id) {
            //Select banner/cover image
            openFileChooser("image");
        } else if (R.id.submit == id) {
            //Proceed submit artist's content	upload request
            Preferences preferences = new Preferences(this);
            // Submission goes on only when the stored access status equals "1", ignoring case;
            // otherwise the inactive-account toast is shown.
            String accountStatus = preferences.getAccessStatus();
            if (accountStatus != null && accountStatus.equalsIgnoreCase("1")) {
                String title = Objects.requireNonNull(titleEdt.getText()).toString();
                String description = Objects.requireNonNull(descriptionEdt.getText()).toString();
                String price = Objects.requireNonNull(priceEdt.getText()).toString();

                // The checks run in order and stop at the first failure: content file and cover
                // (new uploads only), size flag, title, description, price, subcategory, then
                // network. In edit mode the file checks are skipped, so an edit can be saved
                // without picking any file.
                if(!this.modeEdit && contentFilePath == null)
                    Toast.makeText(getBaseContext(), getString(R.string.attach_media_file), Toast.LENGTH_LONG).show();
                else if(!this.modeEdit && bannerFilePath == null)
                    Toast.makeText(getBaseContext(), getString(R.string.attach_cover_image), Toast.LENGTH_LONG).show();
                else if (limitExceed) {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.content_file_size_exceeded))
                            .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            }).show();
                } else if (TextUtils.isEmpty(title)) {
                    titleEdt.requestFocus();
                    titleEdt.setError(getString(R.string.nonempty_field));
                } else if (TextUtils.isEmpty(description)) {
                    descriptionEdt.requestFocus();
                    descriptionEdt.setError(getString(R.string.nonempty_field));
                } else if (TextUtils.isEmpty(price)) {
                    priceEdt.requestFocus();
                    priceEdt.setError(getString(R.string.nonempty_field));
                } else if (subCategorySp.getSelectedItemPosition() < 1) {
                    Toast.makeText(getBaseContext(), getString(R.string.select_subcategory), Toast.LENGTH_LONG).show();
                } else if (InternetConnectivity.isNetworkAvailable(this)) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View v = inflater.inflate(R.layout.cost_breakdown_inflated, null);
                    TextView actualAmountTv = v.findViewById(R.id.actual_amount);
                    TextView amountTv = v.findViewById(R.id.amount);
                    TextView rateTv = v.findViewById(R.id.rate);
                    Preferences pref = new Preferences(this);
                    int contractRate = pref.getContractRate();
                    NumberFormatter numberFormatter = new NumberFormatter();
                    int priceVal = Integer.parseInt(price);
                    amountTv.setText(getString(R.string.tshs).concat(" ").concat(numberFormatter.addCommas(priceVal)));
                    // The provider's share is the price times the contract rate as a whole-number
                    // percentage, computed in int before widening to float: price 15000 at rate 70
                    // gives 15000*70/100 = 10500, and 999 at 70 gives 699; a rate of 0 gives 0.
                    float actualAmount = contractRate == 0 ? 0 : priceVal * contractRate / 100;
                    actualAmountTv.setText(getString(R.string.tshs).concat(" ").concat(numberFormatter.addCommas(actualAmount)));
                    rateTv.setText(String.valueOf(contractRate).concat("%"));
                    // Looks up the id by the selected title; getId waits for the database query
                    // and yields -1 when the lookup throws.
                    int catId = viewModel.getId(subCategorySp.getSelectedItem().toString());
                    String userId = pref.getUserId();
                    // title, description, price and catId are captured now, while contentType and
                    // the file paths are read when Submit is tapped.
                    new AlertDialog.Builder(this).setTitle(getString(R.string.cost_breakdown))
                            .setView(v)
                            .setPositiveButton(getString(R.string.submit), (dialog, i) -> {
                                dialog.dismiss();
                                Map<String, String> params = new HashMap<>();
                                params.put("content_type", String.valueOf(contentType));
                                params.put("name", title);
                                params.put("description", description);
                                params.put("price", price);
                                params.put("subcategory", String.valueOf(catId));

                                //content meta
                                if(!this.modeEdit){
                                    params.put("service_provider", userId);
                                    params.put("banner_link", this.bannerFilePath);
                                    params.put("content_link", this.contentFilePath);
                                }

                                // Edits send the item's id, plus the cover path only if a new
                                // cover was picked; the content file is not sent.
                                if(this.modeEdit){
                                    params.put("id", Objects.requireNonNull(this.uploadedItem.get("id")));
                                    if(this.bannerFilePath != null)
                                        params.put("banner_link", this.bannerFilePath);
                                }

                                // The request goes out only when preferences report a certificate;
                                // otherwise a message dialog appears and nothing is sent.
                                if (preferences.getCertificateAvailability()) {
                                    // The loader must exist before the request, because the result
                                    // callbacks dismiss it.
                                    showLoader(this.getString(R.string.please_wait));

                                    String url = this.modeEdit ? "https://media-gateway.example/appsgateway/updatec" : "https://media-gateway.example/appsgateway/uploadc";
                                    // The same flag picks both the endpoint and the tag, and
                                    // notifySuccess uses the tag to choose its message.
                                    String tag = this.modeEdit ? "update_media" : "upload_media";

                                    // Passing this as the IResult sends the response back to
                                    // notifySuccess or notifyError.
                                    new VolleyService(this, this).sendMultipartRequest(tag, url, params);
                                } else {
                                    String resp = getString(R.string.no_cerficate);
                                    new AlertDialog.Builder(this).setMessage(resp)
                                            .setNegativeButton(getString(R.string.close), (d, i2) -> {
                                                dialog.dismiss();
                                            }).show();

                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), (dialog, i) -> {
                                dialog.dismiss();
                            })
                            .show();

                } else {
                    String resp = getString(R.string.no_internet_connectivity);
                    Toast.makeText(getBaseContext(), resp, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getBaseContext(), getString(R.string.account_inactive), Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Display progress diallog
     */
    private void showLoader(String msg) {
        loader = new ProgressLoader(this);
        loader.show(msg);
    }

    /**
     * Select file/folder for upload
     */
    private void openFileChooser(String mediaType) {
        // onActivityResult handles the result under one of FileManager's REQUEST_CODE values.
        new FileManager(this).openFileChooser(mediaType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch ignores cancelled picks, a missing list and an empty list, and uses only
        // the first MediaFile in the MEDIA_FILES extra.
        switch (requestCode) {
            case FileManager.REQUEST_CODE_AUDIO:
                //User selected an audio
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaFile> list = data.getParcelableArrayListExtra("MEDIA_FILES");

                    if (list != null && list.size() > 0) {
                        this.contentFilePath = list.get(0).getPath();
                        File file = new File(this.contentFilePath);

                        // A content pick overwrites the flag, so choosing a smaller file clears an
                        // earlier oversized one.
                        this.limitExceed = hasExceeded(file);
                        selectedTv.setText(getString(R.string.audio_file_selected));
                    }
                }

                break;
            case FileManager.REQUEST_CODE_VIDEO:
                //User selected a video
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaFile> list = data.getParcelableArrayListExtra("MEDIA_FILES");

                    if (list != null && list.size() > 0) {
                        this.contentFilePath = list.get(0).getPath();
                        File f = new File(this.contentFilePath);

                        this.limitExceed = hasExceeded(f);
                        selectedTv.setText(getString(R.string.video_file_selected));
                    }
                }

                break;
            case FileManager.REQUEST_CODE_PHOTO:
                //User selected an image
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaFile> list = data.getParcelableArrayListExtra("MEDIA_FILES");

                    if (list != null && list.size() > 0) {
                        this.bannerFilePath = list.get(0).getPath();
                        File file = new File(this.bannerFilePath);
                        // Only the file name is shown in the cover field, while the full path is
                        // what gets sent.
                        bannerEdt.setText(file.getName());
                        this.limitExceed |= hasExceeded(file);
                    }
                }
                break;
            case FileManager.REQUEST_CODE_FILE:
                //User selected a book/document
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaFile> list = data.getParcelableArrayListExtra("MEDIA_FILES");
                    if (list != null && list.size() > 0) {
                        this.contentFilePath = list.get(0).getPath();
                        File file = new File(this.contentFilePath);
                        selectedTv.setText(getString(R.string.book_file_selected));
                        this.limitExceed = hasExceeded(file);
                    }
                }
                break;
        }
    }

    /**
     * Validate file size limits
     */
    private boolean hasExceeded(File file) {
        // length() counts bytes and is divided by 1,000,000 as a whole number: 511,999,999 bytes
        // gives 511 and passes, while 512,000,000 gives 512 and counts as exceeded; a missing file
        // has length 0 and passes.
        long size = file.length();
        size = size / (1000 * 1000);//get size in mb
        return size >= 512;//<-- hard coded size limit
    }

    /**
     * Reset input fields
     */
    private void resetForm() {
        // The visible fields and the stored file paths are reset. contentType and the spinner
        // selection keep their values.
        contentFilePath = null;
        bannerFilePath = null;
        selectedTv.setText(getString(R.string.tap_attach));
        Objects.requireNonNull(titleEdt.getText()).clear();
        Objects.requireNonNull(descriptionEdt.getText()).clear();
        Objects.requireNonNull(priceEdt.getText()).clear();
        // limitExceed is left unchanged as well and changes only on the next file pick.
        bannerEdt.setText(getString(R.string.attach_cover_image));
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        // Closes the loader created by showLoader before the response is read.
        loader.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing status key or a body that is not JSON throws JSONException and leads to
            // the general error dialog.
            String stat = jsonObject.getString("status");

            String resp;
            // Only a status of "true", in any case, counts as success and clears the form; the
            // request tag chooses between the upload wording and the edit wording.
            if (stat.equalsIgnoreCase("true")) {
                resetForm();//clear fields
                resp = requestType.equalsIgnoreCase("upload_media") ? getString(R.string.upload_successful) : getString(R.string.changes_saved);
            }else{
                resp = requestType.equalsIgnoreCase("upload_media") ? getString(R.string.upload_fail) : getString(R.string.fail_updating_media);
            }

            new AlertDialog.Builder(this).setMessage(resp)
                    .setNegativeButton(getString(R.string.close), (dialog, i) -> {
                        dialog.dismiss();
                    }).show();
        } catch (JSONException e) {
            e.printStackTrace();
            displayErrorDialog();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Every network or server error gives the same general error dialog, whatever the tag.
        loader.dismiss();
        displayErrorDialog();
    }

    /**
     * Display error dialog
     */
    private void displayErrorDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.error))
                .setMessage(getString(R.string.general_error))
                .setNegativeButton(getString(R.string.close), (dialog, i) -> {
                    dialog.dismiss();
                }).show();
    }
}
