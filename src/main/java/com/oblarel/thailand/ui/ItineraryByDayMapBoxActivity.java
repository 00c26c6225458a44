package com.oblarel.thailand.ui;

/**
 * The day plan screen opened where Google Play services are missing; the same screen as
 * ItineraryByDayActivity, whose static destinationOptionsActivity it shares.
 */
public class ItineraryByDayMapBoxActivity extends ItineraryByDayActivity {
}
