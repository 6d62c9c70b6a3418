/*
 * Shows a modal progress dialog that the user cannot cancel, and dismisses it later. show must run
 * before dismiss, because the dialog exists only after show. Each show builds a new dialog, so
 * dismiss acts only on the latest one.
 */
package com.mob.app.kipaji.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressLoader {

    private Context context;
    private ProgressDialog dialog;

    public ProgressLoader(Context context){
        this.context = context;
    }

    private boolean isShowing(){
        return dialog.isShowing();
    }

    public void dismiss(){
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public void show(String message){

        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
