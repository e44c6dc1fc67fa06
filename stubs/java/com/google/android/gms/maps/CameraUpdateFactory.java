/*
 * Stand-in for the Google Maps API (a renderer that can't be had here): the camera moves the
 * app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition from(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /** Centres the box and takes the highest zoom at which it fits inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition from(CameraPosition current, int width, int height) {
                // When the map view has no size yet, GoogleMap passes the display size here. The
                // Maps API instead throws IllegalStateException for this update until the map has
                // been laid out.
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                double zoomX = log2((width - 2.0 * padding) / (256 * Math.max(east - west, 1e-9)));
                double zoomY = log2((height - 2.0 * padding) / (256 * Math.max(south - north, 1e-9)));
                double centerY = (north + south) / 2;
                double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
                LatLng center = new LatLng(latitude, (west + east) / 2 * 360 - 180);
                return new CameraPosition(center, (float) Math.min(zoomX, zoomY));
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
