/*
 * Bottom sheet offering one download per available quality of a film or episode. onCreateView adds
 * a tappable text row for each key of the quality map, in descending numeric order. A tap shows a
 * toast, dismisses the sheet and starts a plain thread running download. download streams the URL
 * with OkHttp into an app-specific file, inserts a DownloadItem through the Room DAO, and reports
 * the result with toasts posted to the main thread. The fields set by the constructors are read
 * both when building rows and later on that thread.
 */
package com.example.viumo.fragments.download;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.viumo.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lists the stream qualities, highest first. Choosing one saves that stream into the app's own
 * storage and records it in the downloads database.
 */
public class DownloadBottomSheet extends BottomSheetDialogFragment {

    private String title;
    private String subjectId;
    private String detailPath;
    private String posterUrl;
    private int season;
    private int episode;
    /**
     * Quality such as "1080" to stream URL.
     */
    private Map<String, String> qualityMap;

    /**
     * A film: season and episode are 0.
     */
    public DownloadBottomSheet(String title, String subjectId, String detailPath, String posterUrl,
                               Map<String, String> qualityMap) {
        this(title, subjectId, detailPath, posterUrl, 0, 0, qualityMap);
    }

    public DownloadBottomSheet(String title, String subjectId, String detailPath, String posterUrl,
                               int season, int episode, Map<String, String> qualityMap) {
        this.title = title;
        this.subjectId = subjectId;
        this.detailPath = detailPath;
        this.posterUrl = posterUrl;
        this.season = season;
        this.episode = episode;
        this.qualityMap = qualityMap;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_download_quality_sheet, container, false);
        TextView sheetTitle = view.findViewById(R.id.sheetMovieTitle);
        LinearLayout options = view.findViewById(R.id.qualityOptionsContainer);
        sheetTitle.setText(title);

        List<String> qualities = new ArrayList<>(qualityMap.keySet());
        // Keys are parsed as integers so "1080" comes before "720", where string order would put
        // "720" first; a non-numeric key throws NumberFormatException here.
        qualities.sort((a, b) -> Integer.compare(Integer.parseInt(b), Integer.parseInt(a)));

        // 16 dp converted to pixels, for example 32 px at density 2.0; the cast drops any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (String quality : qualities) {
            TextView option = new TextView(requireContext());
            option.setText(quality + "p");
            option.setTextColor(Color.WHITE);
            option.setPadding(padding, padding, padding, padding);
            option.setClickable(true);
            option.setOnClickListener(v -> {
                // The sheet is gone before the download ends, so the application context is kept.
                Context appContext = requireContext().getApplicationContext();
                Toast.makeText(appContext, "Downloading " + quality + "p...", Toast.LENGTH_SHORT).show();
                dismiss();
                String url = qualityMap.get(quality);
                // The thread outlives the dismissed sheet, which is why it gets the application
                // context and the URL read beforehand; download still reads this object's title
                // and episode fields.
                new Thread(() -> download(appContext, quality, url)).start();
            });
            options.addView(option);
        }
        return view;
    }

    /**
     * Runs on a background thread. Only a 2xx answer whose body was fully written is recorded; on
     * any failure the partial file is removed.
     */
    private void download(Context context, String quality, String url) {
        // Toasts must be shown on the UI thread, and this method runs on a background thread, so
        // results are posted through a main-looper Handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // getExternalFilesDir returns null when external storage is unavailable; both choices are
        // app-specific directories that need no storage permission.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The same subject, episode and quality always give the same name, so a repeat download
        // overwrites the earlier file.
        File file = new File(dir, fileName(quality));

        Request request = new Request.Builder().url(url).build();
        // execute blocks this thread; try-with-resources closes the response on every path,
        // including the thrown status error.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // isSuccessful covers codes 200 to 299; any other status becomes an IOException so it
            // shares the cleanup below with network failures.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream input = response.body().byteStream();
                 FileOutputStream output = new FileOutputStream(file)) {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // Removes a partial or empty file; no row is inserted, so the downloads list never
            // shows a failed download.
            file.delete();
            mainHandler.post(() -> Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show());
            return;
        }

        DownloadItem item = new DownloadItem();
        item.title = title;
        item.folderPath = file.getPath();
        item.posterUrl = posterUrl;
        item.quality = quality;
        item.subjectId = subjectId;
        item.detailPath = detailPath;
        item.season = season;
        item.episode = episode;
        // Taken from the written file, so it is the byte count actually received; DownloadAdapter
        // turns it into the MB figure.
        item.fileSize = file.length();
        // Room rejects database access on the main thread by default, so inserting from this
        // background thread is required.
        AppDatabase.getDatabase(context).downloadDao().insertDownload(item);

        mainHandler.post(() -> Toast.makeText(context, "Downloaded " + title, Toast.LENGTH_SHORT).show());
    }

    /**
     * For example "12345_S1E2_720p.mp4" for an episode or "12345_720p.mp4" for a film, with any
     * character outside letters, digits, '.', '_' and '-' replaced by '_'.
     */
    private String fileName(String quality) {
        String name = subjectId;
        // Either number above 0 marks an episode; a film passes 0 for both through the shorter
        // constructor.
        if (season > 0 || episode > 0) {
            name += "_S" + season + "E" + episode;
        }
        name += "_" + quality + "p.mp4";
        // For example, a subjectId "ab/12" yields "ab_12_720p.mp4", so the name cannot reach
        // outside the chosen directory.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
