/*
 * Gson model of the reply to setting sensitivities: a success string and the sensitivities string,
 * which callers may also set before the object is used.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetSensitivity {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("sensitivities")
    @Expose
    private String sensitivities;

    public void setSensitivities(String sensitivities) {
        this.sensitivities = sensitivities;
    }

    public String getSensitivities() {
        return sensitivities;
    }

    public String getSuccess() {
        return success;
    }
}
