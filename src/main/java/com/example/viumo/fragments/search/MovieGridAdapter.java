/*
 * Adapter for the search results grid. Each cell inflates item_movie_grid with the constructor's
 * context and shows the title, a star-prefixed rating and a Glide-loaded poster. A tap starts
 * MovieDetailsActivity with the result's subjectId and detailPath, as MovieAdapter does. The list
 * is never replaced, and size and rows are read from it at each call.
 */
package com.example.viumo.fragments.search;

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

import java.util.List;

/**
 * Search results: poster, title and rating; a tap opens the result's details page.
 */
public class MovieGridAdapter extends RecyclerView.Adapter<MovieGridAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; the search screen refills it in place and then notifies.
     */
    private List<MovieItem> movies;

    public MovieGridAdapter(Context context, List<MovieItem> movies) {
        this.context = context;
        this.movies = movies;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_movie_grid, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MovieItem movie = movies.get(position);
        holder.title.setText(movie.getTitle());
        String rating = movie.getRating();
        // A null or empty rating sets empty text instead of leaving a recycled cell's old value;
        // "8.1" is shown as "★ 8.1".
        holder.rating.setText(rating == null || rating.isEmpty() ? "" : "\u2605 " + rating);
        Glide.with(context).load(movie.getPoster()).into(holder.poster);
        // Set again on each bind, so a recycled cell opens the result it now shows.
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

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;
        TextView rating;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.imgPoster);
            title = itemView.findViewById(R.id.txtTitle);
            rating = itemView.findViewById(R.id.txtRating);
        }
    }
}
