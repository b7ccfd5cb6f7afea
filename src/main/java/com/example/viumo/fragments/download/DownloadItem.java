package com.example.viumo.fragments.download;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved video. season and episode are 0 for a film; folderPath is the saved file's path.
 */
@Entity(tableName = "downloads")
public class DownloadItem {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String title;
    public String folderPath;
    public String posterUrl;
    public String quality;
    public String subjectId;
    public String detailPath;
    public int season;
    public int episode;
    public long fileSize;
}
