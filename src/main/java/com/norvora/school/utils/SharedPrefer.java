/*
 * Wraps the private "schoolapp" SharedPreferences file with typed getters and setters for login,
 * language, deep-link, ad, audio and favorites settings. Plain values go straight to the file. The
 * user object and the story, category and favorite lists are stored as Gson JSON strings and
 * parsed again on every read. The language lookups drive the font pickers: getAppFont prefers the
 * locale inside the stored user, while getAppFontBeforeLogin reads only the saved language key.
 * Every write uses apply(), which updates the in-memory map at once and writes to disk in the
 * background.
 */
package com.norvora.school.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.norvora.school.R;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Favorite;
import com.norvora.school.network.model.User;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SharedPrefer {
  public static final String PREFS_NAME = "schoolapp";
  private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
  private static final String IS_LOGIN = "islogin";
  public static final String PREF_USER = "pref_user";
  public static final String PREF_FNAME = "pfname";
  public static final String PERIOD_OVER_INFORMED = "poinformed";
  public static final String PREF_LNAME = "plname";
  public static final String PREF_EMAIL = "pemail";
  public static final String PREF_UID = "puid";
  public static final String PREF_LANG = "pref_lang";
  public static final String PREF_DEVICE_TOKEN = "pref_device_token";
  public static final String PREF_IS_DEEP_LINK = "pref_is_deep_link";
  public static final String PREF_DEEP_LINK_PAGE = "pref_deep_link_page";
  public static final String PREF_DEEP_SS = "pref_deep_ss";
  public static final String PREF_DEEP_UID = "pref_deep_uid";
  public static final String PREF_DEEP_LINK_ID = "pref_deep_link_id";
  public static final String PREF_AD_ID = "pref_ad_id";
  /**
   * Private keys like this one are reachable only through the list and favorite methods below,
   * which keep their JSON format in one place.
   */
  private static final String PREF_BOOKS_CATEGORY = "pref_books_category";
  public static final String PREF_STORIES = "pref_stories";
  private static final String PREF_FAVORITES_LIST = "pref_favorite_list";


  public static final String PREF_USED_FONT_INDEX = "pref_used_font_index";

  //  music settings
  public static final String PREF_BG_VOLUME = "pref_bg_volume";
  public static final String PREF_SPEED = "pref_speed";
  public static final String PREF_NARRATOR_VOLUME = "pref_narrator_volume";
  private static final String IS_SOUND_EFFECT = "pref_sound_effect";
  /**
   * When nothing is stored under this key, getInterstitialId falls back to a string resource.
   */
  public static final String PREF_INTERSTITIAL_ID = "intersitial_ad_id";
  private static final String PREF_RATE_DATE = "pref_rate_date";

  /**
   * Kept for the font and string resource lookups; the preferences file itself is opened once in
   * the constructor.
   */
  private final Context context;
  private final SharedPreferences sharedPreferences;

  public SharedPrefer(Context context) {
    this.context = context;
    sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Clears every key in the file, not just the user. Afterwards the language reads as "ar_AE", the
   * volumes as 50 and 100, sound effects as on, and the deep-link flag as false.
   */
  public void logout() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.clear();
    editor.apply();
  }

  /**
   * A null value is skipped, so whatever was stored under the key before stays in place.
   */
  public void setStringPreference(Context c, String enteredvalue, String key) {
    if (enteredvalue != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(key, enteredvalue);
      editor.apply();
    }
  }

  public void setIntegerPreference(Context c, int enteredvalue, String key) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(key, enteredvalue);
    editor.apply();
  }

  public void setFloat(Context c, float enteredvalue, String key) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putFloat(key, enteredvalue);
    editor.apply();
  }

  /**
   * Returns 1.0f when the key is missing.
   */
  public float getFloat(String key) {
    return sharedPreferences.getFloat(key, 1.0f);
  }

  /**
   * The Boolean is unboxed by putBoolean, so it must not be null.
   */
  public void setBooleanPreference(Context c, Boolean enteredvalue, String key) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(key, enteredvalue);
    editor.apply();
  }

  /**
   * The generic getters fall back to false, "" and 0 for missing keys.
   */
  public boolean getBooleanPreference(Context c, String pref) {
    return sharedPreferences.getBoolean(pref, false);
  }

  public String getStringPreference(Context c, String pref) {
    return sharedPreferences.getString(pref, "");
  }

  public int getIntegerPreference(Context c, String pref) {
    return sharedPreferences.getInt(pref, 0);
  }

  public String getPrefDeviceToken() {
    return sharedPreferences.getString(PREF_DEVICE_TOKEN, "");
  }

  public void setPreDeviceToken(String tokenId) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_DEVICE_TOKEN, tokenId);
    editor.apply();
  }

  public void setPreRateDate(String rateDate) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_RATE_DATE, rateDate);
    editor.apply();
  }

  public String getPreRateDate() {
    // If no rate date has been saved, a fixed fallback date string is returned instead.
    return sharedPreferences.getString(PREF_RATE_DATE, "10/10/2013");
  }

  /**
   * The Crashlytics user id and username are set before the user is saved. A null user therefore
   * throws there and nothing is written. If serialization fails, s stays "" and that empty string
   * is stored, so getUser later returns null.
   */
  public void setUser(User user) {
    String s = "";
    Gson gson = new Gson();
    try {
      s = gson.toJson(user);
    } catch (Exception e) {
      Log.e("SharedPreferences", "SetUser:" + e.getMessage());
    }
    FirebaseCrashlytics.getInstance().setUserId(user.getUserid());
    FirebaseCrashlytics.getInstance().setCustomKey("username", user.getUsername());

    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_USER, s);
    editor.apply();
  }

  /**
   * Gson parses a missing or empty string to null. So this returns null both when no user was ever
   * saved and when the stored JSON fails to parse.
   */
  public User getUser() {
    User user;
    Gson gson = new Gson();
    try {
      String json = sharedPreferences.getString(PREF_USER, "");
      user = gson.fromJson(json, User.class);
    } catch (Exception e) {
      Log.e("SharedPreferences", "GetUser:" + e.getMessage());
      user = null;
    }
    return user;
  }


  /**
   * If serialization fails, "" is stored, which replaces any earlier list.
   */
  public void addPreStoriesList(ArrayList<Books> list) {
    Gson gson = new Gson();
    String json = "";
    try {
      json = gson.toJson(list);
    } catch (Exception ignored) {
    }
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_STORIES, json);
    editor.apply();
  }


  public void addBooksStory(ArrayList<BookCategory> list) {
    Gson gson = new Gson();
    String json = "";
    try {
      json = gson.toJson(list);
    } catch (Exception ignored) {
    }
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_BOOKS_CATEGORY, json);
    editor.apply();
  }

  /**
   * This read has no try block, so malformed stored JSON throws to the caller. A missing key gives
   * "", which Gson parses to null, and that becomes an empty list.
   */
  public ArrayList<BookCategory> getBooksStoryList() {
    String json = sharedPreferences.getString(PREF_BOOKS_CATEGORY, "");
    ArrayList<BookCategory> arrayList = new Gson().fromJson(json, new TypeToken<ArrayList<BookCategory>>() {
    }.getType());
    if (arrayList != null)
      return arrayList;
    else return new ArrayList<>();

  }


  /**
   * The stored list is replaced as a whole. To add or remove one id, the caller reads it with
   * getFavoriteList, changes it, and passes the full list back. The JSON is also written to the
   * error log.
   */
  public void addFavorite(ArrayList<String> list) {
    Gson gson = new Gson();
    String json = "";
    try {
      json = gson.toJson(list);
      Log.e("TAG", "addFavorite: " + json );
    } catch (Exception ignored) {
    }

    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_FAVORITES_LIST, json);
    editor.apply();
  }

  public ArrayList<String> getFavoriteList(){
    String json = sharedPreferences.getString(PREF_FAVORITES_LIST, "");
    ArrayList<String> arrayList = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
    }.getType());
    if (arrayList != null)
      return arrayList;
    else return new ArrayList<>();
  }

  /**
   * contains compares with equals, so favorite.getId() must exactly equal one of the stored
   * strings. When no list is stored, the result is false.
   */
  public boolean isFavorite(Favorite favorite){
    String json = sharedPreferences.getString(PREF_FAVORITES_LIST, "");
    ArrayList<String> arrayList = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
    }.getType());
    if (arrayList != null)
      return arrayList.contains(favorite.getId());
    else return false;
  }

  /**
   * The locale saved inside the user takes precedence over PREF_LANG. For example, a stored user
   * with locale "en_US" wins over a PREF_LANG of "ar_AE". Without a user or a user locale, or on a
   * parse error, the result is PREF_LANG, defaulting to "ar_AE".
   */
  public String getPreLang() {
    User user;
    Gson gson = new Gson();
    try {
      String json = sharedPreferences.getString(PREF_USER, "");
      user = gson.fromJson(json, User.class);
      if (user != null && user.getLocale() != null)
        return user.getLocale();
      else
        return sharedPreferences.getString(PREF_LANG, "ar_AE");
    } catch (Exception e) {
      return sharedPreferences.getString(PREF_LANG, "ar_AE");
    }
  }

  /**
   * Reads only PREF_LANG and ignores any stored user. This gives the language chosen on screens
   * shown before a user exists.
   */
  public String getPreLangBeforeLogin() {
    try {
      return sharedPreferences.getString(PREF_LANG, "ar_AE");
    } catch (Exception e) {
      return sharedPreferences.getString(PREF_LANG, "ar_AE");
    }
  }

  /**
   * Once a stored user carries a locale, this value no longer changes what getPreLang returns.
   */
  public void setPrefLang(String locale) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_LANG, locale);
    editor.apply();
  }

  /**
   * The check uses contains, so any language string containing "ar_AE" takes the Arabic branch and
   * everything else, such as "en_US", takes the second. In the Arabic branch, TEXT and ARTEXT map
   * to asafeerar, TITLE and ARTITLE to asafeertitlear, SUBTITLE to asafeersubtitlear, and any
   * other value, null included, to asafeeren.
   */
  public Typeface getAppFont(APPFONT appfont) {
    if (getPreLang().contains("ar_AE")) {
      if (appfont == APPFONT.TEXT)
        return ResourcesCompat.getFont(context, R.font.asafeerar);
      else if (appfont == APPFONT.TITLE)
        return ResourcesCompat.getFont(context, R.font.asafeertitlear);
      else if (appfont == APPFONT.SUBTITLE)
        return ResourcesCompat.getFont(context, R.font.asafeersubtitlear);
      else if (appfont == APPFONT.ARTITLE)
        return ResourcesCompat.getFont(context, R.font.asafeertitlear);
      else if (appfont == APPFONT.ARTEXT)
        return ResourcesCompat.getFont(context, R.font.asafeerar);
      else return ResourcesCompat.getFont(context, R.font.asafeeren);
    } else {
      // Non-Arabic locales get Poppins for TEXT, TITLE and SUBTITLE. ARTITLE and ARTEXT still
      // return Arabic faces, so Arabic text keeps its font in any locale.
      if (appfont == APPFONT.TEXT)
        return ResourcesCompat.getFont(context, R.font.poppins_regular);
      else if (appfont == APPFONT.TITLE)
        return ResourcesCompat.getFont(context, R.font.poppins_medium);
      else if (appfont == APPFONT.SUBTITLE)
        return ResourcesCompat.getFont(context, R.font.poppins_regular);
      else if (appfont == APPFONT.ARTITLE)
        return ResourcesCompat.getFont(context, R.font.asafeertitlear);
      else if (appfont == APPFONT.ARTEXT)
        return ResourcesCompat.getFont(context, R.font.asafeerar);
      else return ResourcesCompat.getFont(context, R.font.asafeeren);
    }

  }

  /**
   * Has no ARTITLE or ARTEXT cases, so those fall through to asafeeren in both branches.
   */
  public Typeface getAppFontBeforeLogin(APPFONT appfont) {
    if (getPreLangBeforeLogin().contains("ar_AE")) {
      if (appfont == APPFONT.TEXT)
        return ResourcesCompat.getFont(context, R.font.asafeerar);
      else if (appfont == APPFONT.TITLE)
        return ResourcesCompat.getFont(context, R.font.asafeertitlear);
      else if (appfont == APPFONT.SUBTITLE)
        return ResourcesCompat.getFont(context, R.font.asafeersubtitlear);
      else return ResourcesCompat.getFont(context, R.font.asafeeren);
    } else {
      // SUBTITLE maps to poppins_medium here, while getAppFont returns poppins_regular for the
      // same case.
      if (appfont == APPFONT.TEXT)
        return ResourcesCompat.getFont(context, R.font.poppins_regular);
      else if (appfont == APPFONT.TITLE)
        return ResourcesCompat.getFont(context, R.font.poppins_medium);
      else if (appfont == APPFONT.SUBTITLE)
        return ResourcesCompat.getFont(context, R.font.poppins_medium);
      else return ResourcesCompat.getFont(context, R.font.asafeeren);
    }

  }

  /**
   * The value is stored as given, with no range check. getBgVolumePreference returns 50 until
   * something is saved.
   */
  public void setBgVolume(int percentage) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(PREF_BG_VOLUME, percentage);
    editor.apply();
  }

  public void setNarratorVolume(int percentage) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(PREF_NARRATOR_VOLUME, percentage);
    editor.apply();
  }

  /**
   * Stored as a plain index; getUserFontIndexPreference returns 0 when unset.
   */
  public void setUserFontIndex(int index) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(PREF_USED_FONT_INDEX, index);
    editor.apply();
  }

  public void setSoundEffect(boolean status) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(IS_SOUND_EFFECT, status);
    editor.apply();
  }

  public int getUserFontIndexPreference() {
    return sharedPreferences.getInt(PREF_USED_FONT_INDEX, 0);
  }

  /**
   * Missing keys fall back to 100 for the narrator volume, 50 for the background volume, 0 for the
   * font index, and true for sound effects.
   */
  public int getNarratorVolumePreference() {
    return sharedPreferences.getInt(PREF_NARRATOR_VOLUME, 100);
  }

  public int getBgVolumePreference() {
    return sharedPreferences.getInt(PREF_BG_VOLUME, 50);
  }

  public boolean getSoundEffectPreference() {
    return sharedPreferences.getBoolean(IS_SOUND_EFFECT, true);
  }

  /**
   * The deep-link flag and its four strings are stored independently, and each setter runs its own
   * apply. A caller that sets several of them writes each one separately, and a reader can see the
   * flag set while the strings still hold older or empty values.
   */
  public boolean isDeepLink() {
    return sharedPreferences.getBoolean(PREF_IS_DEEP_LINK, false);
  }

  public void setDeepLink(boolean isDeeplink) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PREF_IS_DEEP_LINK, isDeeplink);
    editor.apply();
  }

  public void setDeepType(String type) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_DEEP_LINK_PAGE, type);
    editor.apply();
  }

  public void setDeepSS(String ss) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_DEEP_SS, ss);
    editor.apply();
  }

  public void setDeepUid(String uid) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_DEEP_UID, uid);
    editor.apply();
  }

  public void setDeepID(String id) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_DEEP_LINK_ID, id);
    editor.apply();
  }

  public void setPrefAdId(String adId) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_AD_ID, adId);
    editor.apply();
  }

  /**
   * Stored as a plain flag; getPeriodOverInformed returns false until it is set.
   */
  public void setPeriodOverInformed(Boolean isInformed) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PERIOD_OVER_INFORMED, isInformed);
    editor.apply();
  }

  public Boolean getPeriodOverInformed() {
    return sharedPreferences.getBoolean(PERIOD_OVER_INFORMED, false);
  }

  public String getDeepType() {
    return sharedPreferences.getString(PREF_DEEP_LINK_PAGE, "");
  }

  public String getDeepID() {
    return sharedPreferences.getString(PREF_DEEP_LINK_ID, "");
  }

  public String getDeepUid() {
    return sharedPreferences.getString(PREF_DEEP_UID, "");
  }

  public String getPrefAdId() {
    return sharedPreferences.getString(PREF_AD_ID, "");
  }

  public String getDeepSS() {
    return sharedPreferences.getString(PREF_DEEP_SS, "");
  }

  /**
   * The resource default is read on each call, and only when no value is stored, so a saved id
   * always overrides it.
   */
  public String getInterstitialId() {
    return sharedPreferences.getString(PREF_INTERSTITIAL_ID, context.getString(R.string.intersitial_ad_id));
  }

  /**
   * Storing a value here replaces the resource default for all later getInterstitialId calls,
   * until logout clears the file.
   */
  public void setPrefInterstitialId(String interstitialId) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(PREF_INTERSTITIAL_ID, interstitialId);
    editor.apply();
  }


}
