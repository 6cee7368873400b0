/*
 * Keeps one shared listener that asks the GPS and network providers, where enabled, for updates no
 * more often than every 60 seconds or 10 metres, delivered on the main looper, and holds the
 * newest fix for getLastLocation. Tracking starts only through startLocationTracking, which also
 * seeds the fix from each enabled provider's last known location.
 */
package com.quadaza.mowbly.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.log.Logger;

/**
 * Tracks the device's location from the enabled GPS and network providers.
 */
public class LocationService implements LocationListener {

    private static final String TAG = "LocationService";
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;
    private static final Logger logger = Logger.getLogger();

    /**
     * Made lazily by getInstance, whose lock keeps two threads from creating two instances.
     */
    private static LocationService instance;

    /**
     * Overwritten by every update from either provider, with no comparison of accuracy or age.
     */
    private Location lastLocation;

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    /**
     * Asks the enabled providers for location updates; needs the location permission.
     */
    public void startLocationTracking() {
        // Needs a page activity to be set, since its application context supplies the location
        // manager.
        LocationManager locationManager = (LocationManager) Mowbly.getPageActivity().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        try {
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    // When both providers have a last known location, the network one is read
                    // second and wins.
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null) {
                        lastLocation = known;
                    }
                }
            }
        } catch (SecurityException e) {
            // Only logged: providers after the one that failed are not asked, and the last
            // location stays as it was.
            logger.error(TAG, "No location permission: " + e.getMessage());
        }
    }

    /**
     * The last location received, null before any.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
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
