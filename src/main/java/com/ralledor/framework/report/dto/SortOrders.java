package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * @ClassName SortOrders
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SortOrders {

    /**
     * The JSON key here is "restypeid" with no underscore, unlike the "res_type_id" used by the
     * other DTOs. Unknown keys are ignored.
     */
    @JsonProperty("restypeid")
    private String resTypeID;

    @JsonProperty("i_id")
    private String iID;

    @JsonProperty("p_id")
    private String pID;

    @JsonProperty("o_id")
    private String oID;

    @JsonProperty("order")
    private String orderkey;

    public String getResTypeID() {
        return resTypeID;
    }

    public String getIID() {
        return iID;
    }

    public String getPID() {
        return pID;
    }

    public String getOID() {
        return oID;
    }

    public String getOrderkey() {
        return orderkey;
    }

    @JsonProperty("restypeid")
    public void setResTypeID(String resTypeID) {
        this.resTypeID = resTypeID;
    }

    @JsonProperty("i_id")
    public void setIID(String iID) {
        this.iID = iID;
    }

    @JsonProperty("p_id")
    public void setPID(String pID) {
        this.pID = pID;
    }

    @JsonProperty("o_id")
    public void setOID(String oID) {
        this.oID = oID;
    }

    @JsonProperty("order")
    public void setOrderkey(String orderkey) {
        this.orderkey = orderkey;
    }

    /**
     * equals and hashCode use the same five fields. Change them together, or hash-based sets and
     * maps will lose entries.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof SortOrders))
            return false;
        final SortOrders other = (SortOrders)o;
        // A subclass that overrides canEqual can refuse to equal a plain SortOrders, which keeps
        // equals symmetric.
        if (!other.canEqual(this))
            return false;
        Object this$resTypeID = this.getResTypeID();
        Object other$resTypeID = other.getResTypeID();
        // Null-safe check: two nulls match, but null against a non-null value does not.
        if (this$resTypeID == null ? other$resTypeID != null : !this$resTypeID.equals(other$resTypeID))
            return false;
        Object this$iID = this.getIID();
        Object other$iID = other.getIID();
        if (this$iID == null ? other$iID != null : !this$iID.equals(other$iID))
            return false;
        Object this$pID = this.getPID();
        Object other$pID = other.getPID();
        if (this$pID == null ? other$pID != null : !this$pID.equals(other$pID))
            return false;
        Object this$oID = this.getOID();
        Object other$oID = other.getOID();
        if (this$oID == null ? other$oID != null : !this$oID.equals(other$oID))
            return false;
        Object this$orderkey = this.getOrderkey();
        Object other$orderkey = other.getOrderkey();
        if (this$orderkey == null ? other$orderkey != null : !this$orderkey.equals(other$orderkey))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SortOrders;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + hash, with 43 used for null. With all fields
        // null: 1→102→6061→357642→21100921→1244954382. Real string hashes make the value wrap
        // around in int arithmetic.
        final int PRIME = 59;
        int result = 1;
        Object $resTypeID = this.getResTypeID();
        result = result * 59 + ($resTypeID == null ? 43 : $resTypeID.hashCode());
        Object $iID = this.getIID();
        result = result * 59 + ($iID == null ? 43 : $iID.hashCode());
        Object $pID = this.getPID();
        result = result * 59 + ($pID == null ? 43 : $pID.hashCode());
        Object $oID = this.getOID();
        result = result * 59 + ($oID == null ? 43 : $oID.hashCode());
        Object $orderkey = this.getOrderkey();
        result = result * 59 + ($orderkey == null ? 43 : $orderkey.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The output uses Java field names, not the JSON keys.
        return "SortOrders(resTypeID=" + this.getResTypeID() + ", iID=" + this.getIID() + ", pID=" + this.getPID()
            + ", oID=" + this.getOID() + ", orderkey=" + this.getOrderkey() + ")";
    }

}
