/*
 * Checks the Explore tab. Once the feed loads, the shimmer gives way to a vertical list of rows,
 * each holding a horizontal list of films. Tapping a film opens MovieDetailsActivity with its
 * subject id and detail path. A second test routes all HTTPS traffic to a dead proxy to cover the
 * failure path. The waits go through waitUntil because rows and their inner lists are filled and
 * bound only after the response arrives.
 */
package com.example.viumo.fragments;

import static com.example.viumo.AppTestSupport.count;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.MainActivity;
import com.example.viumo.R;
import com.example.viumo.fragments.home.MovieDetailsActivity;
import com.example.viumo.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void exploreListsHomeFilmRowsAndAFilmOpensDetails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.nav_explore).performClick();
        // The recycler exists only once the tab's fragment view is created, so both its presence
        // and a non-empty adapter are awaited.
        waitUntil(() -> activity.findViewById(R.id.exploreRecycler) != null
                && count(activity.findViewById(R.id.exploreRecycler)) > 0);
        RecyclerView rows = activity.findViewById(R.id.exploreRecycler);
        // A non-zero adapter count does not mean holders are bound. Position 1 must have a holder
        // before checkRow reads it.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);

        // The home feed's film rows: Top Rated, New Releases, Series and one per genre (14); no banner.
        assertEquals(17, count(rows));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerExplore).getVisibility());
        RecyclerView topRated = checkRow(rows, 0, "Top Rated", "The Glass Kingdom");
        checkRow(rows, 1, "New Releases", "Starfall Over Lindel");
        // Inner film lists scroll horizontally.
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) topRated.getLayoutManager()).getOrientation());

        // The first Top Rated film, The Glass Kingdom, must open details with subject id 7023.
        topRated.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7023", intent.getStringExtra("subjectId"));
        assertEquals("the-glass-kingdom-x23", intent.getStringExtra("detailPath"));
    }

    @Test
    public void failedFetchEndsTheShimmerWithAMessage() {
        // No network: every HTTPS request goes to a proxy port where nothing listens.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Port 9 on localhost has nothing listening, so every HTTPS connection fails.
        System.setProperty("https.proxyPort", "9");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.nav_explore).performClick();
            waitUntil(() -> "Failed to load explore".equals(ShadowToast.getTextOfLatestToast()));
            // Even when loading fails, the shimmer is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.shimmerExplore).getVisibility());
        } finally {
            // Clearing the properties in finally stops later tests in the same JVM from inheriting
            // the dead proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Checks a row's title, its 12 films and the first one's title; returns its film list. */
    private static RecyclerView checkRow(RecyclerView rows, int position, String title, String firstFilm) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.sectionTitle)).getText().toString());
        RecyclerView films = row.findViewById(R.id.moviesRecycler);
        // The inner list is bound separately from its row, so its first holder is awaited.
        waitUntil(() -> films.findViewHolderForAdapterPosition(0) != null);
        // Each row checked holds 12 films.
        assertEquals(12, count(films));
        View film = films.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(firstFilm, ((TextView) film.findViewById(R.id.movieTitle)).getText().toString());
        return films;
    }
}
