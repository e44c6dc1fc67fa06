/*
 * Jackson data holder for a simple pop-up with a heading, a description, a reward flag, and sentAt
 * and shownAt strings. Annotations on the fields and accessors bind each member to its JSON key.
 * Any unrecognised key is captured by the any-setter into a map that the any-getter writes back
 * out, so a read-then-write round trip keeps extra keys. Null fields are dropped on output, in the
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
@JsonPropertyOrder({"description", "heading", "reward", "sentAt", "shownAt"})
public class SimplePopUpModel {

    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("heading")
    private String mHeading;
    // A primitive boolean is never null, so NON_NULL always writes "reward". When the key is
    // missing on input, the field stays false.
    @JsonProperty("reward")
    private boolean mIsGoToRewardScreen;
    @JsonProperty("sentAt")
    private String mSentAt;
    @JsonProperty("shownAt")
    private String mShownAt;
    // Holds keys that have no matching property. It is excluded from normal binding so the map
    // itself is never emitted as a key.
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.mDescription = description;
    }

    @JsonProperty("heading")
    public String getHeading() {
        return mHeading;
    }

    @JsonProperty("heading")
    public void setHeading(String heading) {
        this.mHeading = heading;
    }

    // The explicit "reward" name stops Jackson from deriving a separate "isReward" property from
    // the setter's name, which would split one JSON key into two.
    @JsonProperty("reward")
    public boolean isReward() {
        return mIsGoToRewardScreen;
    }

    @JsonProperty("reward")
    public void setIsReward(boolean reward) {
        this.mIsGoToRewardScreen = reward;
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

    // Returns the live map, not a copy, so changes made by callers appear in the next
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
