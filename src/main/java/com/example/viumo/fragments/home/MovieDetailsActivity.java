/*
 * Shows the details of one title, opened by an intent carrying detailPath and subjectId. onCreate
 * binds the views, builds an ExoPlayer and asks MovieDetailsApi for the details. Its success
 * callback plays the trailer, fills the text and cast, starts loadRecommendations and then shows
 * either the movie part or the series part. In the series part, a season spinner feeds
 * loadEpisodes, whose episode clicks open PlayerActivity with a season and an episode. In the
 * movie part, Play opens PlayerActivity, and Download asks StreamApi for streams and hands them to
 * DownloadBottomSheet. The player made in onCreate is paused in onPause, then released and nulled
 * in onDestroy.
 */
package com.example.viumo.fragments.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.viumo.PlayerActivity;
import com.example.viumo.R;
import com.example.viumo.fragments.download.DownloadBottomSheet;
import com.example.viumo.fragments.home.cast.Cast;
import com.example.viumo.fragments.home.cast.CastAdapter;
import com.example.viumo.fragments.home.movies.Movie;
import com.example.viumo.fragments.home.movies.MovieDetailsApi;
import com.example.viumo.fragments.home.movies.episodes.EpisodeAdapter;
import com.example.viumo.fragments.home.movies.stream.StreamApi;
import com.example.viumo.fragments.home.recommended.RecommendationAdapter;
import com.example.viumo.fragments.home.recommended.RecommendationApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailsActivity extends AppCompatActivity {

    /**
     * Built in onCreate before the details request, so the callback can load a trailer into it;
     * onDestroy sets it to null, which is why onPause checks for null.
     */
    PlayerView playerView;
    ExoPlayer player;
    TextView movieTitle, releaseYear, rating, duration, genre, noTrailerText ,  seriesDescription;
    ImageView moviePoster , seriesPoster;
    TextView movieDescription;
    /**
     * Starts as the intent extra, then the details response overwrites it; the click listeners
     * read this field when clicked, so they use the response value.
     */
    private String subjectId;
    /**
     * Stays null until the details response supplies cover.url; the episode adapter, poster views
     * and download sheet all get it after that.
     */
    private String posterUrl ;
    /**
     * Handled like subjectId: it comes from the intent first and is replaced by the response
     * value.
     */
    private String detailPath;
    RecyclerView rvEpisodes,castRecycler,recyclerRecommendations;
    Spinner spSeasons;
    /**
     * After a successful parse, exactly one of these is visible: the series part when the seasons
     * data marks a series, and the movie part otherwise.
     */
    View moviePart, seriesPart;
    CardView cardPlay,cardDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);

        moviePart=findViewById(R.id.movie_part);
        seriesPart=findViewById(R.id.series_part);
        playerView = findViewById(R.id.exo_player_view);
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        noTrailerText = findViewById(R.id.no_trailer_text);
        movieTitle = findViewById(R.id.movie_title);
        releaseYear = findViewById(R.id.release_year);
        rating = findViewById(R.id.rating);
        duration = findViewById(R.id.tv_duration);
        genre = findViewById(R.id.genre);
        seriesDescription=findViewById(R.id.series_description);
        spSeasons=findViewById(R.id.sp_seasons);
        rvEpisodes = findViewById(R.id.rv_episodes);
        seriesPoster=findViewById(R.id.series_poster);
        cardPlay=findViewById(R.id.cardPlay);
        cardDownload=findViewById(R.id.cardDownload);
        movieDescription = findViewById(R.id.movie_description);
        moviePoster = findViewById(R.id.img_poster);
        castRecycler = findViewById(R.id.rv_cast);
        recyclerRecommendations=findViewById(R.id.rv_similar_movies);

        castRecycler.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // getStringExtra returns null when the extra is absent, and this value goes straight into
        // the details request.
        detailPath = getIntent().getStringExtra("detailPath");
        subjectId = getIntent().getStringExtra("subjectId");

        MovieDetailsApi.fetchMovieDetails(MovieDetailsActivity.this, detailPath, new MovieDetailsApi.MovieDetailsCallback() {
            @Override
            public void onSuccess(JSONObject subject, JSONObject data) {
                // The screen was left before the details came: its player is released.
                if (isDestroyed()) return;
                try {

                    // The trailer plays only when trailer, videoAddress and a non-empty url are
                    // all present; a missing level or an empty url shows noTrailerText instead.
                    JSONObject trailer = subject.optJSONObject("trailer");
                    if (trailer != null) {
                        JSONObject videoAddress = trailer.optJSONObject("videoAddress");
                        if (videoAddress != null) {
                            String videoUrl = videoAddress.optString("url");
                            if (!videoUrl.isEmpty()) {
                                MediaItem mediaItem = MediaItem.fromUri(videoUrl);
                                player.setMediaItem(mediaItem);
                                player.prepare();
                                player.play();
                            } else {
                                noTrailerText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noTrailerText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noTrailerText.setVisibility(View.VISIBLE);
                    }

                    // getString and getInt throw when a key is missing, which jumps to the catch
                    // at the end: the screen stays partly filled and a toast appears, though a
                    // trailer may already be playing.
                    String title = subject.getString("title");
                    // The response ids replace the intent ids before loadRecommendations runs, so
                    // the recommendations and every later click use the server's values.
                    subjectId = subject.optString("subjectId");
                    detailPath = subject.optString("detailPath");
                    loadRecommendations();
                    String description = subject.getString("description");
                    String releaseDate = subject.getString("releaseDate");
                    // "2019-05-01" is split on "-" and shown as "2019"; a date with no dash is
                    // shown as it is.
                    if (releaseDate.contains("-")) {
                        String year = releaseDate.split("-")[0];
                        releaseYear.setText(year);
                    } else {
                        releaseYear.setText(releaseDate);
                    }
                    String ratingValue = subject.getString("imdbRatingValue");
                    // The value is handled as seconds. 7500 gives 125 minutes, which is 2 hours
                    // and 5 minutes, shown as "2h 5m"; 2700 gives "45m". Leftover seconds are
                    // dropped, so 59 shows "0m".
                    int durationInt = subject.getInt("duration");
                    int minutes = durationInt / 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    String durationFormatted;

                    if (hours > 0) {
                        durationFormatted = hours + "h " + minutes + "m";
                    } else {
                        durationFormatted = minutes + "m";
                    }
                    duration.setText(durationFormatted);
                    String genreStr = subject.getString("genre");
                    // "Action,Drama" becomes "Action • Drama".
                    genre.setText(genreStr.replace(",", " \u2022 "));
                    JSONObject cover = subject.getJSONObject("cover");
                    posterUrl = cover.getString("url");
                    // The cast comes from data, not from subject; a star missing name, character
                    // or avatarUrl throws and ends the whole parse.
                    JSONArray stars = data.getJSONArray("stars");
                    List<Cast> castList = new ArrayList<>();

                    for (int i = 0; i < stars.length(); i++) {
                        JSONObject starObj = stars.getJSONObject(i);


                        String name = starObj.getString("name");
                        String character = starObj.getString("character");

                        String avatarUrl = starObj.getString("avatarUrl");

                        castList.add(new Cast(name, character, avatarUrl));
                    }

                    CastAdapter castAdapter = new CastAdapter(castList);
                    castRecycler.setAdapter(castAdapter);


                    movieTitle.setText(title);
                    rating.setText(ratingValue);

                    // With no resource, or no seasons array, isSeries stays false and the movie
                    // layout is used.
                    JSONObject resource = data.optJSONObject("resource");
                    boolean isSeries = false;

                    // Treat as a series when there are several seasons or one season with several episodes
                    if (resource != null) {
                        // Two or more seasons make a series. One season counts as a series only
                        // when its maxEp is above 1, so a single season with maxEp 1, with no
                        // maxEp, or an empty array gives the movie layout.
                        JSONArray seasonsCheck = resource.optJSONArray("seasons");
                        if (seasonsCheck != null) {
                            if (seasonsCheck.length() > 1) {
                                isSeries = true;
                            } else if (seasonsCheck.length() == 1) {
                                JSONObject singleSeason = seasonsCheck.optJSONObject(0);
                                if (singleSeason != null && singleSeason.optInt("maxEp", 0) > 1) {
                                    isSeries = true;
                                }
                            }
                        }
                    }

                    if (isSeries && resource != null) {
                        moviePart.setVisibility(View.GONE);
                        seriesPart.setVisibility(View.VISIBLE);

                        // getJSONArray cannot miss here, because isSeries is only true when this
                        // array was found above.
                        JSONArray seasonsArray = resource.getJSONArray("seasons");

                        List<String> seasonList = new ArrayList<>();
                        for (int i = 0; i < seasonsArray.length(); i++) {
                            // Labels use each season's "se" value, not its index, so seasons with
                            // se 1 and 3 show "Season 1" and "Season 3"; their order matches
                            // seasonsArray.
                            int seasonNum = seasonsArray.getJSONObject(i).getInt("se");
                            seasonList.add("Season " + seasonNum);
                        }
                        // Only the closed spinner's view is made white; the dropdown rows come
                        // from getDropDownView, which is not overridden and keeps the platform
                        // styling.
                        ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(MovieDetailsActivity.this, android.R.layout.simple_spinner_item, seasonList) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((TextView) v).setTextColor(Color.WHITE);
                                return v;
                            }
                        };
                        seasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spSeasons.setAdapter(seasonAdapter);

                        // Loads the first season right away, so an episode list is built before
                        // the user picks a season.
                        JSONObject firstSeason = seasonsArray.getJSONObject(0);
                        loadEpisodes(firstSeason, subjectId, detailPath, posterUrl);

                        // The spinner position is the same index in seasonsArray, because the
                        // labels were built in array order; the field values are passed when the
                        // choice is made.
                        spSeasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    JSONObject selectedSeason = seasonsArray.getJSONObject(position);
                                    loadEpisodes(selectedSeason, subjectId, detailPath, posterUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        seriesDescription.setText(description);
                        Glide.with(MovieDetailsActivity.this).load(posterUrl).into(seriesPoster);
                        rvEpisodes.setLayoutManager(new LinearLayoutManager(MovieDetailsActivity.this, LinearLayoutManager.VERTICAL, false));

                    } else {
                        moviePart.setVisibility(View.VISIBLE);
                        seriesPart.setVisibility(View.GONE);

                        // Movie playback sends no season or episode extras, unlike an episode
                        // click in loadEpisodes.
                        cardPlay.setOnClickListener(view -> {
                            Intent intent = new Intent(MovieDetailsActivity.this, PlayerActivity.class);
                            intent.putExtra("subjectId", subjectId);
                            intent.putExtra("detailPath", detailPath);
                            intent.putExtra("title", title);
                            startActivity(intent);
                        });

                        cardDownload.setOnClickListener(view -> {
                            Toast.makeText(MovieDetailsActivity.this, "Fetching quality options...", Toast.LENGTH_SHORT).show();
                            StreamApi.fetchStream(MovieDetailsActivity.this, subjectId, detailPath, 0, 0, new StreamApi.StreamCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    try {
                                        JSONArray streams = data.getJSONArray("streams");

                                        // Keyed by the resolutions string, so if two streams share
                                        // a resolution the later url replaces the earlier one, and
                                        // the order of the streams is not kept.
                                        Map<String, String> qualityMap = new HashMap<>();

                                        for (int i = 0; i < streams.length(); i++) {
                                            JSONObject s = streams.getJSONObject(i);
                                            qualityMap.put(s.getString("resolutions"), s.getString("url"));
                                        }

                                        // The sheet gets the title from this response and the
                                        // current field values.
                                        DownloadBottomSheet sheet = new DownloadBottomSheet(title, subjectId, detailPath, posterUrl, qualityMap);
                                        sheet.show(getSupportFragmentManager(), "DownloadSheet");

                                    } catch (Exception e) {
                                        // When parsing fails, no sheet appears, and the user is told.
                                        Log.e("DOWNLOAD_ERROR", "Parsing failed: " + e.getMessage());
                                        Toast.makeText(MovieDetailsActivity.this, "Failed to get links", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    Toast.makeText(MovieDetailsActivity.this, "Failed to get links: " + msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        });

                        movieDescription.setText(description);
                        Glide.with(MovieDetailsActivity.this).load(posterUrl).into(moviePoster);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MovieDetailsActivity.this, "Failed to load details", Toast.LENGTH_SHORT).show();
                }
            }
            // A failed details request is only logged: no toast is shown, and the views keep their
            // layout defaults.
            @Override
            public void onError(String message) {
                Log.e("API_ERROR", "Failed to fetch details: " + message);
            }
        });
        // Set up after the request starts; the adapter arrives later, from loadRecommendations.
        recyclerRecommendations.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Called once the details response has set subjectId, which a banner's intent does not carry.
     */
    private void loadRecommendations() {
        // Uses the field as it is when called, so it must run after the details response has
        // replaced subjectId.
        RecommendationApi.getRecommendations(subjectId, new RecommendationApi.Callback() {
            @Override
            public void onSuccess(List<Movie> movies) {
                // runOnUiThread makes the adapter change happen on the UI thread, whichever thread
                // calls onSuccess.
                runOnUiThread(() -> {
                    RecommendationAdapter adapter = new RecommendationAdapter(MovieDetailsActivity.this, movies);
                    recyclerRecommendations.setAdapter(adapter);
                });
            }

            @Override
            public void onError(String error) {
                // Errors are only logged, and the recommendation list stays empty.
                Log.e("REC_API", error);
            }
        });
    }


    /**
     * Builds the episode numbers 1 through maxEp and shows them. The ids and poster come in as
     * parameters, so each click lambda keeps the values it was built with.
     */
    private void loadEpisodes(JSONObject seasonObj, String subjectId, String detailPath, String posterUrl) {
        try {
            // Both keys are required: if one is missing, the catch below prints the trace and the
            // RecyclerView keeps its earlier adapter.
            int seasonNum = seasonObj.getInt("se");
            int maxEp = seasonObj.getInt("maxEp");

            List<Integer> episodes = new ArrayList<>();
            // maxEp 3 gives [1, 2, 3]; 0 or a negative value gives an empty list and no rows.
            for (int i = 1; i <= maxEp; i++) {
                episodes.add(i);
            }

            EpisodeAdapter adapter = new EpisodeAdapter(
                    episodes,
                    seasonNum,
                    posterUrl,
                    subjectId,
                    detailPath,
                    episodeNo -> {
                        Intent intent = new Intent(MovieDetailsActivity.this, PlayerActivity.class);
                        intent.putExtra("subjectId", subjectId);
                        intent.putExtra("detailPath", detailPath);
                        intent.putExtra("season", seasonNum);
                        intent.putExtra("episode", episodeNo);
                        // Season 2, episode 5 gives the title "S2 Episode 5".
                        intent.putExtra("title", "S" + seasonNum + " Episode " + episodeNo);
                        startActivity(intent);
                    }
            );

            rvEpisodes.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pauses trailer playback when the screen leaves the foreground; the player is kept,
            // so the trailer can be played again later.
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Released once, then nulled, so onPause cannot touch a released player.
            player.release();
            player = null;
        }
    }
}
