/*
 * Walks the drawer through each list screen and checks the fragment type, the title, and a back
 * stack of exactly one entry, so each item replaces the previous screen instead of stacking on it.
 * Back then returns to Home and the settings item starts SettingActivity. Back on Home shows an
 * exit dialog: its negative button keeps the activity and its positive button finishes it.
 */
package com.selnemex.cuties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.activities.SettingActivity;
import com.selnemex.cuties.fragments.CategoryListFragment;
import com.selnemex.cuties.fragments.FavouriteFragment;
import com.selnemex.cuties.fragments.HomeFragment;
import com.selnemex.cuties.fragments.WallpaperFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTest {

    @Test
    public void eachItemOpensItsScreenAndBackReturnsHomeThenAsksBeforeExit() {
        MainActivity activity = start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_latest, R.id.nav_popular, R.id.nav_rated, R.id.nav_cat, R.id.nav_fav};
        Class<?>[] screens = {WallpaperFragment.class, WallpaperFragment.class, WallpaperFragment.class,
                CategoryListFragment.class, FavouriteFragment.class};
        String[] titles = {"Latest", "Popular", "Top rated", "Categories", "Favourites"};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            Class<?> screen = screens[i];
            // The loop index changes, so the class is copied to a local that the lambda can
            // capture.
            waitFor(() -> screen.isInstance(top(activity)));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        }

        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof HomeFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle());

        drawer.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // The settings screen is a separate activity, so it is caught as a started intent and
        // never built; the test then goes on with the main activity.
        started(SettingActivity.class);

        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !exit.isShowing());
        // The negative button only closes the dialog.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }
}
