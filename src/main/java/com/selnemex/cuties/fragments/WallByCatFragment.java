/*
 * Shows the wallpapers of one category, given as the "cid" argument, in a paged grid. Pages come
 * from the API through WallpaperTask and are cached in WallpaperDatabase under "catlist"; without
 * a network the cache is read back instead. loadWallpapers drives every load. It shares page,
 * endReached and reloading with the endless-scroll listener and the colour button, and
 * refreshAdapter turns the shared wallpapers list into the grid. An optional colour strip sets
 * query and restarts from page 1, and the search menu hands typed text to SearchWallActivity.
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
import android.widget.ProgressBar;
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

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import okhttp3.RequestBody;

import java.util.ArrayList;

public class WallByCatFragment extends Fragment {

    private RecyclerView wallList;
    private WallpaperAdapter2 wallAdapter;
    private ArrayList<Wallpaper> wallpapers;
    private WallpaperDatabase wallpaperDb;
    private AppHelper wallpaperLoader;
    private GridLayoutManager gridManager;
    /**
     * query starts empty until the colour button fills it. It is sent with every request and every
     * offline lookup.
     */
    private String catId, orientation, query = "";
    /**
     * endReached stops the scroll listener from requesting more pages. reloading makes
     * refreshAdapter notify the existing adapter instead of building a new one.
     */
    private Boolean endReached = false, reloading = false;
    /**
     * The next API page to request. It starts at 1 and advances only after a non-empty page
     * arrives.
     */
    private int page = 1;
    private FloatingActionButton fab;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Button colorsButton;
    private ColorAdapter colorAdapter;
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query reaches the search screen through shared AppState, not an intent extra.
            // Returning true tells the SearchView the submit has been handled.
            AppState.searchQuery = s;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }
    };

    /**
     * Online, this requests the current page for this category, orientation and colour query, then
     * appends the results. Offline, it swaps in the whole cached list for the category and stops
     * paging. Both paths end in refreshAdapter or updateEmptyState.
     */
    private void loadWallpapers() {
        if (wallpaperLoader.isNetworkAvailable()) {
            RequestBody call = wallpaperLoader.getAPIRequest("get_wallpaper", page, "", orientation, catId, "", "", "", "", "", "", "", query, "");
            new WallpaperTask(new OnWallpaperResultListener() {
                @Override
                public void onStart() {
                    // An empty list means this is a first page, either the initial load or after
                    // the colour reset. The category's cached "catlist" rows are cleared so fresh
                    // ones replace them, and the spinner is shown.
                    if (wallpapers.size() == 0) {
                        wallpaperDb.clearWallpapersByCat("catlist", catId);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String error, String msg, ArrayList<Wallpaper> wallpaperArray) {
                    // The task can finish after the fragment has left its activity. In that case
                    // no view is touched.
                    if (getActivity() != null) {
                        // Only a result of "1" is treated as carrying rows. Anything else only
                        // updates the visibility of the empty text and the grid.
                        if (result.equals("1")) {
                            // An error value of "-1" shows the unauthorised-access dialog with the
                            // returned msg, and no rows are added.
                            if (!error.equals("-1")) {
                                if (wallpaperArray.size() == 0) {
                                    // An empty page stops paging until the colour button resets
                                    // endReached.
                                    endReached = true;
                                    try {
                                        // wallAdapter is still null when the very first page comes
                                        // back empty, which is why this call is guarded.
                                        wallAdapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                } else {
                                    for (int i = 0; i < wallpaperArray.size(); i++) {
                                        wallpaperDb.addWallpaper(wallpaperArray.get(i), "catlist");
                                    }
                                    // For example, if page 1 returns 12 wallpapers, page becomes 2
                                    // and the next scroll-triggered load asks for page 2.
                                    page = page + 1;
                                    // The rows are appended to the same list the adapter holds, so
                                    // the notify in refreshAdapter is enough to show them when
                                    // reloading is true.
                                    wallpapers.addAll(wallpaperArray);
                                    refreshAdapter();
                                }
                            } else {
                                wallpaperLoader.showErrorDialog(WallByCatFragment.this.getString(R.string.error_unauth_access), msg);
                            }
                        } else {
                            updateEmptyState();
                        }
                        // Runs after every result that arrives while attached, including the
                        // error-dialog branch.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, call).execute();
        } else {
            // The cached list replaces the field, so earlier rows are dropped and the old adapter
            // keeps pointing at the old list.
            wallpapers = wallpaperDb.getWallpapersByCat(catId, orientation, query);
            reloading = false; // a new adapter over the new list
            refreshAdapter();
            // There is no further page offline, so later scroll events only hide the load-more
            // cell.
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows emptyText in place of the grid when the list has no rows, and the grid otherwise. It
     * always hides the spinner.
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
     * AlphaInAnimationAdapter. Once paging has set reloading, later calls only notify it.
     */
    public void refreshAdapter() {
        if (!reloading) {
            wallAdapter = new WallpaperAdapter2(getActivity(), orientation, wallpapers, position -> wallpaperLoader.handleItemClick(getActivity(), position, ""));
            AnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(wallAdapter);
            // Each item animates only the first time it appears, not again when it is scrolled
            // back into view.
            alphaAdapter.setFirstOnly(true);
            alphaAdapter.setDuration(500);
            alphaAdapter.setInterpolator(new OvershootInterpolator(.5f));
            wallList.setAdapter(alphaAdapter);
            updateEmptyState();
        } else {
            wallAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wall_by_cat, container, false);

        // orientation goes into every request, every offline query and the adapter. It also picks
        // the span count.
        orientation = new Preferences(getActivity()).getWallType();
        gridManager = new GridLayoutManager(getActivity(), 3);
        // Landscape passes 2 to gridManager.setSpanCount and any other orientation passes 3.
        if (orientation.equals(getString(R.string.landscape))) {
            gridManager.setSpanCount(2);
        } else {
            gridManager.setSpanCount(3);
        }

        // The whole current list is copied into AppState.detailsList and only the index
        // travels as "pos".
        OnWallpaperSelectedListener selectListener = new OnWallpaperSelectedListener() {
            @Override
            public void onClick(int position, String imgUrl) {
                Intent i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                i.putExtra("pos", position);
                AppState.detailsList.clear();
                AppState.detailsList.addAll(wallpapers);
                startActivity(i);
            }
        };

        wallpaperDb = new WallpaperDatabase(getActivity());
        wallpaperLoader = new AppHelper(getActivity(), selectListener);

        wallpaperDb.openDatabase();

        // getArguments() must be non-null and hold a "cid" string. catId selects both the API
        // category and the cached rows.
        catId = getArguments().getString("cid");
        wallpapers = new ArrayList<>();

        RelativeLayout colorsLayout = view.findViewById(R.id.layout_colors);
        // The colour strip is set up only when colours are enabled and at least one colour exists.
        // Otherwise its layout is hidden and query stays as it started.
        if (AppState.colorsEnabled && AppState.colorList.size() > 0) {
            RecyclerView colorList = view.findViewById(R.id.rv_wall_colors);
            colorList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            colorList.setLayoutManager(layoutManager);
            colorList.setNestedScrollingEnabled(false);
            colorAdapter = new ColorAdapter(getActivity(), AppState.colorList);
            colorList.setAdapter(colorAdapter);
            colorsButton = view.findViewById(R.id.button_colors_go);
            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected colours become the new query, and loading restarts from page 1.
                    query = colorAdapter.getSelectedColors();

                    // The list is emptied in place and the current adapter notified, so the grid
                    // clears at once, before the new first page arrives.
                    wallpapers.clear();

                    if (wallAdapter != null)
                        wallAdapter.notifyDataSetChanged();

                    page = 1;
                    // With reloading false, the next refreshAdapter builds a fresh adapter.
                    reloading = false;
                    endReached = false;
                    loadWallpapers();
                }
            });

            colorList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap on the strip only toggles that colour. Nothing loads until the button
                    // is pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyText = view.findViewById(R.id.tv_empty_wallcat);

        fab = view.findViewById(R.id.fab);

        wallList = view.findViewById(R.id.rv_wall_by_cat);
        wallList.setHasFixedSize(true);
        // A position that isProgressPos reports takes gridManager.getSpanCount() spans; every other cell
        // takes one.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // For example, in portrait the span count is 3, so the progress position fills a
                // whole row of three cells while each wallpaper fills one.
                return wallAdapter.isProgressPos(i) ? gridManager.getSpanCount() : 1;
            }
        });
        wallList.setLayoutManager(gridManager);

        wallList.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Once endReached is set, a scroll to the end only hides the progress cell.
                if (!endReached) {
                    // Posting to the main looper starts the load after the scroll callback
                    // returns. Setting reloading to true makes refreshAdapter notify the existing
                    // adapter rather than replace it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadWallpapers();
                        }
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
        fab.setOnClickListener(view2 -> wallList.scrollToPosition(0));

        // The first load runs with page 1 and an empty list, so onStart clears this category's
        // cache.
        loadWallpapers();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only the items from menu_search remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // Closes the database opened in onCreateView. The next onCreateView creates and opens a
        // new one.
        wallpaperDb.close();
        super.onDestroyView();
    }

}
