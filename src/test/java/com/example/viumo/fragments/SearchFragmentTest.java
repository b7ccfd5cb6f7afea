package com.example.viumo.fragments;

import static android.os.Looper.getMainLooper;
import static com.example.viumo.AppTestSupport.count;
import static com.example.viumo.AppTestSupport.settle;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void searchListsMatchingTitlesAndAResultOpensDetails() {
        MainActivity activity = openSearch();
        search(activity, "night");
        RecyclerView grid = activity.findViewById(R.id.rv_movie_grid);
        waitUntil(() -> count(grid) > 0 && grid.findViewHolderForAdapterPosition(count(grid) - 1) != null);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count(grid); i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) item.findViewById(R.id.txtTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("Night Courier", "The Long Night Shift", "Night Market Detectives"), titles);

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
        Dispatcher dispatcher = searchDispatcher();
        waitUntil(() -> dispatcher.runningCallsCount() == 0);
        AtomicInteger finished = new AtomicInteger();
        dispatcher.setIdleCallback(finished::incrementAndGet);
        try {
            search(activity, "");
            search(activity, "   ");
            input.setText("night");
            assertEquals(View.VISIBLE, clear.getVisibility());
            clear.performClick();
            assertEquals("", input.getText().toString());
            assertEquals(View.GONE, clear.getVisibility());
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

            assertEquals(0, dispatcher.runningCallsCount() + dispatcher.queuedCallsCount());
            settle(500);
            assertEquals(0, finished.get());
            assertEquals(0, count(activity.findViewById(R.id.rv_movie_grid)));
        } finally {
            dispatcher.setIdleCallback(null);
        }
    }

    private static MainActivity openSearch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.nav_search).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Types the query and presses the keyboard's search key. */
    private static void search(MainActivity activity, String query) {
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The dispatcher of the search's own client: each search request passes through it. */
    static Dispatcher searchDispatcher() throws Exception {
        Field client = MovieSearchApi.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).dispatcher();
    }
}
