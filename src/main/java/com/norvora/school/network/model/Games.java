/*
 * Game entry parsed by Gson from the games JSON. Every field is a String, so price and the
 * unlocked flag are compared or parsed as text by callers. maxScore is the only field with a
 * setter, so it is the only value that can change after parsing.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Web game with its gem price; unlocked is "1" once bought, maxScore is the user's top score.
 */
public class Games implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("desc")
    @Expose
    private String desc;

    @SerializedName("cover")
    @Expose
    private String cover;

    /**
     * The gem price as text; turning it into a number is left to the code that reads it.
     */
    @SerializedName("price")
    @Expose
    private String price;

    @SerializedName("unlocked")
    @Expose
    private String unlocked;

    @SerializedName("maxscore")
    @Expose
    private String maxScore;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getUnlocked() {
        return unlocked;
    }

    public String getMaxScore() {
        return maxScore;
    }

    /**
     * Replaces the stored top score on this object only; nothing here writes it back to the
     * server.
     */
    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }
}
