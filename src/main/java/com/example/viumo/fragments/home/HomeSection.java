/*
 * Base type for home screen rows; getType returns one of these constants, which HomeAdapter uses
 * as the view type.
 */
package com.example.viumo.fragments.home;

public abstract class HomeSection {
    public  static final  int TYPE_CATEGORIES = 1;
    public  static final int TYPE_BANNER = 0;
    public static final int TYPE_MOVIE_CATEGORY = 2;
    public static final int TYPE_TRENDING = 3;
    public abstract int getType();
}
