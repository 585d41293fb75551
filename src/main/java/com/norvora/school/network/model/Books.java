/*
 * Serves as the JSON model for a book and as the access point to the local book store. The static
 * helpers each create a UserBookClass, open it, make one call and close it, so callers never hold
 * a connection themselves. The write helpers and getBook turn failures into a false or null
 * result, while isExistBook, getAllBooks and the category queries let exceptions propagate. The
 * publication date is stored as the raw string and converted to epoch milliseconds each time it is
 * read.
 */
package com.norvora.school.network.model;

import android.content.Context;

import com.norvora.school.database.UserBookClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Books implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("cover")
    @Expose
    private String cover;

    @SerializedName("rating")
    @Expose
    private String rating;

    /**
     * The JSON key contains a hyphen, so it cannot match the Java field name and must be mapped
     * explicitly.
     */
    @SerializedName("user-age")
    @Expose
    private String userAge;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Defaults to an empty string when built with the no-argument constructor. The full
     * constructor overwrites it with whatever is passed, including null.
     */
    @SerializedName("pdfurl")
    @Expose
    private String pdfurl = "";

    @SerializedName("author")
    @Expose
    private String author;

    @SerializedName("narrator")
    @Expose
    private String narrator;

    @SerializedName("publisher")
    @Expose
    private String publisher;

    @SerializedName("default-audio-behaviour")
    @Expose
    private String defaultAudioBehaviour;

    @SerializedName("default-text-behaviour")
    @Expose
    private String defaultTextBehaviour;

    @SerializedName("pages")
    @Expose
    private String pages;

    @SerializedName("read")
    @Expose
    private String read;

    @SerializedName("recorded")
    @Expose
    private String recorded;

    @SerializedName("solved")
    @Expose
    private String solved;

    /**
     * Holds the date text as received, expected as yyyy-MM-dd. It is converted only in getPubdate.
     */
    @SerializedName("pubdate")
    @Expose
    private String pubdate;

    public Books() {

    }

    public Books(String id, String title, String cover, String rating, String userAge, String description, String pdfurl, String author, String narrator, String publisher, String defaultAudioBehaviour, String defaultTextBehaviour, String pages, String read, String recorded, String solved, String pubdate) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.rating = rating;
        this.userAge = userAge;
        this.description = description;
        this.pdfurl = pdfurl;
        this.author = author;
        this.narrator = narrator;
        this.publisher = publisher;
        this.defaultAudioBehaviour = defaultAudioBehaviour;
        this.defaultTextBehaviour = defaultTextBehaviour;
        this.pages = pages;
        this.read = read;
        this.recorded = recorded;
        this.solved = solved;
        this.pubdate = pubdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPdfurl() {
        return pdfurl;
    }

    public void setPdfurl(String pdfurl) {
        this.pdfurl = pdfurl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNarrator() {
        return narrator;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public String getDefaultAudioBehaviour() {
        return defaultAudioBehaviour;
    }

    public void setDefaultAudioBehaviour(String defaultAudioBehaviour) {
        this.defaultAudioBehaviour = defaultAudioBehaviour;
    }

    public String getDefaultTextBehaviour() {
        return defaultTextBehaviour;
    }

    public void setDefaultTextBehaviour(String defaultTextBehaviour) {
        this.defaultTextBehaviour = defaultTextBehaviour;
    }

    public String getRead() {
        return read;
    }

    public String getRecorded() {
        return recorded;
    }

    public String getSolved() {
        return solved;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setRecorded(String recorded) {
        this.recorded = recorded;
    }

    public void setSolved(String solved) {
        this.solved = solved;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    /**
     * Returns epoch milliseconds as a string, not the stored text. Calling
     * setPubdate(getPubdate()) therefore stores a number string that no longer parses, and the
     * next read gives "0".
     */
    public String getPubdate() {
        return convertStringDateToLong(pubdate);
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }
    /**
     * Parses the text as yyyy-MM-dd in the JVM's default time zone and returns the millisecond
     * value as a string. For example, "2020-01-01" in UTC gives "1577836800000". Null or
     * unparseable input is caught and yields "0". Parsing stops after the date, so trailing text
     * such as a time part is ignored.
     */
    public static String convertStringDateToLong(String myDate){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = sdf.parse(myDate);

            return  String.valueOf(date.getTime());
        }catch (Exception e){
           return String.valueOf(0);
        }
    }
    /**
     * Opens the store, looks the book up and closes it on both branches. There is no try block
     * here, so an exception from open or getBook reaches the caller.
     */
    public static boolean isExistBook(Context context,int bookId) {

        UserBookClass ubc = new UserBookClass(context);
        ubc.open();
        Books book = ubc.getBook(bookId);
        if (book != null) {
            ubc.close();
            return true;
        } else {
            ubc.close();
            return false;
        }

    }

    public static ArrayList<Books> getAllBooks(Context context) {
        UserBookClass ubc = new UserBookClass(context);
        ubc.open();
        ArrayList<Books> getBooks = ubc.getAllBooks();
        ubc.close();
        return getBooks;

    }

    /**
     * Leaves the filtering by category ids and the favourite flag to UserBookClass, and returns
     * its list unchanged.
     */
    public static ArrayList<Books> getAllBookByCatIDs(Context context, String[] ids, Boolean fav) {

        UserBookClass ubc = new UserBookClass(context);
        ubc.open();
        ArrayList<Books> getBooksByCatID = ubc.getAllBookByCatIDs(ids, fav);
        ubc.close();
        return getBooksByCatID;

    }

    /**
     * When sort is true, orders the books by the position of each book id in ids. For example,
     * with ids {"7","3"}, book 7 comes before book 3. An id not in ids gets index -1 and sorts
     * first. Collections.sort is stable, so books with equal positions keep the store's order.
     */
    public static ArrayList<Books> getAllBookByCatIDs(Context context, final String[] ids, Boolean fav, Boolean sort) {

        ArrayList<Books> getBooksByCatID = getAllBookByCatIDs(context, ids, fav);
        if(sort){
           Collections.sort(getBooksByCatID, new Comparator<Books>() {
              @Override
              public int compare(Books books, Books books1) {
                  return (Arrays.asList(ids).indexOf(books.getId())
                          - Arrays.asList(ids).indexOf(books1.getId()));
              }
          });
         }


        return getBooksByCatID;

    }
    /**
     * Returns true only when open, createBooks and close all finish without throwing. Any
     * exception becomes false.
     */
    public static boolean createBook(Context context, Books book) {
        try {
            UserBookClass ubc = new UserBookClass(context);
            ubc.open();
            ubc.createBooks(book);
            ubc.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static boolean updateBook(Context context, Books book) {

        try {
            UserBookClass ubc = new UserBookClass(context);
            ubc.open();
            ubc.updateBook(book);
            ubc.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * The id is an int here, while the model keeps its id as a String.
     */
    public static boolean deleteBook(Context context, int bookId) {

        try {

            UserBookClass ubc = new UserBookClass(context);
            ubc.open();
            ubc.deleteBook(bookId);
            ubc.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static boolean deleteAllBook(Context context) {
        try {
            UserBookClass ubc = new UserBookClass(context);
            ubc.open();
            ubc.deleteAllBook();
            ubc.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns null both when the book is absent and when anything throws, since every Throwable is
     * swallowed. Callers cannot tell the two cases apart.
     */
    public static Books getBook(Context context, int bookId) {
        Books book = null;
        try {

            UserBookClass ubc = new UserBookClass(context);
            ubc.open();

            book = ubc.getBook(bookId);
            ubc.close();
        } catch (Throwable t) {
        }
        return book;

    }
}
