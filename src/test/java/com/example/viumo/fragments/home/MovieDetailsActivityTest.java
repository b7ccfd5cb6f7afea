/*
 * Robolectric tests of MovieDetailsActivity against StubServer's catalogue. Each test opens the
 * activity with open, using the extras the app passes, and checks the filled views. The cases are
 * a film, a banner opening without a subjectId, a series with several seasons, a series with one
 * season, and an unknown detailPath. The player tests read the Intent started by the play card or
 * by an episode. One test stops the shared Volley queue and then creates and destroys the page, so
 * its request finishes only after the page is gone.
 */
package com.example.viumo.fragments.home;

import static com.example.viumo.AppTestSupport.count;
import static com.example.viumo.AppTestSupport.volleyThreads;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.example.viumo.PlayerActivity;
import com.example.viumo.R;
import com.example.viumo.fragments.home.trending.VolleySingleton;
import com.example.viumo.stubs.StubServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Opens the page as the app does; a banner gives no subjectId. */
    private static MovieDetailsActivity open(String subjectId, String detailPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra("detailPath", detailPath);
        // detailPath is always set, and subjectId only when given, so passing null opens the page
        // with no such extra.
        if (subjectId != null) intent.putExtra("subjectId", subjectId);
        return Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void filmPageFillsAndPlayOpensPlayer() {
        // Read before the page opens, so the check below covers all of its requests.
        long volleyThreads = volleyThreads();
        MovieDetailsActivity a = open("7001", "silent-harbor-x1");
        ImageView poster = a.findViewById(R.id.img_poster);
        // Ten similar films, three cast members and a drawn poster together show that every answer
        // and the poster image have arrived.
        waitUntil(() -> count(a.findViewById(R.id.rv_similar_movies)) == 10
                && count(a.findViewById(R.id.rv_cast)) == 3 && poster.getDrawable() != null);
        // The details came through the app's one request queue, which started no more threads.
        assertEquals(volleyThreads, volleyThreads());

        assertEquals("Silent Harbor", text(a, R.id.movie_title));
        assertEquals("2021", text(a, R.id.release_year));
        assertEquals("7.4", text(a, R.id.rating));
        assertEquals("1h 30m", text(a, R.id.tv_duration));
        assertEquals("Drama \u2022 Mystery", text(a, R.id.genre));
        assertEquals("A harbour pilot returns to her fog-bound hometown and finds the lighthouse keeper missing.",
                text(a, R.id.movie_description));
        // One season with maxEp 0 is a film.
        assertEquals(View.VISIBLE, visibility(a, R.id.movie_part));
        assertEquals(View.GONE, visibility(a, R.id.series_part));
        assertEquals(View.GONE, visibility(a, R.id.no_trailer_text));
        // This is the trailer URL the stub builds from the subjectId, so the player must be loaded
        // from the detail answer's trailer.
        assertEquals("https://h5-api.aoneroom.com/media/trailer/7001.mp4",
                a.player.getCurrentMediaItem().localConfiguration.uri.toString());

        // For a film, the play card passes subjectId, detailPath and title on to PlayerActivity.
        a.findViewById(R.id.cardPlay).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("7001", play.getStringExtra("subjectId"));
        assertEquals("silent-harbor-x1", play.getStringExtra("detailPath"));
        assertEquals("Silent Harbor", play.getStringExtra("title"));
    }

    @Test
    public void bannerOpeningWithoutSubjectIdStillLoadsRecommendations() {
        MovieDetailsActivity a = open(null, "the-copper-valley-x3");
        // The stub answers recommendations only for a known subjectId, so reaching 11 similar
        // titles shows the page found the id without the extra.
        waitUntil(() -> count(a.findViewById(R.id.rv_similar_movies)) == 11);

        assertEquals("The Copper Valley", text(a, R.id.movie_title));
        // The stub gives a trailer only to titles marked hasTrailer, so this one gets no media
        // item and shows the no-trailer text.
        assertEquals(View.VISIBLE, visibility(a, R.id.no_trailer_text));
        assertEquals(0, a.player.getMediaItemCount());
    }

    @Test
    public void seriesSeasonsListEpisodesAndEpisodeOpensPlayer() {
        MovieDetailsActivity a = open("7021", "harbor-lights-x21");
        RecyclerView episodes = a.findViewById(R.id.rv_episodes);
        // Six is the episode count of the first season, which the page shows first.
        waitUntil(() -> count(episodes) == 6);

        assertEquals(View.GONE, visibility(a, R.id.movie_part));
        assertEquals(View.VISIBLE, visibility(a, R.id.series_part));
        // Under an hour shows minutes only.
        assertEquals("45m", text(a, R.id.tv_duration));
        Spinner seasons = a.findViewById(R.id.sp_seasons);
        assertEquals(3, seasons.getCount());
        for (int i = 0; i < 3; i++) assertEquals("Season " + (i + 1), seasons.getItemAtPosition(i));

        // Choosing the second season loads its eight episodes, and list position 4 is episode 5.
        seasons.setSelection(1);
        waitUntil(() -> count(episodes) == 8 && episodes.findViewHolderForAdapterPosition(4) != null);
        episodes.findViewHolderForAdapterPosition(4).itemView.performClick();

        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("7021", play.getStringExtra("subjectId"));
        assertEquals("harbor-lights-x21", play.getStringExtra("detailPath"));
        // Season and episode are numbered from 1: spinner position 1 gives season 2, list position
        // 4 gives episode 5, and the title reads S2 Episode 5.
        assertEquals(2, play.getIntExtra("season", -1));
        assertEquals(5, play.getIntExtra("episode", -1));
        assertEquals("S2 Episode 5", play.getStringExtra("title"));
    }

    @Test
    public void oneSeasonOfSeveralEpisodesIsASeries() {
        MovieDetailsActivity a = open("7024", "orbit-kitchen-x24");
        // The stub passes the catalogue's seasons through, and one season with maxEp above 0 gives
        // seven episodes and the series layout.
        waitUntil(() -> count(a.findViewById(R.id.rv_episodes)) == 7);

        assertEquals(View.VISIBLE, visibility(a, R.id.series_part));
        assertEquals(View.GONE, visibility(a, R.id.movie_part));
    }

    @Test
    public void leavingBeforeTheDetailsComeIsSafe() {
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        List<String> finished = new CopyOnWriteArrayList<>();
        // URLs are recorded as requests finish, including cancelled ones, so the wait below can
        // tell when the held request is done.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request.getUrl());
        };
        queue.addRequestEventListener(listener);
        // A slow network: the request waits in the stopped queue until the page is gone.
        queue.stop();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                    .putExtra("subjectId", "7001").putExtra("detailPath", "silent-harbor-x1");
            // The page goes through its whole life, destroy included, while its request is still
            // held.
            Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().pause().stop().destroy();
        } finally {
            // Restarted in finally so that a failure above does not leave the shared queue stopped
            // for later tests.
            queue.start();
        }
        try {
            // Any work the late answer does on the destroyed page happens before this wait ends,
            // so a crash there fails this test.
            waitUntil(() -> finished.stream().anyMatch(url -> url.endsWith("detailPath=silent-harbor-x1")));
        } finally {
            // The queue is a shared singleton, so the listener is removed to keep it from
            // outliving the test.
            queue.removeRequestEventListener(listener);
        }
    }

    @Test
    public void unknownDetailPathLeavesPageEmpty() {
        MovieDetailsActivity a = open("7001", "no-such-title");
        // The stub answers an unknown detailPath with a 404, and the wait ends once something has
        // been logged under API_ERROR.
        waitUntil(() -> !ShadowLog.getLogsForTag("API_ERROR").isEmpty());

        assertEquals("", text(a, R.id.movie_title));
        assertEquals(View.GONE, visibility(a, R.id.movie_part));
        assertEquals(View.GONE, visibility(a, R.id.series_part));
        assertEquals(0, count(a.findViewById(R.id.rv_similar_movies)));
        // Nothing may be started from the empty page.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
