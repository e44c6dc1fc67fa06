/*
 * Holds the heading, description and image URL of a voucher type as Jackson maps them from JSON.
 * Any other keys are collected into a map and written back out beside the named ones, so no key of
 * the source object is lost between reading and writing.
 */
package za.co.cyvivik.kauai.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Unset fields are left out of the written JSON instead of appearing as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"description", "heading", "imageUrl"})
public class VoucherTypeModel {

    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("heading")
    private String mHeading;
    @JsonProperty("imageUrl")
    private String mImageUrl;
    // The map is not written as a property of its own; the any-getter below writes its entries at
    // the top level instead.
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

    

    /**
     * 
     * @return
     *     The description
     */
    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    /**
     * 
     * @param description
     *     The description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * 
     * @return
     *     The heading
     */
    @JsonProperty("heading")
    public String getHeading() {
        return mHeading;
    }

    /**
     * 
     * @param heading
     *     The heading
     */
    @JsonProperty("heading")
    public void setHeading(String heading) {
        mHeading = heading;
    }

    /**
     * 
     * @return
     *     The imageUrl
     */
    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * 
     * @param imageUrl
     *     The imageUrl
     */
    @JsonProperty("imageUrl")
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    // Entries are written as ordinary top-level keys, after the three named properties.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return mAdditionalProperties;
    }

    // Called by Jackson for each JSON key that has no matching property.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key replaces the value stored for it earlier.
        mAdditionalProperties.put(name, value);
    }

}
