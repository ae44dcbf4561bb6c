/*
 * Shows one wallpaper list chosen by the int argument "pos". Types 0, 1 and 2 page through the
 * "get_latest", "get_wallpaper_most_viewed" and "get_wallpaper_most_rated" API actions; type 3
 * reads only WallpaperDatabase. Every online page is cached under "latest", and without a network
 * types 0 to 2 read that cache back. loadWallpapers drives every load and shares page, endReached
 * and reloading with the endless-scroll listener and the colour button. refreshAdapter turns the
 * shared wallpapers list into the grid, and the search menu hands typed text to
 * SearchWallActivity.
 */
package com.selnemex.cuties.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selnemex.cuties.R;
import com.selnemex.cuties.activities.SearchWallActivity;
import com.selnemex.cuties.activities.WallPaperDetailsActivity;
import com.selnemex.cuties.adapters.ColorAdapter;
import com.selnemex.cuties.adapters.WallpaperAdapter2;
import com.selnemex.cuties.asynctask.WallpaperTask;
import com.selnemex.cuties.interfaces.OnWallpaperResultListener;
import com.selnemex.cuties.interfaces.OnWallpaperSelectedListener;
import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.EndlessScrollListener;
import com.selnemex.cuties.utils.Preferences;
import com.selnemex.cuties.utils.RecyclerItemClickListener;
import com.selnemex.cuties.utils.WallpaperDatabase;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class WallpaperFragment extends Fragment {

    private WallpaperDatabase wallpaperDb;
    private AppHelper wallpaperLoader;
    private WallpaperAdapter2 wallAdapter;
    private GridLayoutManager gridManager;
    private ColorAdapter colorAdapter;

    private ArrayList<Wallpaper> wallpapers;
    private FloatingActionButton fab;
    private CircularProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView wallList;
    private Button colorsButton;
    private Preferences preferences;
    private RelativeLayout colorsLayout;
    private RecyclerView colorList;

    private String orientation;

    /**
     * wallType comes from the "pos" argument and stays 0 when there are no arguments. page is the
     * next API page, starting at 1.
     */
    private int wallType, page = 1;
    private String query = "";
    /**
     * endReached stops scroll-driven loads. reloading makes refreshAdapter notify the existing
     * adapter instead of building a new one.
     */
    private Boolean endReached = false, reloading = false;


    /**
     * The query is passed through AppState.searchQuery and a new SearchWallActivity is started.
     * Returning true marks the submit as handled, and false on text change keeps the SearchView's
     * default behaviour.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            AppState.searchQuery = s;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Loads the next page, or the whole result when offline or for type 3. endReached stops
     * further paging. reloading decides whether refreshAdapter rebuilds the adapter or only calls
     * notifies it.
     */
    private void loadWallpapers() {
        // Type 3 never uses the network. It appends the rows getRecentWallpapers returns for the
        // saved wall type and the colour query.
        if (wallType == 3) {
            // Loads from the local database only
            wallpapers.addAll(wallpaperDb.getRecentWallpapers(preferences.getWallType(), query, "30"));
            refreshAdapter();
            // This is set on the first load, and the colour button leaves it set for type 3. So
            // the scroll listener never sets reloading, and every type 3 refresh builds a new
            // adapter.
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (wallpaperLoader.isNetworkAvailable()) {
                RequestBody call = null;
                // Types 0, 1 and 2 each pick their own API action. All three send page,
                // orientation and query.
                if (wallType == 0) {
                    call = wallpaperLoader.getAPIRequest("get_latest", page, "", orientation, "", "", "", "", "", "", "", "", query, "");
                } else if (wallType == 1) {
                    call = wallpaperLoader.getAPIRequest("get_wallpaper_most_viewed", page, "", orientation, "", "", "", "", "", "", "", "", query, "");
                } else if (wallType == 2) {
                    call = wallpaperLoader.getAPIRequest("get_wallpaper_most_rated", page, "", orientation, "", "", "", "", "", "", "", "", query, "");
                }

                new WallpaperTask(new OnWallpaperResultListener() {
                    @Override
                    public void onStart() {
                        if (wallpapers.size() == 0) {
                            // Only type 0 clears the "latest" cache on a first page. Types 1 and 2
                            // keep adding to the same rows.
                            if (wallType == 0) {
                                wallpaperDb.clearWallpapers("latest");
                            }
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onEnd(String result, String error, String msg, ArrayList<Wallpaper> wallpaperArray) {
                        if (getActivity() != null) {
                            if (result.equals("1")) {
                                if (!error.equals("-1")) {
                                    // An empty page ends paging. wallAdapter is still null if the
                                    // first page is already empty, which is why hideLoadMore is
                                    // guarded.
                                    if (wallpaperArray.size() == 0) {
                                        endReached = true;
                                        try {
                                            wallAdapter.hideLoadMore();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        updateEmptyState();
                                    } else {
                                        for (int i = 0; i < wallpaperArray.size(); i++) {
                                            // Every online type caches under "latest", which the
                                            // offline branch reads back for all three types.
                                            wallpaperDb.addWallpaper(wallpaperArray.get(i), "latest");
                                        }
                                        // For example, a first page of 12 rows moves page from 1
                                        // to 2 for the next scroll-triggered request.
                                        page = page + 1;
                                        wallpapers.addAll(wallpaperArray);
                                        refreshAdapter();
                                    }
                                } else {
                                    // An error value of "-1" shows the unauthorised-access dialog
                                    // with the returned msg, and no rows are added.
                                    wallpaperLoader.showErrorDialog(WallpaperFragment.this.getString(R.string.error_unauth_access), msg);
                                }
                            } else {
                                // A result other than "1" only updates the visibility of the empty
                                // text and the grid.
                                updateEmptyState();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, call).execute();
            } else {
                // Offline, each type reads the "latest" cache with its own second argument: "" for
                // type 0, "views" for type 1 and "rate" for type 2. The result replaces the field.
                if (wallType == 0) {
                    wallpapers = wallpaperDb.getWallpapers("latest", "", orientation, query);
                } else if (wallType == 1) {
                    wallpapers = wallpaperDb.getWallpapers("latest", "views", orientation, query);
                } else if (wallType == 2) {
                    wallpapers = wallpaperDb.getWallpapers("latest", "rate", orientation, query);
                }
                reloading = false; // a new adapter over the new list
                refreshAdapter();
                // There is no further page offline, so later scroll events only hide the progress
                // cell.
                endReached = true;
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows emptyText in place of the grid when the list has no rows, and the grid otherwise. It
     * always hides the progress bar.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (wallpapers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            wallList.setVisibility(View.GONE);
        } else {
            wallList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * While reloading is false, a new adapter is built over the current list and wrapped in
     * AlphaInAnimationAdapter. Once paging has set reloading, later calls only notify the existing adapter.
     */
    public void refreshAdapter() {
        if (!reloading) {
            wallAdapter = new WallpaperAdapter2(getActivity(), orientation, wallpapers, position -> wallpaperLoader.handleItemClick(getActivity(), position, ""));
            AnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(wallAdapter);
            // Each item animates only the first time it appears, not again when it is scrolled
            // back into view.
            alphaAdapter.setFirstOnly(true);
            alphaAdapter.setDuration(500);
            alphaAdapter.setInterpolator(new OvershootInterpolator(.9f));
            wallList.setAdapter(alphaAdapter);
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        preferences = new Preferences(getActivity());
        // orientation goes into requests, offline queries and the adapter. Landscape also gives a
        // two-column grid.
        orientation = preferences.getWallType();
        // Landscape passes 2 to gridManager.setSpanCount and any other orientation passes 3.
        gridManager = new GridLayoutManager(getActivity(), 3);
        if (orientation.equals(getString(R.string.landscape))) {
            gridManager.setSpanCount(2);
        } else {
            gridManager.setSpanCount(3);
        }

        if (getArguments() != null) {
            wallType = getArguments().getInt("pos");
        }
        // The whole current list is copied into AppState.detailsList and only the index
        // travels as "pos".
        OnWallpaperSelectedListener selectListener = (position, s) -> {
            Intent i1 = new Intent(getActivity(), WallPaperDetailsActivity.class);
            i1.putExtra("pos", position);
            AppState.detailsList.clear();
            AppState.detailsList.addAll(wallpapers);
            startActivity(i1);
        };

        wallpaperDb = new WallpaperDatabase(getActivity());
        wallpaperLoader = new AppHelper(getActivity(), selectListener);

        // One list instance is shared by the adapter, the details listener and the colour reset,
        // except where the offline branch replaces it.
        wallpapers = new ArrayList<>();

        fab = view.findViewById(R.id.fab);
        progressBar = view.findViewById(R.id.pb_wall);
        emptyText = view.findViewById(R.id.tv_empty_wall);
        colorsLayout = view.findViewById(R.id.layout_colors);

        // The colour strip is set up only when colours are enabled and at least one colour exists.
        // Otherwise its layout is hidden.
        if (AppState.colorsEnabled && AppState.colorList.size() > 0) {
            colorsButton = view.findViewById(R.id.button_colors_go);
            colorList = view.findViewById(R.id.rv_wall_colors);
            colorList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorList.setLayoutManager(layoutManager);
            colorList.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(getActivity(), AppState.colorList);
            colorList.setAdapter(colorAdapter);

            colorsButton.setOnClickListener(view1 -> {
                // The selected colours become the query. The list is cleared in place and the
                // adapter notified, so the grid empties before the reload.
                query = colorAdapter.getSelectedColors();

                wallpapers.clear();

                if (wallAdapter != null)
                    wallAdapter.notifyDataSetChanged();

                // Type 3 keeps page, reloading and endReached as they are. loadWallpapers then
                // re-reads the database into the cleared list.
                if (wallType != 3) {
                    page = 1;
                    reloading = false;
                    endReached = false;
                }

                loadWallpapers();
            });

            // A tap on the strip only toggles that colour. Nothing loads until the button is
            // pressed.
            colorList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view1, position) -> colorAdapter.toggleSelection(position)));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        wallList = view.findViewById(R.id.rv_wall);
        wallList.setHasFixedSize(true);
        // A position that isProgressPos reports takes gridManager.getSpanCount() spans; every other cell
        // takes one.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // For example, in landscape the span count is 2, so the progress position fills
                // both columns while each wallpaper fills one.
                return wallAdapter.isProgressPos(i) ? gridManager.getSpanCount() : 1;
            }
        });
        wallList.setLayoutManager(gridManager);
        // The grid does not pass its scrolling to a nested-scrolling parent.
        wallList.setNestedScrollingEnabled(false);

        wallList.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once endReached is set, a scroll to the end only hides the progress cell.
                if (!endReached) {
                    // Posting to the main looper starts the load after the scroll callback
                    // returns. reloading set to true makes refreshAdapter only notify the existing
                    // adapter.
                    new Handler().postDelayed(() -> {
                        reloading = true;
                        loadWallpapers();
                    }, 0);
                } else {
                    wallAdapter.hideLoadMore();
                }
            }
        });

        wallList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The button appears once the first visible position is 7 or more and hides again
                // near the top.
                if (gridManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        // Jumps to the first item without a smooth scroll.
        fab.setOnClickListener(view1 -> wallList.scrollToPosition(0));

        // The first load runs with page 1 and an empty list, so for type 0 onStart clears the
        // "latest" cache.
        loadWallpapers();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only the items from menu_search remain before the
        // search listener is attached.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
