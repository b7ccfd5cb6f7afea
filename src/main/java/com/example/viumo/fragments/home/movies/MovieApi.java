/*
 * Fetches the movie tab's operating feed from the same URL CategoryApi reads for filters, and
 * groups its content rows into MovieSection objects, each holding a list of Movie. fetchMovies
 * queues a GET on the shared Volley queue. The response listener keeps entries at position 3 or
 * higher, turns each entry's subjects into Movie objects, and drops rows that end up empty. The
 * finished list, in feed order, goes to onSuccess; a parse exception or a transport error goes to
 * onError as a string.
 */
package com.example.viumo.fragments.home.movies;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.viumo.fragments.home.trending.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieApi {

    public interface MovieCallback {
        void onSuccess(List<MovieSection> sections);
        void onError(String msg);
    }

    private static final String URL =
            "https://h5-api.aoneroom.com/wefeed-h5api-bff/tab-operating?tabId=ONEROOM_MOVIE&host=moviebox.ph";

    public static void fetchMovies(Context context, MovieCallback callback) {
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> {
                    try {
                        List<MovieSection> sections = new ArrayList<>();
                        JSONArray operatingList = response.getJSONObject("data").getJSONArray("operatingList");

                        for (int i = 0; i < operatingList.length(); i++) {
                            JSONObject section = operatingList.getJSONObject(i);
                            // optInt yields 0 when position is missing or not numeric, so such
                            // entries fall below the threshold; for example, positions 1 and 2 are
                            // dropped while 3 and 7 are kept.
                            int position = section.optInt("position");

                            // Only sections from position 3 onwards are movie rows
                            if (position >= 3) {
                                // A row without a title is labelled Unknown rather than rejected.
                                String title = section.optString("title", "Unknown");

                                JSONArray subjects = section.optJSONArray("subjects");
                                // An entry with no subjects array is skipped instead of failing
                                // the whole fetch.
                                if (subjects == null) continue;

                                List<Movie> movies = new ArrayList<>();
                                for (int j = 0; j < subjects.length(); j++) {
                                    // getJSONObject still throws if an element is not an object,
                                    // which aborts the whole response; every field read from it
                                    // uses optString, so missing fields become empty strings.
                                    JSONObject s = subjects.getJSONObject(j);
                                    String subjectId  = s.optString("subjectId");
                                    String titleText = s.optString("title");
                                    String release   = s.optString("releaseDate");
                                    String rating    = s.optString("imdbRatingValue");
                                    String genre     = s.optString("genre");
                                    String detail    = s.optString("detailPath");

                                    // cover stays an empty string when the subject has no cover
                                    // object.
                                    String cover = "";
                                    JSONObject coverObj = s.optJSONObject("cover");
                                    if (coverObj != null) {
                                        cover = coverObj.optString("url");
                                    }

                                    // Arguments are positional; the literal empty strings and the
                                    // 0 fill slots that this list response does not supply.
                                    movies.add(new Movie(
                                            subjectId,
                                            titleText,
                                            "",
                                            release,
                                            0,
                                            genre,
                                            cover,
                                            "",
                                            "",
                                            rating,
                                            detail
                                    ));
                                }
                                // A row whose subjects array is empty produces no section, so
                                // callers never receive a section with zero movies.
                                if (!movies.isEmpty()) {
                                    sections.add(new MovieSection(title, movies));
                                }
                            }
                        }
                        // Sections keep the feed's order, and an empty list counts as success, not
                        // as an error.
                        callback.onSuccess(sections);
                    } catch (Exception e) {
                        callback.onError(e.getMessage());
                    }
                },
                error -> callback.onError(error.toString())
        );

        queue.add(request);
    }
}
