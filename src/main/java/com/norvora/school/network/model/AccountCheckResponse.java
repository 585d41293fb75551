package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to the account checks: how many more accounts may be made.
 */
public class AccountCheckResponse implements Serializable {

    /**
     * An Integer, so it is null when the answer leaves the field out.
     */
    @SerializedName("available")
    @Expose
    private Integer available;

    public Integer getAvailable() {
        return available;
    }
}
