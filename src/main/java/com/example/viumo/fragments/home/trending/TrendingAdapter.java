/*
 * Adapter for trending items, reusing item_movie with its poster and title views. updateList swaps
 * in a whole list and redraws every row. Each bind loads the cover with Glide and forwards taps,
 * with the item, to the OnItemClickListener given at construction, which decides what a tap does.
 */
package com.example.viumo.fragments.home.trending;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.viumo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Trending grid items: poster and title; a tap goes to the listener.
 */
public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(TrendingItem item);
    }

    /**
     * Empty until the first updateList, so the grid can be laid out before any data arrives.
     */
    private List<TrendingItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public TrendingAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the shown list with the given one.
     */
    public void updateList(List<TrendingItem> newItems) {
        // Stores the caller's list by reference, so changes made to it later appear only after
        // another notify; it must not be null, as getItemCount calls size on it.
        items = newItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same layout and view ids as MovieAdapter, so trending items look like the film rows.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrendingItem item = items.get(position);
        holder.title.setText(item.getTitle());
        Glide.with(holder.itemView.getContext()).load(item.getCoverUrl()).into(holder.poster);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.imgPoster);
            title = itemView.findViewById(R.id.movieTitle);
        }
    }
}
