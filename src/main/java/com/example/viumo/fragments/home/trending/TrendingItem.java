/*
 * Read-only record for one trending title: its id, display title, cover image URL and detail path,
 * set once in the constructor and exposed only through getters.
 */
package com.example.viumo.fragments.home.trending;

public class TrendingItem {

    private String subjectId;
    private String title;
    private String coverUrl;
    private String detailPath;

    public TrendingItem(String subjectId, String title, String coverUrl, String detailPath) {
        this.subjectId = subjectId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.detailPath = detailPath;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDetailPath() {
        return detailPath;
    }
}
