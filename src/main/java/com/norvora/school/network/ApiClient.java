package com.norvora.school.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients with a Gson converter. Every base goes through ServerUtils.url, so the server
 * setting redirects them all; a client is built again only when its base changes. Callbacks run on
 * the main thread, as Retrofit does on Android.
 */
public class ApiClient {

    /**
     * The cached client, replaced by getClient when the server setting changes the base.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        String baseUrl = ServerUtils.url(ServerUtils.BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = build(baseUrl);
        }
        return retrofit;
    }

    /**
     * A client for another service, such as the geolocation one; baseUrl must end with "/".
     */
    public static Retrofit getClientCustom(String baseUrl) {
        // Never cached; each call builds a new client.
        return build(ServerUtils.url(baseUrl));
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
