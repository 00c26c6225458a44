/*
 * Shows a row of star ImageViews for a score in half or whole steps, set in code or by touch.
 * readAttributes must run before initStars, because it supplies the star count, padding and
 * drawables. updateStars maps the score onto full, half and empty drawables. The row intercepts
 * every touch, turns the finger's X position into a score, and stops its parent from intercepting
 * once a drag passes 50 px.
 */
package com.oblarel.thailand.ui.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblarel.thailand.R;

public class OblaRelRatingBar extends LinearLayout {
    private int starCount = 5;
    private float score = 2.5f;
    private ImageView[] starViews;
    /**
     * No code in this class sets this to false.
     */
    private boolean halfStarEnabled = true;
    private Drawable halfStarDrawable;
    private Drawable fullStarDrawable;
    private Drawable emptyStarDrawable;
    private float starPadding;
    private double touchDownX;
    /**
     * When true, onTouchEvent ignores touches but still consumes them.
     */
    private boolean scrollToSelectDisabled;

    public OblaRelRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The three-argument LinearLayout constructor needs API level 11.
     */
    @TargetApi(11)
    public OblaRelRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initStars();
    }

    public OblaRelRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initStars();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        starCount = args.getInt(R.styleable.RatingBar_starCount, 5);
        score = args.getFloat(R.styleable.RatingBar_starDefault, 2.5f);
        starPadding = args.getDimension(R.styleable.RatingBar_starPadding, 0);
        scrollToSelectDisabled = args.getBoolean(R.styleable.RatingBar_starScrollDisabled, false);
        halfStarDrawable = args.getDrawable(R.styleable.RatingBar_starHalf);
        fullStarDrawable = args.getDrawable(R.styleable.RatingBar_starFill);
        emptyStarDrawable = args.getDrawable(R.styleable.RatingBar_starEmpty);
        args.recycle();
    }

    /**
     * Each call appends starCount new views to the row.
     */
    void initStars() {
        starViews = new ImageView[starCount];
        for (int i = 0; i < starCount; i++) {
            ImageView star = createStarView();
            addView(star);
            starViews[i] = star;
        }
        updateStars();
    }

    public float getScore() {
        return score;
    }

    public void setCurrentStar(float score) {
        // Rounds to the nearest half without clamping: 3.3 becomes 6.6, then 7, then 3.5.
        this.score = (float) Math.round(score * 2) / 2;
        updateStars();
    }

    public void setScrollToSelect(boolean scrollToSelectEnabled) {
        scrollToSelectDisabled = !scrollToSelectEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so the star views never get touches and every event reaches onTouchEvent.
        return true;
    }

    private float calculateScore(float touchPositionX) {
        float score;
        if (halfStarEnabled) {
            // Splits the width into starCount*3 slices, converts X to star units, then rounds to a
            // half. Width 500, 5 stars, X 230 gives 6.9 slices, 2.3 stars, 4.6 doubled, rounded to
            // 5, halved to 2.5.
            score = Math.round((touchPositionX / (getWidth() / (starCount * 3f)) / 3f * 2f)) / 2f;
        } else {
            // Rounds to a whole star: 230*5/500 = 2.3 becomes 2.
            score = Math.round((touchPositionX / ((float) getWidth() / starCount)));
            if (score < 0)
                score = 1f;
        }
        // A finger dragged past either end still gives a score from 0 to the star count.
        return Math.max(0, Math.min(starCount, score));
    }

    private void updateStars() {
        // Star i is full when i <= score, and half when this flag is set and i - 0.5 <= score. At
        // 2.5, stars 1 and 2 are full, 3 is half, and 4 and 5 are empty.
        boolean halfStarRendered = (score != 0) && ((score % .5) == 0) && halfStarEnabled;
        for (int i = 1; i <= starCount; i++) {
            if (i <= score)
                starViews[i - 1].setImageDrawable(fullStarDrawable);
            else {
                if (halfStarRendered && (i - .5 <= score)) {
                    starViews[i - 1].setImageDrawable(halfStarDrawable);
                } else {
                    starViews[i - 1].setImageDrawable(emptyStarDrawable);
                }
            }
        }
    }

    private ImageView createStarView() {
        ImageView iv = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dimension is cut to whole pixels.
        iv.setPadding((int) starPadding, 0, (int) starPadding, 0);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(layoutParams);
        iv.setImageDrawable(emptyStarDrawable);
        return iv;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollToSelectDisabled)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    float oldScore = score;
                    score = calculateScore(event.getX());
                    if (oldScore != score)
                        updateStars();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a 50 px move from the down point, the parent may no longer take the
                    // gesture.
                    if (Math.abs(event.getX() - touchDownX) > 50) {
                        requestDisallowInterceptTouchEvent(true);
                    }

                    float newScore = score;
                    score = calculateScore(event.getX());
                    if (newScore != score)
                        updateStars();
                    break;
            }
        // Always consumed, even when scrolling to select is disabled.
        return true;
    }

}
