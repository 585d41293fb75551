/*
 * Read-only quiz answer that Gson fills from JSON; there are no setters, so it mirrors the server
 * data.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer of a quiz question; isCorrect is "1" for the right one.
 */
public class Answer implements Serializable {

    @SerializedName("text")
    @Expose
    private String text;

    /**
     * Compared as text, so only the exact string "1" marks the correct answer.
     */
    @SerializedName("iscorrect")
    @Expose
    private String isCorrect;

    @SerializedName("audio")
    @Expose
    private String audio;

    public String getText() {
        return text;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public String getAudio() {
        return audio;
    }
}
