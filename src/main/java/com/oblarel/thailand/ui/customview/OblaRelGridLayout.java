/*
 * A GridLayout with only the code and XML constructors, usable by name in layouts; all measuring
 * and placing comes from GridLayout.
 */
package com.oblarel.thailand.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * The grid that lays out the hotel sort options; its column count is set by the screen.
 */
public class OblaRelGridLayout extends GridLayout {

    public OblaRelGridLayout(Context context) {
        super(context);
    }

    public OblaRelGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
