package com.norvora.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norvora.school.db.SchoolOpenHelper;
import com.norvora.school.network.model.Page;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Store of the downloaded story pages, one row per book and page number with the 6 fields of the
 * Page constructor in the same order. The audio path is kept as given (a file name under
 * getFilesDir()).
 */
public class BookPageClass {

    /**
     * Shared with SchoolOpenHelper, which creates this table with a primary key on book id and
     * page number together, so each page of a book is stored once.
     */
    public static final String TABLE_NAME = "BookPage";

    public static final String

            COLUMN_BOOKID = "_bookid",
            COLUMN_PAGENUMBER = "_pagenumber",
            COLUMN_PAGETEXT = "_pagetext",
            COLUMN_PAGEIMAGEURI = "_pageimageuri",
            COLUMN_PAGEAUDIOURI = "_pageaudiouri",
            COLUMN_SCRIPTMAP = "_scriptmap";

    /**
     * The order must stay that of the Page constructor, because cursorToPage reads the columns by
     * position 0 to 5.
     */
    private String[] allColumns = {
            COLUMN_BOOKID,
            COLUMN_PAGENUMBER,
            COLUMN_PAGETEXT,
            COLUMN_PAGEIMAGEURI,
            COLUMN_PAGEAUDIOURI,
            COLUMN_SCRIPTMAP
    };

    private SQLiteDatabase db;
    private SchoolOpenHelper dbHelper;

    public BookPageClass(Context context) {
        // Every store uses this one helper; open() must run before any read or write, since db
        // stays null until then.
        dbHelper = SchoolOpenHelper.getInstance(context);
    }

    public void open() throws SQLException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Leaves the shared connection open, as UserDataClass does, because other stores use it too.
     */
    public void close() {

    }

    /**
     * False when the page could not be written, for example when it is already stored.
     */
    public boolean createPage(Page page) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_BOOKID, page.getBookId());
            values.put(COLUMN_PAGENUMBER, page.getPageNumber());
            values.put(COLUMN_PAGETEXT, page.getPageText());
            values.put(COLUMN_PAGEIMAGEURI, page.getPageImageURI());
            values.put(COLUMN_PAGEAUDIOURI, page.getPageAudioURI());
            values.put(COLUMN_SCRIPTMAP, page.getScriptMap());
            // insertOrThrow throws on a second row for the same book and page number, and the
            // catch turns that into false instead of a crash.
            db.insertOrThrow(TABLE_NAME, null, values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("BookPageClass createPage => Exception => " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns null when the book has no page with this number.
     */
    public Page getPage(long bookId, Integer pageNumber) {
        Cursor cursor = db.query(TABLE_NAME, allColumns,
                COLUMN_BOOKID + " = " + bookId + " AND " + COLUMN_PAGENUMBER + " = " + pageNumber, null,
                null, null, null);
        Page page = null;
        // moveToFirst is false on an empty result, so page stays null.
        if (cursor.moveToFirst()) {
            page = cursorToPage(cursor);
        }
        cursor.close();
        return page;
    }

    /**
     * The book's pages in page order (by number, so page 10 follows page 9); empty rather than
     * null when none are stored.
     */
    public ArrayList<Page> getBookPages(int bookId) {
        ArrayList<Page> pages = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, allColumns, COLUMN_BOOKID + " = " + bookId, null,
                null, null, COLUMN_PAGENUMBER + " ASC");
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    pages.add(cursorToPage(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // On a read error, the pages gathered before the error are returned, not an empty
            // list.
            FirebaseCrashlytics.getInstance().log("BookPageClass getBookPages => Exception => " + e.getLocalizedMessage());
        } finally {
            cursor.close();
        }
        return pages;
    }

    /**
     * Book id and page number are read as int; the other four columns are read as text.
     */
    public Page cursorToPage(Cursor cursor) {
        return new Page(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5));
    }
}
