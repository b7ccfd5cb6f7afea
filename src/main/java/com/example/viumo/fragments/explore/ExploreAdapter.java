package com.example.viumo.fragments.explore;

import android.content.Context;

import com.example.viumo.fragments.home.movies.Movie;
import com.example.viumo.fragments.home.movies.adapters.MovieAdapter;

import java.util.List;

/**
 * The films of one explore row; same rows and taps as MovieAdapter.
 */
public class ExploreAdapter extends MovieAdapter {

    public ExploreAdapter(Context context, List<Movie> movies) {
        super(movies);
    }
}
