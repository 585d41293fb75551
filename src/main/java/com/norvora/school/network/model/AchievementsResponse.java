/*
 * Read-only model that Gson fills from the achievements JSON by its SerializedName keys; it has no
 * setters, so the parsed values stay as they are.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Achievement with its badge icon name; one page of the achievements pager.
 */
public class AchievementsResponse implements Serializable {

    /**
     * Kept as a String, like every field here, even if the JSON sends a number.
     */
    @SerializedName("aid")
    @Expose
    private String aid;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("desc")
    @Expose
    private String desc;

    @SerializedName("icon")
    @Expose
    private String icon;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }
}
