/*
 * Jackson-bound holder for an HTML pop-up payload made of html, sentAt and shownAt strings. Known
 * keys bind through the annotated fields and accessors. Any other key goes through the any-setter
 * into mAdditionalProperties and is written back out by the any-getter, so serialising after
 * deserialising keeps unknown keys. NON_NULL leaves out unset strings, and output follows the
 * declared key order.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"html", "sentAt", "shownAt"})
public class HtmlPopUpModel {

    @JsonProperty("html")
    private String mHtml;
    @JsonProperty("sentAt")
    private String mSentAt;
    @JsonProperty("shownAt")
    private String mShownAt;
    // Marked ignored so the map itself never appears as a JSON key; only its entries are emitted,
    // through the any-getter.
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

    @JsonProperty("html")
    public String getHtml() {
        return mHtml;
    }

    @JsonProperty("html")
    public void setHtml(String html) {
        this.mHtml = html;
    }

    @JsonProperty("sentAt")
    public String getSentAt() {
        return mSentAt;
    }

    @JsonProperty("sentAt")
    public void setSentAt(String sentAt) {
        this.mSentAt = sentAt;
    }

    @JsonProperty("shownAt")
    public String getShownAt() {
        return mShownAt;
    }

    @JsonProperty("shownAt")
    public void setShownAt(String shownAt) {
        this.mShownAt = shownAt;
    }

    // Returns the live map, not a copy, so edits made by callers show up in the next
    // serialisation.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.mAdditionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.mAdditionalProperties.put(name, value);
    }

}
