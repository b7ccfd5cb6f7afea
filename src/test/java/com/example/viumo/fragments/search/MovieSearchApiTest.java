/*
 * Tests of MovieSearchApi's single-page and multi-page searches against StubServer, with Recorder
 * collecting the callbacks. One test checks that a blank keyword, which is refused on every page,
 * gives exactly one error and no success, even when five pages are requested. The other test
 * builds the expected order of ids page by page and checks that searchMoviesMultiPage joins the
 * pages in that same order.
 */
package com.example.viumo.fragments.search;

import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.viumo.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MovieSearchApiTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void failingPagesReportOneErrorAndNoSuccess() throws Exception {
        // The server refuses a blank keyword (HTTP 400) on every page.
        Recorder single = new Recorder();
        MovieSearchApi.searchMovies("", 1, single);
        single.await();
        assertEquals(1, single.errors.size());
        assertEquals(0, single.results.size());

        Recorder multi = new Recorder();
        MovieSearchApi.searchMoviesMultiPage("", 5, multi);
        multi.await();
        // The dispatcher is reached by reflection so the test can wait until every page's call has
        // ended; an error or success that came late from another page would then be counted before
        // the assertions.
        Field field = MovieSearchApi.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) field.get(null)).dispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        assertEquals(1, multi.errors.size());
        assertEquals(0, multi.results.size());
    }

    @Test
    public void multiPageResultsComeInPageOrder() throws Exception {
        // "t" is in 22 catalogue titles: a full page of 20, then 2.
        List<String> expected = new ArrayList<>();
        // Pages 1 to 5 are requested one at a time. Pages past the results come back as empty
        // successes, so results.get(0) still exists, and the ids join in page order.
        for (int page = 1; page <= 5; page++) {
            Recorder single = new Recorder();
            MovieSearchApi.searchMovies("t", page, single);
            expected.addAll(ids(single.await().results.get(0)));
            if (page <= 2) assertTrue(single.results.get(0).size() > 0);
        }
        assertEquals(22, expected.size());

        // Pages finish in any order, so try a few times.
        for (int i = 0; i < 5; i++) {
            Recorder multi = new Recorder();
            MovieSearchApi.searchMoviesMultiPage("t", 5, multi);
            assertEquals(expected, ids(multi.await().results.get(0)));
        }
    }

    private static List<String> ids(List<MovieItem> items) {
        List<String> ids = new ArrayList<>();
        for (MovieItem item : items) ids.add(item.getSubjectId());
        return ids;
    }

    /** Collects the callbacks, which come on OkHttp threads. */
    private static class Recorder implements SearchCallback {
        final List<List<MovieItem>> results = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();
        /**
         * Released by the first callback of either kind, so await returns once one answer has
         * come; any later callbacks still go into the lists.
         */
        final CountDownLatch first = new CountDownLatch(1);

        @Override
        public void onSuccess(List<MovieItem> items) {
            // Stored as a copy, so later changes to the list passed in cannot alter what the test
            // compares.
            results.add(new ArrayList<>(items));
            first.countDown();
        }

        @Override
        public void onError(String errorMsg) {
            errors.add(errorMsg);
            first.countDown();
        }

        Recorder await() throws InterruptedException {
            // Fails the test if no callback comes within 20 seconds.
            assertTrue("no answer", first.await(20, TimeUnit.SECONDS));
            return this;
        }
    }
}
