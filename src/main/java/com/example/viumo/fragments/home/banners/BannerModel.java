/*
 * Holds one banner's values as BannerFetcher parses them; they are set once in the constructor and
 * only read back through getters. Optional feed fields arrive here as empty strings, and the
 * rating is kept as text, so no numeric parsing happens.
 */
package com.example.viumo.fragments.home.banners;

public class BannerModel {
    private String title;
    private String imageUrl;
    private String genre;
    private String releaseDate;
    private String imdbRating;

    private String detailPath;

    public BannerModel(String title, String imageUrl, String genre,
                         String releaseDate, String imdbRating, String detailPath) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.genre = genre;
            this.releaseDate = releaseDate;
            this.imdbRating = imdbRating;
            this.detailPath = detailPath;
        }

        public String getTitle() { return title; }
        public String getImageUrl() { return imageUrl; }
        public String getGenre() { return genre; }
        public String getReleaseDate() { return releaseDate; }
        public String getImdbRating() { return imdbRating; }
        public String getDetailPath() { return detailPath; }
    }
