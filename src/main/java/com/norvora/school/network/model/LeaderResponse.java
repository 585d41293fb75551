/*
 * Read-only leaderboard row that Gson fills from JSON; all three scores stay as strings, so any
 * sorting or sums need parsing first.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One leaderboard row: the player's name, photo and scores.
 */
public class LeaderResponse implements Serializable {

    @SerializedName("fname")
    @Expose
    private String fname;

    @SerializedName("photo")
    @Expose
    private String photo;

    @SerializedName("score")
    @Expose
    private String score;

    /**
     * escore and pscore are separate totals beside score; the User model carries the same three
     * fields.
     */
    @SerializedName("escore")
    @Expose
    private String escore;

    @SerializedName("pscore")
    @Expose
    private String pscore;

    public String getFname() {
        return fname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getScore() {
        return score;
    }

    public String getEscore() {
        return escore;
    }

    public String getPscore() {
        return pscore;
    }
}
