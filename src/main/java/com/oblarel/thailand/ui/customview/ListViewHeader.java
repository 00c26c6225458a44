/*
 * Wraps the inflated xlistview_header in a container that starts at height 0, so the header is
 * hidden until setVisiableHeight grows it; setState swaps the hint text by index into HINTS, and
 * only 0 to 2 are valid.
 */
package com.oblarel.thailand.ui.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;

/**
 * The pull-down header of {@link DropDownListView}: its visible height follows the finger, and its
 * hint tells the state (0 normal, 1 release to refresh, 2 refreshing).
 */
public class ListViewHeader extends LinearLayout {

    private static final int[] HINTS = {R.string.xlistview_header_hint_normal,
            R.string.xlistview_header_hint_ready, R.string.xlistview_loading};

    private final View container;
    private final TextView hintView;

    public ListViewHeader(Context context) {
        super(context);
        container = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        // The container is inflated without being attached, so this height-0 LayoutParams is the
        // one getVisiableHeight reads back.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        hintView = (TextView) findViewById(R.id.xlistview_header_hint);
    }

    public void setState(int state) {
        hintView.setText(HINTS[state]);
    }

    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // Negative heights clamp to 0, which hides the header again.
        lp.height = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
