/*
 * Extends ListView with a pull-down header that starts a refresh and a pull-up footer that starts
 * loading more. While a finger drags at the top, onTouchEvent grows the header's visible height.
 * At the bottom it grows the footer's bottom margin instead. On release it either fires
 * IXListViewListener and sets the header to state 2, or a Scroller animates back, with
 * computeScroll applying each frame to the part named by scrollBackType. The refresh threshold
 * headerHeight is 0 until HeaderLayoutListener measures the header after its first layout. The
 * caller ends each operation with stopRefresh or stopLoadMore.
 */
package com.oblarel.thailand.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.oblarel.thailand.R;

public class DropDownListView extends ListView implements OnScrollListener {

    /**
     * Measured by HeaderLayoutListener to set headerHeight; made visible or invisible by
     * setPullRefreshEnable.
     */
    RelativeLayout headerContentView;
    private float touchStartY;
    /**
     * Pull threshold in pixels for refreshing; stays 0 until the first global layout of the
     * header.
     */
    int headerHeight;

    /**
     * Told about every ACTION_UP from dispatchTouchEvent, whichever branch onTouchEvent takes.
     */
    private OnStateClickListener stateClickListener;

    /**
     * -1 means no previous point; it is reset on every action other than DOWN and MOVE.
     */
    private float lastRawY = -1;
    private Scroller scroller;
    /**
     * The caller's listener is kept here, because the list's own scroll listener slot holds this
     * view.
     */
    private OnScrollListener scrollListener;
    private IXListViewListener xListViewListener;
    ListViewHeader headerView;
    private RelativeLayout footerContentView;
    private ListViewFooter footerView;
    private boolean pullRefreshEnabled = true;
    public boolean pullLoadEnabled;
    /**
     * Stops onLoadMore from firing again until stopLoadMore or setPullLoadEnable(true) clears it.
     */
    private boolean loadingMore;
    /**
     * Total passed by the last onScroll, compared with getLastVisiblePosition to tell when the
     * list is at its bottom.
     */
    private int totalItemCount;
    // 0: the header scrolls back, 1: the footer scrolls back
    private int scrollBackType;
    /**
     * Set when a release passes the threshold; only stopRefresh clears it, and while set the
     * header keeps headerHeight.
     */
    private boolean refreshing = false;
    /**
     * setAdapter may be called many times; this adds the footer once, before super.setAdapter.
     */
    private boolean footerAdded = false;

    public DropDownListView(Context context) {
        super(context);
        initView();
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        // The overridden setOnScrollListener only stores its argument, so the superclass method
        // must be called to receive onScroll here.
        super.setOnScrollListener(this);

        headerView = new ListViewHeader(getContext());
        headerContentView = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);
        addHeaderView(headerView);

        footerView = new ListViewFooter(getContext());
        footerContentView = (RelativeLayout) footerView.findViewById(R.id.xlistview_footer_content);
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added here, not in initView, and only on the first call.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean refreshEnabled) {
        pullRefreshEnabled = refreshEnabled;
        if (!pullRefreshEnabled) {
            // Header content is hidden but keeps its layout; updateHeaderHeight does nothing while
            // refresh is disabled.
            headerContentView.setVisibility(INVISIBLE);
        } else {
            headerContentView.setVisibility(VISIBLE);
        }
    }

    public void setPullLoadEnable(boolean loadEnabled) {
        pullLoadEnabled = loadEnabled;
        if (!pullLoadEnabled) {
            footerContentView.setVisibility(GONE);
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears loadingMore, so a load that was never stopped does not block the
            // next one.
            loadingMore = false;
            footerContentView.setVisibility(VISIBLE);
            footerView.setState(0);
            footerView.setOnClickListener(new FooterClickListener(this));
        }
    }

    /**
     * Does nothing unless a refresh is running. After refreshing is cleared, resetHeaderHeight
     * animates the header to 0 rather than to headerHeight.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setState(0);
    }

    /**
     * Only a listener that also implements OnXScrollListener gets the extra callback.
     */
    private void invokeOnXScroll() {
        OnScrollListener listener = scrollListener;
        if (listener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) listener;
            l.onXScrolling(this);
        }
    }

    /**
     * Adds the damped delta to the visible height. The state is 1 above headerHeight and 0
     * otherwise, and is left alone during a refresh. Example: height 80, delta 30, headerHeight
     * 100 gives 110, so state 1. setSelection(0) keeps the header pinned.
     */
    private void updateHeaderHeight(float delta) {
        if (pullRefreshEnabled) {
            headerView.setVisiableHeight((int) delta
                    + headerView.getVisiableHeight());
            if (pullRefreshEnabled && !refreshing) {
                if (headerView.getVisiableHeight() > headerHeight) {
                    headerView.setState(1);
                } else {
                    headerView.setState(0);
                }
            }
            setSelection(0);
        }
    }

    /**
     * With height 0 there is nothing to animate. While refreshing, a header at or below
     * headerHeight stays put. Example: refreshing at 150 with headerHeight 100 scrolls by -50 to
     * 100 over 400 ms; when not refreshing, 60 scrolls to 0.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0)
            return;
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = refreshing && height > headerHeight ? headerHeight
                : 0;
        // Must be set before startScroll so computeScroll applies the animation to the header.
        scrollBackType = 0;
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    /**
     * A margin above 50 gives state 1, otherwise 0, unless loading. setSelection keeps the footer
     * at the bottom.
     */
    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore) {
            if (height > 50) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(height);
        setSelection(totalItemCount - 1);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBackType = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * Package-private so FooterClickListener can call it. The footer state is set to 2 even when
     * no listener exists or a load is already running; onLoadMore fires only once per load.
     */
    final void startLoadMore() {
        footerView.setState(2);
        if (xListViewListener != null && !loadingMore) {
            loadingMore = true;
            xListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the first event after a reset so its delta is 0 instead of being measured from -1.
        if (lastRawY == -1) {
            lastRawY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used; a positive delta means the finger moved down.
                float delta = ev.getRawY() - lastRawY;
                lastRawY = ev.getRawY();
                // The header branch also runs for upward moves while the header is showing, so it
                // shrinks before the list scrolls. Dividing by 1.8 damps the pull: 90 px of finger
                // gives 50 px of header.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || delta > 0)) {
                    updateHeaderHeight(delta / 1.8f);
                    invokeOnXScroll();
                } else if ((getLastVisiblePosition() == totalItemCount - 1)
                        && (footerView.getBottomMargin() > 0 || delta < 0)) {
                    // An upward move has a negative delta, which is negated so the footer margin
                    // grows.
                    updateFooterHeight(-delta / 1.8f);
                }
                break;
            // Handles UP, CANCEL and any other action value; all of them end the drag.
            default:
                lastRawY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when the header was pulled past headerHeight;
                    // resetHeaderHeight then snaps it to exactly headerHeight.
                    if (pullRefreshEnabled
                            && headerView.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(2);
                        if (xListViewListener != null) {
                            xListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (pullLoadEnabled
                            && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The superclass still gets every event, so normal list scrolling and clicks go on.
        return super.onTouchEvent(ev);
    }

    /**
     * Runs before onTouchEvent for every gesture, including taps on rows. It compares the
     * view-relative Y at DOWN and UP, and equal values count as a swipe up.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                float touchEndY = ev.getY();
                if (stateClickListener != null) {
                    if (touchStartY >= touchEndY) {
                        stateClickListener.onSwipeUp();
                    } else {
                        stateClickListener.onSwipeDown();
                    }
                }
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current Y and posts another invalidate until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollBackType == 0) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            invokeOnXScroll();
        }
        super.computeScroll();
    }

    public void setOnStateClickListener(OnStateClickListener clickListener) {
        stateClickListener = clickListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is not passed to the superclass; onScroll and onScrollStateChanged forward
        // to it.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Cached before forwarding, for the bottom checks in onTouchEvent and the footer
        // setSelection.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        xListViewListener = l;
    }

    /**
     * onRefresh fires on a release past the threshold. onLoadMore fires on a release with a footer
     * margin over 50, or on a footer click.
     */
    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    public interface OnStateClickListener {
        public void onSwipeUp();
        public void onSwipeDown();
    }

    /**
     * onXScrolling fires during header drags and on each frame of a scroll-back animation, but not
     * during footer drags.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }
}
