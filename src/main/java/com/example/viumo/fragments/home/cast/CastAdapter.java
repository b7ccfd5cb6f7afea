/*
 * Adapter for the cast list on the details page. Each row inflates cast_item and fills in the
 * name, the character and a Glide-loaded avatar from one Cast. The list is kept by reference and
 * the adapter has no method to replace it, so the owner's later changes appear only after a notify
 * call on this adapter.
 */
package com.example.viumo.fragments.home.cast;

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
 * Cast row on the details page: avatar, name and character.
 */
public class CastAdapter extends RecyclerView.Adapter<CastAdapter.ViewHolder> {

    private List<Cast> castList;

    public CastAdapter(List<Cast> castList) {
        this.castList = castList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cast_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cast cast = castList.get(position);
        holder.name.setText(cast.getName());
        holder.character.setText(cast.getCharacter());
        // Glide is tied to the row's context, so loads follow that screen's lifecycle; loading
        // into a recycled ImageView replaces its earlier request.
        Glide.with(holder.itemView.getContext()).load(cast.getAvatarUrl()).into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return castList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView character;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.cast_avatar);
            name = itemView.findViewById(R.id.cast_name);
            character = itemView.findViewById(R.id.cast_character);
        }
    }
}
