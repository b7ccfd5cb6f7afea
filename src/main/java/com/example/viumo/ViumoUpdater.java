/*
 * Checks a remote JSON manifest for a newer version code, offers the update in a bottom sheet,
 * downloads the package file into the external cache and hands it to the system installer.
 * checkForUpdates starts the chain on an OkHttp worker thread, and each UI step is posted back
 * with runOnUiThread, so the constructor's context must be an Activity. The sheet's button calls
 * startInternalDownload, whose success posts installApk. installApk checks install permission
 * first, then checks that the archive carries this app's package name and signatures. The sheet,
 * progress bar and file are passed along the chain as arguments, not kept in fields.
 */
package com.example.viumo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ViumoUpdater {
    /**
     * Used for package info, inflation, toasts and starting activities, and cast to Activity
     * whenever a result is posted to the UI thread.
     */
    private Context context;
    private String updateUrl = "https://updates.example/viumo_update.json";

    public ViumoUpdater(Context context) {
        this.context = context;
    }

    /**
     * Sends one asynchronous request and returns at once; the sheet shows only if the response
     * parses and carries a higher version code, and a network failure is only logged.
     */
    public void checkForUpdates() {
        new OkHttpClient().newCall(new Request.Builder().url(updateUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status is ignored without any message to the user.
                if (response.isSuccessful()) {
                    try {
                        String responseBody = response.body().string();
                        JSONObject json = new JSONObject(responseBody);
                        // getInt and getString throw JSONException when versionCode or apkUrl is
                        // missing, the catch below logs it, and no sheet appears; changelog and
                        // forceUpdate fall back to defaults instead.
                        int remoteVersion = json.getInt("versionCode");
                        final String apkUrl = json.getString("apkUrl");
                        final String description = json.optString("changelog", "New improvements available");
                        final boolean isForce = json.optBoolean("forceUpdate", false);
                        // Compares plain integers: a remote 5 against an installed 4 shows the
                        // sheet, while 4 against 4 does nothing.
                        int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        // This callback runs on an OkHttp worker thread, so the sheet is built on
                        // the UI thread.
                        if (remoteVersion > currentVersion) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateUI(apkUrl, description, isForce);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on both the success and the error-status paths, because exceptions from
                // reading or parsing are caught above.
                response.close();
            }
        });
    }

    /**
     * Inflates with no parent, because setContentView on the sheet supplies the container.
     */
    private void showUpdateUI(final String apkUrl, String changelog, final boolean isForce) {
        final BottomSheetDialog sheet = new BottomSheetDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_update_sheet, null);
        TextView description = view.findViewById(R.id.updateDescription);
        final ProgressBar progressBar = view.findViewById(R.id.updateProgressBar);
        description.setText(changelog);
        // A forced update can't be dismissed by back press or an outside tap.
        sheet.setCancelable(!isForce);
        final Button updateButton = view.findViewById(R.id.btnUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button keeps a second tap from starting another download.
                updateButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                startInternalDownload(apkUrl, progressBar, sheet, isForce);
            }
        });
        sheet.setContentView(view);
        sheet.show();
    }

    private void startInternalDownload(final String apkUrl, final ProgressBar progressBar, final BottomSheetDialog sheet, final boolean isForce) {
        // Uses a new client for the package download; every outcome updates the sheet on the UI
        // thread.
        new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                        // The button comes back, so the update can be tried again.
                        progressBar.setVisibility(View.GONE);
                        sheet.findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status, such as not found, fails the download instead of saving the page.
                if (!response.isSuccessful()) {
                    response.close();
                    // Calls this callback's own onFailure, so an error status gets the same toast
                    // and button restore as a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // A fixed name means each download replaces the last; a copy left by an earlier
                // attempt is removed before writing.
                final File file = new File(context.getExternalCacheDir(), "viumo_update.apk");
                if (file.exists()) {
                    file.delete();
                }
                // contentLength is -1 when the server sends no length, which selects the
                // indeterminate branch in the loop.
                long totalBytes = response.body().contentLength();
                try (InputStream input = response.body().byteStream();
                     FileOutputStream output = new FileOutputStream(file)) {
                    // Each 8 KiB chunk read posts one UI update.
                    byte[] buffer = new byte[8192];
                    long totalRead = 0;
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        totalRead += read;
                        // Unknown content length: show an indeterminate bar instead of a percentage
                        if (totalBytes > 0) {
                            // Multiplying before dividing, in long arithmetic, keeps precision
                            // without overflow: 4,000,000 of 8,000,000 bytes gives 400,000,000 /
                            // 8,000,000 = 50.
                            final int progress = (int) ((100 * totalRead) / totalBytes);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setIndeterminate(true);
                                }
                            });
                        }
                    }
                    // Pushes out buffered bytes before the install step is posted.
                    output.flush();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A forced update keeps its sheet, with the button back, until
                            // the installer has replaced the app.
                            if (isForce) {
                                progressBar.setVisibility(View.GONE);
                                sheet.findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);
                            } else {
                                sheet.dismiss();
                            }
                            installApk(file);
                        }
                    });
                } catch (IOException e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Not enough storage space to download update.", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                            sheet.findViewById(R.id.btnUpdate).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread once the file is fully written.
     */
    private void installApk(File apkFile) {
        // Installs from this app are not yet allowed: send the user to the settings screen
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            // Nothing resumes the install after the user returns from settings; the file stays in
            // the cache, and for a forced update the restored button can start the download again.
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
            context.startActivity(settingsIntent);
            return;
        }
        // An archive whose package name or signatures differ from the installed app is deleted, so
        // it is never handed to the installer.
        if (!matchesInstalledPackage(apkFile)) {
            apkFile.delete();
            Toast.makeText(context, "Update could not be verified.", Toast.LENGTH_LONG).show();
            return;
        }
        String authority = context.getPackageName() + ".fileprovider";
        // getUriForFile throws IllegalArgumentException when no provider with this authority
        // covers the file's directory.
        Uri apkUri = FileProvider.getUriForFile(context, authority, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Needed when the context starting the activity is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Returns false when the archive can't be parsed, its package name differs, it has no
     * signatures or the installed package isn't found. Otherwise Arrays.equals compares the two
     * signature arrays element by element, in order.
     */
    private boolean matchesInstalledPackage(File apkFile) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return archive != null && packageName.equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
