/*
 * In both constructors, turns off pull-to-refresh and removes the inherited headerView. Its own
 * listener type has only onLoadMore and is wrapped in the parent's listener, whose onRefresh does
 * nothing.
 */
package com.oblarel.thailand.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-up-to-load list without the pull-down header: rows start at position 0, and only
 * onLoadMore reaches the listener.
 */
public class DropDownNoHeaderListView extends DropDownListView {

    public DropDownNoHeaderListView(Context context) {
        super(context);
        removeHeader();
    }

    public DropDownNoHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeHeader();
    }

    private void removeHeader() {
        setPullRefreshEnable(false);
        removeHeaderView(headerView);
    }

    /**
     * Each call builds a new wrapper around l, and l must not be null because onLoadMore calls it
     * directly.
     */
    public void setXListViewListener(final IXListViewListener l) {
        super.setXListViewListener(new DropDownListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                l.onLoadMore();
            }
        });
    }

    public interface IXListViewListener {
        void onLoadMore();
    }
}
