/*
 * Subclasses the AppCompat AlertDialog with only the context constructor, so it takes the
 * context's default alert dialog theme.
 */
package com.oblarel.thailand.ui.customview;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The app's alert dialog: an AppCompat AlertDialog that screens fill with a title, a message and
 * buttons.
 */
public class OblaRelAlertDialog extends AlertDialog {

    public OblaRelAlertDialog(Context context) {
        super(context);
    }
}
