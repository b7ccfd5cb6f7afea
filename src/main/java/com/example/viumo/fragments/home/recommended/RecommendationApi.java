/*
 * Gathers recommendations for one subject by fetching two pages one after the other with OkHttp.
 * Both pages append into a single list, which is passed to onSuccess once page 2 has been parsed.
 * Page 2 is requested only from page 1's completion runnable, so the two never run at the same
 * time. Callbacks run on OkHttp's background threads, so callers must switch threads before
 * touching views.
 */
package com.example.viumo.fragments.home.recommended;

import com.example.viumo.fragments.home.movies.Movie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationApi {

    public interface Callback {
        void onSuccess(List<Movie> movies);
        void onError(String error);
    }

    public static void getRecommendations(String subjectId, Callback callback) {

        // A new client is created for each call, so nothing is shared between separate calls.
        OkHttpClient client = new OkHttpClient();

        // Shared by both page fetches; it is safe without locking only because page 2 starts after
        // page 1 has finished adding.
        List<Movie> allMovies = new ArrayList<>();

        // If page 1 fails, onError is called and page 2 is never requested. If page 2 fails,
        // onError is called and the movies from page 1 are never delivered.
        fetchPage(client, subjectId, 1, allMovies, new Runnable() {
            @Override
            public void run() {

                // Once page1 finished → fetch page2
                fetchPage(client, subjectId, 2, allMovies, new Runnable() {
                    @Override
                    public void run() {

                        // All done → return data
                        callback.onSuccess(allMovies);

                    }
                }, callback);

            }
        }, callback);
    }

    /**
     * Each call ends in either onComplete or callback.onError, never both. Items are appended to
     * movieList in response order before onComplete runs.
     */
    private static void fetchPage(OkHttpClient client,
                                  String subjectId,
                                  int page,
                                  List<Movie> movieList,
                                  Runnable onComplete,
                                  Callback callback) {

        // With 12 per page, the two pages yield at most 24 movies.
        String url = "https://h5-api.aoneroom.com/wefeed-h5api-bff/subject/detail-rec?"
                + "subjectId=" + subjectId
                + "&page=" + page
                + "&perPage=12";

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    // The HTTP status is not checked. A body that is not JSON, or has no
                    // "data.items", throws below and goes to onError.
                    String res = response.body().string();

                    JSONObject obj = new JSONObject(res);
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray items = data.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {

                        JSONObject item = items.getJSONObject(i);

                        // Stay empty when the item has no "cover" object.
                        String posterUrl = "";
                        String blurHash = "";

                        JSONObject cover = item.optJSONObject("cover");
                        if (cover != null) {
                            posterUrl = cover.optString("url");
                            blurHash = cover.optString("blurHash");
                        }

                        // Missing string fields become empty strings and a missing duration
                        // becomes 0, so one incomplete item does not fail the page.
                        Movie movie = new Movie(
                                item.optString("subjectId"),
                                item.optString("title"),
                                item.optString("description"),
                                item.optString("releaseDate"),
                                item.optInt("duration"),
                                item.optString("genre"),
                                posterUrl,
                                blurHash,
                                item.optString("countryName"),
                                item.optString("imdbRatingValue"),
                                item.optString("detailPath")
                        );

                        movieList.add(movie);
                    }

                    // Runs only after every item of this page has been added.
                    onComplete.run();

                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
}
