/*
 * Gson model of one page of a book, with its text, image and audio paths and a highlight-timing
 * string, read from the JSON keys named on each field. The static helpers each open a
 * BookPageClass, make one call on it and close it before returning, so callers never hold an open
 * database object. A page can also be rebuilt from a Parcel, and findPage searches a list already
 * in memory.
 */
package com.norvora.school.network.model;

import android.content.Context;
import android.os.Parcel;
import android.util.Range;

import com.norvora.school.database.BookPageClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {

    @Expose
    @SerializedName("story-id")
    private int bookId;

    @Expose
    @SerializedName("order")
    private int pageNumber;

    @Expose
    @SerializedName("script")
    private String pageText;

    @Expose
    @SerializedName("image-path")
    private String pageImageURI;

    @Expose
    @SerializedName("audio-path")
    private String pageAudioURI;

    @Expose
    @SerializedName("highlight-timing")
    private String scriptMap;

    /**
     * Not exposed to Gson, so it is never filled from or written to JSON; only setRange sets it.
     * Range is not serializable, so the field is left out when a page is serialized.
     */
    private transient Range<Integer> range;

    public Page() {
    }

    /**
     * Sets all six mapped fields; range stays null until setRange is called.
     */
    public Page(int bookId, int pageNumber, String pageText, String pageImageURI, String pageAudioURI, String scriptMap) {
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.pageText = pageText;
        this.pageImageURI = pageImageURI;
        this.pageAudioURI = pageAudioURI;
        this.scriptMap = scriptMap;
    }

    public void setRange(Range<Integer> range) {
        this.range = range;
    }

    public Range<Integer> getRange() {
        return range;
    }

    public int getBookId() {
        return bookId;
    }

    public String getPageAudioURI() {
        return pageAudioURI;
    }

    public String getPageImageURI() {
        return pageImageURI;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getPageText() {
        return pageText;
    }

    public String getScriptMap() {
        return scriptMap;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setPageAudioURI(String pageAudioURI) {
        this.pageAudioURI = pageAudioURI;
    }

    public void setPageImageURI(String pageImageURI) {
        this.pageImageURI = pageImageURI;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageText(String pageText) {
        this.pageText = pageText;
    }

    public void setScriptMap(String scriptMap) {
        this.scriptMap = scriptMap;
    }

    public String getLocalImageURI() {
        return pageImageURI.substring(pageImageURI.lastIndexOf("/") + 1);
    }

    /**
     * Same rule as getLocalImageURI applied to the audio path, e.g. "a/b/p3.mp3" gives "p3.mp3".
     */
    public String getLocalAudioURI() {
        return pageAudioURI.substring(pageAudioURI.lastIndexOf("/") + 1);
    }

    //Database functions
    public static boolean pageExists(Context context, long bookId, Integer pageNumber) {
        // Closed on both branches, so the lookup's result decides only the return value.
        BookPageClass bpc = new BookPageClass(context);
        bpc.open();
        if (bpc.getPage(bookId, pageNumber) != null) {
            bpc.close();

            return true;
        } else {
            bpc.close();
            return false;
        }
    }

    public static boolean createPages(Context context, Page page) {

        BookPageClass bpc = new BookPageClass(context);
        bpc.open();
        // The result is passed through unchanged, so its meaning is set by
        // BookPageClass.createPage.
        boolean createPage =bpc.createPage(page);
        bpc.close();

        return createPage;
    }

    public static Page findPage(int pageNumber, ArrayList<Page> pages)
    {
        // Linear scan that returns the first page whose number matches, so a duplicate number
        // later in the list is never reached; an empty list or no match yields null.
        for (Page page: pages) {
            if(page.pageNumber==pageNumber)
                return page;
        }
        return null;
    }

    /**
     * Takes an int book id while pageExists takes a long; both go to BookPageClass.
     */
    public static ArrayList<Page> getBookPages(Context context, int bookId) {
        BookPageClass bpc = new BookPageClass(context);
        bpc.open();
        ArrayList<Page> pages = bpc.getBookPages(bookId);
        bpc.close();
        return pages;
    }

    @Override
    public String toString()
    {
        // Joins book id and page number with "_", e.g. book 12, page 3 gives "12_3".
        return ""+bookId+"_"+pageNumber;
    }

    //Parcel Functions
    public Page(Parcel in) {
        // Reads six values in a fixed order, so whatever writes the Parcel must write them in this
        // same order and types, or fields shift into the wrong members.
        this.bookId = in.readInt();
        this.pageNumber = in.readInt();
        this.pageText = in.readString();
        this.pageImageURI = in.readString();
        this.pageAudioURI = in.readString();
        this.scriptMap = in.readString();
    }
}
