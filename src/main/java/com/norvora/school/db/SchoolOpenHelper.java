/*
 * Gives every store the same SQLiteOpenHelper. getInstance builds it lazily once, and the first
 * getWritableDatabase call through any store runs onCreate, which creates the three tables. Most
 * of the column names and the UserBook and BookPage table names come from constants in the store
 * classes. onCreate never runs again on an existing file, so renaming one of those constants
 * changes the schema only for new installs, and the queries of an existing install would then name
 * columns the file does not have.
 */
package com.norvora.school.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvora.school.database.BookPageClass;
import com.norvora.school.database.UserBookClass;
import com.norvora.school.database.UserDataClass;

/**
 * The one database on the device: saved accounts (UserInfo), downloaded books (UserBook) and their
 * pages (BookPage). UserInfo keeps its columns in the order of UserDataClass.allColumns, because
 * getAllUsers reads "select *" by position.
 */
public class SchoolOpenHelper extends SQLiteOpenHelper {

    /**
     * The file lives in the app's databases directory; changing this name makes the helper start
     * an empty database under the new name.
     */
    private static final String DATABASE_NAME = "school.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate on devices that
     * already have the file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept for the life of the process and assigned only inside the synchronized getInstance.
     */
    private static SchoolOpenHelper instance;

    /**
     * userid as INTEGER PRIMARY KEY becomes the rowid, so a second row with the same userid is
     * rejected. All other columns are TEXT, which matches the all-String User model.
     */
    private static final String CREATE_USER_INFO = "CREATE TABLE UserInfo ("
            + UserDataClass.COLUMN_USERID + " INTEGER PRIMARY KEY, "
            + UserDataClass.COLUMN_FIRSTNAMEAR + " TEXT, "
            + UserDataClass.COLUMN_LASTNAMEAR + " TEXT, "
            + UserDataClass.COLUMN_USERNAME + " TEXT, "
            + UserDataClass.COLUMN_PASSWORD + " TEXT, "
            + UserDataClass.COLUMN_DOB + " TEXT, "
            + UserDataClass.COLUMN_CLASSID + " TEXT, "
            + UserDataClass.COLUMN_TOKEN + " TEXT, "
            + UserDataClass.COLUMN_PHOTO + " TEXT, "
            + UserDataClass.COLUMN_LASTLOGINDATE + " TEXT, "
            + UserDataClass.COLUMN_SCORE + " TEXT, "
            + UserDataClass.COLUMN_USERTYPECODE + " TEXT, "
            + UserDataClass.COLUMN_SCHOOLID + " TEXT, "
            + UserDataClass.COLUMN_LOCALE + " TEXT, "
            + UserDataClass.COLUMN_FIRSTNAMEEN + " TEXT, "
            + UserDataClass.COLUMN_LASTNAMEEN + " TEXT, "
            + UserDataClass.COLUMN_EMAIL + " TEXT, "
            + UserDataClass.COLUMN_ENABLED + " TEXT, "
            + UserDataClass.COLUMN_NOTES + " TEXT, "
            + UserDataClass.COLUMN_CREATEDDATE + " TEXT, "
            + UserDataClass.COLUMN_GENDER + " TEXT, "
            + UserDataClass.COLUMN_ESCORE + " TEXT, "
            + UserDataClass.COLUMN_PSCORE + " TEXT, "
            + UserDataClass.COLUMN_DEVICETOKEN + " TEXT, "
            + UserDataClass.COLUMN_CREATEDBY + " TEXT, "
            + UserDataClass.COLUMN_MOBILE + " TEXT, "
            + UserDataClass.COLUMN_LASTUPDATE + " TEXT, "
            + UserDataClass.COLUMN_FIRSTNAME + " TEXT, "
            + UserDataClass.COLUMN_LASTNAME + " TEXT, "
            + UserDataClass.COLUMN_LOGO + " TEXT, "
            + UserDataClass.COLUMN_INTERESTS + " TEXT, "
            + UserDataClass.COLUMN_SENSITIVITIES + " TEXT, "
            + UserDataClass.COLUMN_BASE64 + " TEXT, "
            + UserDataClass.COLUMN_SSOTOKEN + " TEXT, "
            + UserDataClass.COLUMN_FREE + " TEXT, "
            + UserDataClass.COLUMN_SUBID + " TEXT, "
            + UserDataClass.COLUMN_ADENABLED + " TEXT)";

    /**
     * The column order here does not need to match UserBookClass.allColumns, because that class
     * always names its columns in the projection.
     */
    private static final String CREATE_USER_BOOK = "CREATE TABLE " + UserBookClass.TABLE_NAME + " ("
            + UserBookClass.COLUMN_ID + " INTEGER PRIMARY KEY, "
            + UserBookClass.COLUMN_TITLE + " TEXT, "
            + UserBookClass.COLUMN_COVER + " TEXT, "
            + UserBookClass.COLUMN_RATING + " TEXT, "
            + UserBookClass.COLUMN_USERAGE + " TEXT, "
            + UserBookClass.COLUMN_DESCRIPTION + " TEXT, "
            + UserBookClass.COLUMN_PDFURL + " TEXT, "
            + UserBookClass.COLUMN_AUTHOR + " TEXT, "
            + UserBookClass.COLUMN_NARRATOR + " TEXT, "
            + UserBookClass.COLUMN_PUBLISHER + " TEXT, "
            + UserBookClass.COLUMN_AUDIOBEHAVIOUR + " TEXT, "
            + UserBookClass.COLUMN_TEXTBEHAVIOUR + " TEXT, "
            + UserBookClass.COLUMN_PAGES + " TEXT, "
            + UserBookClass.COLUMN_READ + " TEXT, "
            + UserBookClass.COLUMN_RECORDED + " TEXT, "
            + UserBookClass.COLUMN_SOLVED + " TEXT, "
            + UserBookClass.COLUMN_PUBDATE + " TEXT)";

    /**
     * The composite key allows each (bookid, pagenumber) pair only once, so
     * BookPageClass.createPage returns false for a page already stored; the same page number can
     * still exist for different books.
     */
    private static final String CREATE_BOOK_PAGE = "CREATE TABLE " + BookPageClass.TABLE_NAME + " ("
            + BookPageClass.COLUMN_BOOKID + " INTEGER, "
            + BookPageClass.COLUMN_PAGENUMBER + " INTEGER, "
            + BookPageClass.COLUMN_PAGETEXT + " TEXT, "
            + BookPageClass.COLUMN_PAGEIMAGEURI + " TEXT, "
            + BookPageClass.COLUMN_PAGEAUDIOURI + " TEXT, "
            + BookPageClass.COLUMN_SCRIPTMAP + " TEXT, "
            + "PRIMARY KEY (" + BookPageClass.COLUMN_BOOKID + ", " + BookPageClass.COLUMN_PAGENUMBER + "))";

    private SchoolOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every store shares this one helper, made on the application context so no screen is held.
     */
    public static synchronized SchoolOpenHelper getInstance(Context context) {
        // The first caller creates the helper and later calls return the same object, ignoring
        // their context; synchronized keeps two threads from each creating one.
        if (instance == null) {
            instance = new SchoolOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet, inside the transaction that SQLiteOpenHelper
        // opens for it; no foreign keys link the tables, so the order of the three statements does
        // not matter.
        db.execSQL(CREATE_USER_INFO);
        db.execSQL(CREATE_USER_BOOK);
        db.execSQL(CREATE_BOOK_PAGE);
    }

    /**
     * Version 1 is the first schema, so there is nothing to upgrade from yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
