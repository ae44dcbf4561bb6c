/*
 * Drives MainActivity's navigation drawer under Robolectric to check the wallpaper list screens:
 * paging in Latest, going on from the cache offline, the colour filter, the category screen and
 * search. Each test starts the activity, reaches a screen through open(), waits for its grid to
 * fill, then taps a tile and checks which wallpaper the started details activity points at. It
 * does that by reading the "pos" extra of the started intent and looking it up in
 * AppState.detailsList, so that list and the tapped tile must agree.
 */
package com.selnemex.cuties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.activities.SearchWallActivity;
import com.selnemex.cuties.activities.WallPaperDetailsActivity;
import com.selnemex.cuties.adapters.WallpaperAdapter2;
import com.selnemex.cuties.fragments.CategoryListFragment;
import com.selnemex.cuties.fragments.WallByCatFragment;
import com.selnemex.cuties.fragments.WallpaperFragment;
import com.selnemex.cuties.utils.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class ListTest extends AppTest {

    /**
     * Set at the top of each test before open() is called, because open() reaches the drawer and
     * the fragment stack through it.
     */
    private MainActivity activity;

    /**
     * Fires a drawer item by its menu id, then waits until the top fragment is of the given class
     * and has built its view, so callers can look up views in the returned view at once.
     */
    private View open(int navItem, Class<?> screen) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        waitFor(() -> screen.isInstance(top(activity)) && top(activity).getView() != null);
        return top(activity).getView();
    }

    @Test
    public void latestPagesToTheEndThenHidesTheFooter() {
        activity = start();
        RecyclerView grid = open(R.id.nav_latest, WallpaperFragment.class).findViewById(R.id.rv_wall);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid can still lack an adapter when the screen first opens, so the test waits before
        // it unwraps one.
        waitFor(() -> grid.getAdapter() != null);
        // The grid's adapter is an AnimationAdapter around WallpaperAdapter2, so the wrapped one
        // is taken to count items and to ask about the progress row.
        WallpaperAdapter2 adapter = (WallpaperAdapter2) ((AnimationAdapter) grid.getAdapter()).getWrappedAdapter();
        // 10 portrait wallpapers: pages of 6 and 4, then an empty page ends the paging
        waitFor(() -> {
            // Scrolls on every check so the end of the grid keeps coming into view until all 10
            // wallpapers have arrived.
            grid.scrollBy(0, 2000);
            return adapter.getItemCount() == 10;
        });
        // Position 10 is one past the last of the 10 wallpapers, where a progress row would sit
        // while more pages were still expected.
        assertFalse(adapter.isProgressPos(10));
        // Position 9 is the last wallpaper; its tap must start a details screen whose pos indexes
        // that same wallpaper.
        grid.getLayoutManager().findViewByPosition(9).performClick();
        assertEquals("Blue Whale", AppState.detailsList.get(shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1)).getName());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp") // one row on screen: no next page before a scroll
    public void aListGoesOnFromTheCacheWhenTheNetworkDrops() {
        // Popular is opened while still online, so its first page arrives before the network is
        // cut below.
        activity = start();
        RecyclerView grid = open(R.id.nav_popular, WallpaperFragment.class).findViewById(R.id.rv_wall);
        waitFor(() -> grid.getAdapter() != null);
        // Cut after the first page, so every later page has to come from the cache.
        goOffline();
        // the cache holds what Home and Latest brought too; the least viewed of it comes last
        waitFor(() -> {
            grid.scrollBy(0, 2000);
            // Pending adapter updates are waited out too, so the child index found next still
            // matches the rows laid out on screen.
            return names(grid).contains("Green Frog") && !grid.hasPendingAdapterUpdates();
        });
        // The index within names(grid) is used as a child index, so both must refer to the same
        // laid-out children.
        grid.getChildAt(names(grid).indexOf("Green Frog")).performClick();
        assertEquals("Green Frog", AppState.detailsList.get(started(WallPaperDetailsActivity.class).getIntExtra("pos", -1)).getName());
    }

    @Test
    public void colourFilterReloadsWithTheChosenColours() {
        activity = start();
        // The whole screen view is kept because the colour list and its go button sit beside the
        // grid, not inside it.
        View screen = open(R.id.nav_popular, WallpaperFragment.class);
        RecyclerView grid = screen.findViewById(R.id.rv_wall);
        // all pages in: no request of the unfiltered list is still on its way
        waitFor(() -> {
            grid.scrollBy(0, 2000);
            // 10 is the full unfiltered Popular list.
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10;
        });
        // red on, blue on, red off again: the blue ones, most viewed first; the next page is empty and ends the list
        RecyclerView colors = screen.findViewById(R.id.rv_wall_colors);
        tapItem(colors, 0);
        tapItem(colors, 1);
        tapItem(colors, 0);
        screen.findViewById(R.id.button_colors_go).performClick();
        // Exact equality also proves that no unfiltered tile is left in the grid after the reload.
        waitFor(() -> names(grid).equals(List.of("Night City", "Blue Lake", "Blue Whale")));
    }

    @Test
    public void categoryListOpensACategoryWhichStaysReadableOffline() {
        activity = start();
        RecyclerView categories = open(R.id.nav_cat, CategoryListFragment.class).findViewById(R.id.rv_list);
        // Four categories are expected; the fourth, at index 3, is the one asserted as Space
        // below.
        waitFor(() -> categories.getChildCount() == 4);
        tapItem(categories, 3);
        waitFor(() -> top(activity) instanceof WallByCatFragment);
        assertEquals("Space", activity.getSupportActionBar().getTitle());
        // The category screen has its own grid id, rv_wall_by_cat, not rv_wall.
        RecyclerView grid = top(activity).getView().findViewById(R.id.rv_wall_by_cat);
        waitFor(() -> names(grid).contains("Yellow Moon"));
        // Only the first two tiles are compared; the list may hold more below them.
        assertEquals(List.of("Purple Nebula", "Yellow Moon"), names(grid).subList(0, 2));
        // Child 1 is Yellow Moon, as just asserted, so the pos it sends must point at Yellow Moon.
        grid.getChildAt(1).performClick();
        assertEquals("Yellow Moon", AppState.detailsList.get(started(WallPaperDetailsActivity.class).getIntExtra("pos", -1)).getName());

        // The category was visited online first; the offline visit must show what that visit left
        // in the cache.
        goOffline();
        // Back to the category list through the drawer, tapping the same fourth category.
        tapItem(open(R.id.nav_cat, CategoryListFragment.class).findViewById(R.id.rv_list), 3);
        waitFor(() -> top(activity) instanceof WallByCatFragment && top(activity).getView() != null);
        // Looked up again rather than reusing grid, which was taken from the first visit's view.
        RecyclerView cached = top(activity).getView().findViewById(R.id.rv_wall_by_cat);
        waitFor(() -> cached.getChildCount() > 0);
        assertEquals(List.of("Purple Nebula", "Yellow Moon"), names(cached).subList(0, 2));
    }

    @Test
    public void searchShowsMatchesAndReloadsOnANewQuery() {
        activity = start();
        // open() serves here only to wait until a list screen is on top before the toolbar's
        // search is used.
        open(R.id.nav_rated, WallpaperFragment.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("blue lake", true);
        // Submitting the query starts SearchWallActivity; Robolectric records the intent without
        // launching it, so the activity is built by hand from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class, intent).setup().get();
        assertEquals("blue lake", search.getSupportActionBar().getTitle());
        RecyclerView grid = search.findViewById(R.id.rv_wall_by_cat);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(List.of("Blue Lake"), names(grid));

        // The search activity has its own toolbar, and a query submitted there reloads this same
        // grid in place.
        SearchView searchView = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar_wall_by_cat)).getMenu().findItem(R.id.menu_search).getActionView();
        searchView.setQuery("city", true);
        // Three wallpapers match "city"; child 1 is Night City.
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();
        // The started intent is read from search, not activity, because the search activity starts
        // the details screen.
        assertEquals("Night City", AppState.detailsList.get(shadowOf(search).getNextStartedActivity().getIntExtra("pos", -1)).getName());

        searchView.setQuery("nothing like it", true);
        // A query that matches nothing shows the empty-state text instead of tiles.
        waitFor(() -> search.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE);
    }
}
