/*
 * Holds one account in the form Gson parses from the server and in the form written to and read
 * from the UserInfo table. The 37-argument constructor rebuilds an account from a stored row in
 * column order, and the no-argument one lets Gson create the object and then fill fields by their
 * SerializedName keys. actualFree is the only field that constructor does not set. Most static
 * helpers catch store exceptions, log them to Crashlytics and return null or false; getAllUsers
 * has no catch and lets them reach its caller.
 */
package com.norvora.school.network.model;

import android.content.Context;

import com.norvora.school.database.UserDataClass;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Account model, as the server sends it and as the UserInfo table keeps it (every field is text).
 * It also wraps the local UserDataClass store; each static helper opens the store and closes it
 * again.
 */
public class User implements Serializable {

    /**
     * Kept as text here, while the UserInfo column is INTEGER PRIMARY KEY and the static helpers
     * take an int id, so callers convert between the two.
     */
    @SerializedName("userid")
    @Expose
    private String userid;

    @SerializedName("firstnamear")
    @Expose
    private String firstnamear;

    @SerializedName("lastnamear")
    @Expose
    private String lastnamear;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * Stored in the _dob column, the sixth position in the UserInfo CREATE statement and in the
     * constructor.
     */
    @SerializedName("birthdate")
    @Expose
    private String birthdate;

    @SerializedName("classid")
    @Expose
    private String classid;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("photo")
    @Expose
    private String photo;

    @SerializedName("lastlogindate")
    @Expose
    private String lastlogindate;

    /**
     * score, escore and pscore are three separate totals, each kept in its own TEXT column.
     */
    @SerializedName("score")
    @Expose
    private String score;

    @SerializedName("usertypecode")
    @Expose
    private String usertypecode;

    @SerializedName("schoolid")
    @Expose
    private String schoolid;

    @SerializedName("locale")
    @Expose
    private String locale;

    @SerializedName("firstnameen")
    @Expose
    private String firstnameen;

    @SerializedName("lastnameen")
    @Expose
    private String lastnameen;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("enabled")
    @Expose
    private String enabled;

    @SerializedName("notes")
    @Expose
    private String notes;

    @SerializedName("createddate")
    @Expose
    private String createddate;

    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * One of the three scores, with the same keys as in LeaderResponse, so both models parse the
     * same score fields.
     */
    @SerializedName("escore")
    @Expose
    private String escore;

    @SerializedName("pscore")
    @Expose
    private String pscore;

    @SerializedName("devicetoken")
    @Expose
    private String devicetoken;

    @SerializedName("createdby")
    @Expose
    private String createdby;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("lastupdate")
    @Expose
    private String lastupdate;

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("logo")
    @Expose
    private String logo;

    @SerializedName("interests")
    @Expose
    private String interests;

    @SerializedName("sensitivities")
    @Expose
    private String sensitivities;

    /**
     * Path of the profile picture saved on the device (column _base64).
     */
    @SerializedName("base64profile")
    @Expose
    private String base64Profile;

    @SerializedName("ssotoken")
    @Expose
    private String ssotoken;

    /**
     * This is the value written to the _free column; actualFree keeps the server's own flag next
     * to it.
     */
    @SerializedName("free")
    @Expose
    private String free;

    /**
     * Serialized as "subid" and stored in the _subid column; the capitalized field name does not
     * affect the JSON key.
     */
    @SerializedName("subid")
    @Expose
    private String subID;

    /**
     * Kept as text, like the other flags, so callers compare against the server's string values.
     */
    @SerializedName("adenabled")
    @Expose
    private String adEnabled;

    /**
     * The account's own free flag from the server; free itself may be changed on the device by the
     * subscription check. Not a column, so it is kept only in the saved preferences.
     */
    @SerializedName("actualfree")
    @Expose
    private String actualFree;

    /**
     * Leaves every field null; Gson uses it before filling fields from JSON.
     */
    public User() {

    }

    /**
     * Arguments in the column order of UserDataClass.allColumns.
     */
    public User(String userid, String firstnamear, String lastnamear, String username, String password, String birthdate, String classid, String token, String photo, String lastlogindate, String score, String usertypecode, String schoolid, String locale, String firstnameen, String lastnameen, String email, String enabled, String notes, String createddate, String gender, String escore, String pscore, String devicetoken, String createdby, String mobile, String lastupdate, String firstname, String lastname, String logo, String interests, String sensitivities, String base64Profile, String ssotoken, String free, String subID, String adEnabled) {
        // Each argument is stored as given, with no checks. actualFree is not a parameter, so an
        // account rebuilt from a stored row has actualFree null until setActualFree is called.
        this.userid = userid;
        this.firstnamear = firstnamear;
        this.lastnamear = lastnamear;
        this.username = username;
        this.password = password;
        this.birthdate = birthdate;
        this.classid = classid;
        this.token = token;
        this.photo = photo;
        this.lastlogindate = lastlogindate;
        this.score = score;
        this.usertypecode = usertypecode;
        this.schoolid = schoolid;
        this.locale = locale;
        this.firstnameen = firstnameen;
        this.lastnameen = lastnameen;
        this.email = email;
        this.enabled = enabled;
        this.notes = notes;
        this.createddate = createddate;
        this.gender = gender;
        this.escore = escore;
        this.pscore = pscore;
        this.devicetoken = devicetoken;
        this.createdby = createdby;
        this.mobile = mobile;
        this.lastupdate = lastupdate;
        this.firstname = firstname;
        this.lastname = lastname;
        this.logo = logo;
        this.interests = interests;
        this.sensitivities = sensitivities;
        this.base64Profile = base64Profile;
        this.ssotoken = ssotoken;
        this.free = free;
        this.subID = subID;
        this.adEnabled = adEnabled;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFirstnamear() {
        return firstnamear;
    }

    public void setFirstnamear(String firstnamear) {
        this.firstnamear = firstnamear;
    }

    public String getLastnamear() {
        return lastnamear;
    }

    public void setLastnamear(String lastnamear) {
        this.lastnamear = lastnamear;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLastlogindate() {
        return lastlogindate;
    }

    public void setLastlogindate(String lastlogindate) {
        this.lastlogindate = lastlogindate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUsertypecode() {
        return usertypecode;
    }

    public void setUsertypecode(String usertypecode) {
        this.usertypecode = usertypecode;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getFirstnameen() {
        return firstnameen;
    }

    public void setFirstnameen(String firstnameen) {
        this.firstnameen = firstnameen;
    }

    public String getLastnameen() {
        return lastnameen;
    }

    public void setLastnameen(String lastnameen) {
        this.lastnameen = lastnameen;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCreateddate() {
        return createddate;
    }

    public void setCreateddate(String createddate) {
        this.createddate = createddate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEscore() {
        return escore;
    }

    public void setEscore(String escore) {
        this.escore = escore;
    }

    public String getPscore() {
        return pscore;
    }

    public void setPscore(String pscore) {
        this.pscore = pscore;
    }

    public String getDevicetoken() {
        return devicetoken;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getSensitivities() {
        return sensitivities;
    }

    public void setSensitivities(String sensitivities) {
        this.sensitivities = sensitivities;
    }

    public String getBase64Profile() {
        return base64Profile;
    }

    public void setBase64Profile(String base64Profile) {
        this.base64Profile = base64Profile;
    }

    public String getSsotoken() {
        return ssotoken;
    }

    public void setSsotoken(String ssotoken) {
        this.ssotoken = ssotoken;
    }

    public String getFree() {
        return free;
    }

    /**
     * Changes only this object; the UserInfo row keeps the old value until updateUser writes it.
     */
    public void setFree(String free) {
        this.free = free;
    }

    public String getSubID() {
        return subID;
    }

    public void setSubID(String subID) {
        this.subID = subID;
    }

    public String getAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(String adEnabled) {
        this.adEnabled = adEnabled;
    }

    public String getActualFree() {
        return actualFree;
    }

    public void setActualFree(String actualFree) {
        this.actualFree = actualFree;
    }

    /**
     * Saved accounts, last logged in first.
     */
    public static ArrayList<User> getAllUsers(Context context) {
        // Each call builds a new UserDataClass on the shared helper, and open() must come before
        // the query because the store reads through the connection it sets.
        UserDataClass udc = new UserDataClass(context);
        udc.open();
        // Nothing here catches exceptions, so a failing read reaches the caller and close() is
        // skipped.
        ArrayList<User> users = udc.getAllUsers();
        udc.close();
        return users;
    }

    /**
     * Returns null when no account with userId is saved or the store throws.
     */
    public static User getUser(Context context, int userId) {
        // Starting from null means that a missing row and an exception anywhere in the try block
        // both give null.
        User user = null;
        try {
            UserDataClass udc = new UserDataClass(context);
            udc.open();
            user = udc.getUser(userId);
            udc.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("User getUser => Exception => " + e.getLocalizedMessage());
        }
        return user;
    }

    /**
     * True only when the store holds a row for userId.
     */
    public static boolean Exists(Context context, int userId) {
        // Because it goes through getUser, a store failure reads the same as "not saved" and gives
        // false.
        return getUser(context, userId) != null;
    }

    /**
     * Returns false only when an exception reaches this method; the result of the store's
     * createUser is not looked at.
     */
    public static boolean createUser(Context context, User user) {
        try {
            UserDataClass udc = new UserDataClass(context);
            udc.open();
            udc.createUser(user);
            udc.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("User createUser => Exception => " + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    public static boolean updateUser(Context context, User user) {
        try {
            UserDataClass udc = new UserDataClass(context);
            udc.open();
            // Passes the store's own result through, so false can mean either a store-reported
            // failure or a caught exception.
            boolean updated = udc.updateUser(user);
            udc.close();
            return updated;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("User updateUser => Exception => " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns true whenever open, delete and close finish without throwing, whether or not a row
     * with userId existed.
     */
    public static boolean deleteUser(Context context, int userId) {
        try {
            UserDataClass udc = new UserDataClass(context);
            udc.open();
            udc.deleteUser(userId);
            udc.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("User deleteUser => Exception => " + e.getLocalizedMessage());
            return false;
        }
        return true;
    }
}
