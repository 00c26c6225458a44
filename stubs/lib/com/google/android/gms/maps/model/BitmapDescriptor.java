/* Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served): a drawable resource. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Public here; the Maps class exposes no resource id.
     */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
