/*
 * Hosts the four top-level screens in one fragment container and switches between them from four
 * bottom-bar views. Each tap builds a fresh fragment and passes it, with the tapped bar view, to
 * showTab. showTab swaps the container's content and resets the selected state of all four views.
 * On a first launch the home tab is shown; after recreation the fragment manager restores the
 * earlier fragment instead. Every onCreate, recreations included, also starts an update check.
 */
package com.example.viumo;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.viumo.fragments.DownloadFragment;
import com.example.viumo.fragments.ExploreFragment;
import com.example.viumo.fragments.HomeFragment;
import com.example.viumo.fragments.SearchFragment;

/**
 * The main screen: a fragment container and a bottom bar of four tabs; home shows first.
 */
public class MainActivity extends AppCompatActivity {

    private View navHome, navExplore, navSearch, navDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navHome = findViewById(R.id.nav_home);
        navExplore = findViewById(R.id.nav_explore);
        navSearch = findViewById(R.id.nav_search);
        navDownload = findViewById(R.id.nav_download);

        navHome.setOnClickListener(v -> showTab(new HomeFragment(), navHome));
        navExplore.setOnClickListener(v -> showTab(new ExploreFragment(), navExplore));
        navSearch.setOnClickListener(v -> showTab(new SearchFragment(), navSearch));
        navDownload.setOnClickListener(v -> showTab(new DownloadFragment(), navDownload));

        // Only on a fresh start: when state is being restored, the fragment manager brings back
        // the previous fragment, and showing home here would replace it.
        if (savedInstanceState == null) {
            showTab(new HomeFragment(), navHome);
        }

        new ViumoUpdater(this).checkForUpdates();
    }

    /**
     * Puts the fragment in the container and marks only the given tab selected.
     */
    private void showTab(Fragment fragment, View nav) {
        // replace drops whatever the container held, so tapping the current tab again rebuilds it.
        // Nothing is added to the back stack, so Back leaves the activity instead of returning to
        // an earlier tab.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        // Comparing each view to the tapped one by reference leaves exactly one tab selected and
        // clears the one selected before.
        navHome.setSelected(nav == navHome);
        navExplore.setSelected(nav == navExplore);
        navSearch.setSelected(nav == navSearch);
        navDownload.setSelected(nav == navDownload);
    }
}
