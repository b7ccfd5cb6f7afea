/*
 * Loads the full record for one title by its detailPath. It hands back both the nested subject
 * object and the whole data object, so a caller can read subject fields directly and anything else
 * from data.
 */
package com.example.viumo.fragments.home.movies;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.viumo.fragments.home.trending.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailsApi {

    public interface MovieDetailsCallback {
        void onSuccess(JSONObject subject, JSONObject rawData);
        void onError(String message);
    }

    public static void fetchMovieDetails(Context context, String detailPath, MovieDetailsCallback callback) {
        String url = "https://h5-api.aoneroom.com/wefeed-h5api-bff/detail?detailPath=" + detailPath;

        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    try {
                        // Only JSONException is caught: a response without data or data.subject
                        // becomes onError with that exception's message.
                        JSONObject data = response.getJSONObject("data");
                        JSONObject subject = data.getJSONObject("subject");
                        callback.onSuccess(subject, data);
                    } catch (JSONException e) {
                        callback.onError(e.getMessage());
                    }
                },
                error -> callback.onError(error.toString())
        );

        // The request runs asynchronously on the shared queue, and results arrive later through
        // the callback.
        queue.add(request);
    }
}
