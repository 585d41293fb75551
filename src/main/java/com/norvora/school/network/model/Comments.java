/*
 * Read-only comment row that Gson fills from JSON; the date stays as raw text, and any formatting
 * is left to the caller.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment on a story, lesson or game.
 */
public class Comments implements Serializable {

    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("commenter")
    @Expose
    private String commenter;

    @SerializedName("date")
    @Expose
    private String date;

    public String getComment() {
        return comment;
    }

    public String getCommenter() {
        return commenter;
    }

    public String getDate() {
        return date;
    }
}
