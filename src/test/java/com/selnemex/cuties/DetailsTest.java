/*
 * End-to-end tests of the details, favourites and settings paths, each starting the app through
 * start(). The first opens a Home wallpaper, checks that it becomes the newest recent, then saves
 * the image and sets it three times. The second toggles a featured favourite across a restart, and
 * the third stores Landscape and checks the Latest grid.
 */
package com.selnemex.cuties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.activities.SetWallpaperActivity;
import com.selnemex.cuties.activities.SettingActivity;
import com.selnemex.cuties.activities.WallPaperDetailsActivity;
import com.selnemex.cuties.fragments.FavouriteFragment;
import com.selnemex.cuties.fragments.WallpaperFragment;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.Preferences;
import com.selnemex.cuties.utils.WallpaperDatabase;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class DetailsTest extends AppTest {

    private MainActivity activity;

    /**
     * Fires the drawer item as if it were tapped, then idles the looper so the fragment change or
     * activity start it posts takes place.
     */
    private void openNav(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsSaveTheImageAndSetItOnHomeLockAndBoth() throws Exception {
        activity = start();
        RecyclerView latest = home(activity).findViewById(R.id.rv_home_latest);
        waitFor(() -> latest.getChildCount() > 0);
        // Opening this item adds it to the "recent" list that the next assertion reads.
        latest.getChildAt(2).performClick();
        // Robolectric does not launch started activities, so the details screen is built from the
        // captured intent.
        WallPaperDetailsActivity details = Robolectric.buildActivity(WallPaperDetailsActivity.class,
                started(WallPaperDetailsActivity.class)).setup().get();
        // Index 0 is the most recently stored recent, given the rowid order.
        assertEquals("Blue Lake", new WallpaperDatabase(details).getRecentWallpapers("Portrait", "", "10").get(0).getName());

        details.findViewById(R.id.button_details_set).performClick();
        Intent set = started(SetWallpaperActivity.class);
        // The local copy must equal, byte for byte, the image the server serves for this
        // wallpaper.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/images/blue.png")),
                Files.readAllBytes(new File(AppState.imageUri.getPath()).toPath()));

        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(details));
        int[] options = {R.id.tv_set_home, R.id.tv_set_lock, R.id.tv_set_all};
        for (int i = 0; i < 3; i++) {
            // A new setter for each option, since each one finishes after setting the wallpaper.
            SetWallpaperActivity setter = Robolectric.buildActivity(SetWallpaperActivity.class, set).setup().get();
            CropImageView crop = setter.findViewById(R.id.iv_crop);
            // Setting waits until the crop view has loaded the image.
            waitFor(() -> crop.getCroppedImage() != null);
            setter.findViewById(R.id.button_setwallpaper).performClick();
            ShadowDialog.getLatestDialog().findViewById(options[i]).performClick();
            waitFor(setter::isFinishing);
            assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        }
        // After all three rounds both the system slot and the lock slot hold a bitmap.
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void featuredHeartKeepsAFavouriteThatTheFavouritesScreenOpens() {
        activity = start();
        // The featured pager tags its pages by position; here page 0 shows the wallpaper with id
        // 6.
        View page = home(activity).findViewById(R.id.infinitViewPager).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0");
        page.findViewById(R.id.button_pager_fav).performClick();
        assertTrue(new WallpaperDatabase(activity).isFavourite("6"));

        // a new start still has it
        activity = start();
        openNav(R.id.nav_fav);
        waitFor(() -> top(activity) instanceof FavouriteFragment && top(activity).getView() != null);
        ViewPager pager = top(activity).getView().findViewById(R.id.container_fav);
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView favourites = pager.getChildAt(0).findViewById(R.id.rv_list);
        waitFor(() -> favourites.getChildCount() == 1);
        favourites.getChildAt(0).performClick();
        started(WallPaperDetailsActivity.class);
        assertEquals("Purple Nebula", AppState.detailsList.get(0).getName());

        // The heart toggles, so a second tap deletes the row.
        home(activity).findViewById(R.id.infinitViewPager).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0")
                .findViewById(R.id.button_pager_fav).performClick();
        assertFalse(new WallpaperDatabase(activity).isFavourite("6"));
    }

    @Test
    public void settingsStoreTheWallTypeThatTheListsThenShow() {
        activity = start();
        openNav(R.id.nav_setting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        RadioGroup types = settings.findViewById(R.id.rg_wall_type);
        // Portrait is checked first, matching the stored default.
        assertTrue(((RadioButton) types.getChildAt(0)).isChecked());
        types.getChildAt(1).performClick();
        assertEquals("Landscape", new Preferences(settings).getWallType());

        openNav(R.id.nav_latest);
        waitFor(() -> top(activity) instanceof WallpaperFragment && top(activity).getView() != null);
        RecyclerView grid = top(activity).getView().findViewById(R.id.rv_wall);
        // The Latest grid for Landscape uses two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        assertEquals("Blue Galaxy", AppState.detailsList.get(0).getName());
    }
}
