/*
 * Holds an eligibility reply parsed by Gson: a user id, an eligibility value, a country, a choice
 * set, an ad flag and a message, each with a getter and setter. Every value is kept as a String,
 * so flags such as eligible and adEnabled must be interpreted by the caller.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EligibilityResponse {
    /**
     * The JSON key is "uid". The accessors spell it getUID and setUID.
     */
    @SerializedName("uid")
    @Expose
    private String uid;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }
    /**
     * A String rather than a boolean, so its truth rules are left to callers.
     */
    @SerializedName("eligible")
    @Expose
    private String eligible;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("choiceSet")
    @Expose
    private String choiceSet;

    /**
     * Stored as text. Nothing here turns it into a boolean.
     */
    @SerializedName("adEnabled")
    @Expose
    private String adEnabled;

    @SerializedName("msg")
    @Expose
    private String msg;

    public String getEligible() {
        return eligible;
    }

    public void setEligible(String eligible) {
        this.eligible = eligible;
    }

    public String getChoiceSet() {
        return choiceSet;
    }

    public void setChoiceSet(String choiceSet) {
        this.choiceSet = choiceSet;
    }

    public String getAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(String adEnabled) {
        this.adEnabled = adEnabled;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
