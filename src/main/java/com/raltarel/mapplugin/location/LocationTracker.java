package com.raltarel.mapplugin.location;

import android.location.Location;

/**
 * Contract for a class that can provide location updates and possibly-stale locations
 * to interested clients.
 */
public interface LocationTracker {
    /**
     * Start the location tracking service.
     */
    void start();
    /**
     * Start the location tracking service and request periodic updates.
     */
    void start(LocationUpdateListener listener);
    /**
     * Stop the location tracking service.
     */
    void stop();
    /**
     * @return true if a tracked location is available.
     */
    boolean hasLocation();
    /**
     * Get the most recent tracked location.
     */
    Location getLocation();
    /**
     * @return true if a possibly-stale location is available.
     */
    boolean hasPossiblyStaleLocation();
    /**
     * Get a possibly-stale location. May be recent or older.
     */
    Location getPossiblyStaleLocation();
    /**
     * Callback interface for a client to listen for location changes. It
     * provides both the old and the new location together with their times.
     */
    public static interface LocationUpdateListener {
        /**
         * Called when a new location is available.
         */
        void onUpdate(Location oldLocation, long oldTime, Location newLocation, long newTime);
    }
}
