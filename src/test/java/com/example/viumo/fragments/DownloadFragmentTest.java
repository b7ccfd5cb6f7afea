/*
 * Tests downloads end to end. Choosing a quality in DownloadBottomSheet from the details page
 * writes the file to the app's external Movies folder, and the Downloads tab lists, plays and
 * deletes the recorded rows. Rows can also be inserted directly through the DAO, alongside files
 * created by hand. After each test the static AppDatabase instance is closed and cleared by
 * reflection, so the next getDatabase call builds a new one. The helpers wait on the main looper
 * for the sheet, the list and toasts, since their results arrive asynchronously.
 */
package com.example.viumo.fragments;

import static com.example.viumo.AppTestSupport.settle;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.MainActivity;
import com.example.viumo.PlayerActivity;
import com.example.viumo.R;
import com.example.viumo.fragments.download.AppDatabase;
import com.example.viumo.fragments.download.DownloadBottomSheet;
import com.example.viumo.fragments.download.DownloadItem;
import com.example.viumo.fragments.home.MovieDetailsActivity;
import com.example.viumo.stubs.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    /**
     * The folder the downloaded files are checked in. Names are subjectId, an optional SxEy, then
     * quality, e.g. 7022_S1E2_480p.mp4.
     */
    private final File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Each test starts with an empty database, as a fresh install does. */
    @After
    public void closeDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Closes the open instance, if there is one, before the field is nulled.
        if (field.get(null) != null) ((AppDatabase) field.get(null)).close();
        field.set(null, null);
    }

    @Test
    public void filmAndEpisodeDownloadedFromDetailsAreListed() {
        AppCompatActivity film = details("7017", "tundra-run-x17");
        View card = film.findViewById(R.id.cardDownload);
        // A click before the listener is attached would do nothing, so the test waits for one.
        waitUntil(card::hasOnClickListeners);
        card.performClick();
        ViewGroup sheet = sheet(film, "Tundra Run");
        assertEquals(Arrays.asList("1080p", "720p", "480p"), options(sheet));
        // Child 1 of [1080p, 720p, 480p] is 720p, hence the file 7017_720p.mp4.
        sheet.getChildAt(1).performClick();
        waitUntil(() -> "Downloaded Tundra Run".equals(ShadowToast.getTextOfLatestToast()));
        // Sizes are compared with the served sample file, showing the whole body was written.
        assertEquals(new File("stubs/media/sample.mp4").length(), new File(movies, "7017_720p.mp4").length());

        AppCompatActivity series = details("7022", "night-market-detectives-x22");
        RecyclerView episodes = series.findViewById(R.id.rv_episodes);
        // More than one child, so that child 1, the second episode, exists.
        waitUntil(() -> episodes.getChildCount() > 1);
        episodes.getChildAt(1).findViewById(R.id.btn_episode_download).performClick();
        sheet = sheet(series, "S1 Episode 2");
        assertEquals(Arrays.asList("720p", "480p"), options(sheet));
        // Child 1 of [720p, 480p] is 480p, matching 7022_S1E2_480p.mp4.
        sheet.getChildAt(1).performClick();
        waitUntil(() -> "Downloaded S1 Episode 2".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(movies, "7022_S1E2_480p.mp4").exists());

        // Newest first.
        RecyclerView list = downloadsScreen(start()).findViewById(R.id.rvDownloads);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("S1 Episode 2", text(list.getChildAt(0), R.id.tvDownloadTitle));
        // The info line is the quality, a bullet, then the size in MB to one decimal place.
        assertEquals("480p \u2022 0.2 MB", text(list.getChildAt(0), R.id.tvDownloadInfo));
        assertEquals("Tundra Run", text(list.getChildAt(1), R.id.tvDownloadTitle));
    }

    @Test
    public void listPlaysOfflineAndDeletesOnlyAfterAsking() throws Exception {
        // Only this file exists. The Glass Tide row points to a path that is never created.
        File file = new File(movies, "7001_720p.mp4");
        assertTrue(file.createNewFile());
        insert("Glass Tide", new File(movies, "7010_720p.mp4").getPath());
        // Inserted last, so with newest first it appears at position 0.
        insert("Silent Harbor", file.getPath());
        MainActivity main = downloadsScreen(start());
        RecyclerView list = main.findViewById(R.id.rvDownloads);
        waitUntil(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isOffline", false));
        // The player gets the stored path as videoPath, together with the offline flag and the
        // title.
        assertEquals(file.getPath(), intent.getStringExtra("videoPath"));
        assertEquals("Silent Harbor", intent.getStringExtra("title"));
        // A missing file opens no player.
        list.getChildAt(1).performClick();
        assertEquals("File not found on device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Cancel deletes nothing.
        list.getChildAt(0).findViewById(R.id.btnDeleteDownload).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && file.exists());
        // Cancel only closes the dialog. settle gives any deletion time to happen before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(500);
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.btnDeleteDownload).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes both the row and the file, so the list shrinks to the other entry.
        waitUntil(() -> list.getChildCount() == 1);
        assertFalse(file.exists());
        assertEquals("Glass Tide", text(list.getChildAt(0), R.id.tvDownloadTitle));
    }

    @Test
    public void failedDownloadRecordsNothing() {
        MainActivity main = start();
        String missing = "https://123movienow.cc/media/7017/0/0/999.mp4"; // the stub answers 404
        // A sheet built directly, with a single option "999" mapped to the missing URL.
        new DownloadBottomSheet("Tundra Run", "7017", "tundra-run-x17", null, Collections.singletonMap("999", missing))
                .show(main.getSupportFragmentManager(), "DownloadSheet");
        sheet(main, "Tundra Run").getChildAt(0).performClick();
        waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no file behind.
        assertFalse(new File(movies, "7017_999p.mp4").exists());

        View empty = downloadsScreen(main).findViewById(R.id.empty_state_layout);
        // The empty state shows that no row was recorded.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    private static AppCompatActivity details(String subjectId, String detailPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra("subjectId", subjectId).putExtra("detailPath", detailPath);
        return Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
    }

    /** The shown download sheet's quality options, once it has the given title. */
    private static ViewGroup sheet(AppCompatActivity activity, String title) {
        // Requires that the sheet fragment exists and has created its view before its contents are
        // read.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DownloadSheet") != null
                && activity.getSupportFragmentManager().findFragmentByTag("DownloadSheet").getView() != null);
        View view = activity.getSupportFragmentManager().findFragmentByTag("DownloadSheet").getView();
        assertEquals(title, text(view, R.id.sheetMovieTitle));
        // The container's children are the option TextViews, in the order shown.
        return view.findViewById(R.id.qualityOptionsContainer);
    }

    private static List<String> options(ViewGroup sheet) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sheet.getChildCount(); i++) out.add(((TextView) sheet.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Assumes the view with that id is a TextView; anything else throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity downloadsScreen(MainActivity main) {
        main.findViewById(R.id.nav_download).performClick();
        waitUntil(() -> main.findViewById(R.id.rvDownloads) != null);
        return main;
    }

    /** Records a row through the app's own DAO, off the main thread as Room requires. */
    private static void insert(String title, String path) throws InterruptedException {
        DownloadItem item = new DownloadItem();
        item.title = title;
        item.folderPath = path;
        // The insert runs on its own thread, and join blocks until it finishes, so the row exists
        // before any list is read.
        Thread thread = new Thread(() -> AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
                .downloadDao().insertDownload(item));
        thread.start();
        thread.join();
    }
}
