/*
 * Shows one card per episode number for a single season, all sharing the same poster. Tapping a
 * card passes the episode number to the caller's listener. Tapping the card's download button
 * fetches that episode's streams through StreamApi. It then builds a resolution-to-URL map from
 * the reply and opens a DownloadBottomSheet with it. The season, poster and title identifiers are
 * fixed at construction, so the adapter serves exactly one season.
 */
package com.example.viumo.fragments.home.movies.episodes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.viumo.R;
import com.example.viumo.fragments.download.DownloadBottomSheet;
import com.example.viumo.fragments.home.movies.stream.StreamApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.ViewHolder> {

    /**
     * Each position's value is the episode number that is displayed and sent to the listener and
     * stream request, not the position itself.
     */
    private List<Integer> episodes;
    private OnEpisodeClick listener;
    private int seasonNumber;
    private String posterUrl;
    private String subjectId;
    private String detailPath;
    /**
     * Receives the episode number from the list, e.g. 7, not the adapter position.
     */
    public interface OnEpisodeClick { void onClick(int ep); }

    public EpisodeAdapter(List<Integer> episodes, int seasonNumber, String posterUrl, String subjectId, String detailPath, OnEpisodeClick listener) {
        this.episodes = episodes;
        this.listener = listener;
        this.seasonNumber = seasonNumber;
        this.posterUrl = posterUrl;
        this.subjectId = subjectId;
        this.detailPath = detailPath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int pos) {
        // Held in a local so both click lambdas capture this binding's episode; listeners are
        // reset on every bind, so a recycled holder never fires for its previous episode.
        int ep = episodes.get(pos);
        // For season 2 and episode 5 this reads "S 2 Episode 5".
        h.epText.setText("S "+seasonNumber+" Episode " + ep);

        // Every row loads the same posterUrl; there is no per-episode image.
        Glide.with(h.itemView.getContext()).load(posterUrl).into(h.thumbnail);

        // Click to play
        h.itemView.setOnClickListener(v -> listener.onClick(ep));

        // Download button
        h.downloadBtn.setOnClickListener(v -> {
            Context context = h.itemView.getContext();

            Toast.makeText(context, "Fetching episode links...", Toast.LENGTH_SHORT).show();

            // The request is asynchronous, and the toast above is the only feedback until a
            // callback runs.
            StreamApi.fetchStream(
                    context,
                    subjectId,
                    detailPath,
                    seasonNumber,
                    ep,
                    new StreamApi.StreamCallback() {

                        @Override
                        public void onSuccess(JSONObject data) {
                            try {
                                JSONArray streamsArray = data.getJSONArray("streams");

                                Map<String, String> qualityMap = new HashMap<>();

                                // Entries are keyed by their "resolutions" string, so a repeated
                                // resolution keeps the last URL. A missing "resolutions" or "url"
                                // key throws and skips the sheet entirely.
                                for (int i = 0; i < streamsArray.length(); i++) {
                                    JSONObject obj = streamsArray.getJSONObject(i);
                                    String res = obj.getString("resolutions");
                                    String url = obj.getString("url");
                                    qualityMap.put(res, url);
                                }

                                // Show Bottom Sheet
                                if (context instanceof AppCompatActivity) {
                                    AppCompatActivity activity = (AppCompatActivity) context;
                                    FragmentManager fm = activity.getSupportFragmentManager();
                                    // Unlike the row label this has no space after "S", e.g. "S2
                                    // Episode 5".
                                    String episodeTitle="S" + seasonNumber + " Episode " + ep;
                                    DownloadBottomSheet sheet = new DownloadBottomSheet(
                                            episodeTitle,
                                            subjectId,
                                            detailPath,
                                            posterUrl,
                                            seasonNumber,
                                            ep,
                                            qualityMap
                                    );

                                    sheet.show(fm, "DownloadSheet");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "Failed to get episode links", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Toast.makeText(context, "Error: " + error, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        });
    }

    @Override
    public int getItemCount() {
        // The list is held, not copied, so changes made to the caller's list need a notify call to
        // be shown.
        return episodes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView epText;
        ImageView thumbnail;
        ImageButton downloadBtn;

        public ViewHolder(View v) {
            super(v);
            epText = v.findViewById(R.id.tv_episode_name);
            thumbnail = v.findViewById(R.id.iv_episode_thumb);
            downloadBtn = v.findViewById(R.id.btn_episode_download);
        }
    }
}
