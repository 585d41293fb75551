/*
 * Wraps a notification: a status, a type string and a nested NotifyObject payload, of which only
 * the type and the object have getters.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notify implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * The nested payload is read into NotifyObject through the JSON key "object".
     */
    @SerializedName("object")
    @Expose
    private NotifyObject object;

    public NotifyObject getObject() {
        return object;
    }

    public String getType() {
        return type;
    }
}
