/*
 * Marks a home section as the movie category kind via inherited TYPE_MOVIE_CATEGORY.
 */
package com.example.viumo.fragments.home.childsection;

import com.example.viumo.fragments.home.HomeSection;

public class MovieCategoriesSection extends HomeSection {
    @Override
    public int getType() {
        return TYPE_MOVIE_CATEGORY;
    }
}
