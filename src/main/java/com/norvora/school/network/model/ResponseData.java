/*
 * Gson model of a server reply carrying rating, time, scores, a success flag, a result and a gems
 * value, all kept as strings and exposed read-only.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseData {
    @Expose
    @SerializedName("updatedRating")
    private String updatedRating;
    @Expose
    @SerializedName("now")
    private String now;
    /**
     * Initialised to an empty string, so when Gson builds the object through the default
     * constructor and the key is absent, the getter returns "" rather than null; the fields
     * without an initialiser return null in that case.
     */
    @Expose
    @SerializedName("yos")
    private String yos = "";
    @Expose
    @SerializedName("score")
    private String score = "";
    @Expose
    @SerializedName("escore")
    private String escore = "";
    @Expose
    @SerializedName("isSuccess")
    private String isSuccess;
    @Expose
    @SerializedName("result")
    private String result;
    @Expose
    @SerializedName("giveGems")
    private String giveGems = "";

    public String getEscore() {
        return escore;
    }

    public String getScore() {
        return score;
    }

    public String getYos() {
        return yos;
    }

    public String getNow() {
        return now;
    }

    public String getResult() {
        return result;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public String getUpdatedRating() {
        return updatedRating;
    }

    /**
     * Returns the value read from the "giveGems" key.
     */
    public String getRewardable() {
        return  giveGems;
    }
}
