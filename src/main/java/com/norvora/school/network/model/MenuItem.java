package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Item of the navigation drawer: a name and an icon that Glide loads.
 */
public class MenuItem {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("icon")
    @Expose
    private int icon;

    /**
     * Built in code rather than parsed, so both fields are set only here. The icon is passed on as
     * an int.
     */
    public MenuItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
