package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the geolocation service; country is the ISO country code.
 */
public class UserLocation {

    @SerializedName("country")
    @Expose
    private String country;

    /**
     * Null when the answer carries no country key, since Gson leaves it unset.
     */
    public String getCountry() {
        return country;
    }
}
