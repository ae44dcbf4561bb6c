/*
 * Shows one swatch per colour string and keeps the set of tapped colours. toggleSelection flips a
 * colour in or out and rebinds its item, and getSelectedColors joins the set into one string.
 */
package com.selnemex.cuties.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import com.selnemex.cuties.R;

/**
 * The colour filter: one swatch per colour name; selected swatches get a dark frame
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<String> colors;
    /**
     * Insertion ordered, so getSelectedColors lists colours in the order they were first chosen.
     * Tapping "red", then "blue", then "red" again leaves "blue".
     */
    private final Set<String> selected = new LinkedHashSet<>();

    public ColorAdapter(Context context, ArrayList<String> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void toggleSelection(int position) {
        // remove returns false when the colour was not selected, and only then is it added.
        if (!selected.remove(colors.get(position))) {
            selected.add(colors.get(position));
        }
        notifyItemChanged(position);
    }

    /**
     * The selected colour names, comma separated, as the API and the database take them
     */
    public String getSelectedColors() {
        // Gives an empty string when nothing is selected.
        return String.join(",", selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(selected.contains(colors.get(position)) ? Color.BLACK : Color.TRANSPARENT);
        // Each colour string must be one that Color.parseColor accepts, or binding throws
        // IllegalArgumentException.
        holder.itemView.findViewById(R.id.view_color).setBackgroundColor(Color.parseColor(colors.get(position)));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
