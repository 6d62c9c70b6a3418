/*
 * Clears the error shown on a Material TextInputLayout whenever its watched text changes; the
 * other two callbacks do nothing.
 */
package com.mob.app.kipaji.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextWatcher implements TextWatcher {
    private TextInputLayout container;

    public CustomTextWatcher(TextInputLayout container) {
        this.container = container;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on each text change, so an error set earlier disappears at the next edit.
        container.setError("");
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
