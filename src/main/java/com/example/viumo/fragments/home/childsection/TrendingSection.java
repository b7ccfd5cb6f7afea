/*
 * Marks a home section as the trending kind by returning the inherited TYPE_TRENDING.
 */
package com.example.viumo.fragments.home.childsection;

import com.example.viumo.fragments.home.HomeSection;

public class TrendingSection extends HomeSection {
    @Override
    public int getType() {
        return TYPE_TRENDING;
    }
}
