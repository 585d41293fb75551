/*
 * Read-only notification body that Gson fills from JSON. Which fields are present depends on the
 * notification type, so any getter may return null when its key was absent, for example audio on a
 * text-only message or link on a message.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Content of a teacher notification: a message (text, optional voice) or a remote class link.
 */
public class NotificationContent implements Serializable {

    @SerializedName("messageid")
    @Expose
    private String messageid;

    @SerializedName("teachername")
    @Expose
    private String teachername;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Null when the message has no voice recording.
     */
    @SerializedName("audio")
    @Expose
    private String audio;

    @SerializedName("senttime")
    @Expose
    private String senttime;

    /**
     * Set for a remote class notification; null for a plain message.
     */
    @SerializedName("link")
    @Expose
    private String link;

    public String getMessageid() {
        return messageid;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getMessage() {
        return message;
    }

    public String getAudio() {
        return audio;
    }

    public String getSenttime() {
        return senttime;
    }

    public String getLink() {
        return link;
    }
}
