/*
 * Holds one worksheet as Gson reads it from the server's JSON. Only fields marked @Expose are
 * mapped, each to the key named in its @SerializedName. Being Serializable lets a whole sheet
 * travel in an Intent extra or a Bundle.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Printable worksheet; link is its PDF and solved the uploaded solution, empty when none.
 */
public class WorkSheet implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("cover")
    @Expose
    private String cover;

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("solved")
    @Expose
    private String solved;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public String getSolved() {
        return solved;
    }

    /**
     * This is the only setter, so solved is the one field a caller can change after parsing, for
     * example once a solution has been uploaded.
     */
    public void setSolved(String solved) {
        this.solved = solved;
    }
}
