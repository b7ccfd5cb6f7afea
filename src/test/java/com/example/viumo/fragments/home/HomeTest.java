/*
 * Robolectric tests of the home screen of MainActivity: the banner pager, the category strip, the
 * movie tab's film rows and the trending row. Each test first reads its expected JSON straight
 * from StubServer with answer (and picks rows out with entry), then starts a fresh activity with
 * start and compares what the views show. start stores the activity in a field, which
 * assertOpensDetails and the trending tests read afterwards, so it must run first in each test.
 * Trending paging is driven both by scrolling and by calling loadMoreTrending directly, and it is
 * watched through the request queue's event listener.
 */
package com.example.viumo.fragments.home;

import static android.os.Looper.getMainLooper;
import static com.example.viumo.AppTestSupport.count;
import static com.example.viumo.AppTestSupport.volleyThreads;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.RequestQueue;
import com.example.viumo.MainActivity;
import com.example.viumo.R;
import com.example.viumo.fragments.home.trending.VolleySingleton;
import com.example.viumo.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/** The home screen's four rows, as the start shows them, checked against the stub server's answers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Base URL that answer appends a path and query to.
     */
    private static final String API = "https://h5-api.aoneroom.com/wefeed-h5api-bff/";

    /**
     * Set by start and read later in the same test by assertOpensDetails and the trending checks.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void bannersFillAdvanceEverySevenSecondsAndOpenDetails() throws Exception {
        // The expected banners are the items of the home feed's BANNER entry, which the stub fills
        // with its five best-rated titles.
        JSONArray banners = entry(answer("home"), "BANNER").getJSONObject("banner").getJSONArray("items");
        ViewPager2 pager = start().findViewById(R.id.heroViewPager);
        // When each page was last reported selected, and when the pager started moving to it. ViewPager2
        // may report a page again on a later layout, and each report restarts the countdown.
        long[] selectedAt = new long[3], movedAt = new long[3];
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Only the first three pages are tracked, which keeps positions inside the
                // three-slot arrays.
                if (position < 3) selectedAt[position] = SystemClock.uptimeMillis();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int position = pager.getCurrentItem();
                // Only the first SETTLING for each page is kept, so a later settle cannot move
                // that time.
                if (state == ViewPager2.SCROLL_STATE_SETTLING && position < 3 && movedAt[position] == 0) {
                    movedAt[position] = SystemClock.uptimeMillis();
                }
            }
        });
        waitUntil(() -> count(pager) == banners.length() && pager.isShown());
        // Page 0 must still be current once every banner is bound, so no advance happened while
        // loading.
        assertEquals(0, pager.getCurrentItem());

        // Advances by itself, page after page, 7 s after the page was last reported selected.
        long end = SystemClock.uptimeMillis() + 15000;
        while (pager.getCurrentItem() < 2 && SystemClock.uptimeMillis() < end) idle(100);
        assertEquals(2, pager.getCurrentItem());
        // For example, page 1 last reported at 10000 ms and the move to page 2 starting at 17020
        // ms gives a gap of 7020, inside the accepted 7000 to 7099; the window is one 100 ms idle
        // step wide because the loop moves the clock only in such steps.
        long gap = movedAt[2] - selectedAt[1];
        assertTrue("advanced after " + gap + " ms", gap >= 7000 && gap < 7100);

        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, so clicking a page's
        // view holder stands in for a tap on the banner.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(2) != null);
        pages.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(banners.getJSONObject(2).getString("detailPath"), opened.getStringExtra("detailPath"));
    }

    @Test
    public void categoriesStripFills() throws Exception {
        // The expected categories are the filters of the movie tab's FILTER entry, one for each
        // genre in the stub catalogue.
        JSONArray filters = entry(answer("tab-operating?tabId=ONEROOM_MOVIE"), "FILTER").getJSONArray("filters");
        // Read before the activity starts, so the comparison at the end covers every request the
        // screen makes.
        long volleyThreads = volleyThreads();
        RecyclerView strip = start().findViewById(R.id.recyclerCategories);
        RecyclerView filmRows = activity.findViewById(R.id.movieSectionsRecycler);
        // The film rows are waited for too, so both kinds of request have completed before the
        // threads are counted again.
        waitUntil(() -> count(strip) == filters.length() && strip.isShown()
                && strip.findViewHolderForAdapterPosition(0) != null && count(filmRows) > 0);
        TextView first = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtCategory);
        assertEquals(filters.getJSONObject(0).getString("title"), first.getText().toString());
        // Categories and film rows came through the app's one request queue, which started no more threads.
        assertEquals(volleyThreads, volleyThreads());
    }

    /** MovieApi keeps the tab feed's rows at position 3 and on, and skips rows with no subjects. */
    @Test
    public void filmRowsFillFromPositionThreeWithSubjectsAndAFilmOpensDetails() throws Exception {
        JSONArray ops = answer("tab-operating?tabId=ONEROOM_MOVIE").getJSONArray("operatingList");
        List<JSONObject> kept = new ArrayList<>();
        boolean earlyRow = false, emptyRow = false;
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = ops.getJSONObject(i);
            // Only SUBJECTS_MOVIE entries are film rows, so the FILTER entry is skipped.
            if (!op.getString("type").equals("SUBJECTS_MOVIE")) continue;
            // In the stub's answer, Editors' Picks at position 2 has subjects, so it is an early
            // row, and the Western row at position 3 or later has none, so it is an empty row; the
            // other genre rows are kept.
            boolean late = op.getInt("position") >= 3, filled = op.has("subjects");
            earlyRow |= !late && filled;
            emptyRow |= late && !filled;
            if (late && filled) kept.add(op);
        }
        // The stub's answer holds both kinds of row that must be left out.
        assertTrue(earlyRow && emptyRow && !kept.isEmpty());

        RecyclerView rows = start().findViewById(R.id.movieSectionsRecycler);
        waitUntil(() -> count(rows) == kept.size() && rows.isShown()
                && rows.findViewHolderForAdapterPosition(kept.size() - 1) != null);
        for (int i = 0; i < kept.size(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(kept.get(i).getString("title"), ((TextView) row.findViewById(R.id.sectionTitle)).getText().toString());
            // Each row's inner list must hold as many films as that row's subjects in the answer.
            assertEquals(kept.get(i).getJSONArray("subjects").length(), count(row.findViewById(R.id.moviesRecycler)));
        }

        // Clicking the first film of the first kept row must open the details of that row's first
        // subject.
        RecyclerView films = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.moviesRecycler);
        waitUntil(() -> films.findViewHolderForAdapterPosition(0) != null);
        films.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpensDetails(kept.get(0).getJSONArray("subjects").getJSONObject(0));
    }

    @Test
    public void trendingFillsLoadsMoreWhenScrolledAndAnItemOpensDetails() throws Exception {
        // Reading page 1 at 18 per page gives the total and the first subject to compare against.
        JSONObject firstPage = answer("subject/trending?page=1&perPage=18");
        int total = firstPage.getJSONObject("pager").getInt("totalCount");
        // There must be more than one page, or scrolling would have nothing more to load.
        assertTrue(total > 18);
        HomeAdapter.TrendingViewHolder row = trendingRow();
        RecyclerView grid = row.recyclerView;

        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpensDetails(firstPage.getJSONArray("subjectList").getJSONObject(0));

        // Scrolling right to near the end loads the next pages, until the server has no more.
        waitUntil(() -> {
            // Each check scrolls another 2000 px to the right, and the wait ends when the grid
            // holds every title and no page is loading.
            grid.scrollBy(2000, 0);
            return count(grid) == total && !row.isLoading;
        });
        assertFalse(row.hasMore);
    }

    @Test
    public void trendingAsksForNothingWhileLoadingOrAfterTheLastPage() throws Exception {
        int total = answer("subject/trending?page=1&perPage=18").getJSONObject("pager").getInt("totalCount");
        HomeAdapter.TrendingViewHolder row = trendingRow();
        List<String> asked = new CopyOnWriteArrayList<>();
        // The row loads through the app's single request queue, so this listener sees each
        // trending request as it is queued.
        VolleySingleton.getInstance(activity).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("trending")) {
                asked.add(request.getUrl());
            }
        });

        // The first call asks for page 2. The second call comes while that load is still running
        // and must ask for nothing, as the count of one shows.
        row.loadMoreTrending(activity);
        row.loadMoreTrending(activity);
        assertEquals(1, asked.size());
        // The trailing "&" makes this match page 2 only, not page 20.
        assertTrue(asked.get(0), asked.get(0).contains("page=2&"));

        waitUntil(() -> !row.isLoading);
        // One more page must reach the total, which only holds while the catalogue fits in two
        // pages of 18.
        assertEquals(total, count(row.recyclerView));
        assertFalse(row.hasMore);
        // After the last page, another call must queue nothing.
        row.loadMoreTrending(activity);
        assertEquals(1, asked.size());
    }

    private MainActivity start() {
        // setup takes the activity through create, start and resume, so the home views can be
        // looked up at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Once the film rows above have grown, scrolls home down to the trending row and waits for its first 18. */
    private HomeAdapter.TrendingViewHolder trendingRow() {
        RecyclerView home = start().findViewById(R.id.homeRecycler);
        // Rows growing above it later would push the trending row off screen, and it would be made anew.
        RecyclerView filmRows = activity.findViewById(R.id.movieSectionsRecycler);
        waitUntil(() -> count(filmRows) > 0 && filmRows.isShown());
        // Position 3 of the home list is expected to be the trending row; the cast below fails if
        // it is not.
        home.scrollToPosition(3);
        waitUntil(() -> home.findViewHolderForAdapterPosition(3) != null);
        HomeAdapter.TrendingViewHolder row = (HomeAdapter.TrendingViewHolder) home.findViewHolderForAdapterPosition(3);
        // The first page has fully loaded before a test uses the row, so each test starts with
        // exactly 18 items and no load running.
        waitUntil(() -> count(row.recyclerView) == 18 && row.recyclerView.isShown() && !row.isLoading);
        assertTrue(row.hasMore);
        return row;
    }

    private void assertOpensDetails(JSONObject subject) throws Exception {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(subject.getString("subjectId"), opened.getStringExtra("subjectId"));
        assertEquals(subject.getString("detailPath"), opened.getStringExtra("detailPath"));
    }

    private static void idle(long millis) {
        // idleFor moves Robolectric's clock forward and runs the tasks that fall due, which is
        // what drives the banner countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The stub server's "data" for a path under the API. */
    private static JSONObject answer(String path) throws Exception {
        // A plain URL connection is used instead of the app's clients, so reading the expectations
        // adds no requests to the queues that the tests watch.
        URLConnection connection = new URL(API + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next return the whole stream as one token; only the data
            // object is returned, without the code and message around it.
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    /**
     * Returns the first operatingList entry of the given type, or fails the test if there is none.
     */
    private static JSONObject entry(JSONObject data, String type) throws Exception {
        JSONArray ops = data.getJSONArray("operatingList");
        for (int i = 0; i < ops.length(); i++) {
            if (ops.getJSONObject(i).getString("type").equals(type)) return ops.getJSONObject(i);
        }
        throw new AssertionError("no " + type + " entry");
    }
}
