/*
 * Gson model of three score values, each a string, read from the "escore", "pscore" and "score"
 * keys and settable after parsing.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stats {

    @Expose
    @SerializedName("escore")
    private String escore;
    @Expose
    @SerializedName("pscore")
    private String pscore;
    @Expose
    @SerializedName("score")
    private String score;

    public String getEscore() {
        return escore;
    }

    public String getPscore() {
        return pscore;
    }

    public String getScore() {
        return score;
    }

    public void setEscore(String escore) {
        this.escore = escore;
    }

    public void setPscore(String pscore) {
        this.pscore = pscore;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
