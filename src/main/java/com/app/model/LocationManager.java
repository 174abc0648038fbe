package com.app.model;

import android.content.Context;
import android.location.Location;

import com.app.controller.DataCallback;

/**
 * The device's last known location, handed on as {latitude, longitude}, or null when none is known.
 */
public class LocationManager {

    private final android.location.LocationManager manager;

    public LocationManager(Context context) {
        manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Uses only last known fixes and calls the callback exactly once, on the calling thread,
     * before returning.
     */
    public void requestLocation(DataCallback<double[]> callback) {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by time; on a tie the provider listed first wins.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // no location permission: no location is known
        }
        callback.dataCallback(best == null ? null : new double[]{best.getLatitude(), best.getLongitude()});
    }
}
