/*
 * Changes only the map screen that the map button opens; everything else is inherited.
 */
package com.oblarel.thailand.ui;

/**
 * The place's detail screen where Google Play services are missing: its map is the Mapbox one.
 */
public class PoiDetailMapBoxActivity extends PoiDetailActivity {

    @Override
    protected Class<?> mapActivity() {
        return ShowLocationMapBoxActivity.class;
    }
}
