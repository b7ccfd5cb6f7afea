package com.example.viumo.fragments.home.childsection;

import com.example.viumo.fragments.home.HomeSection;

public class MovieCategoriesSection extends HomeSection {
    @Override
    public int getType() {
        // View-type id 2; it must stay distinct from the other HomeSection subclasses.
        return 2;
    }
}
