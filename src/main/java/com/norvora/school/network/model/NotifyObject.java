package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Payload of a push notification: the recipient envelope or the exercise it points to.
 */
public class NotifyObject implements Serializable {

    /**
     * Read from the key "v4". Either this or exercise is null when the push leaves its key out.
     */
    @SerializedName("v4")
    @Expose
    private NotifyEnvelope v4;

    @SerializedName("exercise")
    @Expose
    private Exercise exercise;

    public NotifyEnvelope getV4() {
        return v4;
    }

    public Exercise getExercise() {
        return exercise;
    }
}
