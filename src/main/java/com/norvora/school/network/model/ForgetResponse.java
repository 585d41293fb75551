package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to the forgotten password request; result is "success" when the mail went out.
 */
public class ForgetResponse {

    /**
     * Null when the answer has no result; compare it as text with "success".
     */
    @SerializedName("result")
    @Expose
    private String result;

    public String getResult() {
        return result;
    }
}
