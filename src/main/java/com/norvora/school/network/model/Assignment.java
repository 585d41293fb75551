/*
 * Holds one assignment record that Gson reads from JSON, with each field bound to a JSON key
 * through @SerializedName. The class has getters only, so its values come from deserialization
 * alone. Any of the nested book, exercise, video or worksheet objects may be present, and each
 * arrives as its own model object.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Assignment implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("text")
    @Expose
    private String text;

    /**
     * The JSON key is "story", but it is read into a Books object.
     */
    @SerializedName("story")
    @Expose
    private Books books;

    @SerializedName("exercise")
    @Expose
    private Exercise exercise;

    @SerializedName("articleId")
    @Expose
    private String articleId;

    /**
     * Starts as "header". Gson builds this class through its implicit no-argument constructor, so
     * the value stays when the JSON has no "articleType" key.
     */
    @SerializedName("articleType")
    @Expose
    private String articleType="header";

    @SerializedName("classid")
    @Expose
    private String classid;


    @SerializedName("dateAssigned")
    @Expose
    private String dateAssigned;


    /**
     * The JSON key "lesson" is read into a Video object.
     */
    @SerializedName("lesson")
    @Expose
    private Video video;


    @SerializedName("worksheet")
    @Expose
    private WorkSheet workSheet;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public Books getBooks() {
        return books;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getClassid() {
        return classid;
    }

    public String getDateAssigned() {
        return dateAssigned;
    }

    public Video getVideo() {
        return video;
    }

    public WorkSheet getWorkSheet() {
        return workSheet;
    }
}
