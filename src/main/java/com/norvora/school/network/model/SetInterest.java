/*
 * Gson model of the reply to setting interests: a success string and the interests string, which
 * can also be set before sending.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetInterest {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("interests")
    @Expose
    private String interests;

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getInterests() {
        return interests;
    }

    public String getSuccess() {
        return success;
    }
}
