package com.example.viumo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.NetworkDispatcher;
import com.example.viumo.fragments.home.trending.VolleySingleton;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the app's own background work (OkHttp, Volley, Room) while running the main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            step();
        }
    }

    /** Runs the main looper for about the given time, for checks that nothing happens. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) step();
    }

    /** Items in a RecyclerView's or ViewPager2's adapter, 0 without one. */
    public static int count(View view) {
        RecyclerView.Adapter<?> adapter = view instanceof ViewPager2 ? ((ViewPager2) view).getAdapter()
                : ((RecyclerView) view).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Threads of the Volley request queues now running, once the app's own queue is up. */
    public static long volleyThreads() {
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication());
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static void step() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
