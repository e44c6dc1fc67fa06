/*
 * Stand-in for the Google Maps API (a renderer that can't be had here): the Web Mercator
 * projection of the stand-in map's camera onto its view, 256 pixels for the world at zoom 0.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    // x and y of a point as fractions of the world, 0 to 1
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize(camera.zoom);
        double x = (worldX(location.longitude) - worldX(camera.target.longitude)) * size + width / 2.0;
        double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * size + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private LatLng atScreen(double x, double y) {
        double size = worldSize(camera.zoom);
        double wx = worldX(camera.target.longitude) + (x - width / 2.0) / size;
        double wy = worldY(camera.target.latitude) + (y - height / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(atScreen(0, height), atScreen(width, 0)));
    }
}
