/*
 * Static helpers that turn values into OkHttp request bodies and multipart parts, plus one lazily
 * built Retrofit client for the primary backend. Every text, JSON and Gson body is sent with the
 * text/plain media type. The three Gson helpers share one Gson instance created on first use.
 * getRetrofit builds the client once and returns that same instance on later calls.
 */
package com.veldedor.parser;

import android.content.Context;

import com.veldedor.logging.Logger;
import com.faras.deliveryman.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static MediaType textMediaType = MediaType.parse("text/plain");
    private static MediaType imageMediaType = MediaType.parse("image/*");
    private static Retrofit retrofitInstance = null;
    private static Gson gson;

    /**
     * String.valueOf turns a null value into the text "null" rather than failing, so null is sent
     * as those four characters.
     */
    public static RequestBody createTextBody(Object value) {
        return RequestBody.create(textMediaType, String.valueOf(value));
    }

    public static RequestBody createJsonBody(JSONObject value) {
        return RequestBody.create(textMediaType, value.toString());
    }

    // The uploaded file name sent with the part is the app name, not the local file name.
    public static MultipartBody.Part createImagePart(Context context, String path, String partName) {
        // A null path makes new File throw NullPointerException, which is logged and becomes a
        // null part, so callers must check for null before adding it.
        try {
            File file = new File(path);
            RequestBody imageBody = RequestBody.create(imageMediaType, file);
            return MultipartBody.Part.createFormData(partName, context.getResources().getString(R.string.app_name), imageBody);
        } catch (NullPointerException e) {
            Logger.logError(ApiClient.class.getSimpleName(), e);
            return null;
        }
    }

    public static Retrofit getRetrofit() {
        // The base-URL property is read only on this first call, and later changes have no effect
        // because the built instance is cached. Retrofit also rejects a base URL that does not end
        // in a slash.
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
                    .baseUrl(System.getProperty("veldedor.api.url", "https://backend-one.example/"))
                    .build();

        }
        return retrofitInstance;
    }

    public static RequestBody createGsonBody(Object value){
        if (gson==null) gson = new Gson();
        return RequestBody.create(textMediaType, gson.toJson(value));
    }

    public static String toGsonString(Object model) {
        if (gson==null) gson = new Gson();
        return gson.toJson(model);
    }
    public static JSONObject toJsonObject(Object model) {
        if (gson==null) gson = new Gson();
        try {
            // A model that does not serialize to a JSON object, such as null or a list, makes
            // getAsJsonObject throw rather than reach the null return below.
            return new JSONObject(String.valueOf(gson.toJsonTree(model).getAsJsonObject()));
        } catch (JSONException e) {
            Logger.logError(ApiClient.class.getSimpleName(), e);
        }
        return null;
    }
}
