/*
 * Wraps the EditText et_pre_fill inside a given row view. The constructor finds it and sets the
 * initial text, and getValue returns the trimmed text. hasError checks that text against the
 * optional regex, and focus puts the cursor at the end and asks for the soft keyboard.
 */
package com.oblarel.thailand.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oblarel.thailand.R;

/**
 * Binds one input row (a container holding an EditText {@code et_pre_fill}): fills it with its
 * initial value, reads it back and checks it against the row's pattern.
 */
public class PreFillInfoBinder {

    /** A hook for rows whose value comes from a picker; plain text rows need none of its calls. */
    public interface OnChoosenListener {
    }

    private final Activity activity;
    private final String regex;
    private final EditText editText;

    public PreFillInfoBinder(Activity activity, int rootViewId, String initialValue, OnChoosenListener listener) {
        // A null pattern makes hasError always false for this row.
        this(activity, null, rootViewId, initialValue, listener);
    }

    public PreFillInfoBinder(Activity activity, String regex, int rootViewId, String initialValue, OnChoosenListener listener) {
        this.activity = activity;
        this.regex = regex;
        View root = activity.findViewById(rootViewId);
        editText = (EditText) root.findViewById(R.id.et_pre_fill);
        editText.setText(initialValue);
    }

    public String getValue() {
        return editText.getText().toString().trim();
    }

    /** True when the row has a pattern and its text does not match it. */
    public boolean hasError() {
        // matches needs the whole trimmed text to fit: with the pattern "\\d+", "12" passes but
        // "12a" fails, and an empty field errs unless the pattern accepts the empty string.
        return regex != null && !getValue().matches(regex);
    }

    public void focus() {
        editText.requestFocus();
        // Setting the selection at the text's length puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
