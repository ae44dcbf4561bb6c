/*
 * Runs a wallpaper search against the API and shows the results in a grid, optionally narrowed by
 * colours. onCreate builds the views and calls loadWallpapers, which runs a WallpaperTask. The
 * task's onStart clears the wallpapers list and shows the spinner, and its onEnd fills that list
 * and hands off to setupAdapter and updateEmptyState. The adapter holds this same list object, so
 * the list is only cleared and refilled, never reassigned. Submitting a new query in the search
 * box, or pressing the colour button, reruns loadWallpapers with the current AppState.searchQuery
 * and colorFilter.
 */
package com.selnemex.cuties.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.R;
import com.selnemex.cuties.adapters.ColorAdapter;
import com.selnemex.cuties.adapters.WallpaperAdapter;
import com.selnemex.cuties.asynctask.WallpaperTask;
import com.selnemex.cuties.interfaces.ItemClickListener;
import com.selnemex.cuties.interfaces.OnWallpaperResultListener;
import com.selnemex.cuties.interfaces.OnWallpaperSelectedListener;
import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.Preferences;
import com.selnemex.cuties.utils.RecyclerItemClickListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

/**
 * Shows a list of wallpapers searched with a particular query
 */

public class SearchWallActivity extends AppCompatActivity {

    Toolbar toolbar;
    Preferences settingsStore;
    RecyclerView wallRecyclerView;
    ArrayList<Wallpaper> wallpapers;
    GridLayoutManager gridLayoutManager;
    ProgressBar progressBar;
    WallpaperAdapter wallAdapter;
    AppHelper adManager;
    TextView emptyView;
    /**
     * Wall type read from Preferences in onCreate; it sets the grid's column count and is passed
     * both to each search request and to the adapter.
     */
    String category;

    RecyclerView colorsRecyclerView;
    RelativeLayout colorsLayout;
    Button colorsButton;
    /**
     * Replaced by the colour adapter's selection when the colour button is pressed; until then it
     * keeps this initial value and is sent as is with every search request.
     */
    String colorFilter = "";
    ColorAdapter colorAdapter;

    /**
     * Given to AppHelper in onCreate; when called, it copies the current results into
     * AppState.detailsList and opens the details screen at the given position.
     */
    OnWallpaperSelectedListener itemClickListener;

    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase)); }


    /**
     * Triggers a task to load and display wallpapers acquired from the API
     * depending on the specified search query
     */
    private void loadWallpapers() {

        // Without a network no request is made: setupAdapter runs on the list as it stands, which
        // is empty on first load, so the empty view is shown.
        if (adManager.isNetworkAvailable()) {
            // The request carries the category, the colour filter and the search query with each
            // space encoded, so "cute cats" is sent as "cute%20cats".
            new WallpaperTask(new OnWallpaperResultListener() {
                @Override
                public void onStart() {

                    // Clearing here means a new query or a colour refilter starts from an empty
                    // list instead of appending to the old results.
                    wallpapers.clear();
                    wallRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String success, String authorised, String message, ArrayList<Wallpaper> wallpaperArrayList) {

                    // Only a success value of "1" can fill the list; any other value goes to
                    // updateEmptyState while the list is still empty from onStart, so the empty
                    // message shows.
                    if (success.equals("1")) {

                        // An authorised value of "-1" shows an error dialog instead of results;
                        // the list stays empty and the grid stays hidden from onStart.
                        if (!authorised.equals("-1")) {
                            wallpapers.addAll(wallpaperArrayList);
                            setupAdapter();
                        } else {
                            adManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }

                    } else {

                        updateEmptyState();
                    }

                    // The spinner is hidden after every reply, whichever branch ran.
                    progressBar.setVisibility(View.GONE);
                }

            }, adManager.getAPIRequest("search_wallpaper", 0, "", category, "", AppState.searchQuery.replace(" ", "%20"), "", "", "", "", "", "", colorFilter, "")).execute();


        } else {
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the view depending on the state of the wallpaper array
     */

    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecyclerView.setVisibility(View.GONE);
        } else {
            wallRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_by_cat);

        settingsStore = new Preferences(this);

        category = settingsStore.getWallType();

        gridLayoutManager = new GridLayoutManager(this, 3);

        // Landscape wallpapers get two columns and every other type three, so the 3 passed to the
        // constructor is overwritten in both branches.
        if(category.equals(getString(R.string.landscape))) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(3);
        }


        itemClickListener = new OnWallpaperSelectedListener() {
            @Override
            public void onClick(int position, String name) {

                Intent detailIntent = new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class);
                detailIntent.putExtra("pos", position);
                // The details screen reads "pos" as an index into AppState.detailsList, so that
                // list is replaced with this activity's results first.
                AppState.detailsList.clear();
                AppState.detailsList.addAll(wallpapers);
                startActivity(detailIntent);
            }
        };

        // AppHelper is built with the listener above; clicks on the grid reach AppHelper through
        // handleItemClick in setupAdapter.
        adManager = new AppHelper(this, itemClickListener);

        adManager.configureWindow(getWindow());
        adManager.enableImmersive(getWindow());

        toolbar = findViewById(R.id.toolbar_wall_by_cat);
        toolbar.setTitle(AppState.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loading banner ad
        LinearLayout adContainer = findViewById(R.id.ll_ad_search);
        adManager.loadBannerAd(adContainer);

        //Initializing array list
        wallpapers = new ArrayList<Wallpaper>();

        colorsLayout = findViewById(R.id.layout_colors);

        // The colour picker is shown only when colours are enabled and at least one colour is
        // loaded; otherwise its whole layout is hidden and colorFilter never changes.
        if(AppState.colorsEnabled && AppState.colorList.size() > 0) {

            ArrayList<Integer> selectedColors = new ArrayList<>();

            colorsRecyclerView = findViewById(R.id.rv_wall_colors);
            colorsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager colorsLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            colorsRecyclerView.setLayoutManager(colorsLayoutManager);
            colorsRecyclerView.setNestedScrollingEnabled(false);

            colorAdapter = new ColorAdapter(this, AppState.colorList);
            colorsRecyclerView.setAdapter(colorAdapter);

            colorsButton = findViewById(R.id.button_colors_go);

            colorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the current selection, empties the grid at once, then reruns the
                    // search with the new filter and the current query.
                    colorFilter = colorAdapter.getSelectedColors();

                    //refresh array
                    wallpapers.clear();

                    //refresh adapter
                    if(wallAdapter != null) {
                        wallAdapter.notifyDataSetChanged();
                    }

                    // loading wallpapers based on search query and selected color options
                    loadWallpapers();
                }
            });

            // Tapping a colour only toggles its selection; nothing reloads until the button is
            // pressed.
            colorsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickCallback() {

                @Override
                public void onItemClick(View view, int position) {
                    colorAdapter.toggleSelection(position);
                }
            }));

        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        // These views must be found before loadWallpapers is called below, because its onStart and
        // setupAdapter use them straight away.
        progressBar = findViewById(R.id.pb_wallcat);
        emptyView = findViewById(R.id.tv_empty_wallcat);

        //initialise the view for the recyclerview
        wallRecyclerView = findViewById(R.id.rv_wall_by_cat);
        wallRecyclerView.setHasFixedSize(true);
        wallRecyclerView.setLayoutManager(gridLayoutManager);

        //Loading the wallpaper array with wallpapers based on the search query
        loadWallpapers();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adding the search menu to the action bar
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search field collapses into the action bar icon when it is not in use.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Getting the search view and setting its query listener
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Triggered every time the user submits a query or changes the text in the search field without submitting it
     */

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; searches run
            // only on submit.
            return false;
        }

        // The query is stored in the shared AppState before loadWallpapers runs, so the request
        // picks it up; returning true marks the submit as handled.
        @Override
        public boolean onQueryTextSubmit(String query) {

            // Saving the query to a variable
            AppState.searchQuery = query;

            // Calling the task to update the wallpaper list to include wallpapers that match the new query
            loadWallpapers();
            return true;
        }
    };

    /**
     * Handles the Back button functionality
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the adapter with data from the wallpaper array
     */

    public void setupAdapter() {

        // The adapter is built once around the same wallpapers list, and later calls only notify
        // it; this works because the list is always refilled in place. The wrapper fades each item
        // in only the first time it appears, over 500 ms with a slight overshoot.
        if (wallAdapter == null) {
            wallAdapter = new WallpaperAdapter(this, category, wallpapers, new ItemClickListener() {
                @Override
                public void onClick(int position) {
                    adManager.handleItemClick(SearchWallActivity.this, position, "");
                }
            });

            AnimationAdapter animatorAdapter = new AlphaInAnimationAdapter(wallAdapter);
            animatorAdapter.setFirstOnly(true);
            animatorAdapter.setDuration(500);
            animatorAdapter.setInterpolator(new OvershootInterpolator(.9f));

            wallRecyclerView.setAdapter(animatorAdapter);
        } else {
            wallAdapter.notifyDataSetChanged();
        }

        // Updating the view depending on the wallpaper array
        updateEmptyState();
    }
}
