package com.example.viumo.fragments.home.recommended;

import android.content.Context;

import com.example.viumo.fragments.home.movies.Movie;
import com.example.viumo.fragments.home.movies.adapters.MovieAdapter;

import java.util.List;

/**
 * Recommended films on the details page; same rows and taps as MovieAdapter.
 */
public class RecommendationAdapter extends MovieAdapter {

    public RecommendationAdapter(Context context, List<Movie> movies) {
        super(movies);
    }
}
