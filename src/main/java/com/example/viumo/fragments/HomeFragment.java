/*
 * Shows the home screen as one vertical RecyclerView whose HomeAdapter gets its section list from
 * HomeSectionBuilder.
 */
package com.example.viumo.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.R;
import com.example.viumo.fragments.home.HomeAdapter;
import com.example.viumo.fragments.home.HomeSectionBuilder;

/**
 * The home screen: one vertical list of the home sections.
 */
public class HomeFragment extends Fragment {

    public HomeFragment() {
        // Passing the layout id to the Fragment constructor lets the base class inflate it, so no
        // onCreateView override is needed.
        super(R.layout.fragment_home);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView homeRecycler = view.findViewById(R.id.homeRecycler);
        homeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Sections are built again each time the view is created, and a RecycledViewPool made here
        // is handed to HomeAdapter along with them.
        homeRecycler.setAdapter(new HomeAdapter(HomeSectionBuilder.buildHomeSections(), new RecyclerView.RecycledViewPool()));
    }
}
