/*
 * Static helpers that write to the Android log at info level: plain text, a request URL, and
 * request parameters as key and value pairs. For multipart bodies, each RequestBody is serialised
 * into a buffer and read back as UTF-8 text. Exceptions are logged at debug level with a stack
 * trace.
 */
package com.norvora.school.utils;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;

import okio.Buffer;

public class AppLog {
    public static final boolean isDebug = true;

    public static final void Log(String TAG, String text) {

        // Prefixing an empty string turns a null text into the word null.
        Log.i(TAG, "" + text);
    }

    public static final void LogAPIParam(String TAG, String URL, Map<String, String> params) {

        Log.i(TAG, "URL ->" + URL);
        // Logs one line per entry, in the map's iteration order, as key:value.
        for (Object key : params.keySet()) {
            Log.i(TAG,
                    "" + key.toString() + ":" + params.get(key).toString());
        }

    }

    public static final void LogAPIParam(String TAG, String URL) {

        Log.i(TAG,
                "URL ->" + URL);

    }

    public static final void LogAPIParamWithBody(
            String TAG,
            String URL,
            Map<String, RequestBody> params) {

        Log.i(TAG,
                "URL ->" + URL);
        for (String key : params.keySet()) {

            // A new buffer for each key keeps the bodies from running together. An IOException is
            // printed and the loop moves on to the next key.
            Buffer buffer = new Buffer();
            try {
                if (params.get(key) != null) {
                    params.get(key).writeTo(buffer);
                    String content = buffer.readUtf8();
                    Log.i(TAG,
                            key + ":" + content);

                } else {
                    Log.i(TAG,
                            key + ":");

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static final void handleException(String TAG, Exception e) {

        // A null exception is ignored.
        if (null != e) {
            Log.d(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
    }
}
