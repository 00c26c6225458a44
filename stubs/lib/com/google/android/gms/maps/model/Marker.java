/*
 * Stand-in for Google Maps' Marker (play-services-maps is not served): a position on the in-memory
 * GoogleMap stand-in, shown as its icon view.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    /**
     * The icon is a view here; a Maps Marker exposes no view.
     */
    public final View icon;

    public Marker(GoogleMap map, LatLng position, View icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
