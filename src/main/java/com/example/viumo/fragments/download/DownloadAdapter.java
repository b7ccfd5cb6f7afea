/*
 * Adapter for the downloads list. setDownloads swaps in a list and redraws all rows. Each bound
 * row shows the title, a quality-and-size line and a poster loaded with Glide. Taps are not acted
 * on here: they are forwarded with the row's item to the OnDownloadClickListener given at
 * construction, which decides how to play or delete.
 */
package com.example.viumo.fragments.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.viumo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of saved videos; a tap plays, the delete button asks the listener to delete.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    public interface OnDownloadClickListener {
        void onPlayClick(DownloadItem item);
        void onDeleteClick(DownloadItem item);
    }

    /**
     * Starts empty so the list can be drawn before the first setDownloads; a list passed later is
     * kept by reference, not copied.
     */
    private List<DownloadItem> downloads = new ArrayList<>();
    private OnDownloadClickListener listener;

    public DownloadAdapter(OnDownloadClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list must not be null, since getItemCount calls size on it; every row is redrawn because
     * no diff is computed.
     */
    public void setDownloads(List<DownloadItem> downloads) {
        this.downloads = downloads;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadItem item = downloads.get(position);
        holder.title.setText(item.title);
        // For example "720p • 12.3 MB"; the size is left out when unknown.
        String info = item.quality + "p";
        // For example, 12,897,485 bytes / 1,048,576 gives 12.30, shown as "12.3 MB"; Locale.US
        // keeps the decimal point a dot in every locale.
        if (item.fileSize > 0) {
            info += String.format(Locale.US, " \u2022 %.1f MB", item.fileSize / (1024.0 * 1024.0));
        }
        holder.info.setText(info);
        Glide.with(holder.itemView.getContext()).load(item.posterUrl).into(holder.thumb);
        // Both listeners are set on every bind, so a recycled row always reports the item it shows
        // now.
        holder.itemView.setOnClickListener(v -> listener.onPlayClick(item));
        holder.delete.setOnClickListener(v -> listener.onDeleteClick(item));
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        TextView info;
        ImageButton delete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivDownloadThumb);
            title = itemView.findViewById(R.id.tvDownloadTitle);
            info = itemView.findViewById(R.id.tvDownloadInfo);
            delete = itemView.findViewById(R.id.btnDeleteDownload);
        }
    }
}
