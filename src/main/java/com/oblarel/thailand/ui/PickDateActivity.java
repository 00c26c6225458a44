/*
 * Lets the user pick a check-in and check-out range on a calendar and returns it to the caller.
 * Incoming dates arrive as yyyy-MM-dd strings, and when either is missing the range defaults to
 * today through tomorrow. The calendar works in range mode over a window from now to six months
 * ahead. Its date listener acts once two dates are selected: a span of 30 nights or more shows a
 * warning dialog and resets the calendar to the stored range. A shorter span is sent back as Date
 * extras with RESULT_OK.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.customview.OblaRelAlertDialog;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickDateActivity extends Activity {

    CalendarPickerView calendarView;

    /**
     * Parsed from the intent, then replaced by today and tomorrow if either is null; they are also
     * the range the calendar falls back to after a rejected selection.
     */
    Date checkInDate;
    Date checkOutDate;

    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_date);

        if (getIntent() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // Both parses share one try, so a failure on check-out leaves check-in set but
                // check-out null, which the null check below turns into the default range.
                checkInDate = dateFormat.parse(getIntent().getStringExtra("key_check_in_date"));
                checkOutDate = dateFormat.parse(getIntent().getStringExtra("key_check_out_date"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        closeButton = (ImageButton) findViewById(R.id.ibtn_pick_date_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result at RESULT_CANCELED, so the caller
                // keeps its current dates.
                finish();
            }
        });

        final Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.MONTH, 6);
        final Calendar minCalendar = Calendar.getInstance();
        final ArrayList<Date> initialDates = new ArrayList<>();
        Calendar nextDayCalendar = Calendar.getInstance();
        // Either missing date resets both, so the fallback is always a one-night stay starting
        // today.
        if(null == checkInDate || null == checkOutDate) {
            checkInDate = new Date();
            nextDayCalendar.add(Calendar.DAY_OF_MONTH, 1);
            checkOutDate = nextDayCalendar.getTime();
        }

        initialDates.add(checkInDate);
        initialDates.add(checkOutDate);

        calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendarView.init(minCalendar.getTime(), maxCalendar.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(initialDates);
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

                final List<Date> selectedDates = calendarView.getSelectedDates();
                // In range mode the first tap selects a single date, so a size of one means the
                // end date is not picked yet and nothing happens.
                if (selectedDates.size() > 1) {
                    // Whole days between the first and last selected dates, truncated by integer
                    // division: 1 Jan to 31 Jan gives 30 nights and is rejected, while 1 Jan to 30
                    // Jan gives 29 and is returned.
                    long nights = (selectedDates.get(selectedDates.size() - 1).getTime() - selectedDates.get(0).getTime()) / (1000 * 60 * 60 * 24);
                    if (nights >= 30) {
                        showRangeTooLongDialog();

                        // restore the previous range
                        final List<Date> initialDates = new ArrayList<>();
                        Calendar nextDayCalendar = Calendar.getInstance();
                        if(null == checkInDate || null == checkOutDate) {
                            checkInDate = new Date();
                            nextDayCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            checkOutDate = nextDayCalendar.getTime();
                        }

                        initialDates.add(checkInDate);
                        initialDates.add(checkOutDate);
                        // Calling init again drops the user's selection and reselects the stored
                        // range within the same window.
                        calendarView.init(minCalendar.getTime(), maxCalendar.getTime())
                                .inMode(CalendarPickerView.SelectionMode.RANGE)
                                .withSelectedDates(initialDates);
                    } else {
                        Intent intent = new Intent();
                        // Dates go back as Serializable Date objects, not the yyyy-MM-dd strings
                        // this activity reads, so the caller must read them with
                        // getSerializableExtra.
                        intent.putExtra("key_check_in_date", selectedDates.get(0));
                        intent.putExtra("key_check_out_date", selectedDates.get(selectedDates.size() - 1));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    /**
     * Only informs the user; the button just dismisses the dialog, and the calendar reset is done
     * by the caller of this method.
     */
    public void showRangeTooLongDialog() {
        OblaRelAlertDialog dialog = new OblaRelAlertDialog(this);
        dialog.setIcon(0);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.date_range_too_long));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.date_range_known), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
