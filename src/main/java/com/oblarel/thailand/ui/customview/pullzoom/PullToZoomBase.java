/*
 * Wraps a content view made by the subclass's createRootView, filling this vertical LinearLayout,
 * and inflates the optional headerView attribute for the subclass to place. onInterceptTouchEvent
 * takes over a downward drag once isReadyForPullStart reports the top. onTouchEvent then turns the
 * drag into a halved negative distance for pullHeaderToZoom and the listener, and resets both on
 * release or cancel.
 */
package com.oblarel.thailand.ui.customview.pullzoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.oblarel.thailand.R;

/**
 * A scrolling view with a header (attribute headerView) that grows while the user pulls down at
 * the top, reports the pull to an {@link OnPullZoomListener} and springs back on release.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    public interface OnPullZoomListener {
        /** The pull so far, in pixels; negative while pulling down. */
        void onPullMove(int distance);

        void onPullRelease();
    }

    protected T rootView;
    protected View headerView;
    private OnPullZoomListener onPullZoomListener;
    private float lastY;
    private float startY;
    private boolean zooming;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
        int headerRes = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
        a.recycle();
        if (headerRes != 0) {
            // Inflated without a parent and not added here; the subclass decides where it goes,
            // and it stays null when the attribute is absent.
            headerView = LayoutInflater.from(context).inflate(headerRes, null, false);
        }
        // Called from this constructor before the subclass's field initializers run, so
        // createRootView can rely only on its arguments.
        rootView = createRootView(context, attrs);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /** True when the content is at its top, so a downward pull zooms the header. */
    protected abstract boolean isReadyForPullStart();

    /** Grows the header by the given pull (negative down), 0 restores it. */
    protected abstract void pullHeaderToZoom(int distance);

    public T getPullRootView() {
        return rootView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        onPullZoomListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = lastY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Zooming starts on the first downward move made at the top, with startY set to
                // the Y before that move. Once true it stays so until the next ACTION_DOWN or a
                // release.
                if (event.getY() - lastY > 0 && isReadyForPullStart()) {
                    startY = lastY;
                    zooming = true;
                }
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the content view, which then receives
        // ACTION_CANCEL.
        return zooming;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zooming) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the downward travel, as a negative number, and 0 for upward travel: a drag
                // from Y 300 to 380 gives round(-80 / 2) = -40.
                int distance = Math.round(Math.min(startY - event.getY(), 0) / 2f);
                pullHeaderToZoom(distance);
                if (onPullZoomListener != null) {
                    onPullZoomListener.onPullMove(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                pullHeaderToZoom(0);
                if (onPullZoomListener != null) {
                    onPullZoomListener.onPullRelease();
                }
                return true;
            default:
                return true;
        }
    }
}
