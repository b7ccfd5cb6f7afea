/*
 * Robolectric tests of the search screen of MainActivity, run against StubServer's catalogue. Each
 * test opens a fresh activity with openSearch, types and submits a query with search, and then
 * checks the result grid, the clear button, the bottom navigation wrapper or the OkHttp dispatcher
 * of the search client. searchClient gets that client by reflection. The first tests read its
 * dispatcher's counts and idle callback to tell whether a request went out. The last test queues
 * its own long-held calls on the same client so that the search is held back while the user leaves
 * the screen.
 */
package com.example.viumo.fragments;

import static android.os.Looper.getMainLooper;
import static com.example.viumo.AppTestSupport.count;
import static com.example.viumo.AppTestSupport.settle;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.MainActivity;
import com.example.viumo.R;
import com.example.viumo.fragments.home.MovieDetailsActivity;
import com.example.viumo.fragments.search.MovieSearchApi;
import com.example.viumo.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Runs before any test so the app's requests get catalogue answers; later calls return at
        // once because start checks for a running server first.
        StubServer.start();
    }

    @Test
    public void searchListsMatchingTitlesAndAResultOpensDetails() {
        MainActivity activity = openSearch();
        search(activity, "night");
        RecyclerView grid = activity.findViewById(R.id.rv_movie_grid);
        // Waiting for a view holder at the last position, and not only for a count above zero,
        // means every row is bound before the loop below reads each one;
        // findViewHolderForAdapterPosition gives null for a position not laid out yet.
        waitUntil(() -> count(grid) > 0 && grid.findViewHolderForAdapterPosition(count(grid) - 1) != null);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(grid); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) item.findViewById(R.id.txtTitle)).getText().toString());
        }
        // The stub's search keeps catalogue order and matches titles that contain the keyword,
        // ignoring case, so this list follows the order of the "night" titles in the catalogue.
        assertEquals(Arrays.asList("Night Courier", "The Long Night Shift", "Night Market Detectives"), titles);

        // Position 1 is "The Long Night Shift", so the started intent must carry that title's
        // subjectId and detailPath.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7007", intent.getStringExtra("subjectId"));
        assertEquals("the-long-night-shift-x7", intent.getStringExtra("detailPath"));
    }

    @Test
    public void blankQuerySendsNothingAndClearEmptiesTheField() throws Exception {
        MainActivity activity = openSearch();
        EditText input = activity.findViewById(R.id.search_input);
        View clear = activity.findViewById(R.id.btn_clear_search);
        Dispatcher dispatcher = searchClient().dispatcher();
        // Waiting for no running calls first means the idle callback set next counts only calls
        // started by the steps below.
        waitUntil(() -> dispatcher.runningCallsCount() == 0);
        AtomicInteger finished = new AtomicInteger();
        // OkHttp runs the idle callback each time its running calls drop to zero, so any search
        // call that starts and ends during the steps below raises this count.
        dispatcher.setIdleCallback(finished::incrementAndGet);
        try {
            // An empty query and a query of spaces only must both count as blank and send nothing.
            search(activity, "");
            search(activity, "   ");
            input.setText("night");
            assertEquals(View.VISIBLE, clear.getVisibility());
            clear.performClick();
            assertEquals("", input.getText().toString());
            assertEquals(View.GONE, clear.getVisibility());
            // Submitting the field that the clear button just emptied must send nothing either.
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

            // This is checked at once, and the finished counter is checked again after
            // settle(500), so a request sent a little later would still be caught.
            assertEquals(0, dispatcher.runningCallsCount() + dispatcher.queuedCallsCount());
            settle(500);
            assertEquals(0, finished.get());
            assertEquals(0, count(activity.findViewById(R.id.rv_movie_grid)));
        } finally {
            // The client lives in a static field, so without this the callback would outlive the
            // test and keep counting.
            dispatcher.setIdleCallback(null);
        }
    }

    @Test
    public void navSlidOffByScrollingComesBackOnTheNextScreen() {
        MainActivity activity = openSearch();
        // MovieSearchApiTest finds 22 titles for "t", which gives the grid enough rows to scroll.
        search(activity, "t");
        RecyclerView grid = activity.findViewById(R.id.rv_movie_grid);
        waitUntil(() -> count(grid) == 22 && grid.findViewHolderForAdapterPosition(0) != null);
        View nav = activity.findViewById(R.id.bottom_nav_wrapper);
        // Scrolling up brings the nav back; scrolling down slides it off by its height.
        grid.scrollBy(0, 400);
        grid.scrollBy(0, -100);
        assertEquals(View.VISIBLE, nav.getVisibility());
        // The nav came back after the upward scroll, and a further downward scroll must hide it
        // again: it ends GONE and moved down (translationY above 0).
        grid.scrollBy(0, 100);
        waitUntil(() -> nav.getVisibility() == View.GONE);
        assertTrue(nav.getTranslationY() > 0);

        // Going to home must undo the slide, with the wrapper shown again and its translationY
        // back at 0.
        activity.findViewById(R.id.nav_home).performClick();
        waitUntil(() -> nav.isShown() && nav.getTranslationY() == 0);
    }

    @Test
    public void leavingBeforeTheResultsComeIsSafe() throws Exception {
        MainActivity activity = openSearch();
        OkHttpClient client = searchClient();
        Dispatcher dispatcher = client.dispatcher();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on threads that have no handler of their own are collected in crashes instead
        // of ending the run; the old handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A slow network: the server's connections stay busy until released, so the search waits.
        CountDownLatch release = new CountDownLatch(1);
        // One held call for each per-host slot fills the dispatcher's limit, so a search to the
        // same host waits in the queue behind them.
        for (int i = 0; i < dispatcher.getMaxRequestsPerHost(); i++) {
            client.newCall(new Request.Builder()
                    .url("https://h5-api.aoneroom.com/wefeed-h5api-bff/home").build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Blocking inside onResponse keeps each call counted as running until release
                    // is counted down.
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // IOException is the only checked exception that onResponse may throw, so
                        // the interrupt is wrapped in one.
                        throw new IOException(e);
                    }
                    response.close();
                }
            });
        }
        try {
            search(activity, "night");
            // The user leaves while the search is still queued; idling the main looper lets the
            // screen change finish before the held calls are let go.
            activity.findViewById(R.id.nav_home).performClick();
            shadowOf(getMainLooper()).idle();
            release.countDown();
            // Once the dispatcher is empty, the search has been answered after the screen was
            // gone; settle gives any work posted from that answer time to run before crashes is
            // checked.
            waitUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
            settle(500);
        } finally {
            // Counted down again so that a failure above never leaves OkHttp threads blocked;
            // counting down at zero does nothing.
            release.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    private static MainActivity openSearch() {
        // setup takes the activity through create, start and resume, so its views exist before the
        // nav click.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.nav_search).performClick();
        // Runs what the click posted to the main looper, so the search views can be found once
        // this returns.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Types the query and presses the keyboard's search key. */
    private static void search(MainActivity activity, String query) {
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The search's own client: each search request passes through its dispatcher. */
    static OkHttpClient searchClient() throws Exception {
        // The field is static, so get takes null. If the field in MovieSearchApi is renamed, this
        // throws NoSuchFieldException.
        Field client = MovieSearchApi.class.getDeclaredField("client");
        client.setAccessible(true);
        return (OkHttpClient) client.get(null);
    }
}
