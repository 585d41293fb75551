/*
 * Gson model of a video with category, labels, public URL, topic, grade, order and title. getCover
 * and getVideoId both parse the public URL's query string and take the "v" parameter, one turning
 * it into a thumbnail image URL and the other returning it as is. On a parse failure or no "v"
 * parameter each returns an empty string.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Video implements Serializable {
    @Expose
    @SerializedName("cid")
    private String cid;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("labelar")
    private String labelar;
    @Expose
    @SerializedName("labelen")
    private String labelen;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("puburl")
    private String puburl;
    @Expose
    @SerializedName("topic")
    private String topic;
    @Expose
    @SerializedName("gradeid")
    private String gradeid;
    @Expose
    @SerializedName("order")
    private String order;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Not exposed or named for JSON, so it starts as an empty list; the getter returns this same
     * list, so callers add to it directly.
     */
    private ArrayList<Video> videoArrayList = new ArrayList<>();

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabelar() {
        return labelar;
    }

    public void setLabelar(String labelar) {
        this.labelar = labelar;
    }

    public String getLabelen() {
        return labelen;
    }

    public void setLabelen(String labelen) {
        this.labelen = labelen;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPuburl() {
        return puburl;
    }

    public void setPuburl(String puburl) {
        this.puburl = puburl;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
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

    public String getCover() {
        String method_results = "";

        try {
                List<NameValuePair> params = URLEncodedUtils.parse(new URI(puburl), "UTF-8");

                for (NameValuePair param : params) {
                    if (param.getName().equals("v")){
                        method_results = String.format("https://img.youtube.com/vi/%s/0.jpg",param.getValue().toString());
                        break;
                    }
                }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            method_results = "";
        } catch (Exception e){}
        return method_results;
    }

    /**
     * Same parsing as getCover but returns the raw "v" value, e.g. "abc123" for the URL in that
     * example, or "" when none is found or parsing fails.
     */
    public String getVideoId() {
        String method_results = "";

        try {
                List<NameValuePair> params = URLEncodedUtils.parse(new URI(puburl), "UTF-8");

                for (NameValuePair param : params) {
                    if (param.getName().equals("v")){
                        method_results = param.getValue();
                        break;
                    }
                }


        } catch (URISyntaxException e) {
            e.printStackTrace();
            method_results = "";
        } catch (Exception e){}
        return method_results;
    }
}
