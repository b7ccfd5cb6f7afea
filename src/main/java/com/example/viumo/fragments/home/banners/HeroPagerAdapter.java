/*
 * Adapter for the hero ViewPager2 on the home screen. Each page binds one BannerModel's title, a
 * metadata line built by metadata, and its image loaded with Glide through the stored context. A
 * tap starts MovieDetailsActivity, passing only the banner's detailPath. The list is read afresh
 * at each bind and count, so pages follow its current contents once the adapter is notified.
 */
package com.example.viumo.fragments.home.banners;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home hero ViewPager2; a tap opens the banner's details page.
 */
public class HeroPagerAdapter extends RecyclerView.Adapter<HeroPagerAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; the home screen refills it in place and then notifies.
     */
    private List<BannerModel> banners;

    public HeroPagerAdapter(Context context, List<BannerModel> banners) {
        this.context = context;
        this.banners = banners;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because ViewPager2's RecyclerView adds the page itself; the
        // constructor's context is used instead of the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.item_hero_movie, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BannerModel banner = banners.get(position);
        holder.title.setText(banner.getTitle());
        holder.metadata.setText(metadata(banner));
        Glide.with(context).load(banner.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MovieDetailsActivity.class);
            // Only detailPath is sent here, whereas MovieAdapter also sends subjectId.
            intent.putExtra("detailPath", banner.getDetailPath());
            context.startActivity(intent);
        });
    }

    /**
     * "genre • year • ★ rating" from the parts that are not empty (BannerFetcher gives "" for a
     * missing one), e.g. "Action • 2024 • ★ 7.5".
     */
    private static String metadata(BannerModel banner) {
        List<String> parts = new ArrayList<>();
        if (!banner.getGenre().isEmpty()) parts.add(banner.getGenre());
        // Splitting "2024-05-17" on "-" leaves "2024"; an empty date splits into a single "" so no
        // year is added, and a date without a dash is used whole.
        String year = banner.getReleaseDate().split("-")[0];
        if (!year.isEmpty()) parts.add(year);
        if (!banner.getImdbRating().isEmpty()) parts.add("\u2605 " + banner.getImdbRating());
        // With only genre and rating present the result is "Action • ★ 7.5"; with none of them it
        // is an empty string.
        return String.join(" \u2022 ", parts);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView metadata;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.heroImage);
            title = itemView.findViewById(R.id.txtTitle);
            metadata = itemView.findViewById(R.id.txtMetadata);
        }
    }
}
