/*
 * Adapter for the category strip. Each tile inflates item_category with the context given at
 * construction and shows one Category's title and a Glide-loaded image. No click handling is set
 * on the tiles. Count and contents are read from the shared list at each call, so tiles reflect
 * whatever the list holds when the adapter is notified.
 */
package com.example.viumo.fragments.home.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.viumo.R;

import java.util.List;

/**
 * Horizontal strip of category tiles: image and title.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; the home screen refills it in place and then notifies.
     */
    private List<Category> categories;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.title.setText(category.getTitle());
        // Uses the stored context rather than the tile's, so image loads follow that context's
        // lifecycle.
        Glide.with(context).load(category.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgCategory);
            title = itemView.findViewById(R.id.txtCategory);
        }
    }
}
