/*
 * Static helpers shared across the app. They build a version label, check email lists and plain
 * strings, and normalise null or "null" to an empty string. They convert bitmaps to and from
 * Base64 JPEG, check the stored language, apply it as the app locale, and map status codes to
 * labels. The locale helpers each read the language through a new SharedPrefer, either the normal
 * or the before-login preference.
 */
package com.norvora.school.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.norvora.school.R;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant {

    public static String SUCCESS = "success";

    /**
     * The package lookup only has to succeed; the label comes from the version_name resource,
     * prefixed with "V ". If the package is not found, the result is "".
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                return "V " + context.getString(R.string.version_name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isValidEmail(CharSequence target) {

        boolean isValid = false;
        boolean allValid = true;
        if (target != null) {
            String emailValue=target.toString();

            String[] values=emailValue.split(";");

            for (String value:values) {
                if (allValid == true) {
                    if (TextUtils.isEmpty(value)) {
                        allValid = false;
                        break;
                    } else {
                        Pattern pattern = Patterns.EMAIL_ADDRESS;
                        Matcher matcher = pattern.matcher(value);
                        if (matcher.matches()==false) {
                            allValid = false;
                            break;
                        }
                    }
                }
            }
            if(allValid==false){
                isValid=false;
            }
            else{
                isValid=true;
            }
        }
        return isValid;
    }

    /**
     * Null and empty give false; whitespace-only text counts as valid.
     */
    public static boolean isValidString(CharSequence target) {
        if (target != null) {
            return !TextUtils.isEmpty(target);
        } else {
            return false;
        }
    }

    /**
     * Only checks for the "IMG-" marker and non-emptiness; the content is not decoded.
     */
    public static boolean isValidBase64String(CharSequence target) {
        if (target != null) {
            if(!target.toString().contains("IMG-")){
                return false;}
            return !TextUtils.isEmpty(target);
        } else {
            return false;
        }
    }

    /**
     * Null or a String equal to "null" gives "". The check runs before trimming, so " null " comes
     * back as "null". A non-String CharSequence is not equal to the String "null".
     */
    public static String checkString(CharSequence target) {

        String str = "";
        if (target == null)
            return str;

        if (target.equals("null")) {
            return str;
        }

        str = target.toString().trim();

        return str;

    }

    /**
     * Same rules and result as checkString.
     */
    public static String checkEmptyString(CharSequence target) {

        String str = "";
        if (target == null)
            return str;

        if (target.equals("null")) {
            return str;
        }

        str = target.toString().trim();

        return str;

    }

    /**
     * JPEG at quality 100; a null bitmap gives "".
     */
    public static String convertImageToBase64(Bitmap bitmap) {
        String picture = "";
        if (bitmap != null) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT adds line breaks to the output.
            picture = Base64.encodeToString(byteArray,Base64.DEFAULT);
        }

        return picture;
    }

    public static String getImageBase64(String imagepath) {
        String picture = "";
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            picture = Base64.encodeToString(byteArray,Base64.DEFAULT);
        }catch (Exception e){
            // an unreadable image yields an empty string
        }


        return picture;

    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray returns
     * null when the bytes are not an image.
     */
    public static Bitmap convertBase64ToImage(String base64string) {
        byte[] decodedString = Base64.decode(base64string, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        return decodedByte;
    }

    public static boolean isArabicLocal(Context context) {
        SharedPrefer sharedPrefer=new SharedPrefer(context);
        String lang = sharedPrefer.getPreLang();

        // True when the stored language contains "ar_AE"; the before-login variant reads a
        // separate preference.
        return lang.contains("ar_AE");
    }

    public static boolean isArabicLocalBeforeLogin(Context context) {
        SharedPrefer sharedPrefer=new SharedPrefer(context);
        String lang = sharedPrefer.getPreLangBeforeLogin();
        return lang.contains("ar_AE");
    }

    @SuppressWarnings("deprecation")
    public static void setLocal(Context context) {
        SharedPrefer sharedPrefer=new SharedPrefer(context);
        String lang = sharedPrefer.getPreLang();
        // Only a value containing "en_US" gives English; every other value, including an empty
        // one, gives Arabic.
        if(lang.contains("en_US")){
            lang = "en";
        }else {
            lang = "ar";
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        // Uses the deprecated locale field and updateConfiguration, hence the suppression. Setting
        // the layout direction makes Arabic lay out right to left.
        conf.locale = locale;
        conf.setLayoutDirection(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    public static void setLocalBeforeLogin(Context context) {
        SharedPrefer sharedPrefer=new SharedPrefer(context);
        String lang = sharedPrefer.getPreLangBeforeLogin();
        if(lang.contains("en_US")){
            lang = "en";
        }else {
            lang = "ar";
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        conf.setLayoutDirection(locale);
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    /**
     * Maps status codes -1 to 8 to upper-case labels; any other code gives "".
     */
    public static String getMessageFromResponseCode(int status)
    {
        String Error="";
        switch (status) {
            case -1:
                Error = "SERVICE DISCONNECTED";
                break;
            case 0:
                Error = "SUCCEES";
                break;
            case 1:
                Error = "SERVICE CANCELED BY USER";
                break;
            case 2:
                Error = "SERVICE UNAVAILABLE";
                break;
            case 3:
                Error = "BILLING UNAVAILABLE";
                break;
            case 4:
                Error = "ITEM UNAVAILABLE";
                break;
            case 5:
                Error = "DEVELOPER ERROR";
                break;
            case 6:
                Error = "ERROR";
                break;
            case 7:
                Error = "ITEM ALREADY OWNED";
                break;
            case 8:
                Error = "ITEM NOT OWNED";
                break;
            default:
                break;
        }
        return Error;
    }

}
