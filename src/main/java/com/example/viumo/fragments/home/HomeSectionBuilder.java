/*
 * Builds the fixed list of rows that HomeAdapter shows on the home screen.
 */
package com.example.viumo.fragments.home;

import com.example.viumo.fragments.home.childsection.BannerSection;
import com.example.viumo.fragments.home.childsection.CategoriesSection;
import com.example.viumo.fragments.home.childsection.MovieCategoriesSection;
import com.example.viumo.fragments.home.childsection.TrendingSection;

import java.util.ArrayList;
import java.util.List;

public class HomeSectionBuilder {
    /**
     * Returns a new list on every call, in display order: banner at position 0, then categories,
     * movie categories and trending. Each row's holder creation starts its own fetch.
     */
    public static List<HomeSection> buildHomeSections(){
        List<HomeSection> sections = new ArrayList<>();
        sections.add(new BannerSection());
        sections.add(new CategoriesSection());
        sections.add(new MovieCategoriesSection());
        sections.add(new TrendingSection());
        return sections;
    }
}
