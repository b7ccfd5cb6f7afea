/*
 * Holds one search result: the title, subject id, rating, poster and still image links and detail
 * path from one response item. The constructor sets each field once, and there are getters but no
 * setters.
 */
package com.example.viumo.fragments.search;

public class MovieItem {
    private String title;
    private String subjectId;
    private String rating;
    private String poster;
    /**
     * stillUrl is null when the item had no stills object; as MovieSearchApi fills them, the other
     * strings are empty rather than null when missing.
     */
    private String stillUrl;
    private String detailPath;

    public MovieItem(String title, String subjectId, String rating, String poster, String stillUrl, String detailPath) {
        this.title = title;
        this.subjectId = subjectId;
        this.rating = rating;
        this.poster = poster;
        this.stillUrl = stillUrl;
        this.detailPath = detailPath;
    }

    public String getTitle() {
        return title;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getRating() {
        return rating;
    }

    public String getPoster() {
        return poster;
    }

    public String getStillUrl() {
        return stillUrl;
    }

    public String getDetailPath() {
        return detailPath;
    }
}
