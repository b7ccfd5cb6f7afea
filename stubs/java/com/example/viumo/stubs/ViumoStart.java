/*
 * Stand-in for the phone that hosts the app (README's start command): starts the replacement
 * server, lets Robolectric create and resume the launcher activity on a phone-sized screen, runs
 * the main looper until home has loaded what the server gives, writes target/viumo-start.png and
 * prints what was loaded. Not part of the test run (its name matches no test pattern).
 */
package com.example.viumo.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.viumo.MainActivity;
import com.example.viumo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViumoStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(() -> count(activity, R.id.heroViewPager) > 0 && count(activity, R.id.recyclerCategories) > 0
                && count(activity, R.id.movieSectionsRecycler) > 0);
        // Trending is the last row, below the screen: scroll to it as a user would, and back.
        RecyclerView home = activity.findViewById(R.id.homeRecycler);
        home.scrollToPosition(3);
        run(() -> count(activity, R.id.trendingRecycler) > 0);
        int trending = count(activity, R.id.trendingRecycler);
        home.scrollToPosition(0);
        // A little longer, so that the posters Glide fetches are on screen.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        File png = write(activity.getWindow().getDecorView(), "target/viumo-start.png");
        System.out.println("Viumo started: banners " + count(activity, R.id.heroViewPager)
                + ", categories " + count(activity, R.id.recyclerCategories)
                + ", film rows " + count(activity, R.id.movieSectionsRecycler)
                + ", trending " + trending);
        View firstBanner = activity.findViewById(R.id.txtTitle);
        if (firstBanner instanceof TextView) {
            System.out.println("First banner: " + ((TextView) firstBanner).getText());
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        // The update sheet, when the update manifest offers a higher versionCode, is a window of its own.
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (sheet != null && sheet.isShowing()) {
            System.out.println("Update offered: " + ((TextView) sheet.findViewById(R.id.updateDescription)).getText()
                    + ", sheet written to " + write(sheet.getWindow().getDecorView(), "target/viumo-update.png"));
        }
    }

    private static File write(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsoluteFile();
    }

    private static void run(BooleanSupplier loaded) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !loaded.getAsBoolean()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static int count(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        RecyclerView.Adapter<?> adapter = view instanceof ViewPager2 ? ((ViewPager2) view).getAdapter()
                : view instanceof RecyclerView ? ((RecyclerView) view).getAdapter() : null;
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
