/*
 * Drives PlayerActivity under Robolectric against the started StubServer. It covers films and
 * episodes, switching quality, the resize, lock and rotate controls, brightness swipes,
 * picture-in-picture and offline subtitles. Online tests go through open, which builds the
 * activity from the same extras the details page sends and waits until the player field is set;
 * playing then reads the URI of the current media item. Menu choices are made through choose,
 * which reads the latest popup, so the menu's button must be clicked first.
 */
package com.example.viumo;

import static com.example.viumo.AppTestSupport.volleyThreads;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.ui.AspectRatioFrameLayout;

import com.example.viumo.stubs.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Prefix of every expected stream URL. The rest is subjectId/season/episode/quality.mp4, with
     * 0/0 for films.
     */
    private static final String STREAM = "https://123movienow.cc/media/";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Starts the player as the details page does and waits for the first stream. */
    private static ActivityController<PlayerActivity> open(String subjectId, String detailPath, int season, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("subjectId", subjectId).putExtra("detailPath", detailPath).putExtra("title", "T");
        // Films pass season 0, so no season or episode extras are added. Their stream paths then
        // hold 0/0, as in 7004/0/0/1080.mp4.
        if (season > 0) intent.putExtra("season", season).putExtra("episode", episode);
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // A non-null player field is taken as the sign that the first stream is set. waitUntil
        // runs the looper meanwhile and fails after 20 s.
        waitUntil(() -> c.get().player != null);
        return c;
    }

    private static String playing(PlayerActivity a) {
        MediaItem item = a.player.getCurrentMediaItem();
        // If no item is loaded, this throws NullPointerException, which fails the calling test.
        return item.localConfiguration.uri.toString();
    }

    private static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                // Invokes the listener the activity registered on the popup, passing the first
                // item whose title matches.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        // Reached when no title matches, for example a quality the menu does not offer.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void filmPlaysHighestQualityAndQualityMenuSwitches() {
        // Counted before opening the player, so the later check can tell whether loading added
        // NetworkDispatcher threads.
        long volleyThreads = volleyThreads();
        PlayerActivity a = open("7004", "star-orchard-x4", 0, 0).get();
        assertEquals(STREAM + "7004/0/0/1080.mp4", playing(a));
        // The streams came through the app's one request queue, which started no more threads.
        assertEquals(volleyThreads, volleyThreads());

        a.findViewById(R.id.btnSettings).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        // Auto comes first, followed by the qualities from highest to lowest.
        assertEquals(Arrays.asList("Auto", "1080p", "720p", "480p", "360p", "144p"), titles);

        // Seeks to 4000 ms before switching. Both switches must keep the position at 4000 ms while
        // the URI changes.
        a.player.seekTo(4000);
        choose("480p");
        assertEquals(STREAM + "7004/0/0/480.mp4", playing(a));
        assertEquals(4000, a.player.getCurrentPosition());
        // Auto takes the highest quality.
        choose("Auto");
        assertEquals(STREAM + "7004/0/0/1080.mp4", playing(a));
        assertEquals(4000, a.player.getCurrentPosition());
    }

    @Test
    public void episodePlaysAndLeavingEntersPictureInPicture() {
        ActivityController<PlayerActivity> c = open("7021", "harbor-lights-x21", 2, 5);
        PlayerActivity a = c.get();
        assertEquals(STREAM + "7021/2/5/1080.mp4", playing(a));
        // Waits for actual playback, so leaving is tested with a video that is playing.
        waitUntil(() -> a.player.isPlaying());

        // userLeaving triggers onUserLeaveHint, the point at which the activity is checked to have
        // entered picture-in-picture.
        c.userLeaving();
        assertTrue(a.isInPictureInPictureMode());
        c.pause();
        // Pausing while in picture-in-picture must not stop the player: playWhenReady stays true.
        assertTrue(a.player.getPlayWhenReady());
    }

    @Test
    public void controlsResizeLockAndRotate() {
        PlayerActivity a = open("7001", "silent-harbor-x1", 0, 0).get();
        View aspect = a.findViewById(R.id.btnAspectRatio);
        // The modes expected after each of three clicks, in order, so three clicks step FILL,
        // ZOOM, FIT.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                AspectRatioFrameLayout.RESIZE_MODE_FIT};
        for (int mode : modes) {
            aspect.performClick();
            assertEquals(mode, a.playerView.getResizeMode());
        }

        View indicator = a.findViewById(R.id.gesture_indicator_layout);
        // While locked, both control bars are hidden and a swipe neither shows the indicator nor
        // changes brightness.
        a.findViewById(R.id.btnLock).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.topControls).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottomControls).getVisibility());
        swipeUp(a);
        assertEquals(View.GONE, indicator.getVisibility());
        // -1 is the window's value for no brightness override, so the locked swipe set no
        // brightness.
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0f);

        a.findViewById(R.id.btnLock).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.topControls).getVisibility());
        swipeUp(a);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // An upward swipe brightens from the system's level (128 of 255).
        assertTrue(a.getWindow().getAttributes().screenBrightness > 128 / 255f);

        a.findViewById(R.id.btnScreenRotate).performClick();
        // The rotate button requests landscape. The auto-rotate button then toggles from that to
        // SENSOR and back to LOCKED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.btnAutoRotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
        a.findViewById(R.id.btnAutoRotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, a.getRequestedOrientation());
    }

    @Test
    public void offlineSubtitlesMenuChoosesALanguageAndOff() {
        // Offline playback takes a local file path instead of a subject id and detail path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("isOffline", true)
                .putExtra("videoPath", new File("stubs/media/sample.mp4").getAbsolutePath()).putExtra("title", "T");
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        View subtitles = a.findViewById(R.id.btnSubtitles);
        // The menu is refilled on each click. The button is clicked again every round until the
        // menu holds more than one item, presumably Off plus at least one language.
        waitUntil(() -> {
            subtitles.performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            return popup != null && popup.getMenu().size() > 1;
        });

        choose("en");
        TrackSelectionParameters chosen = a.player.getTrackSelectionParameters();
        assertFalse(chosen.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        // Reads only the first override key and checks the language of its first format.
        assertEquals("en", chosen.overrides.keySet().iterator().next().getFormat(0).language);
        choose("Off");
        // Choosing Off is checked through the disabled track types, which now include text.
        assertTrue(a.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
    }

    /** An upward drag on the left half (brightness), through the player view's touch listener. */
    private static void swipeUp(PlayerActivity a) {
        // Uses the touch listener the activity set on playerView, so the events reach the gesture
        // code without view dispatch.
        View.OnTouchListener touch = shadowOf(a.playerView).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // x is a quarter of the width, inside the left half. The drag then moves 100 px up at the
        // same x.
        float x = a.playerView.getWidth() / 4f;
        float y = a.playerView.getHeight() / 2f;
        // Down, move and up are 20 ms apart, forming a single gesture.
        touch.onTouch(a.playerView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch.onTouch(a.playerView, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        touch.onTouch(a.playerView, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 100, 0));
    }
}
