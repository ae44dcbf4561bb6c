/*
 * Checks what MainActivity does at start under Robolectric with the server in four states: serving
 * this app, refusing its package, not running, and gone offline after an online start filled the
 * cache. The server-side switches and colour list from the app-details reply are read back from
 * AppState, and the drawer's menu shows which items those switches turned on. settle moves time on
 * by three seconds to let the timed switch from Home to Latest happen, and the last tests check
 * that this switch leaves a screen the user picked and waits for an activity that was left.
 */
package com.selnemex.cuties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.fragments.HomeFragment;
import com.selnemex.cuties.fragments.WallpaperFragment;
import com.selnemex.cuties.utils.AppState;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void onlineStartShowsHomeThenLatestWithTheServersSwitches() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> top(activity) != null);
        assertTrue(top(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // All three wall-type and colour switches must come on from the server's reply.
        assertTrue(AppState.landscapeEnabled && AppState.squareEnabled && AppState.colorsEnabled);
        // The first colour of the list the server sends is red.
        assertEquals("red", AppState.colorList.get(0));

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_gif).isVisible());
        // Login is off on this server, so neither the login item nor the profile item shows.
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertTrue(((LinearLayout) activity.findViewById(R.id.ll_adView)).getChildAt(0) instanceof Banner);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Three seconds of clock time are enough for the switch from Home to Latest.
        settle(Duration.ofSeconds(3));
        assertTrue(top(activity) instanceof WallpaperFragment);
        assertEquals("Latest", activity.getSupportActionBar().getTitle());
        assertTrue(menu.findItem(R.id.nav_latest).isChecked());
        RecyclerView grid = top(activity).getView().findViewById(R.id.rv_wall);
        // More than 6 items means a second page arrived, not only the first page of 6.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 6);
        // the newest portrait wallpaper of the stub server's data comes first
        waitFor(() -> grid.getChildCount() > 0);
        // A tile's content description carries the wallpaper's name.
        assertEquals("Green Frog", grid.getChildAt(0).getContentDescription());
    }

    @Test
    public void unauthorisedReplyShowsTheServersMessage() throws Exception {
        // Restarted to serve another package, so every reply tells this app it is not authorised.
        stopServer();
        startServer("another.app");
        // The server is stopped in finally so a failed assertion still leaves it down.
        try {
            MainActivity activity = start();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("This app is not authorised to use this server.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // With the refusal on screen the app still goes on to a list screen.
            assertTrue(top(activity) instanceof WallpaperFragment);
        } finally {
            stopServer();
        }
    }

    @Test
    public void unreachableServerGivesHomeWithAMessageThenEmptyLists() throws Exception {
        // With no server, every request fails to connect.
        stopServer();
        MainActivity activity = start();
        assertTrue(top(activity) instanceof HomeFragment);
        // The connection error is shown as a toast on Home.
        assertEquals(activity.getString(R.string.err_connection), ShadowToast.getTextOfLatestToast());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_popular, 0);
        // The list screen opens and, with nothing loaded, shows its empty-state text.
        waitFor(() -> top(activity) instanceof WallpaperFragment && top(activity).getView() != null
                && top(activity).getView().findViewById(R.id.tv_empty_wall).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSwitchToLatestLeavesAScreenTheUserPickedAndWaitsForALeftApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> top(activity) != null);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_popular, 0);
        settle(Duration.ofSeconds(3));
        assertEquals("Popular", top(activity).getTag());

        // A second activity is left soon after start; the switch must wait while it is stopped and
        // happen once it comes back.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> top(left.get()) != null);
        left.pause().stop();
        settle(Duration.ofSeconds(3));
        left.start().resume();
        assertEquals("Latest", top(left.get()).getTag());
    }

    @Test
    public void offlineStartShowsHomeFromWhatAnOnlineStartCached() {
        // An online start fills the cache that the offline start then reads.
        start();
        goOffline();
        MainActivity activity = start();
        assertTrue(top(activity) instanceof HomeFragment);
        View home = top(activity).getView();
        waitFor(() -> home.findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_latest).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_cat).getVisibility());
        RecyclerView latest = home.findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getChildCount() > 0);
        // Green Frog is the newest portrait wallpaper, so it leads the cached latest row.
        assertEquals("Green Frog", names(latest).get(0));
        // the cache holds portrait wallpapers only: the wall type button has nothing to switch to
        assertFalse(AppState.landscapeEnabled);
        assertEquals(View.GONE, home.findViewById(R.id.fab_wallType).getVisibility());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_latest, 0);
        // Latest is also filled from the cache, with the same first wallpaper.
        waitFor(() -> top(activity) instanceof WallpaperFragment && top(activity).getView() != null);
        RecyclerView grid = top(activity).getView().findViewById(R.id.rv_wall);
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals("Green Frog", names(grid).get(0));
    }
}
