/*
 * Holds the Room LiveData of all downloads for the downloads screen. The query is set up once in
 * the constructor, so the same LiveData lasts across configuration changes and refreshes itself
 * when a row is inserted or deleted.
 */
package com.example.viumo.fragments.download;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Gives the downloads screen the saved items, newest first.
 */
public class DownloadViewModel extends AndroidViewModel {

    private final LiveData<List<DownloadItem>> allDownloads;

    public DownloadViewModel(@NonNull Application application) {
        super(application);
        allDownloads = AppDatabase.getDatabase(application).downloadDao().getAllDownloads();
    }

    public LiveData<List<DownloadItem>> getAllDownloads() {
        return allDownloads;
    }
}
