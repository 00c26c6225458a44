/*
 * Wraps the system LocationManager as an app-wide singleton. getLocation serves the cached fix,
 * seeding it once from the newest last-known position of the enabled providers. startLocating
 * registers this object with those providers, and onLocationChanged then replaces the cache and
 * sends the broadcasts until stopLocating unregisters it.
 */
package com.oblarel.thailand.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Keeps the device's last position. While locating it listens to the enabled providers and, on
 * each fix, broadcasts "action_location_change" with the int extras "Latitude" and "Longitude" in
 * millionths of a degree, to the app's receivers and on the local channel that screens listen to.
 */
public class LocationCenter implements LocationListener {

    public static final String ACTION_LOCATION_CHANGE = "action_location_change";

    private static LocationCenter instance;

    private final Context context;
    private final LocationManager locationManager;
    private Location location;

    private LocationCenter(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationCenter getInstance(Context context) {
        // A different application context gives a fresh instance with no cached fix and no
        // registered providers.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationCenter(context.getApplicationContext());
        }
        return instance;
    }

    /** The last fix, or null when none has been had. */
    public Location getLocation() {
        // Seeding happens only while no fix is cached; once a fix exists, last-known positions are
        // not read again.
        if (location == null) {
            try {
                // Only enabled providers are asked, and the newest fix by time wins over older
                // ones from other providers.
                for (String provider : locationManager.getProviders(true)) {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (location == null || known.getTime() > location.getTime())) {
                        location = known;
                    }
                }
            } catch (SecurityException e) {
                // no location permission: no position
            }
        }
        return location;
    }

    public Location getLastLocation() {
        return getLocation();
    }

    public void startLocating() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                // Zero time and zero distance ask for every fix. This must run on a thread with a
                // Looper, such as the main thread, because updates are delivered on the calling
                // thread's looper.
                locationManager.requestLocationUpdates(provider, 0L, 0f, this);
            }
        } catch (SecurityException e) {
            // no location permission: the callers' timeout takes over
        }
    }

    public void stopLocating() {
        // Removes this listener from every provider at once.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
        Intent intent = new Intent(ACTION_LOCATION_CHANGE);
        // Degrees are scaled to millionths and cast, which truncates toward zero: 13.5 becomes
        // 13500000 and -100.25 becomes -100250000.
        intent.putExtra("Latitude", (int) (fix.getLatitude() * 1000000));
        intent.putExtra("Longitude", (int) (fix.getLongitude() * 1000000));
        // The same intent goes out twice: sendBroadcast reaches receivers registered with the
        // system, and LocalBroadcastManager reaches those registered on the local channel.
        context.sendBroadcast(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
