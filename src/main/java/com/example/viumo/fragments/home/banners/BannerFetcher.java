/*
 * Downloads the home feed on each call and turns its banner entries into BannerModel objects.
 * fetchBanners builds a GET request and hands it to the OkHttp client to run asynchronously.
 * Transport errors go straight to onFailure. A received body is walked from data.operatingList
 * into each BANNER entry's banner.items. Both callbacks run on OkHttp's background thread, so a
 * caller must switch to the main thread before touching views. A parse error discards the partial
 * list and is reported through onFailure.
 */
package com.example.viumo.fragments.home.banners;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerFetcher {

    /**
     * onSuccess can receive an empty list when the feed has no BANNER entries or those entries
     * have no items.
     */
    public interface BannerCallback {
        void onSuccess(List<BannerModel> banners);
        void onFailure(Exception e);
    }

    private static final String URL =
            "https://h5-api.aoneroom.com/wefeed-h5api-bff/home?host=moviebox.ph";

    // Single client reused for every request
    private final OkHttpClient client = new OkHttpClient();

    public void fetchBanners(BannerCallback callback) {

        Request request = new Request.Builder()
                .url(URL)
                .build();

        // enqueue returns at once; the request runs and its callback fires on the client's
        // dispatcher thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                List<BannerModel> bannerList = new ArrayList<>();

                try {
                    String responseData = response.body().string();
                    JSONObject json = new JSONObject(responseData);

                    JSONArray operatingList =
                            json.getJSONObject("data").getJSONArray("operatingList");

                    for (int i = 0; i < operatingList.length(); i++) {

                        JSONObject item = operatingList.getJSONObject(i);

                        // Entries of any other type are skipped; an entry without a type makes
                        // getString throw, which aborts the whole parse.
                        if (item.getString("type").equals("BANNER")) {

                            JSONArray bannerItems =
                                    item.getJSONObject("banner").getJSONArray("items");

                            for (int j = 0; j < bannerItems.length(); j++) {

                                JSONObject bannerObj = bannerItems.getJSONObject(j);

                                // title, image.url, detailPath and the subject object are read
                                // with get methods, so a banner missing any of them throws and the
                                // list gathered so far is lost.
                                String title = bannerObj.getString("title");
                                String image =
                                        bannerObj.getJSONObject("image")
                                                .getString("url");

                                String detailPath = bannerObj.getString("detailPath");

                                JSONObject subject = bannerObj.getJSONObject("subject");

                                // These subject fields use optString, so a missing genre, release
                                // date or rating becomes an empty string instead of failing the
                                // parse.
                                String genre = subject.optString("genre");
                                String releaseDate = subject.optString("releaseDate");
                                String rating = subject.optString("imdbRatingValue");

                                bannerList.add(new BannerModel(
                                        title,
                                        image,
                                        genre,
                                        releaseDate,
                                        rating,
                                        detailPath
                                ));
                            }
                        }
                    }

                    callback.onSuccess(bannerList);

                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
