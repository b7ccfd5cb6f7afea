/*
 * Room DAO for the downloads table: insert or delete one row by entity, and observe all rows as
 * LiveData, which Room refreshes after every change.
 */
package com.example.viumo.fragments.download;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DownloadDao {

    @Insert
    void insertDownload(DownloadItem item);

    @Delete
    void deleteDownload(DownloadItem item);

    /**
     * Newest first.
     */
    @Query("SELECT * FROM downloads ORDER BY id DESC")
    LiveData<List<DownloadItem>> getAllDownloads();
}
