/*
 * Fills the static latitude and longitude from the freshest cached fix and never requests a new
 * one. If no enabled provider has a fix, the previous values stay as they were, which is 0.0
 * before any success.
 */
package com.welmenia.xxapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {
    public static double latitude;
    public static double longitude;

    /** Takes the newest last known location among the enabled providers; needs a location permission. */
    @SuppressLint("MissingPermission")
    public static void initLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Only a strictly newer time replaces best, so on a tie the provider listed first is
            // kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }
}
