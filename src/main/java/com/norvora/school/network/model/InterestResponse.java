/*
 * Holds one selectable interest with its labels, colour, icon and age bounds as read from JSON.
 * The selection state is kept as raw text and turned into a boolean by isSelected.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InterestResponse {
    /**
     * Stores the text exactly as given. Only isSelected interprets it.
     */
    public void setSelected(String selected) {
        isSelected = selected;
    }

    @SerializedName("isSelected")
    @Expose
    private String isSelected;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("labelen")
    @Expose
    private String labelen;
    @SerializedName("labelar")
    @Expose
    private String labelar;
    @SerializedName("color")
    @Expose
    private String color;
    /**
     * Both age bounds stay strings. Nothing here parses or compares them.
     */
    @SerializedName("agelower")
    @Expose
    private String agelower;
    @SerializedName("ageupper")
    @Expose
    private String ageupper;
    @SerializedName("icon")
    @Expose
    private String icon;

    public String getId() {
        return id;
    }

    public String getAgelower() {
        return agelower;
    }

    public String getAgeupper() {
        return ageupper;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabelar() {
        return labelar;
    }

    public String getLabelen() {
        return labelen;
    }

    /**
     * False only for null, "0" or "false" in any letter case. Any other text counts as selected,
     * so "1" and "TRUE" return true while "False" returns false.
     */
    public boolean isSelected(){
        return !(isSelected == null || isSelected.equalsIgnoreCase("0")|| isSelected.equalsIgnoreCase("false"));
    }

}
