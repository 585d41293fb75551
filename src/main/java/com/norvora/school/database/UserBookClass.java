/*
 * Keeps the UserBook table in step with Books objects. toValues flattens a book into columns for
 * createBooks and updateBook, and cursorToBook rebuilds a book from a row by column position, so
 * allColumns, toValues and the Books constructor must keep one order. open() must run before any
 * other call, because every query goes through the db field it sets; the connection comes from the
 * shared SchoolOpenHelper. List reads go through getBooks. The writes createBooks and updateBook
 * log failures to Crashlytics instead of throwing, while deleteBook, deleteAllBook and getBook let
 * exceptions reach the caller.
 */
package com.norvora.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norvora.school.db.SchoolOpenHelper;
import com.norvora.school.network.model.Books;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Store of the stories on the device, one row per book with the 17 fields of the Books
 * constructor in the same order.
 */
public class UserBookClass {

    /**
     * SchoolOpenHelper builds its CREATE statement from this constant, so this is the one place
     * that sets the table name.
     */
    public static final String TABLE_NAME = "UserBook";

    /**
     * _id is declared INTEGER PRIMARY KEY in SchoolOpenHelper, so the table holds at most one row
     * per book id.
     */
    public static final String

            COLUMN_ID = "_id",
            COLUMN_TITLE = "_title",
            COLUMN_COVER = "_cover",
            COLUMN_RATING = "_rating",
            COLUMN_USERAGE = "_userage",
            COLUMN_DESCRIPTION = "_description",
            COLUMN_PDFURL = "_pdfurl",
            COLUMN_AUTHOR = "_author",
            COLUMN_NARRATOR = "_narrator",
            COLUMN_PUBLISHER = "_publisher",
            COLUMN_AUDIOBEHAVIOUR = "_audiobehaviour",
            COLUMN_TEXTBEHAVIOUR = "_textbehaviour",
            COLUMN_PAGES = "_pages",
            COLUMN_READ = "_read",
            COLUMN_RECORDED = "_recorded",
            COLUMN_SOLVED = "_solved",
            COLUMN_PUBDATE = "_pubdate";

    /**
     * Every query here passes this array as its projection, so cursor positions 0 to 16 follow
     * this order whatever the column order in the table; cursorToBook relies on it.
     */
    private String[] allColumns = {
            COLUMN_ID,
            COLUMN_TITLE,
            COLUMN_COVER,
            COLUMN_RATING,
            COLUMN_USERAGE,
            COLUMN_DESCRIPTION,
            COLUMN_PDFURL,
            COLUMN_AUTHOR,
            COLUMN_NARRATOR,
            COLUMN_PUBLISHER,
            COLUMN_AUDIOBEHAVIOUR,
            COLUMN_TEXTBEHAVIOUR,
            COLUMN_PAGES,
            COLUMN_READ,
            COLUMN_RECORDED,
            COLUMN_SOLVED,
            COLUMN_PUBDATE
    };

    /**
     * Null until open() runs; calling a query or write first throws NullPointerException.
     */
    private SQLiteDatabase db;
    private SchoolOpenHelper dbHelper;

    /**
     * Only fetches the shared helper; no database file is opened until open().
     */
    public UserBookClass(Context context) {
        dbHelper = SchoolOpenHelper.getInstance(context);
    }

    public void open() throws SQLException {
        // On the first use on a device, getWritableDatabase creates the file and runs
        // SchoolOpenHelper.onCreate before returning.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Leaves the shared connection open, as UserDataClass does, because other stores use it too.
     */
    public void close() {

    }

    /**
     * insertOrThrow throws when a row with the same _id already exists; the exception is caught
     * and logged, so a duplicate leaves the stored book as it was and the caller gets no signal.
     * updateBook is the path for overwriting a row.
     */
    public void createBooks(Books book) {
        try {
            db.insertOrThrow(TABLE_NAME, null, toValues(book));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("UserBookClass createBooks => Exception => " + e.getLocalizedMessage());
        }
    }

    public boolean updateBook(Books book) {
        try {
            // Matches the row by _id, with the id bound as an argument, and rewrites all columns
            // from toValues. The row count that update returns is ignored, so the method also
            // returns true when no stored book has that id.
            db.update(TABLE_NAME, toValues(book), COLUMN_ID + "=?", new String[]{book.getId()});
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("UserBookClass updateBook => Exception => " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
    }

    public void deleteBook(int bookId) {
        // bookId is an int, so the concatenated condition is a plain number comparison; an id that
        // is not stored deletes nothing and raises no error.
        db.delete(TABLE_NAME, COLUMN_ID + " = " + bookId, null);
    }

    public void deleteAllBook() {
        // A null where clause removes every UserBook row; the BookPage table is not touched here.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns null when no book has this id.
     */
    public Books getBook(int bookId) {
        // At most one row can match, because _id is the primary key.
        Cursor cursor = db.query(TABLE_NAME, allColumns, COLUMN_ID + " = " + bookId, null,
                null, null, null);
        // The result of moveToFirst can be ignored: when no row matched, cursorToBook sees a count
        // of zero and returns null before reading any column.
        cursor.moveToFirst();
        Books book = cursorToBook(cursor);
        cursor.close();
        return book;
    }

    public ArrayList<Books> getAllBooks() {
        // With a null selection and null arguments, getBooks reads every row, ordered by _id.
        return getBooks(null, null);
    }

    /**
     * The stored books whose ids are in ids, in id order; ids with no stored book are skipped, and
     * the list is empty rather than null when none match. fav does not change the result;
     * Books.getAllBookByCatIDs puts them in the order of ids on request.
     */
    public ArrayList<Books> getAllBookByCatIDs(String[] ids, Boolean fav) {
        // Example: for ids {" 4", "12 "}, args becomes {"4", "12"}, marks becomes {"?", "?"} and
        // the selection is "_id IN (?,?)". Because each id is bound as an argument, the id text
        // never becomes part of the SQL.
        String[] args = new String[ids.length];
        String[] marks = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = ids[i].trim();
            marks[i] = "?";
        }
        return getBooks(COLUMN_ID + " IN (" + TextUtils.join(",", marks) + ")", args);
    }

    private ArrayList<Books> getBooks(String selection, String[] args) {
        ArrayList<Books> books = new ArrayList<>();
        // Sorting on COLUMN_ID is what gives both getAllBooks and getAllBookByCatIDs their id
        // order.
        Cursor cursor = db.query(TABLE_NAME, allColumns, selection, args, null, null, COLUMN_ID);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    books.add(cursorToBook(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // If reading a row throws, the error is logged and the books collected so far are
            // returned; finally closes the cursor either way. An exception from db.query itself
            // happens before the try block, so it reaches the caller.
            FirebaseCrashlytics.getInstance().log("UserBookClass getBooks => Exception => " + e.getLocalizedMessage());
        } finally {
            cursor.close();
        }
        return books;
    }

    /**
     * createBooks and updateBook both build their values here, so a new column added to this
     * method reaches both writes.
     */
    private ContentValues toValues(Books book) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, book.getId());
        values.put(COLUMN_TITLE, book.getTitle());
        values.put(COLUMN_COVER, book.getCover());
        values.put(COLUMN_RATING, book.getRating());
        values.put(COLUMN_USERAGE, book.getUserAge());
        values.put(COLUMN_DESCRIPTION, book.getDescription());
        values.put(COLUMN_PDFURL, book.getPdfurl());
        values.put(COLUMN_AUTHOR, book.getAuthor());
        values.put(COLUMN_NARRATOR, book.getNarrator());
        values.put(COLUMN_PUBLISHER, book.getPublisher());
        values.put(COLUMN_AUDIOBEHAVIOUR, book.getDefaultAudioBehaviour());
        values.put(COLUMN_TEXTBEHAVIOUR, book.getDefaultTextBehaviour());
        values.put(COLUMN_PAGES, book.getPages());
        values.put(COLUMN_READ, book.getRead());
        values.put(COLUMN_RECORDED, book.getRecorded());
        values.put(COLUMN_SOLVED, book.getSolved());
        // getPubdate() gives epoch milliseconds ("0" when the date is missing or malformed), so it
        // is turned back into the "yyyy-MM-dd" text that the Books constructor expects.
        String pubdate = book.getPubdate();
        // The value "0" is stored as SQL NULL, which cursorToBook reads back as null. Any other
        // value is formatted in the device's default time zone, because no zone is set on the
        // SimpleDateFormat.
        values.put(COLUMN_PUBDATE, pubdate.equals("0") ? null
                : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(pubdate))));
        return values;
    }

    public Books cursorToBook(Cursor cursor) {
        // A null or empty cursor gives null, which is how getBook reports a missing id; otherwise
        // the row at the cursor's current position is read.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        // getString on the INTEGER _id column returns its digits as text, so ids come back as
        // strings, the same type that book.getId() supplies when writing.
        return new Books(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(14),
                cursor.getString(15),
                cursor.getString(16));
    }
}
