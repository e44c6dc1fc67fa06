/*
 * Jackson-bound voucher record with voucherNumber and voucherType strings, plus a VoucherTypeModel
 * that JSON never touches and that callers must attach through setType. Unknown keys are stored in
 * mAdditionalProperties by the any-setter and emitted again by the any-getter. Null fields are
 * left out on output.
 */
package za.co.cyvivik.kauai.models;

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
    "voucherNumber",
    "voucherType"
})
public class VoucherModel {

    @JsonProperty("voucherNumber")
    private String mVoucherNumber;
    @JsonProperty("voucherType")
    private String mVoucherType;
    // Excluded from JSON in both directions, so it stays null after deserialisation until setType
    // is called.
    @JsonIgnore
    private VoucherTypeModel mType;
    @JsonIgnore
    private Map<String, Object> mAdditionalProperties = new HashMap<String, Object>();

    // A static, mutable list shared by every instance and caller rather than held per object.
    // Nothing in this class adds to it or clears it.
    public static List<VoucherModel> allThemVouchers = new ArrayList<VoucherModel>();



    @JsonProperty("voucherNumber")
    public String getVoucherNumber() {
        return mVoucherNumber;
    }

    @JsonProperty("voucherNumber")
    public void setVoucherNumber(String voucherNumber) {
        this.mVoucherNumber = voucherNumber;
    }

    @JsonProperty("voucherType")
    public String getVoucherType() {
        return mVoucherType;
    }

    @JsonProperty("voucherType")
    public void setVoucherType(String voucherType) {
        this.mVoucherType = voucherType;
    }

    @JsonIgnore
    public VoucherTypeModel getType() {
        return mType;
    }

    @JsonIgnore
    public void setType(VoucherTypeModel type) {
        this.mType = type;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.mAdditionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.mAdditionalProperties.put(name, value);
    }

}
