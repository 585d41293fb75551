/*
 * Gson model of the reply to an unlock request, exposing its result, reason and balance strings
 * read-only.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnlockGames {

    @Expose
    @SerializedName("result")
    private String result;
    @Expose
    @SerializedName("reason")
    private String reason;
    @Expose
    @SerializedName("balance")
    private String balance;

    public String getBalance() {
        return balance;
    }

    public String getReason() {
        return reason;
    }

    public String getResult() {
        return result;
    }
}
