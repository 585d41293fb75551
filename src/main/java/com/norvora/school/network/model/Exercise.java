/*
 * Carries an exercise's id, title, cover, description and story id as read from JSON. It exposes
 * getters only, so values come from deserialization.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Exercise implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;

    public String getTitle() {
        return title;
    }

    @SerializedName("title")
    @Expose
    private String title;

    public String getCover() {
        return cover;
    }

    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * A plain string reference. Nothing in this class loads the record it points to.
     */
    @SerializedName("storyid")
    @Expose
    private String storyid;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getStoryid() {
        return storyid;
    }
}
