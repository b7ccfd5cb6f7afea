/*
 * Base adapter for horizontal film rows, also extended by ExploreAdapter and
 * RecommendationAdapter. Each row inflates item_movie with the parent's context and shows the
 * title and a Glide-loaded poster. A tap starts MovieDetailsActivity with the film's subjectId and
 * detailPath as extras. The list is held by reference and never replaced.
 */
package com.example.viumo.fragments.home.movies.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.viumo.R;
import com.example.viumo.fragments.home.MovieDetailsActivity;
import com.example.viumo.fragments.home.movies.Movie;

import java.util.List;

/**
 * Horizontal row of film posters with titles; a tap opens the film's details page.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.ViewHolder> {

    private List<Movie> movies;

    public MovieAdapter(List<Movie> movies) {
        this.movies = movies;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Movie movie = movies.get(position);
        // Taking the context from the row means the adapter needs none at construction, which is
        // why the subclasses accept one without passing it on.
        Context context = holder.itemView.getContext();
        holder.title.setText(movie.getTitle());
        Glide.with(context).load(movie.getPosterUrl()).into(holder.poster);
        // The listener captures this bind's movie; binding a recycled row replaces it, so a tap
        // always opens the film shown.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MovieDetailsActivity.class);
            intent.putExtra("subjectId", movie.getSubjectId());
            intent.putExtra("detailPath", movie.getDetailPath());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    /**
     * Public so subclasses and other packages can name the holder type; its view fields stay
     * package-private.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.imgPoster);
            title = itemView.findViewById(R.id.movieTitle);
        }
    }
}
