package com.example.viumo.fragments.home.movies;

import java.util.List;

/**
 * One titled row of films on the home screen.
 */
public class MovieSection {
    private String title;
    private List<Movie> movies;

    public MovieSection(String title, List<Movie> movies) {
        this.title = title;
        this.movies = movies;
    }

    public String getTitle() { return title; }
    public List<Movie> getMovies() { return movies; }
}
