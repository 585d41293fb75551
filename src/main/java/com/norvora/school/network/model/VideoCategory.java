/*
 * Groups videos under a title, holding the list passed in; the label and topic fields are mapped
 * for JSON.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoCategory {
    @Expose
    @SerializedName("labelar")
    private String labelar;
    @Expose
    @SerializedName("labelen")
    private String labelen;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("topic")
    private String topic;
    /**
     * Starts as an empty list, but each constructor and setVideoArrayList replace it with the list
     * passed in, which may be null.
     */
    private ArrayList<Video> videoArrayList = new ArrayList<>();

    public VideoCategory(String labelar, String labelen, String title, String topic, ArrayList<Video> videoArrayList) {
        this.title = title;
        this.videoArrayList = videoArrayList;
    }

    /**
     * Stores the caller's list itself, so later changes through either reference show in both.
     */
    public VideoCategory(String title, ArrayList<Video> videoArrayList) {
        this.title = title;
        this.videoArrayList = videoArrayList;
    }

    public ArrayList<Video> getVideoArrayList() {
        return videoArrayList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoArrayList(ArrayList<Video> videoArrayList) {
        this.videoArrayList = videoArrayList;
    }
}
