/*
 * Stores and reads user records in the local SQLite table "UserInfo". The constructor only fetches
 * the shared helper, and open() must run before any other data method because db is assigned only
 * there. createUser and updateUser turn each User field into a string in ContentValues, using
 * empty text for a null field and fixed defaults for two fields. Reads go through cursorToUser,
 * which builds a User from the current cursor row by column position, so the column order of each
 * query decides which field gets which value.
 */
package com.norvora.school.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvora.school.db.SchoolOpenHelper;
import com.norvora.school.network.model.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class UserDataClass {

    /**
     * Column names of the UserInfo table, shared by the write methods and the query projections;
     * the write methods always name columns through these constants.
     */
    public static final String

            COLUMN_USERID = "_userid",
            COLUMN_FIRSTNAMEAR = "_firstnamear",
            COLUMN_LASTNAMEAR = "_lastnamear",
            COLUMN_USERNAME = "_username",
            COLUMN_PASSWORD = "_password",
            COLUMN_DOB = "_birthdate",
            COLUMN_CLASSID = "_classid",
            COLUMN_TOKEN = "_token",
            COLUMN_PHOTO = "_photo",
            COLUMN_LASTLOGINDATE = "_lastlogindate",
            COLUMN_SCORE = "_score",
            COLUMN_USERTYPECODE = "_usertypecode",
            COLUMN_SCHOOLID = "_schoolid",
            COLUMN_LOCALE = "_locale",
            COLUMN_FIRSTNAMEEN = "_firstnameen",
            COLUMN_LASTNAMEEN = "_lastnameen",
            COLUMN_EMAIL = "_email",
            COLUMN_ENABLED = "_enabled",
            COLUMN_NOTES = "_notes",
            COLUMN_CREATEDDATE = "_createddate",
            COLUMN_GENDER = "_gender",
            COLUMN_ESCORE = "_escore",
            COLUMN_PSCORE = "_pscore",
            COLUMN_DEVICETOKEN = "_devicetoken",
            COLUMN_CREATEDBY = "_createdby",
            COLUMN_MOBILE = "_mobile",
            COLUMN_LASTUPDATE = "_lastupdate",
            COLUMN_FIRSTNAME = "_firstname",
            COLUMN_LASTNAME = "_lastname",
            COLUMN_LOGO = "_logo",
            COLUMN_INTERESTS = "_interests",
            COLUMN_SENSITIVITIES = "_sensitivities",
            COLUMN_BASE64 = "_base64",
            COLUMN_FREE = "_free",
            COLUMN_SUBID = "_subid",

            COLUMN_ADENABLED = "_adenabled",
            COLUMN_SSOTOKEN = "_ssotoken";

    /**
     * Projection of 32 columns that leaves out the sensitivities, SSO token, free, subid and
     * ad-enabled columns; in it BASE64 follows INTERESTS directly.
     */
    private String[] allColumnsPre7 = {
            COLUMN_USERID,
            COLUMN_FIRSTNAMEAR,
            COLUMN_LASTNAMEAR,
            COLUMN_USERNAME,
            COLUMN_PASSWORD,
            COLUMN_DOB,
            COLUMN_CLASSID,
            COLUMN_TOKEN,
            COLUMN_PHOTO,
            COLUMN_LASTLOGINDATE,
            COLUMN_SCORE,
            COLUMN_USERTYPECODE,
            COLUMN_SCHOOLID,
            COLUMN_LOCALE,
            COLUMN_FIRSTNAMEEN,
            COLUMN_LASTNAMEEN,
            COLUMN_EMAIL,
            COLUMN_ENABLED,
            COLUMN_NOTES,
            COLUMN_CREATEDDATE,
            COLUMN_GENDER,
            COLUMN_ESCORE,
            COLUMN_PSCORE,
            COLUMN_DEVICETOKEN,
            COLUMN_CREATEDBY,
            COLUMN_MOBILE,
            COLUMN_LASTUPDATE,
            COLUMN_FIRSTNAME,
            COLUMN_LASTNAME,
            COLUMN_LOGO,
            COLUMN_INTERESTS,
            COLUMN_BASE64
    };

    /**
     * Projection used by getUser, 37 columns in all; cursorToUser reads indexes 0 to 36 in this
     * order, so moving an entry here shifts every later value into a different User constructor
     * argument.
     */
    private String[] allColumns = {
            COLUMN_USERID,
            COLUMN_FIRSTNAMEAR,
            COLUMN_LASTNAMEAR,
            COLUMN_USERNAME,
            COLUMN_PASSWORD,
            COLUMN_DOB,
            COLUMN_CLASSID,
            COLUMN_TOKEN,
            COLUMN_PHOTO,
            COLUMN_LASTLOGINDATE,
            COLUMN_SCORE,
            COLUMN_USERTYPECODE,
            COLUMN_SCHOOLID,
            COLUMN_LOCALE,
            COLUMN_FIRSTNAMEEN,
            COLUMN_LASTNAMEEN,
            COLUMN_EMAIL,
            COLUMN_ENABLED,
            COLUMN_NOTES,
            COLUMN_CREATEDDATE,
            COLUMN_GENDER,
            COLUMN_ESCORE,
            COLUMN_PSCORE,
            COLUMN_DEVICETOKEN,
            COLUMN_CREATEDBY,
            COLUMN_MOBILE,
            COLUMN_LASTUPDATE,
            COLUMN_FIRSTNAME,
            COLUMN_LASTNAME,
            COLUMN_LOGO,
            COLUMN_INTERESTS,
            COLUMN_SENSITIVITIES,
            COLUMN_BASE64,
            COLUMN_SSOTOKEN,
            COLUMN_FREE,
            COLUMN_SUBID,
            COLUMN_ADENABLED
    };

    /**
     * Stays null until open() runs; every data method dereferences it directly.
     */
    private SQLiteDatabase db;
    private SchoolOpenHelper dbHelper;

    /**
     * Keeps only the helper; no database connection is opened here.
     */
    public UserDataClass(Context context) {
        dbHelper = SchoolOpenHelper.getInstance(context);
    }

    /**
     * getWritableDatabase may create or upgrade the database file on first use, so this call can
     * be slow or throw if that fails.
     */
    public void open() throws SQLException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Leaves both db and the helper untouched, so calling it releases nothing and later calls
     * still reuse the same db.
     */
    public void close() {

    }

    /**
     * Every column is written as text, and a null field becomes "" unless it has a specific
     * default below. Because only unchecked exceptions can come out of the try block, the catch
     * may rethrow e without declaring it; the caller still sees the failure after it is logged.
     */
    public void createUser(User user) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USERID, user.getUserid() == null ? "" : user.getUserid().toString());
            values.put(COLUMN_FIRSTNAMEAR, user.getFirstnamear() == null ? "" : user.getFirstnamear().toString());
            values.put(COLUMN_LASTNAMEAR, user.getLastnamear() == null ? "" : user.getLastnamear().toString());
            values.put(COLUMN_USERNAME, user.getUsername() == null ? "" : user.getUsername().toString());
            // The password is never kept on the device; the column stays empty.
            values.put(COLUMN_PASSWORD, "");
            values.put(COLUMN_DOB, user.getBirthdate() == null ? "" : user.getBirthdate().toString());
            values.put(COLUMN_TOKEN, user.getToken() == null ? "" : user.getToken().toString());
            values.put(COLUMN_PHOTO, user.getPhoto() == null ? "" : user.getPhoto().toString());
            values.put(COLUMN_LASTLOGINDATE, user.getLastlogindate() == null ? "" : user.getLastlogindate().toString());
            values.put(COLUMN_SCORE, user.getScore() == null ? "" : user.getScore().toString());
            values.put(COLUMN_USERTYPECODE, user.getUsertypecode() == null ? "" : user.getUsertypecode().toString());
            values.put(COLUMN_SCHOOLID, user.getSchoolid() == null ? "" : user.getSchoolid().toString());
            values.put(COLUMN_LOCALE, user.getLocale() == null ? "" : user.getLocale().toString());
            values.put(COLUMN_FIRSTNAMEEN, user.getFirstnameen() == null ? "" : user.getFirstnameen().toString());
            values.put(COLUMN_LASTNAMEEN, user.getLastnameen() == null ? "" : user.getLastnameen().toString());
            values.put(COLUMN_EMAIL, user.getEmail() == null ? "" : user.getEmail().toString());
            values.put(COLUMN_ENABLED, user.getEnabled() == null ? "" : user.getEnabled().toString());
            values.put(COLUMN_NOTES, user.getNotes() == null ? "" : user.getNotes().toString());
            values.put(COLUMN_CREATEDDATE, user.getCreateddate() == null ? "" : user.getCreateddate().toString());
            values.put(COLUMN_GENDER, user.getGender() == null ? "" : user.getGender().toString());
            values.put(COLUMN_ESCORE, user.getEscore() == null ? "" : user.getEscore().toString());
            values.put(COLUMN_PSCORE, user.getPscore() == null ? "" : user.getPscore().toString());
            values.put(COLUMN_DEVICETOKEN, user.getDevicetoken() == null ? "" : user.getDevicetoken().toString());
            values.put(COLUMN_CREATEDBY, user.getCreatedby() == null ? "" : user.getCreatedby().toString());
            values.put(COLUMN_MOBILE, user.getMobile() == null ? "" : user.getMobile().toString());
            values.put(COLUMN_LASTUPDATE, user.getLastupdate() == null ? "" : user.getLastupdate().toString());
            values.put(COLUMN_FIRSTNAME, user.getFirstname() == null ? "" : user.getFirstname().toString());
            values.put(COLUMN_LASTNAME, user.getLastname() == null ? "" : user.getLastname().toString());
            values.put(COLUMN_LOGO, user.getLogo() == null ? "" : user.getLogo().toString());
            values.put(COLUMN_INTERESTS, user.getInterests() == null ? "" : user.getInterests().toString());
            values.put(COLUMN_SENSITIVITIES, user.getSensitivities() == null ? "" : user.getSensitivities().toString());
            values.put(COLUMN_BASE64, user.getBase64Profile() == null ? "" : user.getBase64Profile().toString());
            values.put(COLUMN_SSOTOKEN, user.getSsotoken() == null ? "" : user.getSsotoken().toString());
            values.put(COLUMN_FREE, user.getFree() == null ? "" : user.getFree().toString());
            // A missing subscription id is stored as "-1" rather than empty; for example, a User
            // with getSubID() null gives a row with _subid "-1".
            values.put(COLUMN_SUBID, user.getSubID() == null ? "-1" : user.getSubID().toString());
            // A missing ad flag is stored as the text "false", so the column is never empty after
            // this method.
            values.put(COLUMN_ADENABLED, user.getAdEnabled() == null ? "false" : user.getAdEnabled().toString());
            // insertOrThrow raises SQLException when the insert fails, for example on a constraint
            // violation, where insert would only return -1; that exception reaches the catch below
            // and is rethrown.
            db.insertOrThrow("UserInfo", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("UserDataClass createUser => Exception => " + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * The int id is joined into the where clause as text, e.g. 42 gives "_userid = 42". An id with
     * no row deletes nothing and raises no error, since the returned row count is discarded.
     */
    public void deleteUser(int userId) {
        String where = "_userid = " + userId;
        db.delete("UserInfo", where, null);
    }

    public ArrayList<User> getAllUsers() {
        ArrayList<User> users = new ArrayList<>();
        // select * returns columns in the table's declared order, not the order of allColumns, so
        // cursorToUser's positional mapping here follows the table definition. Rows come newest
        // last-login first.
        Cursor cursor = db.rawQuery("select * from UserInfo ORDER BY _lastlogindate DESC", null);
        try {
            // On an empty table moveToFirst returns false, and the method returns an empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Log.e("TAG", "getAllUsers: ");
                    // Each row is mapped at the cursor's current position, so moveToNext must run
                    // after the mapping and not before it.
                    User user = cursorToUser(cursor);
                    users.add(user);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // An exception partway through is logged, not thrown, and the users collected before
            // it are still returned.
            Log.e("TAG", "UserDataClass getAllUsers => Exception => " + e.getLocalizedMessage());
            FirebaseCrashlytics.getInstance().log("UserDataClass getAllUsers => Exception => " + e.getLocalizedMessage());
        } finally {
            // Runs on both the normal and the failing path, so the cursor is closed whatever
            // happens in the loop.
            cursor.close();
        }
        return users;
    }

    /**
     * Writes all columns again, including the id itself, on the rows whose _userid equals the text
     * form of user.getUserid(). true means no exception was thrown, not that a row changed: an id
     * with no row still returns true because update's row count is ignored. Any exception is
     * logged and turned into false.
     */
    public boolean updateUser(User user) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USERID, user.getUserid() == null ? "" : user.getUserid().toString());
            values.put(COLUMN_FIRSTNAMEAR, user.getFirstnamear() == null ? "" : user.getFirstnamear().toString());
            values.put(COLUMN_LASTNAMEAR, user.getLastnamear() == null ? "" : user.getLastnamear().toString());
            values.put(COLUMN_USERNAME, user.getUsername() == null ? "" : user.getUsername().toString());
            // Blanked on every update as well, so a password set elsewhere on the row is cleared
            // by this call.
            values.put(COLUMN_PASSWORD, "");
            values.put(COLUMN_DOB, user.getBirthdate() == null ? "" : user.getBirthdate().toString());
            values.put(COLUMN_TOKEN, user.getToken() == null ? "" : user.getToken().toString());
            values.put(COLUMN_PHOTO, user.getPhoto() == null ? "" : user.getPhoto().toString());
            values.put(COLUMN_LASTLOGINDATE, user.getLastlogindate() == null ? "" : user.getLastlogindate().toString());
            values.put(COLUMN_SCORE, user.getScore() == null ? "" : user.getScore().toString());
            values.put(COLUMN_USERTYPECODE, user.getUsertypecode() == null ? "" : user.getUsertypecode().toString());
            values.put(COLUMN_SCHOOLID, user.getSchoolid() == null ? "" : user.getSchoolid().toString());
            values.put(COLUMN_LOCALE, user.getLocale() == null ? "" : user.getLocale().toString());
            values.put(COLUMN_FIRSTNAMEEN, user.getFirstnameen() == null ? "" : user.getFirstnameen().toString());
            values.put(COLUMN_LASTNAMEEN, user.getLastnameen() == null ? "" : user.getLastnameen().toString());
            values.put(COLUMN_EMAIL, user.getEmail() == null ? "" : user.getEmail().toString());
            values.put(COLUMN_ENABLED, user.getEnabled() == null ? "" : user.getEnabled().toString());
            values.put(COLUMN_NOTES, user.getNotes() == null ? "" : user.getNotes().toString());
            values.put(COLUMN_CREATEDDATE, user.getCreateddate() == null ? "" : user.getCreateddate().toString());
            values.put(COLUMN_GENDER, user.getGender() == null ? "" : user.getGender().toString());
            values.put(COLUMN_ESCORE, user.getEscore() == null ? "" : user.getEscore().toString());
            values.put(COLUMN_PSCORE, user.getPscore() == null ? "" : user.getPscore().toString());
            values.put(COLUMN_DEVICETOKEN, user.getDevicetoken() == null ? "" : user.getDevicetoken().toString());
            values.put(COLUMN_CREATEDBY, user.getCreatedby() == null ? "" : user.getCreatedby().toString());
            values.put(COLUMN_MOBILE, user.getMobile() == null ? "" : user.getMobile().toString());
            values.put(COLUMN_LASTUPDATE, user.getLastupdate() == null ? "" : user.getLastupdate().toString());
            values.put(COLUMN_FIRSTNAME, user.getFirstname() == null ? "" : user.getFirstname().toString());
            values.put(COLUMN_LASTNAME, user.getLastname() == null ? "" : user.getLastname().toString());
            values.put(COLUMN_LOGO, user.getLogo() == null ? "" : user.getLogo().toString());
            values.put(COLUMN_INTERESTS, user.getInterests() == null ? "" : user.getInterests().toString());
            values.put(COLUMN_SENSITIVITIES, user.getSensitivities() == null ? "" : user.getSensitivities().toString());
            values.put(COLUMN_BASE64, user.getBase64Profile() == null ? "" : user.getBase64Profile().toString());
            values.put(COLUMN_SSOTOKEN, user.getSsotoken() == null ? "" : user.getSsotoken().toString());
            values.put(COLUMN_FREE, user.getFree() == null ? "" : user.getFree().toString());
            values.put(COLUMN_SUBID, user.getSubID() == null ? "-1" : user.getSubID().toString());
            values.put(COLUMN_ADENABLED, user.getAdEnabled() == null ? "false" : user.getAdEnabled().toString());
            // The id is bound as an argument rather than concatenated into the SQL
            db.update("UserInfo", values, COLUMN_USERID + "=?", new String[]{String.valueOf(user.getUserid())});
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("UserDataClass updateUser => Exception => " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when no row has the id, because cursorToUser checks the row count before it
     * reads. The result of moveToFirst is not checked; the count check covers the empty case.
     */
    public User getUser(int userId) {
        User user;

        // Only the id filter is set; selection args, grouping, having and ordering are all null,
        // so with duplicate ids the first row the query returns wins.
        Cursor cursor = db.query("UserInfo",
                allColumns, COLUMN_USERID + " = " + userId, null,
                null, null, null);

        cursor.moveToFirst();
        user = cursorToUser(cursor);
        cursor.close();
        return user;
    }

    /**
     * Reads the row at the cursor's current position and does not move the cursor, which is why
     * both callers position it first. It returns null for a null or empty cursor.
     */
    public User cursorToUser(Cursor cursor) {
        User user = null;
        if (cursor != null && cursor.getCount() > 0) {
            // Thirty-seven values, indexes 0 to 36, so the cursor must hold at least that many
            // columns. Index 0 is read with getInt and turned to text, so a stored "42" becomes
            // "42". The other indexes use getString plus "", so a SQL NULL becomes the four-letter
            // text "null" rather than a null reference.
            user = new User(
                    cursor.getInt(0) + "",
                    cursor.getString(1) + "",
                    cursor.getString(2) + "",
                    cursor.getString(3) + "",
                    cursor.getString(4) + "",
                    cursor.getString(5) + "",
                    cursor.getString(6) + "",
                    cursor.getString(7) + "",
                    cursor.getString(8) + "",
                    cursor.getString(9) + "",
                    cursor.getString(10) + "",
                    cursor.getString(11) + "",
                    cursor.getString(12) + "",
                    cursor.getString(13) + "",
                    cursor.getString(14) + "",
                    cursor.getString(15) + "",
                    cursor.getString(16) + "",
                    cursor.getString(17) + "",
                    cursor.getString(18) + "",
                    cursor.getString(19) + "",
                    cursor.getString(20) + "",
                    cursor.getString(21) + "",
                    cursor.getString(22) + "",
                    cursor.getString(23) + "",
                    cursor.getString(24) + "",
                    cursor.getString(25) + "",
                    cursor.getString(26) + "",
                    cursor.getString(27) + "",
                    cursor.getString(28) + "",
                    cursor.getString(29) + "",
                    cursor.getString(30) + "",
                    cursor.getString(31) + "",
                    cursor.getString(32) + "",
                    cursor.getString(33) + "",
                    cursor.getString(34) + "",
                    cursor.getString(35) + "",
                    cursor.getString(36) + "");
            // Same value as the fallback return below; both paths hand back whatever user holds at
            // that point.
            return user;
        }
        return user;
    }

}
