/*
 * Fetches the movie tab's operating feed and collects the tiles of every FILTER entry into
 * Category objects. fetchCategories queues a GET on the app-wide Volley queue. On success it walks
 * data.operatingList and expands each FILTER entry's filters array. It then reports the whole list
 * through CategoryCallback, or a single error string if the request or parsing fails.
 */
package com.example.viumo.fragments.home.category;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.viumo.fragments.home.trending.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryApi {

    private static final String URL =
            "https://h5-api.aoneroom.com/wefeed-h5api-bff/tab-operating?tabId=ONEROOM_MOVIE&host=moviebox.ph";


    /**
     * onError receives either a parsing exception's message or the Volley error's toString.
     */
    public interface CategoryCallback {
        void onSuccess(List<Category> categories);
        void onError(String msg);
    }

    /**
     * Volley delivers both listeners on the main thread, so the callback may update views
     * directly; every call shares the app's one RequestQueue.
     */
    public static void fetchCategories(Context context, CategoryCallback callback) {

        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        JsonObjectRequest request =
                new JsonObjectRequest(Request.Method.GET, URL, null,
                        response -> {
                            try {
                                List<Category> categories = new ArrayList<>();

                                JSONArray operatingList =
                                        response.getJSONObject("data")
                                                .getJSONArray("operatingList");

                                for (int i = 0; i < operatingList.length(); i++) {

                                    JSONObject op = operatingList.getJSONObject(i);

                                    // Entries of any other type are skipped, so a feed with no
                                    // FILTER entry yields an empty list through onSuccess rather
                                    // than an error.
                                    if (op.getString("type").equals("FILTER")) {

                                        JSONArray filters = op.getJSONArray("filters");

                                        for (int j = 0; j < filters.length(); j++) {
                                            JSONObject filter = filters.getJSONObject(j);

                                            // title, query and image.url are required: a missing
                                            // one throws, the catch discards every category
                                            // gathered so far, and only onError fires.
                                            String title = filter.getString("title");
                                            String query = filter.getString("query");

                                            JSONObject imageObj = filter.getJSONObject("image");
                                            String imageUrl = imageObj.getString("url");
                                            // blurHash alone falls back to an empty string when it
                                            // is absent.
                                            String blurHash = imageObj.optString("blurHash", "");

                                            categories.add(new Category(title, query, imageUrl, blurHash));
                                        }
                                    }
                                }

                                callback.onSuccess(categories);

                            } catch (Exception e) {
                                // Only the message text is passed on; an exception that carries
                                // none reaches the callback as null.
                                callback.onError(e.getMessage());
                            }
                        },
                        error -> callback.onError(error.toString())
                );

        // Adding the request to the queue starts it; this method returns before either listener
        // runs.
        queue.add(request);
    }
}
