/*
 * Room database holding the downloads table, reached through DownloadDao. getDatabase builds a
 * single instance lazily under the class lock and stores only the application context, so callers
 * may pass any Context from any thread.
 */
package com.example.viumo.fragments.download;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's database of downloads; one instance per process.
 */
@Database(entities = {DownloadItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract DownloadDao downloadDao();

    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "viumo_downloads")
                    .build();
        }
        return instance;
    }
}
