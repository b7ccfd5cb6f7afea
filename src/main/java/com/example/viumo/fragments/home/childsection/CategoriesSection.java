package com.example.viumo.fragments.home.childsection;

import com.example.viumo.fragments.home.HomeSection;

public class CategoriesSection extends HomeSection {
    @Override
    public int getType() {
        // View-type id 1; it must stay distinct from the other HomeSection subclasses.
        return 1;
    }
}
