/*
 * Pairs a user id with a gem count, both read from JSON as strings.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gems {


    /**
     * A String, so arithmetic on the count needs parsing first.
     */
    @SerializedName("gems")
    @Expose
    private String gems;

    public String getGems() {
        return gems;
    }

    public String getUserid() {
        return userid;
    }

    public void setGems(String gems) {
        this.gems = gems;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @SerializedName("userid")
    @Expose
    private String userid;




}
