/*
 * Holds one place record read from JSON with Jackson, plus two values that only code sets: a
 * distance and a status reference. The places adapter shows name, formatted address and distance,
 * and its filter searches name and address. DistanceComparator sorts by distance and
 * NameComparator by name joined with address. Keys not named in the annotations go to a side map
 * and are written back as top-level keys. Null values are left out on output.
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
        "address_components",
        "adr_address",
        "formatted_address",
        "formatted_phone_number",
        "geometry",
        "scope",
        "icon",
        "utc_offset",
        "url",
        "vicinity",
        "website",
        "international_phone_number",
        "place_id",
        "types",
        "id",
        "name",
        "reference"
})
public class PlaceModel {

    // Starts empty, so a record read without this key still returns a list.
    @JsonProperty("address_components")
    private List<AddressComponent> mAddressComponents = new ArrayList<AddressComponent>();
    @JsonProperty("adr_address")
    private String mAdrAddress;
    // Shown under the row title, searched by the filter and appended to the name in
    // NameComparator.
    @JsonProperty("formatted_address")
    private String mFormattedAddress;
    @JsonProperty("formatted_phone_number")
    private String mFormattedPhoneNumber;
    // The same package's Geometry, whose nested Location holds boxed lat and lng.
    @JsonProperty("geometry")
    private Geometry mGeometry;
    @JsonProperty("scope")
    private String mScope;
    @JsonProperty("icon")
    private String mIcon;
    // Boxed, so a missing offset stays null and is left out when written.
    @JsonProperty("utc_offset")
    private Integer mUtcOffset;
    @JsonProperty("url")
    private String mUrl;
    @JsonProperty("vicinity")
    private String mVicinity;
    @JsonProperty("website")
    private String mWebsite;
    @JsonProperty("international_phone_number")
    private String mInternationalPhoneNumber;
    @JsonProperty("place_id")
    private String mPlaceId;
    // Starts empty, like the address components.
    @JsonProperty("types")
    private List<String> mTypes = new ArrayList<String>();
    @JsonProperty("id")
    private String mId;
    // Used as the row title, as filter text and as the first part of the name sort key.
    @JsonProperty("name")
    private String mName;
    @JsonProperty("reference")
    private String mReference;
    // Not in the JSON; 0 until setDistance is called, so in distance mode such a place shows "0m"
    // and sorts ahead of any positive distance.
    @JsonIgnore
    private float mDistance;
    // Not in the JSON; null until setStatusReference is called.
    @JsonIgnore
    private String mStatusReference;
    // Catch-all for keys beyond the seventeen listed; excluded as a property and handled only by
    // the any-getter and any-setter.
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

    // The adapter truncates this to an int before display, and DistanceComparator orders by it.
    public float getDistance() {
        return mDistance;
    }

    // Setting a distance does not reorder any list; the adapter sorts only in setDistanceEnabled.
    public void setDistance(float mDistance) {
        this.mDistance = mDistance;
    }


    public String getStatusReference() {
        return mStatusReference;
    }

    public void setStatusReference(String statusReference) {
        this.mStatusReference = statusReference;
    }

    /**
     * @return address_components
     */
    @JsonProperty("address_components")
    public List<AddressComponent> getAddressComponents() {
        return mAddressComponents;
    }

    /**
     * @param mAddressComponents The address_components
     */
    @JsonProperty("address_components")
    public void setAddressComponents(List<AddressComponent> mAddressComponents) {
        // Stores the caller's list as given; passing null replaces the empty default, and the
        // getter then returns null.
        this.mAddressComponents= mAddressComponents;
    }


    /**
     * @return adr_address
     */
    @JsonProperty("adr_address")
    public String getAdrAddress() {
        return mAdrAddress;
    }

    /**
     * @param mAdrAddress The adr_address
     */
    @JsonProperty("adr_address")
    public void setAdrAddress(String mAdrAddress) {
        this.mAdrAddress = mAdrAddress;
    }

    /**
     * @return formatted_address
     */
    @JsonProperty("formatted_address")
    public String getFormattedAddress() {
        return mFormattedAddress;
    }

    /**
     * @param mFormattedAddress The formatted_address
     */
    @JsonProperty("formatted_address")
    public void setFormattedAddress(String mFormattedAddress) {
        this.mFormattedAddress = mFormattedAddress;
    }

    /**
     * @return formatted_phone_number
     */
    @JsonProperty("formatted_phone_number")
    public String getFormattedPhoneNumber() {
        return mFormattedPhoneNumber;
    }

    /**
     * @param mFormattedPhoneNumber The formatted_phone_number
     */
    @JsonProperty("formatted_phone_number")
    public void setFormattedPhoneNumber(String mFormattedPhoneNumber) {
        this.mFormattedPhoneNumber = mFormattedPhoneNumber;
    }

    /**
     * @return geometry
     */
    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return mGeometry;
    }

    /**
     * @param mGeometry The geometry
     */
    @JsonProperty("geometry")
    public void setGeometry(Geometry mGeometry) {
        // Replaces the whole block, including any extra keys it held.
        this.mGeometry = mGeometry;
    }

    /**
     * @return scope
     */
    @JsonProperty("scope")
    public String getScope() {
        return mScope;
    }

    /**
     * @param mScope The scope
     */
    @JsonProperty("scope")
    public void setScope(String mScope) {
        this.mScope = mScope;
    }

    /**
     * @return icon
     */
    @JsonProperty("icon")
    public String getIcon() {
        return mIcon;
    }

    /**
     * @param mIcon The icon
     */
    @JsonProperty("icon")
    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    /**
     * @return utc_offset
     */
    @JsonProperty("utc_offset")
    public Integer getUtcOffset() {
        return mUtcOffset;
    }

    /**
     * @param mUtcOffset The utc_offset
     */
    @JsonProperty("utc_offset")
    public void setUtcOffset(Integer mUtcOffset) {
        this.mUtcOffset = mUtcOffset;
    }

    /**
     * @return url
     */
    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param mUrl The url
     */
    @JsonProperty("url")
    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * @return vicinity
     */
    @JsonProperty("vicinity")
    public String getVicinity() {
        return mVicinity;
    }

    /**
     * @param mVicinity The vicinity
     */
    @JsonProperty("vicinity")
    public void setVicinity(String mVicinity) {
        this.mVicinity = mVicinity;
    }

    /**
     * @return website
     */
    @JsonProperty("website")
    public String getWebsite() {
        return mWebsite;
    }

    /**
     * @param mWebsite The website
     */
    @JsonProperty("website")
    public void setWebsite(String mWebsite) {
        this.mWebsite = mWebsite;
    }

    /**
     * @return international_phone_number
     */
    @JsonProperty("international_phone_number")
    public String getInternationalPhoneNumber() {
        return mInternationalPhoneNumber;
    }

    /**
     * @param mInternationalPhoneNumber The international_phone_number
     */
    @JsonProperty("international_phone_number")
    public void setInternationalPhoneNumber(String mInternationalPhoneNumber) {
        this.mInternationalPhoneNumber = mInternationalPhoneNumber;
    }

    /**
     * @return place_id
     */
    @JsonProperty("place_id")
    public String getPlaceId() {
        return mPlaceId;
    }

    /**
     * @param mPlaceId The place_id
     */
    @JsonProperty("place_id")
    public void setPlaceId(String mPlaceId) {
        this.mPlaceId = mPlaceId;
    }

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
        // Stores the given list; a null here replaces the empty default.
        this.mTypes = mTypes;
    }

    /**
     * @return id
     */
    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    /**
     * @param mId The id
     */
    @JsonProperty("id")
    public void setId(String mId) {
        this.mId = mId;
    }

    /**
     * @return name
     */
    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    /**
     * @param mName The name
     */
    @JsonProperty("name")
    public void setName(String mName) {
        // Changing a name after a sort does not re-sort; the order updates at the next
        // setDistanceEnabled call.
        this.mName = mName;
    }

    /**
     * @return reference
     */
    @JsonProperty("reference")
    public String getReference() {
        return mReference;
    }

    /**
     * @param mReference The reference
     */
    @JsonProperty("reference")
    public void setReference(String mReference) {
        this.mReference = mReference;
    }

    /**
     * @return additional properties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return mAdditionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier value, and the map's entries are written back as
        // top-level keys.
        this.mAdditionalProperties.put(name, value);
    }

}
