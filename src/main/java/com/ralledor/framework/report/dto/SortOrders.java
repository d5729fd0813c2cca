/*
 * Describes one sort order read from JSON: a resource type, three IDs and an order value under the
 * keys restypeid, i_id, p_id, o_id and order, with unknown keys ignored. equals, hashCode and
 * toString all read the same five fields through their getters, so two instances that are equal
 * always share a hash code.
 */
package com.ralledor.framework.report.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * @ClassName SortOrders
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SortOrders {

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
     * Returns true at once for the same instance, rejects anything that is not a SortOrders, then
     * compares the five fields in turn and returns false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof SortOrders))
            return false;
        final SortOrders other = (SortOrders)o;
        // Asking the other object whether it accepts this one keeps equals symmetric if a subclass
        // overrides canEqual to refuse plain SortOrders.
        if (!other.canEqual(this))
            return false;
        Object thisResTypeID = this.getResTypeID();
        Object otherResTypeID = other.getResTypeID();
        // Null-safe comparison: two nulls match, a null and a non-null differ, and otherwise
        // String equals decides.
        if (thisResTypeID == null ? otherResTypeID != null : !thisResTypeID.equals(otherResTypeID))
            return false;
        Object thisIID = this.getIID();
        Object otherIID = other.getIID();
        if (thisIID == null ? otherIID != null : !thisIID.equals(otherIID))
            return false;
        Object thisPID = this.getPID();
        Object otherPID = other.getPID();
        if (thisPID == null ? otherPID != null : !thisPID.equals(otherPID))
            return false;
        Object thisOID = this.getOID();
        Object otherOID = other.getOID();
        if (thisOID == null ? otherOID != null : !thisOID.equals(otherOID))
            return false;
        Object thisOrderkey = this.getOrderkey();
        Object otherOrderkey = other.getOrderkey();
        if (thisOrderkey == null ? otherOrderkey != null : !thisOrderkey.equals(otherOrderkey))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SortOrders;
    }

    @Override
    public int hashCode() {
        // For each field, the running value is multiplied by 59 and the field's hash is added, or
        // 43 when the field is null. With all five fields null the result is 1244954382, and
        // larger values wrap silently in int arithmetic.
        final int PRIME = 59;
        int result = 1;
        Object thisResTypeID = this.getResTypeID();
        result = result * PRIME + (thisResTypeID == null ? 43 : thisResTypeID.hashCode());
        Object thisIID = this.getIID();
        result = result * PRIME + (thisIID == null ? 43 : thisIID.hashCode());
        Object thisPID = this.getPID();
        result = result * PRIME + (thisPID == null ? 43 : thisPID.hashCode());
        Object thisOID = this.getOID();
        result = result * PRIME + (thisOID == null ? 43 : thisOID.hashCode());
        Object thisOrderkey = this.getOrderkey();
        result = result * PRIME + (thisOrderkey == null ? 43 : thisOrderkey.hashCode());
        // The fields are mutable and feed the hash, so changing one after the object is stored in
        // a HashSet or used as a HashMap key leaves it filed under its old hash.
        return result;
    }

    @Override
    public String toString() {
        return "SortOrders(resTypeID=" + this.getResTypeID() + ", iID=" + this.getIID() + ", pID=" + this.getPID()
            + ", oID=" + this.getOID() + ", orderkey=" + this.getOrderkey() + ")";
    }

}
