/*
 * Puts the headerView inside a FrameLayout added as the ListView's first header row, and grows
 * that row by the pull distance from the height last given to setHeaderLayoutParams. On every
 * scroll it tells the listener how far the header has moved up, capped at its height.
 */
package com.oblarel.thailand.ui.customview.pullzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose first row is the zooming header; reports how far the header has scrolled away.
 */
public class PullToZoomListViewEx extends PullToZoomBase<ListView> implements AbsListView.OnScrollListener {

    public interface OnZoomListViewScrollListener {
        void onZoomScroll(float scrollY, int headerHeight);
    }

    private FrameLayout headerContainer;
    private int headerHeight;
    private OnZoomListViewScrollListener onZoomListViewScrollListener;

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        if (headerView != null) {
            headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Added in the constructor, before any setAdapter call, which older ListView versions
        // require.
        rootView.addHeaderView(headerContainer);
        rootView.setOnScrollListener(this);
    }

    @Override
    protected ListView createRootView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        rootView.setAdapter(adapter);
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams params) {
        // headerHeight stays 0 until this is called, and while it is 0 neither zooming nor scroll
        // reports take place.
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    public void setOnZoomListViewScrollListener(OnZoomListViewScrollListener listener) {
        onZoomListViewScrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullStart() {
        View first = rootView.getChildAt(0);
        // At the top when position 0 is first and its top edge is not above the list, or when no
        // row is laid out yet.
        return rootView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    @Override
    protected void pullHeaderToZoom(int distance) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
        if (params != null && headerHeight > 0) {
            // distance is negative while pulling, so the height grows: 200 minus -40 gives 240,
            // and 0 restores 200.
            params.height = headerHeight - distance;
            headerContainer.setLayoutParams(params);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onZoomListViewScrollListener == null || headerHeight <= 0) {
            return;
        }
        float scrollY = headerHeight;
        if (firstVisibleItem == 0 && view.getChildCount() > 0) {
            // The first row's top goes negative as it scrolls up, so -top is the hidden part: top
            // -50 gives 50, capped at headerHeight. Any later first position reports the full
            // height.
            scrollY = Math.min(-view.getChildAt(0).getTop(), headerHeight);
        }
        onZoomListViewScrollListener.onZoomScroll(scrollY, headerHeight);
    }
}
