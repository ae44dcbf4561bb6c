/*
 * Shows wallpaper thumbnails as fixed-size ImageView cells and reports each tap to an
 * ItemClickListener with the item's current adapter position. The cell size is worked out once in
 * the constructor from the screen width and the wall type, and every image is requested with that
 * same wall type.
 */
package com.selnemex.cuties.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.R;
import com.selnemex.cuties.interfaces.ItemClickListener;
import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Wallpaper thumbnails, a third of the screen wide (half for landscape) and shaped by the wall type
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    protected final ArrayList<Wallpaper> wallpapers;
    private final String wallType;
    private final ItemClickListener listener;
    /**
     * Computed once, so later changes in screen width are not picked up by this adapter.
     */
    private final int width, height;

    public WallpaperAdapter(Context context, String wallType, ArrayList<Wallpaper> wallpapers, ItemClickListener listener) {
        this.context = context;
        this.wallType = wallType;
        this.wallpapers = wallpapers;
        this.listener = listener;
        boolean landscape = wallType.equals(context.getString(R.string.landscape));
        width = context.getResources().getDisplayMetrics().widthPixels / (landscape ? 2 : 3);
        // On a 1080 pixel wide screen, portrait gives 360 by 576, square 360 by 360 and landscape
        // 540 by 324. Any type that matches neither string is sized as portrait.
        height = (int) (width * (landscape ? 0.6 : wallType.equals(context.getString(R.string.square)) ? 1 : 1.6));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The inflated item root is used as the ImageView itself, so the root of item_wallpaper
        // must be an ImageView.
        Picasso.get()
                .load(AppHelper.getImageUrl(wallpapers.get(position).getImage(), wallType))
                .placeholder(R.drawable.placeholder_wall)
                .into((ImageView) holder.itemView);
        holder.itemView.setContentDescription(wallpapers.get(position).getName());
        // Reads the position when the tap happens instead of capturing position, so taps stay
        // correct after items move.
        holder.itemView.setOnClickListener(view -> listener.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }
}
