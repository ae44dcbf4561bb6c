/*
 * Tests of Home once start() has returned to it: its rows, taps that open details or a category,
 * the wall-type button, the "all" buttons, and a second Home opened before the first one's hint is
 * due. row() waits for laid-out children, since the rows fill in only after the server replies.
 */
package com.selnemex.cuties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.activities.WallPaperDetailsActivity;
import com.selnemex.cuties.fragments.CategoryListFragment;
import com.selnemex.cuties.fragments.HomeFragment;
import com.selnemex.cuties.fragments.WallByCatFragment;
import com.selnemex.cuties.fragments.WallpaperFragment;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class HomeTest extends AppTest {

    private MainActivity activity;
    private View home;

    private void startHome() {
        activity = start();
        home = home(activity);
    }

    private RecyclerView row(int id) {
        RecyclerView row = home.findViewById(id);
        waitFor(() -> row.getChildCount() > 0);
        return row;
    }

    @Test
    public void rowsShowTheWallTypesWallpapersAndTapsOpenThem() {
        startHome();
        // no wallpaper opened yet: the recent row is hidden
        assertEquals(View.GONE, home.findViewById(R.id.ll_recent).getVisibility());
        // Counted on the adapter, because not every item may be laid out.
        assertEquals(6, home.<RecyclerView>findViewById(R.id.rv_home_popular).getAdapter().getItemCount());

        row(R.id.rv_home_latest).getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The intent carries only a position, and the wallpaper is read from AppState.detailsList
        // at that position.
        assertEquals("Green Forest", AppState.detailsList.get(details.getIntExtra("pos", -1)).getName());

        // The category row reacts to touches, not clicks, so tapItem sends a down and up pair.
        tapItem(row(R.id.rv_home_cat), 1);
        waitFor(() -> top(activity) instanceof WallByCatFragment);
        assertEquals("2", top(activity).getArguments().getString("cid"));
        assertEquals("Nature", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void wallTypeButtonSwitchesToTheNextEnabledTypeAndReloads() {
        startHome();
        FloatingActionButton button = home.findViewById(R.id.fab_wallType);
        // From Portrait the next enabled type is Landscape, and the setting is stored at once.
        button.performClick();
        assertEquals("Landscape", new Preferences(activity).getWallType());
        // With Landscape the featured pager is 30% of the screen height, truncated to an int.
        assertEquals((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.3),
                home.findViewById(R.id.infinitViewPager).getLayoutParams().height);
        // The button reloads Home, so the test waits for its content to show again.
        waitFor(() -> home.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        row(R.id.rv_home_latest).getChildAt(0).performClick();
        assertEquals("Landscape", AppState.detailsList.get(0).getType());

        button.performClick();
        // Two more presses wrap the cycle round to Portrait.
        button.performClick();
        assertEquals("Portrait", new Preferences(activity).getWallType());
    }

    @Test
    public void aHomeLeftBeforeItsHintIsDueShowsNoHint() {
        // Built without start(), so the clock has not moved and the first Home's hint is still
        // pending.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> top(activity) instanceof HomeFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        // a new Home from the drawer: the first one is gone when its hint is due 2 s after its data
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Moves past the time the first hint was due; the test passes if this does not fail and
        // Home stays on top.
        settle(Duration.ofSeconds(3));
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void allButtonsStackTheirListOverHome() {
        startHome();
        home.findViewById(R.id.button_recent_all).performClick();
        waitFor(() -> top(activity) instanceof WallpaperFragment);
        assertEquals(3, top(activity).getArguments().getInt("pos"));
        assertEquals("Recent", activity.getSupportActionBar().getTitle());
        // nothing opened yet
        assertEquals(View.VISIBLE, top(activity).getView().findViewById(R.id.tv_empty_wall).getVisibility());

        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof HomeFragment);
        home.findViewById(R.id.button_cat_all).performClick();
        waitFor(() -> top(activity) instanceof CategoryListFragment);
        // Back removed the Recent entry, so Categories makes one entry again: each "all" button
        // stacks one screen over Home.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
