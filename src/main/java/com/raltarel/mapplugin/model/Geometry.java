/*
 * Models a geometry block from JSON: a nested Location with latitude and longitude, plus any other
 * keys kept in a map. Both classes collect unknown keys through an any-setter and write them back
 * through an any-getter. Both leave null values out on output. Coordinates are boxed Doubles, so
 * an absent coordinate reads as null rather than 0.0.
 */
package com.raltarel.mapplugin.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "location"
})
public class Geometry {

    // The nested Location type below, not android.location.Location.
    @JsonProperty("location")
    private Location mLocation;
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

    /**
     * @return location
     */
    @JsonProperty("location")
    public Location getLocation() {
        return mLocation;
    }

    /**
     * @param mLocation The location
     */
    @JsonProperty("location")
    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    /**
     * @return mAdditionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return mAdditionalProperties;
    }

    // Stores each unmapped key, such as a viewport. A repeated key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String mName, Object mValue) {
        this.mAdditionalProperties.put(mName, mValue);
    }

    // Public and static so Jackson can build it on its own while reading the outer block.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({
            "lat",
            "lng"
    })
    public static class Location {

        // Boxed: unboxing to double throws a NullPointerException when the key was absent.
        @JsonProperty("lat")
        private Double mLat;
        @JsonProperty("lng")
        private Double mLng;
        // Collects every key besides lat and lng; a repeated key overwrites the earlier value.
        @JsonIgnore
        private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

        /**
         * @return lat
         */
        @JsonProperty("lat")
        public Double getLat() {
            return mLat;
        }

        /**
         * @param mLat The lat
         */
        @JsonProperty("lat")
        public void setLat(Double mLat) {
            this.mLat = mLat;
        }

        /**
         * @return lng
         */
        @JsonProperty("lng")
        public Double getLng() {
            return mLng;
        }

        /**
         * @param mLng The lng
         */
        @JsonProperty("lng")
        public void setLng(Double mLng) {
            this.mLng = mLng;
        }

        /**
         * @return mAdditionalProperties
         */
        @JsonAnyGetter
        public Map<String, Object> getAdditionalProperties() {
            return mAdditionalProperties;
        }

        @JsonAnySetter
        public void setAdditionalProperty(String mName, Object mValue) {
            this.mAdditionalProperties.put(mName, mValue);
        }

    }
}
