/*
 * Read-only reply to an account update that Gson fills from JSON; the saved name, birth date and
 * photo come back as text so the device copy can be refreshed from them.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to updating a free account: the saved name, birth date and photo.
 */
public class UpdateAccountData {

    /**
     * The result status as text; checking for success is left to the caller.
     */
    @SerializedName("result")
    @Expose
    private String result;

    @SerializedName("fname")
    @Expose
    private String fname;

    @SerializedName("birthdate")
    @Expose
    private String birthdate;

    @SerializedName("image")
    @Expose
    private String image;

    public String getResult() {
        return result;
    }

    public String getFname() {
        return fname;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getImage() {
        return image;
    }
}
