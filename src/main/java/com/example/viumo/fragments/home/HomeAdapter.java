/*
 * Builds the home screen's outer list, in which each HomeSection type gets its own view holder.
 * Each holder sets up its inner UI and starts its own network request in its constructor, and
 * onBindViewHolder does nothing, so data is loaded once per holder that is created. Fetch results
 * are posted to the holder's view before the holder changes its backing list and adapter, and then
 * the shimmer placeholder is hidden. The trending holder also loads further pages as it is
 * scrolled sideways, and its item views come from the RecycledViewPool passed in here.
 */
package com.example.viumo.fragments.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.viumo.R;
import com.example.viumo.fragments.home.banners.BannerFetcher;
import com.example.viumo.fragments.home.banners.BannerModel;
import com.example.viumo.fragments.home.banners.HeroPagerAdapter;
import com.example.viumo.fragments.home.category.Category;
import com.example.viumo.fragments.home.category.CategoryAdapter;
import com.example.viumo.fragments.home.category.CategoryApi;
import com.example.viumo.fragments.home.movies.MovieApi;
import com.example.viumo.fragments.home.movies.MovieSection;
import com.example.viumo.fragments.home.movies.adapters.MovieSectionAdapter;
import com.example.viumo.fragments.home.trending.TrendingAdapter;
import com.example.viumo.fragments.home.trending.TrendingApi;
import com.example.viumo.fragments.home.trending.TrendingItem;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; getType of each element decides which holder its position gets.
     */
    private List<HomeSection> sections;
    /**
     * Only the trending holder uses this pool.
     */
    private final RecyclerView.RecycledViewPool sharedPool;


    public HomeAdapter(List<HomeSection> sections, RecyclerView.RecycledViewPool sharedPool) {
        this.sections = sections;
        this.sharedPool = sharedPool;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType is the value that getItemViewType took from HomeSection.getType. Any value that
        // is not banner, categories or movie category, including TYPE_TRENDING, falls through to
        // the trending holder.
        if (viewType == HomeSection.TYPE_BANNER) {
            View view = inflater.inflate(R.layout.item_banner_section, parent, false);
            return new BannerViewHolder(view);
        }
        else if (viewType == HomeSection.TYPE_CATEGORIES) {
            View view = inflater.inflate(R.layout.item_categories_section, parent, false);
            return new CategoriesViewHolder(view);
        } else if (viewType == HomeSection.TYPE_MOVIE_CATEGORY) {
            View view = inflater.inflate(R.layout.item_movie_section, parent, false);
            return new MovieCategoriesViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_trending_section, parent, false);
            return new TrendingViewHolder(view,sharedPool);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return sections.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
    /**
     * Content does not depend on position: a holder that is recycled and bound to another position
     * of the same type keeps the data it fetched when it was created, and binding never triggers a
     * refetch.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * A paged hero banner that moves to the next page after a set delay and fades and shifts pages
     * as they scroll.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        HeroPagerAdapter adapter;
        List<BannerModel> bannerMovies = new ArrayList<>();
        ViewPager2 bannerPager;
         View heroShimmer;

        /**
         * Bound to the main looper, so sliderRunnable always runs on the UI thread.
         */
        Handler sliderHandler = new Handler(Looper.getMainLooper());
        Runnable sliderRunnable;

        public BannerViewHolder(@NonNull View view){
            super(view);
            bannerPager = view.findViewById(R.id.heroViewPager);
            heroShimmer = view.findViewById(R.id.heroShimmer);
            setupBanner(view.getContext());
            fetchBannerData();

        }
        private void setupBanner(Context context) {
            adapter = new HeroPagerAdapter(context, bannerMovies);
            bannerPager.setAdapter(adapter);
            bannerPager.setPageTransformer((page, position) -> {
                page.setAlpha(0.6f + (1 - Math.abs(position)) * 0.4f);
                View image = page.findViewById(R.id.heroImage);
                if (image != null) {
                    // The image moves against the swipe at half speed as a parallax effect. For
                    // example, with a page width of 1000 px and a position of 0.5, it is
                    // translated by -250 px.
                    image.setTranslationX(-position * (page.getWidth() / 2f));
                }
                // This second setAlpha is the value that takes effect. For example, position 0
                // gives 1.0, position 0.5 gives 0.75, and position ±1 gives 0.5.
                float alpha = 0.5f + (1 - Math.abs(position)) * 0.5f;
                page.setAlpha(alpha);
            });
            bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Removing any pending advance first keeps at most one queued, so every page
                    // change, including a manual swipe, restarts the 7-second countdown.
                    sliderHandler.removeCallbacks(sliderRunnable);
                    sliderHandler.postDelayed(sliderRunnable, 7000);
                }
            });
            sliderRunnable = () -> {
                if (adapter != null && adapter.getItemCount() > 0) {
                    int currentIndex = bannerPager.getCurrentItem();
                    // No wrap back to page 0 happens here; ViewPager2 clamps an index past the end
                    // to the last page.
                    int nextIndex = currentIndex + 1;
                    bannerPager.setCurrentItem(nextIndex, true);
                }
            };
        }
        private void fetchBannerData() {
            new BannerFetcher().fetchBanners(new BannerFetcher.BannerCallback() {
                @Override
                public void onSuccess(List<BannerModel> banners) {
                    // Posting moves the list change and notify onto the pager's UI thread,
                    // whichever thread BannerFetcher uses for the callback.
                    bannerPager.post(() -> {
                        // The list instance given to HeroPagerAdapter is refilled in place rather
                        // than replaced.
                        bannerMovies.clear();
                        bannerMovies.addAll(banners);
                        adapter.notifyDataSetChanged();
                        heroShimmer.setVisibility(View.GONE);
                        bannerPager.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
    /**
     * A horizontal strip of categories that are fetched once when the holder is created.
     */
    class CategoriesViewHolder extends RecyclerView.ViewHolder {
        RecyclerView categories;
        CategoryAdapter adapter;
        List<Category> categoryList = new ArrayList<>();
        View categoryShimmer;
        public CategoriesViewHolder(@NonNull View view) {
            super(view);
            categories = view.findViewById(R.id.recyclerCategories);
            categoryShimmer = view.findViewById(R.id.categoryShimmer);
            setupCategories(view.getContext());
            fetchCategories(view.getContext());
        }

        private void setupCategories(Context context) {
            adapter = new CategoryAdapter(context, categoryList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            categories.setLayoutManager(layoutManager);
            categories.setAdapter(adapter);
        }

        private void fetchCategories(Context context) {
            CategoryApi.fetchCategories(context, new CategoryApi.CategoryCallback() {
                @Override
                public void onSuccess(List<Category> categoriesData) {
                    // The same pattern as the banner: refill the list the adapter was built with
                    // on the UI thread, notify, then swap the shimmer for the list.
                    categories.post(() -> {
                        categoryList.clear();
                        categoryList.addAll(categoriesData);
                        adapter.notifyDataSetChanged();
                        categoryShimmer.setVisibility(View.GONE);
                        categories.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onError(String error) {
                    // The shimmer is hidden, leaving the row empty, as the trending row does.
                    categoryShimmer.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * A vertical list of movie sections, filled once from MovieApi when the holder is created.
     */
    public class MovieCategoriesViewHolder extends RecyclerView.ViewHolder {
        RecyclerView movieSectionsRecycler;
        MovieSectionAdapter adapter;
        List<MovieSection> sectionList = new ArrayList<>();
        View movieShimmer;

        public MovieCategoriesViewHolder(@NonNull View itemView) {
            super(itemView);
            movieSectionsRecycler = itemView.findViewById(R.id.movieSectionsRecycler);
            movieShimmer = itemView.findViewById(R.id.movieShimmer);
            setupMovieSections(itemView.getContext());
            fetchMovieSections(itemView.getContext());
        }

        private void setupMovieSections(Context context) {
            adapter = new MovieSectionAdapter(sectionList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false
            );
            movieSectionsRecycler.setLayoutManager(layoutManager);
            movieSectionsRecycler.setAdapter(adapter);
        }

        private void fetchMovieSections(Context context) {
            MovieApi.fetchMovies(context, new MovieApi.MovieCallback() {
                @Override
                public void onSuccess(List<MovieSection> sections) {
                    movieSectionsRecycler.post(() -> {
                        sectionList.clear();
                        sectionList.addAll(sections);
                        adapter.notifyDataSetChanged();
                        movieShimmer.setVisibility(View.GONE);
                        movieSectionsRecycler.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onError(String error) {
                    // The shimmer is hidden, leaving the row empty, as the trending row does.
                    movieShimmer.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * A horizontal grid of trending items with paged loading. Page state lives in hasMore,
     * nextPage and isLoading.
     */
    public class TrendingViewHolder extends RecyclerView.ViewHolder {
        TextView trendingTxt;
        RecyclerView recyclerView;
        TrendingAdapter adapter;
        List<TrendingItem> trendingList = new ArrayList<>();
        View shimmer;

        /**
         * isLoading stops overlapping requests, hasMore stops requests after the last page, and
         * nextPage is the page index the server returned for the next request.
         */
        boolean hasMore = true;
        int nextPage = 1;
        boolean isLoading = false;

        public TrendingViewHolder(@NonNull View itemView,RecyclerView.RecycledViewPool sharedPool) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.trendingRecycler);
            trendingTxt = itemView.findViewById(R.id.trendingTxt);
            shimmer = itemView.findViewById(R.id.trendingShimmer);
            setupTrending(itemView.getContext(),sharedPool);
            fetchTrending(itemView.getContext());
        }
        private void setupTrending(Context context, RecyclerView.RecycledViewPool sharedPool) {
            // Tapping an item opens MovieDetailsActivity with the item's subjectId and detailPath
            // as extras.
            adapter = new TrendingAdapter(item -> {
                Intent intent = new Intent(itemView.getContext(), MovieDetailsActivity.class);
                intent.putExtra("subjectId", item.getSubjectId());
                intent.putExtra("detailPath", item.getDetailPath());
                itemView.getContext().startActivity(intent);
            });
            // Three spans with horizontal orientation give three rows that scroll sideways.
            // Prefetching 6 items is two columns.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false);
            layoutManager.setInitialPrefetchItemCount(6);
            recyclerView.setLayoutManager(layoutManager);
            // Item views come from the pool passed to HomeAdapter rather than from a pool of this
            // list's own.
            recyclerView.setRecycledViewPool(sharedPool);
            // This list does not take part in nested scrolling with its parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemViewCacheSize(4);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Load the next page when scrolling right near the end of the list
                    if (dx > 0) {
                        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                        // The trigger fires four or fewer items from the end. For example, with 30
                        // items loaded, a rightward scroll with last visible position 26 or higher
                        // requests the next page.
                        if (lm != null && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 4) {
                            loadMoreTrending(recyclerView.getContext());
                        }
                    }
                }
            });
            // After a fling, the snap helper settles the column nearest the center into place.
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        private void fetchTrending(Context context) {
            // The first request asks for page 0 even though nextPage starts at 1; on success
            // nextPage becomes the value the server returned.
            isLoading = true;
            TrendingApi.fetchTrending(context, 0, new TrendingApi.TrendingCallback() {
                @Override
                public void onSuccess(List<TrendingItem> list, boolean hasMoreNew, int nextPageNew) {
                    recyclerView.post(() -> {
                        // The first page replaces the list with a new copy, and later pages are
                        // appended to this list.
                        trendingList = new ArrayList<>(list);
                        adapter.updateList(trendingList);
                        hasMore = hasMoreNew;
                        nextPage = nextPageNew;
                        isLoading = false;
                        shimmer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        trendingTxt.setVisibility(View.VISIBLE);
                    });
                }
                @Override
                public void onError(String error) {
                    isLoading = false;
                    shimmer.setVisibility(View.GONE);
                }
            });
        }
        public void loadMoreTrending(Context context) {
            // This stops a new request when no pages remain, when one is already in flight, or
            // when the holder's view is no longer attached to a parent, because onScrolled fires
            // many times while the user is near the end.
            if (!hasMore || isLoading || itemView.getParent() == null) return;
            isLoading = true;

            TrendingApi.fetchTrending(context, nextPage, new TrendingApi.TrendingCallback() {
                @Override
                public void onSuccess(List<TrendingItem> list, boolean hasMoreNew, int nextPageNew) {
                    recyclerView.post(() -> {
                        // A null or empty page leaves hasMore and nextPage unchanged, so the next
                        // scroll near the end asks for the same page again.
                        if (list != null && !list.isEmpty()) {
                            trendingList.addAll(list);

                            // The adapter gets a new list each time, so the list handed to it is
                            // not the trendingList that the next page extends.
                            List<TrendingItem> safeCopy = new ArrayList<>(trendingList);
                            adapter.updateList(safeCopy);
                            hasMore = hasMoreNew;
                            nextPage = nextPageNew;
                        }
                        // isLoading is cleared whether or not the page had items, so scrolling can
                        // trigger another request.
                        isLoading = false;
                    });
                }
                @Override
                public void onError(String error) {
                    // After an error, hasMore and nextPage stay as they were, so the next
                    // qualifying scroll retries the same page.
                    isLoading = false;
                }
            });
        }
    }
}
