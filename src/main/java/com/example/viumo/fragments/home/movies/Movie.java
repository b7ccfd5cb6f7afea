/*
 * Data holder for one film, with all eleven fields set once in the constructor. Only four getters
 * are exposed: subject id, title, poster URL and detail path. Those are what MovieAdapter reads to
 * draw a poster and open the details page.
 */
package com.example.viumo.fragments.home.movies;

/**
 * One film as parsed by MovieApi, ExploreApi and RecommendationApi; absent fields arrive as "" or 0.
 */
public class Movie {
    private String subjectId;
    private String title;
    private String description;
    private String releaseDate;
    private int duration;
    private String genre;
    private String posterUrl;
    private String blurHash;
    private String country;
    private String imdbRating;
    private String detailPath;

    /**
     * Order matters: many neighbouring parameters are Strings, so swapping, say, genre and
     * posterUrl still compiles but shows the wrong data.
     */
    public Movie(String subjectId, String title, String description, String releaseDate, int duration,
                 String genre, String posterUrl, String blurHash, String country, String imdbRating,
                 String detailPath) {
        this.subjectId = subjectId;
        this.title = title;
        this.description = description;
        this.releaseDate = releaseDate;
        this.duration = duration;
        this.genre = genre;
        this.posterUrl = posterUrl;
        this.blurHash = blurHash;
        this.country = country;
        this.imdbRating = imdbRating;
        this.detailPath = detailPath;
    }

    public String getSubjectId() { return subjectId; }
    public String getTitle() { return title; }
    public String getPosterUrl() { return posterUrl; }
    public String getDetailPath() { return detailPath; }
}
