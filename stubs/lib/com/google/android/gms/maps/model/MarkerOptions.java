/* Stand-in for Google Maps' MarkerOptions (play-services-maps is not served). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    /**
     * Public fields here; the Maps class reads them through getters.
     */
    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }
}
