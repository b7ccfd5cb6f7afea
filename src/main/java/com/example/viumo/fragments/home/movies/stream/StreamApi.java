/*
 * Requests the play data for one episode of a title through the shared Volley queue. It strips the
 * response down to its "data" object before handing it to the caller. Failures arrive at the same
 * callback as plain strings, whether they come from the network or from a missing "data" object.
 */
package com.example.viumo.fragments.home.movies.stream;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.viumo.fragments.home.trending.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StreamApi {
        /**
         * Exactly one of the two methods is called per request.
         */
        public interface StreamCallback {
            void onSuccess(JSONObject data);
            void onError(String error);
        }

    public static void fetchStream(Context context,
                                   String subjectId,
                                   String detailPath,
                                   int season,
                                   int episode,
                                   StreamCallback callback) {

        // For subjectId 42, season 1 and episode 3 the query reads
        // "subjectId=42&se=1&ep=3&detailPath=" followed by detailPath.
        String url = "https://123movienow.cc/wefeed-h5api-bff/subject/play?subjectId=" + subjectId + "&se="+season+"&ep="+episode+"&detailPath="+detailPath;
        Log.d("PLAYER_TEST", "detailPath = " + detailPath);
        Log.d("PLAYER_TEST", "subjectId = " + subjectId);
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    Log.d("STREAM_RESPONSE", response.toString());
                    try {
                        // A response without a "data" object throws here and is reported through
                        // onError with the exception message.
                        JSONObject data = response.getJSONObject("data");
                        callback.onSuccess(data); // return the "data" object for processing
                    } catch (Exception e) {
                        callback.onError(e.getMessage());
                    }
                },
                error -> callback.onError(error.toString())
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/145.0.0.0 Safari/537.36");
                headers.put("Referer", "https://123movienow.cc/spa/videoPlayPage/movies/"+detailPath+"?id="+subjectId+"&type=/movie/detail&detailSe=&detailEp=&lang=en");
                headers.put("x-client-info", "{\"timezone\":\"Africa/Nairobi\"}");
                return headers;
            }
        };

        // Queuing starts the request in the background; fetchStream returns at once and results
        // arrive only through the callback.
        queue.add(request);
    }
}
