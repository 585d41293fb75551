/*
 * Groups favourite items under a titled category. The list is handed in at construction or through
 * the setter and returned as the same reference, not a copy.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FavoriteCategory implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * The empty-list initializer only lasts until the constructor replaces it with the argument,
     * which may be null. An object Gson creates without a constructor skips this initializer, so
     * the list is then null.
     */
    private ArrayList<Favorite> favoriteArrayList = new ArrayList<>();


    /**
     * Sets only the title and the list. id stays null until setId is called.
     */
    public FavoriteCategory(String title, ArrayList<Favorite> favoriteArrayList) {
        this.title = title;
        this.favoriteArrayList = favoriteArrayList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Favorite> getFavoriteArrayList() {
        return favoriteArrayList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFavoriteArrayList(ArrayList<Favorite> favoriteArrayList) {
        this.favoriteArrayList = favoriteArrayList;
    }
}
