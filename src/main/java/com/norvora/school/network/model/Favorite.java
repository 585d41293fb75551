/*
 * Describes one favourite item with id, cover, title and item type. It is created through its
 * four-argument constructor and changed through setters.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Has no no-argument constructor. Gson can still build it from JSON by allocating the object
 * without running a constructor.
 */
public class Favorite implements Serializable
{

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("cover")
    @Expose
    private String cover;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Kept as free text. Nothing here checks it against a fixed set of values.
     */
    @SerializedName("itemtype")
    @Expose
    private String itemtype;

    public Favorite(String id, String cover, String title, String itemtype) {
        this.id = id;
        this.cover = cover;
        this.title = title;
        this.itemtype = itemtype;
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getItemtype() {
        return itemtype;
    }

    public String getTitle() {
        return title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
