package com.example.viumo.fragments.home.childsection;

import com.example.viumo.fragments.home.HomeSection;

public class BannerSection extends HomeSection {
    @Override
    public int getType() {
        // View-type id 0; it must stay distinct from the other HomeSection subclasses.
        return 0;
    }
}
