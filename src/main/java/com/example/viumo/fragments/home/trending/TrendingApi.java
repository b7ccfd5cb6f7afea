/*
 * Loads one page of trending titles through the shared Volley queue. The JSON is parsed on a
 * separate thread, and the result is posted back to the main thread. The callback also receives
 * the server's pager flags so the caller can request the following page.
 */
package com.example.viumo.fragments.home.trending;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendingApi {

    public interface TrendingCallback {
        void onSuccess(List<TrendingItem> items, boolean hasMore, int nextPage);
        void onError(String message);
    }

    private static final String BASE_URL =
            "https://h5-api.aoneroom.com/wefeed-h5api-bff/subject/trending";

    public static void fetchTrending(Context context, int page, TrendingCallback callback) {

        // Pages hold 18 titles each; page is passed through unchecked.
        String url = BASE_URL + "?page=" + page + "&perPage=18";

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,

                response -> new Thread(() -> {
                    try {
                        List<TrendingItem> items = new ArrayList<>();

                        // A code of 0 means success; any other code reports the server's
                        // "message", which is empty if absent.
                        if (response.getInt("code") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray subjectList = data.getJSONArray("subjectList");

                            for (int i = 0; i < subjectList.length(); i++) {
                                JSONObject obj = subjectList.getJSONObject(i);

                                String subjectId = obj.optString("subjectId");
                                String title = obj.optString("title");
                                String detailPath = obj.optString("detailPath");

                                JSONObject cover = obj.optJSONObject("cover");
                                // Titles without a cover get an empty URL instead of failing.
                                String coverUrl = cover != null ? cover.optString("url") : "";

                                items.add(new TrendingItem(
                                        subjectId, title, coverUrl, detailPath
                                ));
                            }

                            // A missing pager throws after the items are built, so the whole page
                            // is discarded and reported as an error.
                            JSONObject pager = data.getJSONObject("pager");
                            boolean hasMore = pager.getBoolean("hasMore");
                            int nextPage = pager.getInt("nextPage");

                            new Handler(Looper.getMainLooper()).post(() ->
                                    callback.onSuccess(items, hasMore, nextPage)
                            );

                        } else {
                            String msg = response.optString("message");
                            new Handler(Looper.getMainLooper()).post(() ->
                                    callback.onError(msg)
                            );
                        }

                    } catch (Exception e) {
                        new Handler(Looper.getMainLooper()).post(() ->
                                callback.onError(e.getMessage())
                        );
                    }

                }).start(),

                error -> callback.onError(error.toString())
        );

        requestQueue.add(request);
    }
}
