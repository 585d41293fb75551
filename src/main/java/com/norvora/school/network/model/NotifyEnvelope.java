/*
 * Gson model of a notification envelope holding a content object, a type string and a recipient,
 * each read from and written to the JSON key named on its field.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope whose payload type is given by "type", sent under the JSON key "v4".
 */
public class NotifyEnvelope implements Serializable {
    @Expose
    @SerializedName("object")
    private NotificationContent object;
    @Expose
    @SerializedName("type")
    private String type;

    public NotificationContent getObject() {
        return object;
    }

    public String getRecepient() {
        return recepient;
    }

    public void setRecepient(String recepient) {
        this.recepient = recepient;
    }

    /**
     * Declared after its accessors but mapped like the other fields; the JSON key keeps the
     * spelling "recepient", so incoming data must use that exact key to fill it.
     */
    @Expose
    @SerializedName("recepient")

    private String recepient;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
