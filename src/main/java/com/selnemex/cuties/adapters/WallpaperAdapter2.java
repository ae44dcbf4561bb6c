/*
 * Adds a progress row after the last wallpaper while more pages may come. hideLoadMore drops that
 * row once the caller knows the list is complete.
 */
package com.selnemex.cuties.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.R;
import com.selnemex.cuties.interfaces.ItemClickListener;
import com.selnemex.cuties.items.Wallpaper;

import java.util.ArrayList;

/**
 * The paged grid: the thumbnails and, until hideLoadMore(), a progress footer as the last item
 */
public class WallpaperAdapter2 extends WallpaperAdapter {

    private boolean loadMore = true;

    public WallpaperAdapter2(Context context, String wallType, ArrayList<Wallpaper> wallpapers, ItemClickListener listener) {
        super(context, wallType, wallpapers, listener);
    }

    public void hideLoadMore() {
        loadMore = false;
        notifyDataSetChanged();
    }

    /**
     * With 10 wallpapers and loadMore set, position 10 is the footer and positions 0 to 9 are
     * thumbnails.
     */
    public boolean isProgressPos(int position) {
        return loadMore && position == wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the footer and 0 is a thumbnail, and onCreateViewHolder uses this to
        // choose the layout.
        return isProgressPos(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false)) { };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind, and skipping it also keeps the parent from indexing past
        // the list.
        if (!isProgressPos(position)) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size() + (loadMore ? 1 : 0);
    }
}
