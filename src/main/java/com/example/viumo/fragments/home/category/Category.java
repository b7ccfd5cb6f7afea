/*
 * Holds one filter tile parsed by CategoryApi; the constructor stores four strings, and getters
 * expose the title, query and image URL.
 */
package com.example.viumo.fragments.home.category;

public class Category {
    private String title;
    private String query;
    private String imageUrl;
    private String blurHash;

    public Category(String title, String query, String imageUrl, String blurHash) {
        this.title = title;
        this.query = query;
        this.imageUrl = imageUrl;
        this.blurHash = blurHash;
    }

    public String getTitle() { return title; }
    public String getQuery() { return query; }
    public String getImageUrl() { return imageUrl; }
}
