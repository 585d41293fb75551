package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to completing a profile; image is the new photo URL.
 */
public class CompleteProfileanonymousResponse {

    @SerializedName("result")
    @Expose
    private String result;

    /**
     * Null when the answer has no image field, so check it before using it as a photo URL.
     */
    @SerializedName("image")
    @Expose
    private String image;

    public String getResult() {
        return result;
    }

    public String getImage() {
        return image;
    }
}
