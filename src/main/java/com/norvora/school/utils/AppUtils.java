package com.norvora.school.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvora.school.network.ServerUtils;
import com.norvora.school.ui.adapter.AdapterAssignment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by every screen: fonts, toasts, the one progress dialog, network and
 * keyboard, checks and formats, URLs and language.
 */
public class AppUtils {

    /**
     * The progress dialog on screen, if any; there is only ever one.
     */
    private static AlertDialog progressDialog;

    public static Typeface getAppFont(Context context, APPFONT appfont) {
        // A new SharedPrefer is made on every call.
        return new SharedPrefer(context).getAppFont(appfont);
    }

    public static Typeface getAppFontBeforeLogin(Context context, APPFONT appfont) {
        return new SharedPrefer(context).getAppFontBeforeLogin(appfont);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports false when the service is missing or there is no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the shared CustomProgressDialog on context, replacing one already showing.
     */
    public static void showCustomProgressDialog(Context context, boolean cancelable) {
        // Any dialog already showing is hidden first, so the single static field never loses track
        // of a dialog that is still on screen.
        hideCustomProgressDialog();
        progressDialog = new CustomProgressDialog.Builder().setContext(context).setCancelable(cancelable).build();
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing.
     */
    public static void hideCustomProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the old screen's context is not held.
        progressDialog = null;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Forces https and moves the site's own host to its static host, as the assignments list does;
     * the server setting then points the address at the configured server.
     */
    public static String safeCDNURL(String url) {
        return ServerUtils.url(AdapterAssignment.safeCDNURL(url));
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * One address, such as "kid@school.example"; empty or null is not valid.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getStringFromRes(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", so saved login dates sort as text (UserDataClass.getAllUsers orders
     * on it, newest first).
     */
    public static String getDateString(Date date) {
        // Locale.US keeps the digits Western whatever the app language is. A new formatter is made
        // on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Reads a "yyyy-MM-dd" date such as a birth date; null when the text is not one.
     */
    public static Date getDateFromString(String date) {
        try {
            // A null or unparseable text is logged and gives null.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("AppUtils getDateFromString => Exception => " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Folder of the downloaded worksheet PDFs, without a trailing "/": the app's external
     * Downloads folder, or its files folder when there is no external storage.
     */
    public static String savePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * Forces https, like safeCDNURL but keeping the host (the server setting still applies).
     */
    public static String safeURL(String url) {
        return ServerUtils.url(url.contains("http") ? url.replace("http:", "https:") : "https:" + url);
    }

    /**
     * Adds "t=<seconds now>" to the query so a changed file is not served from a cache.
     */
    public static String addTimestamp(String url) {
        // "a/b.pdf" gets "?t=<seconds>", while "a?x=1" gets "&t=<seconds>".
        return url + (url.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis() / 1000;
    }

    /**
     * Opens the app's store page, in the web browser when no store app is installed.
     */
    public static void rateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // The web page is opened when no app handles "market:" links.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Lower-case hex MD5 of text, the form the server expects for passwords.
     */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each byte gives two hex digits, with negatives taken as unsigned (-1 gives
                // "ff"), so the result has 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("AppUtils md5 => Exception => " + e.getLocalizedMessage());
            // Callers get "" when hashing fails.
            return "";
        }
    }

    /**
     * Applies the language to the application's resources, so screens opened later use it too.
     */
    @SuppressWarnings("deprecation")
    public static void setApplicationLanguage(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        Resources resources = context.getApplicationContext().getResources();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        // Layout direction follows the language, right-to-left for a right-to-left language.
        conf.setLayoutDirection(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    /**
     * Makes locale the default and applies it to context's own resources.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, Locale locale) {
        // Sets the default for the whole process, including later String.format and date
        // formatting.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }
}
