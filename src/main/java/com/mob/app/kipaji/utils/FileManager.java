/*
 * Opens a single-selection file picker limited to one kind of media and starts it for a result, so
 * the chosen file comes back to the hosting Activity's onActivityResult under the matching request
 * code. The constructor's context must be an Activity, because every branch casts it to start the
 * picker. openFileChooser chooses the filter from a type word that ignores case, and any word it
 * does not know opens nothing.
 */
package com.mob.app.kipaji.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;

public class FileManager {


    //request code
    public static final int REQUEST_CODE_AUDIO = 101;
    /**
     * The four codes are distinct so the result handler can tell which picker returned; the
     * "image" type reports under REQUEST_CODE_PHOTO.
     */
    public static final int REQUEST_CODE_VIDEO = 201;
    public static final int REQUEST_CODE_PHOTO = 301;
    public static final int REQUEST_CODE_FILE = 401;

    /**
     * Kept as given and cast to Activity on each call.
     */
    private Context context;

    public FileManager(Context context){
        this.context = context;
    }

    public void openFileChooser(String type){

        // Lowercasing lets "Image" or "IMAGE" match the "image" case; a null type throws here.
        switch (type.toLowerCase()){

            case "image" :
                // Camera capture is turned off, so only stored images can be picked.
                Intent photoIntent = new Intent(context, FilePickerActivity.class);
                // Each branch shows one kind of file and hides the other three, allows one
                // selection, skips zero-size files and asks the picker to check permission.
                photoIntent.putExtra("CONFIGS", new Configurations.Builder()
                        .setCheckPermission(true)
                        .enableImageCapture(false)
                        .setShowImages(true)
                        .setShowAudios(false)
                        .setShowVideos(false)
                        .setShowFiles(false)
                        .setMaxSelection(1)
                        .setSkipZeroSizeFiles(true)
                        .build());

                ((Activity)context).startActivityForResult(photoIntent, REQUEST_CODE_PHOTO);
                break;

            case "file" :
                Intent fileIntent = new Intent(context, FilePickerActivity.class);
                // The pdf suffix narrows the document list to files ending in pdf.
                fileIntent.putExtra("CONFIGS", new Configurations.Builder()
                        .setCheckPermission(true)
                        .setSuffixes("pdf")
                        .setShowFiles(true)
                        .setShowImages(false)
                        .setShowAudios(false)
                        .setShowVideos(false)
                        .setMaxSelection(1)
                        .setSkipZeroSizeFiles(true)
                        .build());

                ((Activity)context).startActivityForResult(fileIntent, REQUEST_CODE_FILE);
                break;

            case "audio" :
                Intent audioIntent = new Intent(context, FilePickerActivity.class);
                audioIntent.putExtra("CONFIGS", new Configurations.Builder()
                        .setCheckPermission(true)
                        .setShowAudios(true)
                        .setShowVideos(false)
                        .setShowFiles(false)
                        .setShowImages(false)
                        .setMaxSelection(1)
                        .setSkipZeroSizeFiles(true)
                        .build());

                ((Activity)context).startActivityForResult(audioIntent, REQUEST_CODE_AUDIO);
                break;

            case "video" :
                // Video capture is off, so only existing videos are offered.
                Intent videoIntent = new Intent(context, FilePickerActivity.class);
                videoIntent.putExtra("CONFIGS", new Configurations.Builder()
                        .setCheckPermission(true)
                        .setShowVideos(true)
                        .setShowFiles(false)
                        .setShowImages(false)
                        .setShowAudios(false)
                        .enableVideoCapture(false)
                        .setMaxSelection(1)
                        .setSkipZeroSizeFiles(true)
                        .build());

                ((Activity)context).startActivityForResult(videoIntent, REQUEST_CODE_VIDEO);
                break;

            // An unknown type does nothing: no picker opens and no result ever arrives.
            default:
                break;
        }
    }
}
