/*
 * Holds a second, separately cached Retrofit client for another backend. It uses the same Gson
 * converter, RxJava2 call adapter and 30/20/20-second timeouts as the primary client, plus a
 * helper that sends a JSONObject as a text/plain body.
 */
package com.veldedor.parser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SecondaryApiClient {
    private static MediaType textMediaType = MediaType.parse("text/plain");
    private static MediaType imageMediaType = MediaType.parse("image/*");
    private static Retrofit retrofitInstance = null;

    public static RequestBody createJsonBody(JSONObject value) {
        // A null JSONObject throws NullPointerException from toString, and nothing here catches
        // it.
        return RequestBody.create(textMediaType, value.toString());
    }

    public static Retrofit getRetrofit() {
        // This client is built once from its own system property, independent of the primary
        // client's URL, and is never shared with it.
        if (retrofitInstance == null) {
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();

            retrofitInstance = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(System.getProperty("veldedor.api2.url", "https://backend-two.example/"))
                    .build();

        }
        return retrofitInstance;
    }
}
