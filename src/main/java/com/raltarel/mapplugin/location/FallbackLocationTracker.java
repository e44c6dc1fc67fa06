/*
 * Tracks the device position from the GPS and network providers and prefers GPS. start registers
 * one ProviderListener per provider the device has, and every fix from either of them goes through
 * onFix. onFix ignores network fixes once the held fix came from GPS, stores the new fix with the
 * current clock time, and passes the old and new pair to the listener. stop unregisters both
 * providers and drops the listener. getPossiblyStaleLocation falls back to the providers' last
 * known fixes when none has arrived since start.
 */
package com.raltarel.mapplugin.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Tracks the location with GPS and falls back to the network provider: a network fix is taken
 * only while GPS has given none.
 */
public class FallbackLocationTracker implements LocationTracker {

    /**
     * These are the minTime and minDistance hints passed to requestLocationUpdates for both
     * providers: about one update per 10 s, or per 10 m of movement.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager locationManager;
    private final ProviderListener gpsListener = new ProviderListener(LocationManager.GPS_PROVIDER);
    private final ProviderListener networkListener = new ProviderListener(LocationManager.NETWORK_PROVIDER);
    /**
     * This is set only by start(update) and cleared by stop. While it is null, fixes are still
     * stored but not reported.
     */
    private LocationUpdateListener listener;
    /**
     * This guards against registering the same listeners twice. It is set even when a request
     * fails for lack of permission.
     */
    private boolean isRunning;
    private Location lastLocation;
    /**
     * This holds the wall-clock time at which lastLocation was stored, not the fix's own time. It
     * is 0 until the first fix.
     */
    private long lastTime;

    public FallbackLocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationEnabled() {
        // Either provider counts, so a device with only network location on still reports true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showSettingsAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Location is off")
                .setMessage("Turn on location to see how far the stores are. Open the settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog does not observe the user coming back from the settings
                        // screen.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void start() {
        // A repeated start does nothing, but start(update) has already swapped the listener by
        // then.
        if (isRunning) {
            return;
        }
        isRunning = true;
        gpsListener.request();
        networkListener.request();
    }

    @Override
    public void start(LocationUpdateListener update) {
        // The listener is replaced before the running check, so a new screen can take over updates
        // while the tracker is running.
        listener = update;
        start();
    }

    @Override
    public void stop() {
        // lastLocation survives stop, so hasLocation and getLocation still answer after it.
        if (isRunning) {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            isRunning = false;
            listener = null;
        }
    }

    @Override
    public boolean hasLocation() {
        return lastLocation != null;
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    public boolean hasPossiblyStaleLocation() {
        return getPossiblyStaleLocation() != null;
    }

    @Override
    public Location getPossiblyStaleLocation() {
        // A fix received while running wins. Otherwise the GPS last known fix is used, then the
        // network one. Without location permission the result is null.
        if (lastLocation != null) {
            return lastLocation;
        }
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private void onFix(Location location) {
        boolean isGps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        boolean haveGps = lastLocation != null && LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider());
        // Once a GPS fix is held, only GPS can replace it, however old it gets. For example, GPS
        // fix, then network fix: the network fix is dropped. A held network fix is replaced by any
        // new fix.
        if (!isGps && haveGps) {
            return;
        }
        // The old pair is captured before the overwrite so the listener can compare. On the first
        // fix it receives null and 0.
        Location oldLocation = lastLocation;
        long oldTime = lastTime;
        lastLocation = location;
        lastTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onUpdate(oldLocation, oldTime, location, lastTime);
        }
    }

    private class ProviderListener implements LocationListener {
        private final String provider;

        ProviderListener(String provider) {
            this.provider = provider;
        }

        void request() {
            try {
                // getProvider gives null on a device without that provider, and then no request is
                // made.
                if (locationManager.getProvider(provider) != null) {
                    // Without a Looper argument, updates are delivered on the calling thread's
                    // Looper, so start must run on a thread that has one, such as the main thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                }
            } catch (SecurityException e) {
                Log.e("FallbackLocationTracker", "No permission for " + provider, e);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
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
}
