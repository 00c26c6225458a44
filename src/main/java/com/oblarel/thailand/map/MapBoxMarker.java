/*
 * Subclasses the Mapbox Marker without adding behaviour; the constructor hands the map view,
 * title, description and position straight to it.
 */
package com.oblarel.thailand.map;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

/**
 * A place's marker on the Mapbox map; its info window is the screen's own view, shown on tap.
 */
public class MapBoxMarker extends Marker {

    public MapBoxMarker(MapView mapView, String title, String description, LatLng latLng) {
        super(mapView, title, description, latLng);
    }
}
