/*
 * Downloads the home feed JSON on a new background thread and turns it into a list of
 * ExploreSection rows for the explore screen. Only sections of type "SUBJECTS_MOVIE" are kept, and
 * each subject in them becomes a Movie. A section is added only if it ends up with at least one
 * usable movie. The result or the error message goes to the caller's ExploreCallback on that
 * background thread, not on the UI thread.
 */
package com.example.viumo.fragments.explore;

import com.example.viumo.fragments.home.movies.Movie;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreApi {


    /**
     * Both methods run on the worker thread started by fetchExplore, so an implementation must
     * post to the main thread before touching views.
     */
    public interface ExploreCallback {
        void onSuccess(List<ExploreSection> sections);
        void onError(String error);
    }

    /**
     * Each call starts its own thread and returns at once; nothing limits or cancels concurrent
     * calls.
     */
    public static void fetchExplore(ExploreCallback callback) {
        new Thread(() -> {
            try {
                URL url = new URL("https://h5-api.aoneroom.com/wefeed-h5api-bff/home?host=moviebox.ph");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.setRequestProperty("Referer", "https://moviebox.ph");

                // For an HTTP error status, getInputStream throws an IOException, which ends up in
                // onError.
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder json = new StringBuilder();
                String line;
                // readLine strips the line breaks, which does not change how the JSON parses.
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();

                // getJSONObject and getJSONArray throw if "data" or "operatingList" is missing, so
                // a changed response shape is reported through onError rather than as an empty
                // list.
                JSONObject root = new JSONObject(json.toString());
                JSONObject data = root.getJSONObject("data");
                JSONArray operatingList = data.getJSONArray("operatingList");

                List<ExploreSection> sectionList = new ArrayList<>();

                for (int i = 0; i < operatingList.length(); i++) {
                    JSONObject section = operatingList.getJSONObject(i);
                    String type = section.optString("type");
                    // The "No Title" fallback is used only when the key is absent.
                    String title = section.optString("title", "No Title");

                    if ("SUBJECTS_MOVIE".equals(type)) {
                        JSONArray subjects = section.optJSONArray("subjects");
                        // A movie section with no subjects array, or an empty one, is skipped.
                        if (subjects == null || subjects.length() == 0) continue;

                        List<Movie> movieList = new ArrayList<>();

                        for (int j = 0; j < subjects.length(); j++) {
                            JSONObject movie = subjects.getJSONObject(j);
                            String movieTitle = movie.optString("title");
                            JSONObject coverObj = movie.optJSONObject("cover");
                            // A subject is kept only if it has a non-empty title and a cover
                            // object whose "url" is non-empty; otherwise it is dropped silently.
                            if (movieTitle == null || coverObj == null) continue;

                            String imageUrl = coverObj.optString("url");
                            if (movieTitle.isEmpty() || imageUrl.isEmpty()) continue;

                            String subjectId = movie.optString("subjectId");
                            String description = movie.optString("description");
                            String releaseDate = movie.optString("releaseDate");
                            // optInt gives 0 when the duration is missing or not a number.
                            int duration = movie.optInt("duration");
                            String genres = movie.optString("genre");
                            String blurHash = movie.optString("blurHash");
                            String country = movie.optString("country");
                            String imdbRating = movie.optString("imdbRating");
                            String detailPath = movie.optString("detailPath");

                            Movie movieObj = new Movie(
                                    subjectId,
                                    movieTitle,
                                    description,
                                    releaseDate,
                                    duration,
                                    genres,
                                    imageUrl,
                                    blurHash,
                                    country,
                                    imdbRating,
                                    detailPath
                            );

                            movieList.add(movieObj);
                        }

                        // For example, if a section has three subjects and every cover url is
                        // empty, movieList stays empty and the section is left out, so consumers
                        // never receive an empty section.
                        if (!movieList.isEmpty()) {
                            sectionList.add(new ExploreSection(title, movieList));
                        }
                    }
                }

                // This may be an empty list when no section qualifies.
                callback.onSuccess(sectionList);

            } catch (Exception e) {
                // getMessage can be null, so onError may receive null.
                callback.onError(e.getMessage());
            }
        }).start();
    }
}
