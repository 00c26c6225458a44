/*
 * Drives the date-range picker screen under Robolectric. The screen opens with check-in tomorrow
 * and check-out the day after. Each test then taps two calendar cells, found by their date, and
 * checks either the dates returned or the refusal dialog. Every date is built relative to today
 * through day(), so one helper makes the extras, the cells to find and the expected results, and
 * the tests never depend on the run date.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PickDateActivityTest {

    /**
     * Formats today plus fromToday days as yyyy-MM-dd in the default time zone. Calendar.add rolls
     * the month over, so day(1) run on the last day of a month gives the first of the next month.
     */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static PickDateActivity open() {
        // The extras are strings in the same yyyy-MM-dd form, so the screen starts with the range
        // day(1) to day(2) selected.
        Intent intent = new Intent().putExtra("key_check_in_date", day(1)).putExtra("key_check_out_date", day(2));
        return Robolectric.buildActivity(PickDateActivity.class, intent).setup().get();
    }

    /** Taps the calendar's cell of the day that many days from today. */
    static void tap(PickDateActivity activity, int fromToday) throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(day(fromToday));
        // A date weeks ahead may fall in a month whose cells are not built yet, and find only
        // searches views that exist, so the calendar is scrolled there first.
        activity.calendarView.scrollToDate(date);
        // Idling the main looper before the search and after the click lets posted layout and
        // click handling run.
        ShadowLooper.idleMainLooper();
        // If no current-month cell matches, find returns null and the click fails with a
        // NullPointerException, so a wrong day is never tapped.
        View cell = find(activity.calendarView, day(fromToday));
        cell.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String day) throws Exception {
        if (view instanceof CalendarCellView && view.getTag() != null) {
            // The cell's tag is read by reflection, so the tag's class must expose public getDate
            // and isCurrentMonth methods; otherwise NoSuchMethodException ends the test.
            Method getDate = view.getTag().getClass().getMethod("getDate");
            getDate.setAccessible(true);
            Method current = view.getTag().getClass().getMethod("isCurrentMonth");
            current.setAccessible(true);
            Date date = (Date) getDate.invoke(view.getTag());
            // Cells of neighbouring months repeat the dates at a month's edges, so only a
            // current-month cell counts and a date matches exactly one cell.
            return (Boolean) current.invoke(view.getTag()) && new SimpleDateFormat("yyyy-MM-dd").format(date).equals(day) ? view : null;
        }
        // Depth-first search over the children; the first matching descendant wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chosenRangeComesBackAsDates() throws Exception {
        PickDateActivity activity = open();
        tap(activity, 3);
        // A single tap only sets the start of the range, so the screen must still be open.
        assertFalse(activity.isFinishing());
        tap(activity, 5);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day(3), format.format((Date) result.getSerializableExtra("key_check_in_date")));
        assertEquals(day(5), format.format((Date) result.getSerializableExtra("key_check_out_date")));
    }

    @Test
    public void rangeOfThirtyNightsIsRefusedWithItsMessage() throws Exception {
        PickDateActivity activity = open();
        tap(activity, 3);
        // day(3) to day(33) is thirty nights, a range the screen refuses.
        tap(activity, 33);

        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.date_range_too_long), message.getText().toString());
        // the calendar is back at the range it opened with
        assertEquals(2, activity.calendarView.getSelectedDates().size());
    }
}
