/*
 * Shows movie rows, where each MovieSection becomes one inflated row holding a title and a nested
 * horizontal RecyclerView fed by its own MovieAdapter.
 */
package com.example.viumo.fragments.home.movies.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.R;
import com.example.viumo.fragments.home.movies.MovieSection;

import java.util.List;

public class MovieSectionAdapter extends RecyclerView.Adapter<MovieSectionAdapter.SectionViewHolder> {

    /**
     * The caller's list is kept by reference, so changes to it appear only after the caller
     * notifies this adapter.
     */
    private List<MovieSection> sections;

    public MovieSectionAdapter(List<MovieSection> sections) {
        this.sections = sections;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_movie_category_row, parent, false);
        return new SectionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        MovieSection section = sections.get(position);
        holder.sectionTitle.setText(section.getTitle());

        // A new LinearLayoutManager and MovieAdapter are made on every bind, so a recycled row
        // drops the previous section's movies, and the inner row's scroll position starts over
        // each time it is bound.
        holder.moviesRecycler.setLayoutManager(
                new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
        holder.moviesRecycler.setAdapter(new MovieAdapter(section.getMovies()));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Looks up the title and inner list views once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;
        RecyclerView moviesRecycler;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
            moviesRecycler = itemView.findViewById(R.id.moviesRecycler);
        }
    }
}
