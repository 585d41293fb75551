package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to setting the ads choice; status is "success" when it was saved.
 */
public class ChoiceResponse {

    /**
     * Null when the answer has no status, so compare it as "success".equals(status).
     */
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("msg")
    @Expose
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
