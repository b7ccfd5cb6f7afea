/*
 * Posts keyword searches as JSON through one shared OkHttp client and turns each response's
 * data.items array into MovieItem lists. searchMovies sends one page and passes the response to
 * handleResponse; searchMoviesMultiPage sends every page at once and merges the results itself.
 * Both build their POST with buildRequest and report to a SearchCallback from OkHttp's worker
 * threads, not the caller's thread.
 */
package com.example.viumo.fragments.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieSearchApi {

    /**
     * Shared by all calls, so requests reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Search movies with a single page.
     */
    public static void searchMovies(String queryText, int page, SearchCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("keyword", queryText);
            body.put("page", page);
            body.put("perPage", 20);
            body.put("subjectType", 0);
        } catch (JSONException e) {
            // The error is only printed; the request is still sent with whatever fields were
            // already put.
            e.printStackTrace();
        }

        Request request = buildRequest(RequestBody.create(
                body.toString(),
                MediaType.parse("application/json")
        ));

        // enqueue returns at once, and one of the two methods below runs later on an OkHttp
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures such as timeouts arrive here; HTTP error statuses go to
                // onResponse.
                callback.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
            }
        });
    }

    /**
     * Fetches multiple pages and calls the callback only once with all combined results.
     */
    public static void searchMoviesMultiPage(String queryText, int totalPages, SearchCallback callback) {
        // Pages finish in any order; each page's results are kept by page number and joined in
        // page order once all have finished.
        final List<MovieItem> allResults = new ArrayList<>();
        // TreeMap keeps page numbers sorted, so values() yields pages in ascending order whatever
        // order they arrive in.
        final Map<Integer, List<MovieItem>> resultsByPage = new TreeMap<>();
        // One-element arrays let the anonymous callbacks change these values, because captured
        // locals must be effectively final; each array is also its own lock.
        final int[] completedCount = {0};
        final boolean[] hasError = {false};

        // Pages are numbered from 1; if totalPages is zero or less, no request is sent and the
        // callback is never called.
        for (int i = 1; i <= totalPages; i++) {
            final int page = i;
            JSONObject body = new JSONObject();
            try {
                body.put("keyword", queryText);
                body.put("page", i);
                body.put("perPage", 20);
                body.put("subjectType", 0);
            } catch (JSONException e) {
                // Stops before later pages are sent, but requests already enqueued for earlier
                // pages still run.
                callback.onError(e.toString());
                return;
            }

            Request request = buildRequest(RequestBody.create(
                    body.toString(),
                    MediaType.parse("application/json")
            ));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // If any page fails, report it only once, even when two fail together.
                    synchronized (hasError) {
                        if (!hasError[0]) {
                            hasError[0] = true;
                            // This path does not add to completedCount, so after a network failure
                            // the search ends with onError only.
                            callback.onError(e.toString());
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any parse problem, including a non-JSON body from an HTTP error status,
                    // lands in the catch below as this page's error.
                    try {
                        String respBody = response.body().string();
                        JSONObject root = new JSONObject(respBody);
                        JSONArray items = root.getJSONObject("data").getJSONArray("items");

                        List<MovieItem> pageResults = new ArrayList<>();
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject movie = items.getJSONObject(j);

                            String title = movie.optString("title");
                            String subjectId = movie.optString("subjectId");
                            String rating = movie.optString("imdbRatingValue");
                            // getJSONObject throws when cover is missing, which fails the whole
                            // page rather than just this item.
                            String poster = movie.getJSONObject("cover").optString("url");
                            String detailPath = movie.optString("detailPath");

                            // stillUrl stays null when stills is absent, JSON null or not an
                            // object; a stills object without url gives an empty string.
                            String stillUrl = null;
                            if (movie.has("stills") && !movie.isNull("stills")) {
                                JSONObject stills = movie.optJSONObject("stills");
                                if (stills != null) {
                                    stillUrl = stills.optString("url");
                                }
                            }

                            pageResults.add(new MovieItem(title, subjectId, rating, poster, stillUrl, detailPath));
                        }

                        // Thread-safe keeping of this page's results
                        synchronized (allResults) {
                            // The allResults lock guards this map.
                            resultsByPage.put(page, pageResults);
                        }

                    } catch (Exception e) {
                        synchronized (hasError) {
                            if (!hasError[0]) {
                                hasError[0] = true;
                                callback.onError(e.toString());
                            }
                        }
                    }

                    // Thread-safe incrementing completed pages
                    synchronized (completedCount) {
                        // Every onResponse counts here, whether parsing worked or not. Example:
                        // with 3 pages finishing in order 3, 1, 2, the count reaches 3 on page 2's
                        // response, and only that call merges pages 1, 2 and 3 into at most 60
                        // items.
                        completedCount[0]++;
                        // If all pages are done and no error, call onSuccess
                        if (completedCount[0] == totalPages && !hasError[0]) {
                            for (List<MovieItem> pageResults : resultsByPage.values()) allResults.addAll(pageResults);
                            callback.onSuccess(allResults);
                        }
                    }
                }
            });
        }
    }

    /**
     * Build the POST request with required headers.
     */
    private static Request buildRequest(RequestBody requestBody) {
        // Every request goes to the same search URL with fixed Origin, Referer and User-Agent
        // headers and a client-info header carrying a timezone.
        return new Request.Builder()
                .url("https://h5-api.aoneroom.com/wefeed-h5api-bff/subject/search")
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Origin", "https://moviebox.ph")
                .addHeader("Referer", "https://moviebox.ph/")
                .addHeader("User-Agent", "Mozilla/5.0")
                .addHeader("x-client-info", "{\"timezone\":\"Africa/Nairobi\"}")
                .build();
    }

    /**
     * Parse a single-page POST response into a list of MovieItem,
     * then call callback.onSuccess(results).
     */
    private static void handleResponse(Response response, SearchCallback callback) throws IOException {
        // This read is outside the try, so an IOException while reading the body leaves onResponse
        // instead of reaching onError.
        String respBody = response.body().string();
        try {
            JSONObject root = new JSONObject(respBody);
            // A missing data or items key throws and is reported through onError; an empty items
            // array gives onSuccess an empty list.
            JSONArray items = root.getJSONObject("data").getJSONArray("items");

            List<MovieItem> results = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject movie = items.getJSONObject(i);

                String title = movie.optString("title");
                String subjectId = movie.optString("subjectId");
                String rating = movie.optString("imdbRatingValue");
                String poster = movie.getJSONObject("cover").optString("url");
                String detailPath = movie.optString("detailPath");

                String stillUrl = null;
                if (movie.has("stills") && !movie.isNull("stills")) {
                    JSONObject stills = movie.optJSONObject("stills");
                    if (stills != null) {
                        stillUrl = stills.optString("url");
                    }
                }

                results.add(new MovieItem(title, subjectId, rating, poster, stillUrl, detailPath));
            }
            // onSuccess is called inside the try, so an exception thrown by the callback itself is
            // also reported through onError.
            callback.onSuccess(results);

        } catch (Exception e) {
            callback.onError(e.toString());
        }
    }
}
