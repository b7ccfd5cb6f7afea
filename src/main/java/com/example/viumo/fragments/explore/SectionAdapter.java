/*
 * Shows explore sections as a vertical list in which each row has a title and its own horizontal
 * list of movies, backed by an ExploreAdapter. The section list is held by reference, so any
 * change to it needs a notify call on this adapter.
 */
package com.example.viumo.fragments.explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.R;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

    private Context context;
    private List<ExploreSection> sectionList;

    public SectionAdapter(Context context, List<ExploreSection> sectionList) {
        this.context = context;
        this.sectionList = sectionList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every row inflates the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_movie_category_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExploreSection section = sectionList.get(position);

        holder.title.setText(section.getTitle());
        // A new inner adapter and layout manager are created on every bind, so a recycled row
        // always shows its new section starting from the first movie.
        ExploreAdapter movieAdapter = new ExploreAdapter(context, section.getMovies());
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.recyclerView.setAdapter(movieAdapter);
        // Each bind gives the row a fresh view pool, so the inner lists of different rows do not
        // share item views.
        holder.recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());

    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recyclerView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.sectionTitle);
            recyclerView = itemView.findViewById(R.id.moviesRecycler);
        }
    }
}
