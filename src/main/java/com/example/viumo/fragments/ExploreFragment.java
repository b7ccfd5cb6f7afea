package com.example.viumo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.R;
import com.example.viumo.fragments.explore.ExploreApi;
import com.example.viumo.fragments.explore.ExploreSection;
import com.example.viumo.fragments.explore.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows remotely fetched explore sections. A shimmer placeholder stays visible until the first
 * load replaces it with the list, or with a message when it fails.
 */
public class ExploreFragment extends Fragment {

    RecyclerView exploreRecycler;
    View shimmerExplore;
    SectionAdapter sectionAdapter;
    List<ExploreSection> sectionList = new ArrayList<>();

    public ExploreFragment() {
        super(R.layout.fragment_explore);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        exploreRecycler = view.findViewById(R.id.exploreRecycler);
        shimmerExplore = view.findViewById(R.id.shimmerExplore);

        exploreRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        sectionAdapter = new SectionAdapter(getContext(), sectionList);

        // Fetch after the adapter is initialized
        ExploreApi.fetchExplore(new ExploreApi.ExploreCallback() {
            @Override
            public void onSuccess(List<ExploreSection> sections) {

                // List and view changes are posted to the UI thread, because the adapter and views
                // must only be touched there.
                requireActivity().runOnUiThread(() -> {
                    // The list passed to the adapter is cleared and refilled in place rather than
                    // reassigned, then fully refreshed.
                    sectionList.clear();
                    sectionList.addAll(sections);
                    sectionAdapter.notifyDataSetChanged();

                    exploreRecycler.setVisibility(View.VISIBLE);
                    shimmerExplore.setVisibility(View.GONE);
                });
            }

            @Override
            public void onError(String error) {
                // The shimmer gives way to a message, unless the screen was left meanwhile.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    shimmerExplore.setVisibility(View.GONE);
                    Toast.makeText(activity, "Failed to load explore", Toast.LENGTH_SHORT).show();
                });
            }
        });

        // Set adapter AFTER loading is triggered
        exploreRecycler.setAdapter(sectionAdapter);
    }
}
