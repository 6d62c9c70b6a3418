/*
 * Hides the soft keyboard, either for whatever view holds focus in an Activity or for a view the
 * caller passes in.
 */
package com.mob.app.kipaji.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoard {

    public static void hide(Activity activity){
        InputMethodManager imm = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        View currentView = activity.getCurrentFocus();
        // With nothing focused, a new unattached View still gives the call a view to take a window
        // token from.
        if (currentView == null) {
            currentView = new View(activity);
        }
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

    }

    public static void hideFrom(Context context, View view){
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
