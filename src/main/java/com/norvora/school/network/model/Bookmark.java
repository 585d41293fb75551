/*
 * Carries one reading bookmark or reading event for a user and a story, mapped to JSON keys by
 * Gson and editable through setters. Scores and times are kept as strings and are not parsed here.
 * The page and result flag are primitives, so a missing key leaves them at their Java defaults
 * instead of null.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bookmark  implements Serializable{

    @SerializedName("eid")
    @Expose
    private String eid;
    @SerializedName("eventid")
    @Expose
    private String eventid;
    @SerializedName("userid")
    @Expose
    private String userid;
    @SerializedName("storyid")
    @Expose
    private String storyid;
    /**
     * Kept as a String. Callers that need a number must parse it.
     */
    @SerializedName("storyscore")
    @Expose
    private String storyscore;
    /**
     * Both reading times are raw strings with no format enforced here.
     */
    @SerializedName("timeofreading")
    @Expose
    private String timeofreading;
    @SerializedName("timeofreadingstart")
    @Expose
    private String timeofreadingstart;
    /**
     * An int, so a missing "bmpage" key leaves it at 0, which callers cannot tell apart from an
     * explicit page 0.
     */
    @SerializedName("bmpage")
    @Expose
    private int bmpage;
    @SerializedName("art")
    @Expose
    private String art;
    /**
     * A boolean, so a missing "result" key reads as false.
     */
    @SerializedName("result")
    @Expose
    private boolean result;

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getStoryid() {
        return storyid;
    }

    public void setStoryid(String storyid) {
        this.storyid = storyid;
    }

    public String getStoryscore() {
        return storyscore;
    }

    public void setStoryscore(String storyscore) {
        this.storyscore = storyscore;
    }

    public String getTimeofreading() {
        return timeofreading;
    }

    public void setTimeofreading(String timeofreading) {
        this.timeofreading = timeofreading;
    }

    public String getTimeofreadingstart() {
        return timeofreadingstart;
    }

    public void setTimeofreadingstart(String timeofreadingstart) {
        this.timeofreadingstart = timeofreadingstart;
    }

    public int getBmpage() {
        return bmpage;
    }

    public void setBmpage(int bmpage) {
        this.bmpage = bmpage;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }
}
