/*
 * Gson model of a subscription record with an id, a source, a source id, an availability count and
 * a free flag. The fields are public as well as wrapped in getters and setters, so code can change
 * them either way.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnifiedSubscription implements Serializable {
    @Expose
    @SerializedName("uniguid")
    public String uniguid;
    @Expose
    @SerializedName("source")
    public String source;
    @Expose
    @SerializedName("sourceid")
    public String sourceid;
    /**
     * An Integer rather than an int, so it is null when the JSON has no "available" key or the
     * value is null; unboxing it without a check would throw.
     */
    @Expose
    @SerializedName("available")
    public Integer available;
    /**
     * A primitive, so a missing "free" key leaves it false.
     */
    @Expose
    @SerializedName("free")
    public boolean free;

    public UnifiedSubscription(){

    }

    public UnifiedSubscription(String uniguid, String source, String sourceid, Integer available, boolean free) {
        this.uniguid = uniguid;
        this.source = source;
        this.sourceid = sourceid;
        this.available = available;
        this.free = free;
    }

    public String getUniguid() {
        return uniguid;
    }

    public void setUniguid(String uniguid) {
        this.uniguid = uniguid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Reads and writes the field mapped to the lowercase JSON key "sourceid", despite the
     * camel-case method names.
     */
    public String getSourceId() {
        return sourceid;
    }

    public void setSourceId(String sourceid) {
        this.sourceid = sourceid;
    }

    public Integer getAvailable() {
        return available;
    }

    public void setAvailable(Integer available) {
        this.available = available;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
