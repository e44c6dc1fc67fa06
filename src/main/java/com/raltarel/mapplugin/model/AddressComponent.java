/*
 * Holds one address part read from JSON: its type tags and its short and long names. Jackson maps
 * each annotated JSON key to its m-prefixed field and writes the three known keys in the listed
 * order. Null values are left out on output. Any other key lands in a side map on reading and is
 * written back as a top-level key, so unknown data survives a round trip.
 */
package com.raltarel.mapplugin.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "types",
        "short_name",
        "long_name"
})
public class AddressComponent {

    @JsonProperty("types")
    private List<String> mTypes = new ArrayList<String>();
    @JsonProperty("short_name")
    private String mShortName;

    @JsonProperty("long_name")
    private String mLongName;
    // Kept out of the properties; it is filled and written only through the any-setter and
    // any-getter below.
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

    /**
     * @return types
     */
    @JsonProperty("types")
    public List<String> getTypes() {
        return mTypes;
    }

    /**
     * @param mTypes The types
     */
    @JsonProperty("types")
    public void setTypes(List<String> mTypes) {
        this.mTypes = mTypes;
    }

    /**
     * @return short_name
     */
    @JsonProperty("short_name")
    public String getShortName() {
        return mShortName;
    }

    /**
     * @param mShortName The short_name
     */
    @JsonProperty("short_name")
    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }

    /**
     * @return long_name
     */
    @JsonProperty("long_name")
    public String getLongName() {
        return mLongName;
    }

    /**
     * @param mLongName The long_name
     */
    @JsonProperty("long_name")
    public void setLongName(String mLongName) {
        this.mLongName = mLongName;
    }

    /**
     * @return mAdditionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return mAdditionalProperties;
    }

    // A repeated unknown key replaces the value stored earlier.
    @JsonAnySetter
    public void setAdditionalProperty(String mName, Object mValue) {
        this.mAdditionalProperties.put(mName, mValue);
    }

}
