/*
 * Inflates xlistview_footer into itself and gives DropDownListView two controls: setState picks
 * the hint text from HINTS, and setBottomMargin sets the bottom margin of the content view, which
 * getBottomMargin reads back.
 */
package com.oblarel.thailand.ui.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;

/**
 * The pull-up footer of {@link DropDownListView}: its bottom margin follows the finger, and its
 * hint tells the state (0 normal, 1 release to load, 2 loading).
 */
public class ListViewFooter extends LinearLayout {

    private static final int[] HINTS = {R.string.xlistview_footer_hint_normal,
            R.string.xlistview_footer_hint_ready, R.string.xlistview_loading};

    private final View content;
    private final TextView hintView;

    public ListViewFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
        content = findViewById(R.id.xlistview_footer_content);
        hintView = (TextView) findViewById(R.id.xlistview_footer_hint);
    }

    public void setState(int state) {
        // state indexes HINTS directly, so only 0, 1 and 2 are valid, and any other value throws
        // ArrayIndexOutOfBoundsException.
        hintView.setText(HINTS[state]);
    }

    public void setBottomMargin(int height) {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // Negative heights clamp to 0, so dragging back past the start leaves no margin.
        lp.bottomMargin = Math.max(0, height);
        content.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }
}
