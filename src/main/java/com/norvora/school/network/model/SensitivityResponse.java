/*
 * Gson model of a sensitivity option with icon, names, colour and descriptions, whose selected
 * state arrives as a string and is read back as a boolean.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SensitivityResponse {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("namear")
    private String namear;
    @Expose
    @SerializedName("nameen")
    private String nameen;
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("descar")
    private String descar;
    @Expose
    @SerializedName("descen")
    private String descen;
    @Expose
    @SerializedName("isSelected")
    private String isSelected;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getNamear() {
        return namear;
    }

    public String getNameen() {
        return nameen;
    }

    public String getColor() {
        return color;
    }

    public String getDescar() {
        return descar;
    }

    public String getDescen() {
        return descen;
    }

    public void setSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        // True unless the string is null, "0" or "false" in any case, e.g. "1" or "yes" give true
        // and "FALSE" gives false.
        return isSelected!=null && !isSelected.equalsIgnoreCase("0") && !isSelected.equalsIgnoreCase("false");
    }

}
