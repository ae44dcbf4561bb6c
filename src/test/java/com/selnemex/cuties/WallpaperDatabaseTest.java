/*
 * Exercises WallpaperDatabase on Robolectric's application context: how stored lists filter and
 * sort, how the recent list orders and limits, and what clearCache and loadCache keep or switch
 * on. Each test adds rows through addWallpaper under a list name ("latest", "recent", "catlist")
 * or through addToFavourite, then reads them back and compares the ids in order.
 */
package com.selnemex.cuties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.WallpaperDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDatabaseTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own
     * WallpaperDatabase object.
     */
    private final WallpaperDatabase database = new WallpaperDatabase(RuntimeEnvironment.getApplication());

    /**
     * Builds a wallpaper named "W" plus the id, in category "1" called Animals, with image id.png;
     * views, rate and date go in as strings, as the constructor takes them.
     */
    private static Wallpaper wallpaper(String id, String type, String colors, String views, String rate, String date) {
        return new Wallpaper(id, "W" + id, "1", "Animals", type, colors, views, rate, date, id + ".png");
    }

    /**
     * Keeps list order, so every comparison below also checks the order.
     */
    private static List<String> ids(ArrayList<Wallpaper> wallpapers) {
        List<String> ids = new ArrayList<>();
        wallpapers.forEach(wallpaper -> ids.add(wallpaper.getId()));
        return ids;
    }

    @Test
    public void listsFilterByWallTypeAndAnyColourAndSortAsAsked() {
        database.addWallpaper(wallpaper("1", "Portrait", "red,blue", "900", "3.5", "2024-01-01"), "latest");
        database.addWallpaper(wallpaper("2", "Portrait", "blue", "100", "4.5", "2024-03-01"), "latest");
        database.addWallpaper(wallpaper("3", "Portrait", "greenred", "500", "4.0", "2024-02-01"), "latest");
        database.addWallpaper(wallpaper("4", "Landscape", "red", "800", "5.0", "2024-04-01"), "latest");

        // An empty sort means newest date first: 2, then 3, then 1; the landscape 4 is filtered
        // out.
        assertEquals(List.of("2", "3", "1"), ids(database.getWallpapers("latest", "", "Portrait", "")));
        // Views 900, 500, 100 give 1, 3, 2.
        assertEquals(List.of("1", "3", "2"), ids(database.getWallpapers("latest", "views", "Portrait", "")));
        // Rates 4.5, 4.0, 3.5 give 2, 3, 1.
        assertEquals(List.of("2", "3", "1"), ids(database.getWallpapers("latest", "rate", "Portrait", "")));
        // a colour is a whole name: "greenred" is not red
        assertEquals(List.of("1"), ids(database.getWallpapers("latest", "", "Portrait", "red")));
        // Either colour matches; 3 stays out as "greenred", and the rest keep newest-first order:
        // 2, then 1.
        assertEquals(List.of("2", "1"), ids(database.getWallpapers("latest", "", "Portrait", "red,blue")));
        // An empty type lists every type, and the landscape 4 has the newest date, so it leads.
        assertEquals(List.of("4", "2", "3", "1"), ids(database.getWallpapers("latest", "", "", "")));
    }

    @Test
    public void recentKeepsTheLastOpenedFirstWithinTheLimit() {
        // Wallpaper 1 is opened twice; the second add moves it to the front instead of adding a
        // duplicate, leaving three rows.
        for (String id : new String[]{"1", "2", "3", "1"}) {
            database.addWallpaper(wallpaper(id, "Portrait", "red", "1", "1", "2024-01-0" + id), "recent");
        }
        // The limit is passed as a string: "2" keeps only the two last opened, 1 and 3.
        assertEquals(List.of("1", "3"), ids(database.getRecentWallpapers("Portrait", "", "2")));
        assertEquals(List.of("1", "3", "2"), ids(database.getRecentWallpapers("Portrait", "", "10")));
    }

    @Test
    public void clearCacheKeepsTheUsersOwnListsAndLoadCacheOffersTheCachedTypes() {
        database.addWallpaper(wallpaper("1", "Square", "red", "1", "1", "2024-01-01"), "latest");
        // One cached row each under "latest" and "catlist", of the square and landscape types.
        database.addWallpaper(wallpaper("2", "Landscape", "red", "1", "1", "2024-01-02"), "catlist");
        // loadCache switches on only the wall types present in the cache; no portrait row is
        // cached, so portrait stays off.
        database.loadCache();
        assertTrue(AppState.squareEnabled && AppState.landscapeEnabled);
        assertFalse(AppState.portraitEnabled);

        database.addToFavourite(wallpaper("3", "Portrait", "red", "1", "1", "2024-01-03"));
        database.addWallpaper(wallpaper("4", "Portrait", "red", "1", "1", "2024-01-04"), "recent");
        database.clearCache();
        assertTrue(database.getWallpapers("latest", "", "", "").isEmpty());
        // Category "1" is the one the helper gives every wallpaper, so an empty result means the
        // catlist row is gone.
        assertTrue(database.getWallpapersByCat("1", "", "").isEmpty());
        assertTrue(database.isFavourite("3"));
        // The one recent row survives; an empty type lists it whatever its type.
        assertEquals(1, database.getRecentWallpapers("", "", "10").size());
        database.removeFromFavourite("3");
        assertFalse(database.isFavourite("3"));
    }
}
