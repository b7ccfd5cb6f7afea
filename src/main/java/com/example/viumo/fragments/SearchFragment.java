/*
 * Sends a typed query to a movie search API and shows the results in a list, while hiding and
 * showing the activity's bottom navigation around typing and scrolling. A global layout listener
 * infers from the visible window height whether the soft keyboard is open; when it closes, the
 * listener brings the nav back and drops focus. toggleSearchUI switches between typing mode (nav
 * hidden, input focused, keyboard requested) and results mode (nav shown, keyboard hidden). The
 * layout listener sets isKeyboardVisible, and the scroll listener reads it: scrolling slides the
 * nav in or out only while the keyboard is closed. Leaving the screen restores the nav.
 */
package com.example.viumo.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.R;
import com.example.viumo.fragments.search.MovieGridAdapter;
import com.example.viumo.fragments.search.MovieItem;
import com.example.viumo.fragments.search.MovieSearchApi;
import com.example.viumo.fragments.search.SearchCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    EditText searchInput;
    private ImageView btnClearSearch;
    View searchShimmer;
    RecyclerView rvMovieGrid;
    private MovieGridAdapter adapter;
    /**
     * Cleared and refilled in place on each successful search, after which the adapter is
     * notified.
     */
    private List<MovieItem> movieList = new ArrayList<>();
    
    /**
     * Owned by the host activity, not by this fragment's layout, and may be null, so callers check
     * it before the show and hide helpers use it.
     */
    private View bottomNavWrapper;
    /**
     * Written by the layout listener and read by the scroll listener, which ignores scrolling
     * while this is true.
     */
    private boolean isKeyboardVisible = false;
    /**
     * Kept in a field so onDestroyView can pass the same instance to removeOnGlobalLayoutListener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public SearchFragment() {
        super(R.layout.fragment_search);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchInput = view.findViewById(R.id.search_input);
        adapter = new MovieGridAdapter(getContext(), movieList);
        btnClearSearch = view.findViewById(R.id.btn_clear_search);
        searchShimmer = view.findViewById(R.id.searchShimmer);
        rvMovieGrid = view.findViewById(R.id.rv_movie_grid);

        // 1. Find the existing Bottom Nav Wrapper from the Activity
        bottomNavWrapper = requireActivity().findViewById(R.id.bottom_nav_wrapper);

        // 2. Detect Keyboard state to hide Nav only when typing
        keyboardListener = () -> {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = view.getRootView().getHeight();
            // keypadHeight is how much of the root view lies below the visible frame. Example:
            // with a root height of 2000 px, a frame bottom of 1200 gives 800, above the 300 px
            // threshold, so the keyboard counts as open; a frame bottom of 1950 gives 50, so it
            // counts as closed.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight < screenHeight * 0.15) { // Keyboard hidden
                // Only the change from open to closed acts, so repeated layout passes with the
                // keyboard already closed don't re-show the nav or clear focus each time.
                if (isKeyboardVisible) {
                    isKeyboardVisible = false;
                    if (bottomNavWrapper != null) showBottomNavWithAnimation(); // Show on exit typing
                    // Dropping focus means a later tap on the input gains focus again, which fires
                    // the focus listener and re-enters typing mode.
                    searchInput.clearFocus();
                }
            } else {
                isKeyboardVisible = true;
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        setupRecyclerView();
        setupSearchLogic();
        // The screen opens in typing mode: nav hidden and keyboard requested.
        toggleSearchUI(true);
    }

    private void setupSearchLogic() {
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the search action even for a blank query, so a blank query
            // neither searches nor changes the UI.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = searchInput.getText().toString().trim();
                if (!query.isEmpty()) {
                    performSearch(query);
                    toggleSearchUI(false);
                }
                return true;
            }
            return false;
        });

        // Only gaining focus is handled here; leaving typing mode is done by the layout listener
        // and by toggleSearchUI(false).
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) toggleSearchUI(true);
        });

        if (btnClearSearch != null) {
            btnClearSearch.setOnClickListener(v -> {
                // Clearing also returns to typing mode, so a new query can be typed right away.
                searchInput.setText("");
                toggleSearchUI(true);
            });
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the input has text; clearing the text hides it
                // again through this watcher.
                btnClearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
            public void afterTextChanged(Editable s) {}
        });
    }

    private void toggleSearchUI(boolean isTyping) {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isTyping) {
            if (bottomNavWrapper != null) bottomNavWrapper.setVisibility(View.GONE); // Hide existing nav
            searchInput.requestFocus();
            // The keyboard request is posted 200 ms after focus is requested, so it runs in a
            // later pass rather than in the same one.
            searchInput.postDelayed(() -> {
                if (imm != null) imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }, 200);
        } else {
            if (bottomNavWrapper != null) showBottomNavWithAnimation(); // Show existing nav
            if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.clearFocus();
        }
    }

    private void performSearch(String keyword) {
        // The editor action already passes a trimmed non-empty query; this guard covers any other
        // caller.
        if (keyword.isEmpty()) return;
        MovieSearchApi.searchMoviesMultiPage(keyword, 5, new SearchCallback() {
            @Override
            public void onSuccess(List<MovieItem> movies) {
                // Results that come after the screen was left are dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                // Both callbacks post UI work through runOnUiThread, so they work whichever thread
                // the API calls them on.
                activity.runOnUiThread(() -> {
                    // New results replace the previous list entirely. On error the previous
                    // results and the shimmer stay as they are, and a message says so.
                    movieList.clear();
                    movieList.addAll(movies);
                    adapter.notifyDataSetChanged();
                    searchShimmer.setVisibility(View.GONE);
                    rvMovieGrid.setVisibility(View.VISIBLE);
                });
            }
            @Override public void onError(String error) {
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> Toast.makeText(activity, "Search failed", Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void setupRecyclerView() {
        // This adapter, over movieList, is the one attached to the list and notified by
        // performSearch.
        adapter = new MovieGridAdapter(getContext(), movieList);
        rvMovieGrid.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMovieGrid.setAdapter(adapter);

        rvMovieGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isKeyboardVisible) return; // Don't toggle while typing

                // A 10 px dead zone each way ignores small jitters: dy 25 hides a visible nav, dy
                // -25 shows a hidden one, dy 5 does nothing. The visibility checks keep each
                // animation from restarting on every scroll event.
                if (dy > 10 && bottomNavWrapper != null && bottomNavWrapper.getVisibility() == View.VISIBLE) {
                    hideBottomNavWithAnimation();
                } else if (dy < -10 && bottomNavWrapper != null && bottomNavWrapper.getVisibility() != View.VISIBLE) {
                    showBottomNavWithAnimation();
                }
            }
        });
    }

    private void hideBottomNavWithAnimation() {
        // Slides the nav down by its own height, then sets it GONE at the end so it no longer
        // takes space or touches.
        bottomNavWrapper.animate()
                .translationY(bottomNavWrapper.getHeight())
                .setDuration(200)
                .withEndAction(() -> bottomNavWrapper.setVisibility(View.GONE))
                .start();
    }

    private void showBottomNavWithAnimation() {
        // Visibility is set first so the slide back to translation 0 can be seen; this also undoes
        // an earlier hide that left the nav translated down.
        bottomNavWrapper.setVisibility(View.VISIBLE);
        bottomNavWrapper.animate()
                .translationY(0)
                .setDuration(200)
                .start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The nav belongs to the activity, so it is restored here, slid back if scrolling moved it.
        // Otherwise it could stay hidden on other screens after leaving search.
        if (bottomNavWrapper != null) showBottomNavWithAnimation();
        // The listener sits on the window's observer, which outlives this view.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }
}
