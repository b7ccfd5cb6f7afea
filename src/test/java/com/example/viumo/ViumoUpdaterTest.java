/*
 * Exercises the app's update check through MainActivity. Each test sets the update manifest JSON
 * on StubServer, builds the activity, then inspects the bottom sheet the check shows, or checks
 * that no sheet appears. The cases are a normal offer that downloads the APK and opens the
 * unknown-sources settings, a file that fails verification, a forced update that cannot be
 * dismissed, a failed download, and manifests that must show nothing. resetManifest clears the
 * manifest after each test, so only the next test's own setting applies.
 */
package com.example.viumo;

import static com.example.viumo.AppTestSupport.settle;
import static com.example.viumo.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.viumo.stubs.StubServer;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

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
public class ViumoUpdaterTest {

    /**
     * A JSON member spliced into each object literal, so each test supplies the braces and commas
     * around it.
     */
    private static final String APK = "\"apkUrl\": \"https://updates.example/viumo-update.apk\"";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void resetManifest() {
        // Null clears the manifest. Each test sets its own before building the activity.
        StubServer.setUpdateManifest(null);
    }

    @Test
    public void higherVersionOffersUpdateThatEndsInInstallSettings() {
        // versionCode 2 counts as newer. The no-sheet test shows that 1 and 0 do not.
        MainActivity main = start("{\"versionCode\": 2, " + APK + ", \"changelog\": \"New downloads screen.\"}");
        BottomSheetDialog sheet = updateSheet("New downloads screen.");
        // The sheet for a normal update can be dismissed, unlike the forced one.
        assertTrue(shadowOf(sheet).isCancelable());

        View button = sheet.findViewById(R.id.btnUpdate);
        ProgressBar progress = sheet.findViewById(R.id.updateProgressBar);
        // With installs from unknown sources not allowed, the flow ends in the settings screen
        // instead of the installer.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        button.performClick();
        // On click, the button hides and the progress bar shows while the download runs.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The download runs in the background, so the test waits for the first started activity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent.getAction());
        assertEquals("package:com.example.viumo", intent.getDataString());
        // By the time the settings open, progress has reached 100 and the sheet has been
        // dismissed.
        assertEquals(100, progress.getProgress());
        assertFalse(sheet.isShowing());
        // The saved file in the external cache must be the same size as the served APK.
        assertEquals(new File("stubs/media/viumo-update.apk").length(), new File(main.getExternalCacheDir(), "viumo_update.apk").length());
    }

    @Test
    public void unverifiedFileIsDeletedAndNotInstalled() {
        // Installs are allowed here, so only the failed verification can stop the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = start("{\"versionCode\": 5, " + APK + "}");
        // This manifest has no changelog, so the sheet shows the default text.
        updateSheet("New improvements available").findViewById(R.id.btnUpdate).performClick();

        waitUntil(() -> "Update could not be verified.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(main.getExternalCacheDir(), "viumo_update.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndStaysUntilInstalled() {
        MainActivity main = start("{\"versionCode\": 2, " + APK + ", \"forceUpdate\": true}");
        BottomSheetDialog sheet = updateSheet("New improvements available");
        assertFalse(shadowOf(sheet).isCancelable());
        // A back press on the non-cancelable sheet. settle runs the looper for 200 ms to give any
        // dismissal time to happen.
        sheet.onBackPressed();
        settle(200);
        assertTrue(sheet.isShowing());

        // Sent to the settings to allow installs, the user comes back to the sheet and can update again.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        sheet.findViewById(R.id.btnUpdate).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Unlike the normal offer, the forced sheet stays shown with the button visible, ready for
        // another try.
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnUpdate).getVisibility());
    }

    @Test
    public void failedDownloadOffersTheUpdateAgain() {
        // The APK host cannot be reached, so the download fails.
        start("{\"versionCode\": 2, \"apkUrl\": \"https://unreachable.example/viumo-update.apk\", \"forceUpdate\": true}");
        BottomSheetDialog sheet = updateSheet("New improvements available");
        sheet.findViewById(R.id.btnUpdate).performClick();

        waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnUpdate).getVisibility());
        // A failure restores the button and hides the progress bar.
        assertEquals(View.GONE, sheet.findViewById(R.id.updateProgressBar).getVisibility());
    }

    @Test
    public void noSheetForEqualOrLowerVersionOrIncompleteManifest() {
        // Equal version, lower version, no versionCode, no apkUrl. None of these may show a sheet.
        String[] manifests = {
                "{\"versionCode\": 1, " + APK + "}",
                "{\"versionCode\": 0, " + APK + "}",
                "{" + APK + ", \"changelog\": \"x\"}",
                "{\"versionCode\": 9, \"changelog\": \"x\"}"};
        for (String manifest : manifests) {
            start(manifest);
            // Nothing to wait for: the check runs its course while the looper runs.
            settle(2000);
            // The manifest is passed as the assertion message, so a failure names the case.
            assertNull(manifest, ShadowDialog.getLatestDialog());
        }
    }

    private static MainActivity start(String manifest) {
        StubServer.setUpdateManifest(manifest);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The shown update sheet, once it shows the given changelog. */
    private static BottomSheetDialog updateSheet(String changelog) {
        // Waits for a BottomSheetDialog that is showing. Other dialog types do not count.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The changelog check confirms the sheet belongs to this manifest.
        assertEquals(changelog, ((TextView) sheet.findViewById(R.id.updateDescription)).getText().toString());
        return sheet;
    }
}
