package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Teacher notification; type is message, class or assessment and says how object is read.
 */
public class Notification implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * The timestamp is the server's text and is not parsed here.
     */
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    /**
     * Which fields are filled depends on type: a message uses message and audio, a class uses
     * link.
     */
    @SerializedName("object")
    @Expose
    private NotificationContent object;

    public String getType() {
        return type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public NotificationContent getObject() {
        return object;
    }
}
