package com.oblarel.thailand.ui;

/**
 * The itinerary screen opened where Google Play services are missing; the same screen as
 * UserItineraryActivity.
 */
public class UserItineraryMapBoxActivity extends UserItineraryActivity {
}
