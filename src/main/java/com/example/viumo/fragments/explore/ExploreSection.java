/*
 * Pairs a row title with its films, read through two getters; there are no setters, and the list
 * is stored as given, not copied.
 */
package com.example.viumo.fragments.explore;

import com.example.viumo.fragments.home.movies.Movie;

import java.util.List;

/**
 * One titled row of films on the explore screen.
 */
public class ExploreSection {
    private String title;
    private List<Movie> movies;

    public ExploreSection(String title, List<Movie> movies) {
        this.title = title;
        this.movies = movies;
    }

    public String getTitle() { return title; }
    public List<Movie> getMovies() { return movies; }
}
