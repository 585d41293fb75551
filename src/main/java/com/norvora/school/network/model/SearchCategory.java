/*
 * Gson model of a search category with an id, two labels, a key, an ordering and a type, all
 * strings filled only from JSON since there are no setters.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchCategory {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("labelar")
    private String labelar;
    @Expose
    @SerializedName("labelen")
    private String labelen;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("ordering")
    private String ordering;
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Not exposed or named for JSON, so it starts false and is not filled from server data.
     */
    private boolean isSelected = false;

    public String getId() {
        return id;
    }

    public String getLabelar() {
        return labelar;
    }

    public String getLabelen() {
        return labelen;
    }

    public String getKey() {
        return key;
    }

    public String getOrdering() {
        return ordering;
    }

    public String getType() {
        return type;
    }

}
