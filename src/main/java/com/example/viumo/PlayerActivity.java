/*
 * Plays one video full screen, either from a local path or from a stream URL fetched through
 * StreamApi, and lays touch and button controls over it. onCreate reads the intent extras, picks
 * the offline or online path and wires the controls; the online path fills qualityMap and
 * sortedQualities from the fetch response and starts the highest resolution. One
 * DefaultTrackSelector is created in onCreate and passed to every player built here, and the
 * quality and subtitle menus also change it, so it must exist before any player is built. Swipes
 * and double taps drive brightness, volume and seeking, and the lifecycle methods pause, resume,
 * release the player or move it into picture-in-picture.
 */
package com.example.viumo;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.example.viumo.fragments.home.movies.stream.StreamApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Stays null until a player is built, and again after onDestroy; every method that touches it
     * checks for null first.
     */
    ExoPlayer player;
    PlayerView playerView;

    private ImageButton btnSubtitles, btnEpisodes;

    /**
     * Read by the lock button, the controller visibility listener, onScroll and onUserLeaveHint.
     */
    private boolean isLocked = false;

    private AudioManager audioManager;

    /**
     * -1 means not yet seeded; adjustBrightness seeds it on the first swipe and then keeps it in
     * the range 0.01 to 1.
     */
    private float brightness = -1f;
    /**
     * -1 means not yet seeded; after that it holds the volume as a float so that small swipe steps
     * add up instead of being lost to integer rounding.
     */
    private float currentVolumeFloat = -1f;

    private ImageButton btnBack, btnSettings, btnAspectRatio, btnAutoRotate, btnScreenRotate;

    private TextView txtTitle;

    private LinearLayout gestureIndicatorLayout;
    private ImageView gestureIcon;

    private TextView gestureText;
    private ProgressBar gestureProgress;

    private DefaultTrackSelector trackSelector;

    private ProgressBar bufferLoading;

    /**
     * Maps a resolution string from the stream response, such as "720", to its URL; a repeated
     * resolution keeps the URL of the last entry.
     */
    private Map<String, String> qualityMap = new HashMap<>();
    /**
     * Keys of qualityMap ordered by numeric value, so index 0 is the best quality that both the
     * first playback and the "Auto" choice use.
     */
    private List<String> sortedQualities = new ArrayList<>();

    private boolean isAutoRotateEnabled = false;

    /**
     * Looks the indicator up by id each time it runs, so it needs only the layout to exist when it
     * fires.
     */
    private final Runnable hideIndicatorRunnable = () ->
            findViewById(R.id.gesture_indicator_layout).setVisibility(View.GONE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // Offline playback needs both this flag and a non-null videoPath; without either the
        // online branch runs.
        boolean isOffline = getIntent().getBooleanExtra("isOffline", false);

        String videoPath = getIntent().getStringExtra("videoPath");
        String subjectId = getIntent().getStringExtra("subjectId");
        String detailPath = getIntent().getStringExtra("detailPath");
        // -1 is the default when the extra is absent, and a -1 in either season or episode selects
        // movie mode below.
        int season = getIntent().getIntExtra("season", -1);
        int episode = getIntent().getIntExtra("episode", -1);

        Log.d("PLAYER_TEST", "subjectId: " + subjectId);
        Log.d("PLAYER_TEST", "detailPath: " + detailPath);
        Log.d("PLAYER_TEST", "season: " + season);
        Log.d("PLAYER_TEST", "episode: " + episode);

        // we get video title
        String title = getIntent().getStringExtra("title");

        playerView = findViewById(R.id.playerView);
        bufferLoading = findViewById(R.id.buffer_loading);

        // we  get button and set click
        btnBack = playerView.findViewById(R.id.btnBack);
        btnSettings = playerView.findViewById(R.id.btnSettings);
        txtTitle = playerView.findViewById(R.id.video_title);
        btnAspectRatio = playerView.findViewById(R.id.btnAspectRatio);
        btnAutoRotate = playerView.findViewById(R.id.btnAutoRotate);
        btnScreenRotate = playerView.findViewById(R.id.btnScreenRotate);
        btnSubtitles = playerView.findViewById(R.id.btnSubtitles);
        btnEpisodes = playerView.findViewById(R.id.btnEpisodes);


        txtTitle.setText(title);

        btnBack.setOnClickListener(v -> finish());
        btnSettings.setOnClickListener(v -> showQualityMenu());
        // Created before either playback path starts, because playOfflineVideo and playVideo both
        // pass this selector into the player builder.
        trackSelector = new DefaultTrackSelector(this);

        // Initialize gesture indicator views
        gestureIndicatorLayout = findViewById(R.id.gesture_indicator_layout);
        gestureIcon = findViewById(R.id.gesture_icon);
        gestureText = findViewById(R.id.gesture_text);
        gestureProgress = findViewById(R.id.gesture_progress);

        // Offline mode has no quality list or episode list, so those two buttons are hidden before
        // local playback starts.
        if (isOffline && videoPath != null) {

            Log.d("PLAYER_MODE", "Playing OFFLINE: " + videoPath);

            // hide online-only controls
            btnSettings.setVisibility(View.GONE);
            btnEpisodes.setVisibility(View.GONE);

            playOfflineVideo(videoPath);

        } else {

            // show online controls
            btnSettings.setVisibility(View.VISIBLE);

            if (season != -1 && episode != -1) {

                // SERIES STREAMING
                Log.d("PLAYER_MODE", "Playing SERIES S" + season + " E" + episode);

                setupOnlineStreaming(subjectId, detailPath, season, episode);

                btnEpisodes.setVisibility(View.VISIBLE);
                btnEpisodes.setOnClickListener(v -> {
                    Toast.makeText(this, "Opening Episode List...", Toast.LENGTH_SHORT).show();
                });

            } else {

                // MOVIE STREAMING
                Log.d("PLAYER_MODE", "Playing MOVIE");

                // Movies pass 0 for season and episode to the stream fetch.
                setupOnlineStreaming(subjectId, detailPath, 0, 0);

                // Set after setupOnlineStreaming returns, so this visibility is the one that holds
                // until a later change.
                btnEpisodes.setVisibility(View.GONE);
            }
        }

        // Needed by adjustVolume, which only runs once a swipe arrives after onCreate has
        // finished.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Setup Gestures
        setupGestures();

        // we Lock Button
        ImageButton btnLock = playerView.findViewById(R.id.btnLock);

        // we Control Layout
        LinearLayout topControls = playerView.findViewById(R.id.topControls);
        LinearLayout centerControls = playerView.findViewById(R.id.centerControls);
        LinearLayout bottomControls = playerView.findViewById(R.id.bottomControls);

        // Each tap flips the lock and shows or hides the three control rows at once; the lock
        // button itself stays visible so the screen can be unlocked.
        btnLock.setOnClickListener(v -> {

            isLocked = !isLocked;

            if (isLocked) {

                btnLock.setImageResource(R.drawable.lock);

                topControls.setVisibility(View.GONE);
                centerControls.setVisibility(View.GONE);
                bottomControls.setVisibility(View.GONE);

            } else {

                btnLock.setImageResource(R.drawable.unlock);

                topControls.setVisibility(View.VISIBLE);
                centerControls.setVisibility(View.VISIBLE);
                bottomControls.setVisibility(View.VISIBLE);
            }
        });

        // change button to stretch video

        btnAspectRatio.setOnClickListener(v -> {
            // Cycles FIT, then FILL, then ZOOM, then back to FIT; any mode outside these three
            // also moves to FIT.
            int currentMode = playerView.getResizeMode();

            if (currentMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {

                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                Toast.makeText(this, "Stretch to Fill", Toast.LENGTH_SHORT).show();

            } else if (currentMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {

                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                Toast.makeText(this, "Zoomed (Cropped)", Toast.LENGTH_SHORT).show();

            } else {

                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                Toast.makeText(this, "Fit to Screen", Toast.LENGTH_SHORT).show();
            }
        });

        // toggle between sensor rotation and a locked orientation
        btnAutoRotate.setOnClickListener(v -> {
            isAutoRotateEnabled = !isAutoRotateEnabled;

            if (isAutoRotateEnabled) {
                // ENABLE AUTO ROTATE
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                btnAutoRotate.setImageResource(R.drawable.rotate_auto); // Change icon to Auto
                Toast.makeText(this, "Auto-Rotate On", Toast.LENGTH_SHORT).show();
            } else {
                // DISABLE AUTO ROTATE
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); // Keep current orientation
                btnAutoRotate.setImageResource(R.drawable.rotate_lock); // Change icon to Lock
                Toast.makeText(this, "Rotation Locked", Toast.LENGTH_SHORT).show();
            }
        });

        // Forces the opposite of the current orientation: a portrait screen becomes landscape and
        // anything else becomes portrait.
        btnScreenRotate.setOnClickListener(v -> {
            // Check current orientation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // FORCE LANDSCAPE
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {
                // FORCE PORTRAIT
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

            // Clearing the flag means the next tap on the auto-rotate button turns sensor rotation
            // on again.
            isAutoRotateEnabled = false;
        });

        // subtitle button click listener
        btnSubtitles.setOnClickListener(v -> showSubtitleMenu());

        // While locked, keep the controls hidden and only toggle the lock button
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {

            @Override
            public void onVisibilityChanged(int visibility) {

                // Runs each time the controller shows or hides; while locked it hides the rows
                // again and lets only the lock button follow the controller's visibility.
                if (isLocked) {

                    topControls.setVisibility(View.GONE);

                    centerControls.setVisibility(View.GONE);

                    bottomControls.setVisibility(View.GONE);

                    btnLock.setVisibility(visibility);
                }
            }
        });
    }

    private void playVideo(String url) {

        // Builds a new player on the shared track selector; the online path calls this once for
        // each successful stream fetch.
        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();

        playerView.setPlayer(player);

        // The loading spinner shows only while buffering and hides once playback is ready, ended
        // or has failed.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    bufferLoading.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY) {
                    bufferLoading.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_ENDED) {
                    bufferLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                bufferLoading.setVisibility(View.GONE);
                Log.e("PLAYER_ERROR", "Error playing stream: " + error.getMessage());
            }
        });

        // 1. إعداد الهيدرز (Headers)
        Map<String, String> headers = new HashMap<>();
        // Sent with every request for this stream, together with the fixed user agent set below.
        headers.put("Referer", "https://123movienow.cc/");
        headers.put("Origin", "https://123movienow.cc");

        // 2. إعداد الـ Http Data Source
        DefaultHttpDataSource.Factory httpDataSource = new DefaultHttpDataSource.Factory()
                .setUserAgent("Mozilla/5.0")
                .setDefaultRequestProperties(headers);

        // 3. إعداد مصدر الوسائط (Media Source)
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(httpDataSource)
                        .createMediaSource(MediaItem.fromUri(url));

        // The player is prepared and started at once, so playback begins as soon as enough data
        // has been buffered.
        player.setMediaSource(mediaSource);
        player.prepare();
        player.play();
    }

    private void playOfflineVideo(String videoPath) {

        // Uses the same track selector as online playback, so a later quality or subtitle choice
        // acts on this player too.
        player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        playerView.setPlayer(player);

        // DefaultDataSource resolves local file and content URIs as well as network ones, so the
        // path from the intent can be played directly.
        DefaultDataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(this);

        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(videoPath));

        player.setMediaSource(mediaSource);
        player.prepare();
        player.play();

        // No state listener is attached on this path, so the spinner is hidden right away rather
        // than on STATE_READY.
        bufferLoading.setVisibility(View.GONE);
    }

    private void setupOnlineStreaming(String subjectId, String detailPath, int season, int episode) {

        StreamApi.StreamCallback callback = new StreamApi.StreamCallback() {

            @Override
            public void onSuccess(JSONObject response) {

                try {

                    // A missing "streams" key, or an entry without "resolutions" or "url", throws
                    // a JSONException that the catch below handles.
                    JSONArray streams = response.getJSONArray("streams");

                    // Both collections are cleared so that a repeated response replaces the old
                    // quality list rather than merging into it.
                    qualityMap.clear();
                    sortedQualities.clear();

                    for (int i = 0; i < streams.length(); i++) {

                        JSONObject obj = streams.getJSONObject(i);

                        qualityMap.put(
                                obj.getString("resolutions"),
                                obj.getString("url")
                        );
                    }

                    // The comparator parses each key as an int, so keys "480", "1080" and "720"
                    // sort to 1080, 720, 480; a key that is not a number throws and ends in the
                    // catch.
                    sortedQualities = new ArrayList<>(qualityMap.keySet());

                    // highest resolution first
                    Collections.sort(sortedQualities,
                            (first, second) -> Integer.parseInt(second) - Integer.parseInt(first));

                    // An empty "streams" array makes get(0) throw, and the catch below leaves the
                    // player unbuilt and tells the user.
                    String bestUrl = qualityMap.get(sortedQualities.get(0));

                    playVideo(bestUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Hides the spinner and shows a message, so a failed parse does not leave the
                    // loading indicator running.
                    bufferLoading.setVisibility(View.GONE);
                    Toast.makeText(PlayerActivity.this, "No playable stream found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Log.e("STREAM_API", error);
                // The fetch failed before any stream could be chosen, so no player exists and
                // nothing plays.
                bufferLoading.setVisibility(View.GONE);
                Toast.makeText(PlayerActivity.this, "Failed to load stream", Toast.LENGTH_SHORT).show();
            }
        };

        // Both branches run the same fetch with the season and episode they were given; the first
        // one also makes the episodes button visible, and onCreate may set it again after this
        // returns.
        if (season != -1 && episode != -1) {

            // SERIES
            StreamApi.fetchStream(
                    this,
                    subjectId,
                    detailPath,
                    season,
                    episode,
                    callback
            );

            btnEpisodes.setVisibility(View.VISIBLE);

        } else {

            // MOVIE
            StreamApi.fetchStream(
                    this,
                    subjectId,
                    detailPath,
                    0,
                    0,
                    callback
            );

            btnEpisodes.setVisibility(View.GONE);
        }
    }

    private void showQualityMenu() {

        PopupMenu popup = new PopupMenu(this, btnSettings);

        // "Auto" is always the first entry, followed by each resolution with a "p" suffix, for
        // example "1080p" and then "720p".
        popup.getMenu().add("Auto");

        // Listed highest first, in the order of sortedQualities.
        for(String quality : sortedQualities){
            popup.getMenu().add(quality + "p");
        }

        popup.setOnMenuItemClickListener(item -> {

            String selected = Objects.requireNonNull(item.getTitle()).toString();

            // Returning before the player exists means a choice made before playback started does
            // nothing.
            if(player == null) return false;

            // Captured first so that switchQuality can resume the new source from the same point.
            long currentPosition = player.getCurrentPosition();

            if(selected.equals("Auto")){

                // Auto reloads the highest resolution, the same URL that started playback.
                String best = qualityMap.get(sortedQualities.get(0));
                switchQuality(best, currentPosition);

            } else {
                // Turns a title such as "720p" back into 720, caps the selector's video height at
                // that value, and then looks up "720" to find the matching stream URL.
                int height = Integer.parseInt(selected.replace("p",""));
                trackSelector.setParameters(
                        trackSelector.buildUponParameters()
                                .setMaxVideoSize(2000, height)
                );

                String url = qualityMap.get(String.valueOf(height));

                // The switch is skipped when no URL exists for that key, but the height cap set
                // above stays in place.
                if(url != null){
                    switchQuality(url, currentPosition);
                }

            }

            return true;
        });

        popup.show();
    }

    private void switchQuality(String url, long position){

        if(player == null) return;

        // Requests from this source carry the header set built in buildHttpDataSource rather than
        // the shorter set used in playVideo.
        DefaultHttpDataSource.Factory httpFactory = buildHttpDataSource();

        DefaultDataSource.Factory factory =
                new DefaultDataSource.Factory(this, httpFactory);

        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(MediaItem.fromUri(url));

        // Replacing the media source reuses the current player instance, so its listeners and
        // track selector stay attached.
        player.setMediaSource(mediaSource);
        player.prepare();
        // Seeking to the captured position means, for example, a switch made at 95 000 ms
        // continues near 95 000 ms in the new stream.
        player.seekTo(position);
        player.play();
    }

    private void setupGestures() {
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps seek even while the screen is locked; only the scroll handler checks
                // isLocked.
                if (player == null) return false;
                // left half seeks back, right half seeks forward
                if (e.getX() < playerView.getWidth() / 2f) {
                    // Moves back 10 000 ms, or 10 seconds, from the current position.
                    player.seekTo(player.getCurrentPosition() - 10000);
                } else {
                    player.seekTo(player.getCurrentPosition() + 10000);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false lets the touch go unhandled while the lock is on.
                if (isLocked) return false; // blocks swipe while locked
                // left half controls brightness, right half controls volume
                if (e1.getX() < playerView.getWidth() / 2f) {
                    // distanceY is positive when the finger moves up, so swiping up brightens;
                    // dividing by the view height gives a fraction, for example 200 px on a 1000
                    // px view adds 0.2.
                    adjustBrightness(distanceY / playerView.getHeight());
                } else {
                    // Passes the raw pixel distance; adjustVolume scales it by the view height and
                    // the stream's maximum volume.
                    adjustVolume(distanceY);
                }
                return true;
            }
        });

        // Every touch on the player view goes through the detector, which returns whether the
        // gesture was handled.
        playerView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    private void adjustVolume(float distanceY) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Seeded once from the music stream's current level; later swipes build on the stored
        // float.
        if (currentVolumeFloat < 0) currentVolumeFloat = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // With a maximum of 15 and a view 1000 px tall, a 100 px upward swipe adds 1.5 steps.
        float change = (distanceY / playerView.getHeight()) * max;
        currentVolumeFloat = Math.max(0, Math.min(max, currentVolumeFloat + change));

        // The cast truncates, so 7.9 sets level 7 while the stored float keeps the 0.9 for the
        // next swipe.
        int targetVolume = (int) currentVolumeFloat;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);

        // Computed from the float value, so at 7.9 of 15 the indicator reads 52% while the bar
        // shows 7 of 15.
        int percentage = (int) ((currentVolumeFloat / max) * 100);
        showGestureIndicator(R.drawable.volume, percentage + "%", targetVolume, max);
    }

    private void adjustBrightness(float distanceY) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Seeded from the window, or from the system's level (0..255) while the window has no override.
        if (brightness < 0) brightness = lp.screenBrightness >= 0 ? lp.screenBrightness
                : Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;

        // The floor of 0.01 stops the window brightness from reaching zero; a value of 0.456 shows
        // as 45% because the cast truncates.
        brightness = Math.max(0.01f, Math.min(1f, brightness + distanceY));
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);

        int percentage = (int) (brightness * 100);
        showGestureIndicator(R.drawable.brightness, percentage + "%", percentage, 100);
    }

    private void showGestureIndicator(int iconRes, String text, int value, int max) {
        // Does nothing if the indicator layout is missing from the layout file.
        if (gestureIndicatorLayout != null) {
            gestureIndicatorLayout.setVisibility(View.VISIBLE);
            gestureIcon.setImageResource(iconRes);
            gestureText.setText(text);
            gestureProgress.setMax(max);
            gestureProgress.setProgress(value);

            // Auto-hide after 1 second of inactivity
            gestureIndicatorLayout.removeCallbacks(hideIndicatorRunnable);
            // Removing the pending hide first means a continuing swipe keeps pushing it back, so
            // the indicator disappears 1000 ms after the last update.
            gestureIndicatorLayout.postDelayed(hideIndicatorRunnable, 1000);
        }
    }

    private void showSubtitleMenu() {
        // This is null until the selector has mapped tracks, and then no menu appears.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        PopupMenu popup = new PopupMenu(this, btnSubtitles);
        // Group 0 is kept for "Off", which is why each track below uses its renderer index plus
        // one as its group id.
        popup.getMenu().add(0, 0, 0, "Off");

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
                for (int j = 0; j < groups.length; j++) {
                    TrackGroup groupObj = groups.get(j);
                    for (int k = 0; k < groupObj.length; k++) {
                        String lang = groupObj.getFormat(k).language;
                        // Each track's location is stored in the menu item: group id is renderer
                        // index plus one, item id is the track group index and order is the track
                        // index, so renderer 2, group 0, track 1 becomes group 3, item 0, order 1.
                        popup.getMenu().add(i + 1, j, k, lang != null ? lang : "Unknown Language");
                    }
                }
            }
        }

        popup.setOnMenuItemClickListener(item -> {
            // "Off" disables every text track through the track selector parameters.
            if (item.getTitle().equals("Off")) {
                trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
            } else {
                // Reverses the mapping above, turning group id, item id and order back into
                // renderer, track group and track index, then enables text again and overrides it
                // with that track.
                TrackGroup chosen = mappedTrackInfo.getTrackGroups(item.getGroupId() - 1).get(item.getItemId());
                trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .setOverrideForType(new TrackSelectionOverride(chosen, item.getOrder())));
            }
            return true;
        });

        popup.show();
    }

    /**
     * Uses default parameters, so the system picks the size and aspect of the picture-in-picture
     * window.
     */
    private void enterPiPMode() {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        enterPictureInPictureMode(builder.build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback goes on in picture-in-picture; it is paused when the activity is stopped.
        if (player != null && !isInPictureInPictureMode()) player.pause(); // Stop when minimized
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when the player is still null or has already been started
        // by playOfflineVideo.
        if (player != null) player.play(); // Resume when visible again
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) player.pause(); // Pause when no longer visible
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the player's resources, and setting the field to null makes the later
        // null checks skip any further calls on it.
        if (player != null) {
            player.release(); // Release the player
            player = null;
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // enter PiP automatically when the user leaves the app during playback
        if (player != null && player.isPlaying() && !isLocked) {
            // Entered only while playback is running and the screen is unlocked; otherwise leaving
            // the app just goes through onPause and onStop.
            enterPiPMode();
        }
    }

    /**
     * Builds a new factory on each call, with a fixed user agent, accept, referrer, origin and
     * client-info header on every request it makes.
     */
    private DefaultHttpDataSource.Factory buildHttpDataSource() {

        Map<String, String> headers = new HashMap<>();

        headers.put("User-Agent",
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/145.0.0.0 Safari/537.36");

        headers.put("Accept", "application/json, */*");

        headers.put("Referer",
                "https://123movienow.cc/spa/videoPlayPage/movies/");

        headers.put("Origin",
                "https://123movienow.cc");

        headers.put("x-client-info", "{\"timezone\":\"Africa/Nairobi\"}");

        DefaultHttpDataSource.Factory factory =
                new DefaultHttpDataSource.Factory();

        factory.setDefaultRequestProperties(headers);

        return factory;
    }
}
