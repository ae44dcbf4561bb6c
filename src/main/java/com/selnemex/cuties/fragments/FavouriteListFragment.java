/*
 * Shows one page of the favourites kept in the database for the stored wall type, split by whether
 * the image name ends in ".gif". A tap copies this page's list into AppState.detailsList and opens
 * WallPaperDetailsActivity at the tapped position, so the index means the same item there.
 */
package com.selnemex.cuties.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.R;
import com.selnemex.cuties.activities.WallPaperDetailsActivity;
import com.selnemex.cuties.adapters.WallpaperAdapter;
import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.Preferences;
import com.selnemex.cuties.utils.WallpaperDatabase;

import java.util.ArrayList;

/**
 * One page of the favourites: 0 the wallpapers, 1 the gifs, of the stored wall type
 */
public class FavouriteListFragment extends Fragment {

    /**
     * Any page number other than 1 shows the wallpapers that are not gifs.
     */
    public static FavouriteListFragment create(int page) {
        FavouriteListFragment fragment = new FavouriteListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        String wallType = new Preferences(getActivity()).getWallType();
        boolean gifs = getArguments().getInt("page") == 1;
        ArrayList<Wallpaper> favourites = new ArrayList<>();
        for (Wallpaper wallpaper : new WallpaperDatabase(getActivity()).getWallpapers("fav", "", wallType, "")) {
            // The check is case-sensitive, so an image ending in ".GIF" counts as a still
            // wallpaper.
            if (wallpaper.getImage().endsWith(".gif") == gifs) {
                favourites.add(wallpaper);
            }
        }

        RecyclerView list = view.findViewById(R.id.rv_list);
        // Two columns for landscape and three otherwise, matching the divisor that
        // WallpaperAdapter uses for cell width.
        list.setLayoutManager(new GridLayoutManager(getActivity(), wallType.equals(getString(R.string.landscape)) ? 2 : 3));
        list.setAdapter(new WallpaperAdapter(getActivity(), wallType, favourites, position -> {
            // Cleared first so that positions match favourites exactly, not a list left by another
            // screen.
            AppState.detailsList.clear();
            AppState.detailsList.addAll(favourites);
            startActivity(new Intent(getActivity(), WallPaperDetailsActivity.class).putExtra("pos", position));
        }));
        view.findViewById(R.id.tv_empty_list).setVisibility(favourites.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
