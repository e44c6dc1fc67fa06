/*
 * A plain place record without JSON annotations: name, reference, formatted address, phone, a
 * distance, a status reference and a Google Maps Marker. Nested Geometry and StoreLocation types
 * hold its coordinates. Unlike the model package's Geometry, these coordinates are primitive
 * doubles, so a location that was never set reads as 0.0, 0.0 rather than null.
 */
package com.raltarel.mapplugin.model;

import com.google.android.gms.maps.model.Marker;

public class OldPlaceModel {
    private String mName;
    private String mReference;
    private Geometry mGeometry;
    private String mFormattedAddress;
    private String mFormattedPhoneNumber;
    private float mDistance;
    private String mStatusReference;
    /**
     * Refers to a marker object on a map, so this field is tied to map state rather than stored
     * data.
     */
    private Marker mMarker;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        this.mReference = reference;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    public void setGeometry(Geometry geometry) {
        this.mGeometry = geometry;
    }

    /**
     * A nested type, separate from the model package's Geometry class with its boxed coordinates.
     */
    public static class Geometry {
        private StoreLocation mLocation;

        public StoreLocation getLocation() {
            return mLocation;
        }

        public void setLocation(StoreLocation location) {
            this.mLocation = location;
        }
    }

    public static class StoreLocation {
        /**
         * Primitive fields default to 0.0 until their setters run.
         */
        private double mLat;
        private double mLng;

        public double getLng() {
            return mLng;
        }

        public void setLng(double lng) {
            this.mLng = lng;
        }

        public double getLat() {
            return mLat;
        }

        public void setLat(double lat) {
            this.mLat = lat;
        }
    }

    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    public void setFormattedAddress(String formatted_address) {
        this.mFormattedAddress = formatted_address;
    }

    public String getFormattedPhoneNumber() {
        return mFormattedPhoneNumber;
    }

    public void setFormattedPhoneNumber(String formatted_phone_number) {
        this.mFormattedPhoneNumber = formatted_phone_number;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float mDistance) {
        this.mDistance = mDistance;
    }


    public String getStatusRefrence() {
        return mStatusReference;
    }
    public void setStatusRefrence(String statusRefrence) {
        this.mStatusReference = statusRefrence;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    /**
     * Joins name and reference with " - "; a null part prints as "null", e.g. "Cafe - null".
     */
    @Override
    public String toString() {
        return mName + " - " + mReference;
    }
}
