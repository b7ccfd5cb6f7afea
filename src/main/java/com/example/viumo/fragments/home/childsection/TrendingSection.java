package com.example.viumo.fragments.home.childsection;

import com.example.viumo.fragments.home.HomeSection;

public class TrendingSection extends HomeSection {
    @Override
    public int getType() {
        // View-type id 3; it must stay distinct from the other HomeSection subclasses.
        return 3;
    }
}
