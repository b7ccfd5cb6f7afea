/*
 * Lists downloaded items from a view model, shows an empty-state layout when there are none, and
 * lets the user play or delete each one. Play taps open PlayerActivity with the stored path, a
 * flag marking local playback and the title, but only if the file is found on disk. Delete taps go
 * through a confirmation dialog, then a background thread that removes the file and then the
 * item's database row. The list observer is bound to the view lifecycle, so it stops delivering
 * once the view is destroyed.
 */
package com.example.viumo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.viumo.PlayerActivity;
import com.example.viumo.R;
import com.example.viumo.fragments.download.AppDatabase;
import com.example.viumo.fragments.download.DownloadAdapter;
import com.example.viumo.fragments.download.DownloadItem;
import com.example.viumo.fragments.download.DownloadViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

public class DownloadFragment extends Fragment {

    private RecyclerView recyclerView;
    private View emptyLayout;
    private DownloadAdapter adapter;
    private DownloadViewModel viewModel;

    public DownloadFragment() {
        super(R.layout.fragment_download);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 1. Find Views
        recyclerView = view.findViewById(R.id.rvDownloads);
        emptyLayout = view.findViewById(R.id.empty_state_layout);

        // 2. Initialize Adapter
        adapter = new DownloadAdapter(new DownloadAdapter.OnDownloadClickListener() {
            @Override
            public void onPlayClick(DownloadItem item) {
                // folderPath is used as the media file itself, not as a directory: the same value
                // is checked for existence and passed to the player as the video path.
                File mediaFile = new File(item.folderPath);
                // A missing file, for example one removed outside the app, ends in a toast instead
                // of the player, and the item stays in the list.
                if (mediaFile.exists()) {

                    Intent intent = new Intent(getContext(), PlayerActivity.class);

                    // Pass the file path
                    intent.putExtra("videoPath", item.folderPath);
                    
                    // Pass boolean to indicate it's an offline/local video
                    intent.putExtra("isOffline", true);
                    
                    intent.putExtra("title", item.title);

                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "File not found on device", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDeleteClick(DownloadItem item) {
                showDeleteConfirmation(item);
            }
        });

        // 3. Setup RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // 4. Connect ViewModel
        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);

        // 5. Observe Data
        viewModel.getAllDownloads().observe(getViewLifecycleOwner(), downloads -> {
            // A null or empty list only swaps visibility; setDownloads is called just for
            // non-empty lists, so the adapter keeps its previous rows while they are hidden.
            if (downloads == null || downloads.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setDownloads(downloads);
            }
        });
    }

    private void showDeleteConfirmation(DownloadItem item) {
        new MaterialAlertDialogBuilder(requireContext(), R.style.ViumoDialogTheme)
                .setTitle("Delete Download?")
                .setMessage("Are you sure you want to delete \"" + item.title + "\"?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    deleteDownload(item);
                    // The toast appears as soon as the deletion thread starts, not when that
                    // thread finishes.
                    Toast.makeText(getContext(), "Deleted " + item.title, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void deleteDownload(DownloadItem item) {
        // File and database work run on a new plain thread, off the main thread; nothing is posted
        // back when it ends.
        new Thread(() -> {
            // A null path skips only the file step; the database row is still deleted.
            if (item.folderPath != null) {
                File mediaFile = new File(item.folderPath);
                if (mediaFile.exists()) {
                    mediaFile.delete();
                }
            }
            AppDatabase.getDatabase(getContext()).downloadDao().deleteDownload(item);
        }).start();
    }
}
