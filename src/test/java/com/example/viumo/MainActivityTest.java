/*
 * Checks MainActivity's bottom navigation under Robolectric. The activity starts on Home, and each
 * tap on a tab must swap the fragment in the container and select only that tab. After every tap
 * the main looper is idled, so the fragment change has been applied before assertShows inspects
 * the fragment manager, the container's children and each tab's selected state. The server is
 * started once for the whole class, before any activity is built.
 */
package com.example.viumo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.viumo.fragments.DownloadFragment;
import com.example.viumo.fragments.ExploreFragment;
import com.example.viumo.fragments.HomeFragment;
import com.example.viumo.fragments.SearchFragment;
import com.example.viumo.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every navigation tab id. assertShows walks all of them, so a tab left selected by an earlier
     * tap makes the check fail.
     */
    private static final int[] TABS = {R.id.nav_home, R.id.nav_explore, R.id.nav_search, R.id.nav_download};

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void opensOnHomeAndEachTabShowsItsOwnFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the tasks queued on the main looper during setup, so the first assertions see
        // their results.
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.bottom_nav_wrapper).isShown());
        assertShows(activity, R.id.nav_home, HomeFragment.class, R.id.homeRecycler);

        tap(activity, R.id.nav_explore);
        assertShows(activity, R.id.nav_explore, ExploreFragment.class, R.id.exploreRecycler);
        tap(activity, R.id.nav_download);
        assertShows(activity, R.id.nav_download, DownloadFragment.class, R.id.rvDownloads);
        tap(activity, R.id.nav_home);
        assertShows(activity, R.id.nav_home, HomeFragment.class, R.id.homeRecycler);
        // Search opens in typing mode, which hides the bar, so it comes last.
        tap(activity, R.id.nav_search);
        assertShows(activity, R.id.nav_search, SearchFragment.class, R.id.search_input);
    }

    private static void tap(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        // Fragment transactions may be committed asynchronously, so the looper is idled before the
        // next check reads the container.
        shadowOf(getMainLooper()).idle();
    }

    /** The container holds just the given fragment, its view shows, and only its tab is selected. */
    private static void assertShows(MainActivity activity, int tab, Class<? extends Fragment> type, int viewId) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(shown);
        assertEquals(type, shown.getClass());
        ViewGroup container = activity.findViewById(R.id.fragment_container);
        // Exactly one child. If the previous fragment's view were left behind, this count would be
        // 2.
        assertEquals(1, container.getChildCount());
        assertEquals(shown.getView(), container.getChildAt(0));
        assertNotNull(container.findViewById(viewId));
        // isSelected must be true for the requested tab and false for the other three.
        for (int id : TABS) assertEquals(id == tab, activity.findViewById(id).isSelected());
    }
}
