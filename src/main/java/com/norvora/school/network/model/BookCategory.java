/*
 * Describes one book category with its id, key, labels and a recommendation id read from JSON. It
 * also carries a list of Books that callers attach with setBooklist. Every field has a setter, so
 * a category can also be built up by hand.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookCategory {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("catbooks")
    @Expose
    private String catbooks;

    @SerializedName("key")
    @Expose
    private String key;

    @SerializedName("labelar")
    @Expose
    private String labelar;

    @SerializedName("labelen")
    @Expose
    private String labelen;
    /**
     * The JSON key "recomid" fills the field named recomID.
     */
    @SerializedName("recomid")
    @Expose
    private String recomID;
    private ArrayList<Books> booklist;

    /**
     * Starts the list empty so getBooklist does not return null on a fresh object, unless
     * setBooklist later stores null.
     */
    public BookCategory() {
        booklist = new ArrayList<>();
    }

    public void setBooklist(ArrayList<Books> booklist) {
        this.booklist = booklist;
    }

    public ArrayList<Books> getBooklist() {
        return booklist;
    }

    public String getLabelen() {
        return labelen;
    }

    public String getLabelar() {
        return labelar;
    }

    public String getId() {
        return id;
    }

    public String getCatbooks() {
        return catbooks;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRecomID() {
        return recomID;
    }

    public void setRecomID(String recomID) {
        this.recomID = recomID;
    }

    public void setCatbooks(String catbooks) {
        this.catbooks = catbooks;
    }

    public void setLabelar(String labelar) {
        this.labelar = labelar;
    }

    public void setLabelen(String labelen) {
        this.labelen = labelen;
    }
}
