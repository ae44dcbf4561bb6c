/*
 * Keeps wallpapers in one table keyed by list name and id, so one wallpaper can sit in several
 * lists at once, and keeps categories in a second table. Writers insert with replace-on-conflict.
 * Readers go through query(), which adds the optional wall-type and colour filters and maps rows
 * back to Wallpaper in COLUMNS order. Every method opens the helper's connection itself.
 */
package com.selnemex.cuties.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnemex.cuties.items.Category;
import com.selnemex.cuties.items.Wallpaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local data: wallpapers kept under a list name ("featured", "latest", "catlist" are the offline
 * cache, "recent" and "fav" are the user's own) and the cached categories
 */
public class WallpaperDatabase extends SQLiteOpenHelper {

    /**
     * The order addWallpaper pairs with its field array and query reads back by cursor index 0 to
     * 9; a new column means changing all three together.
     */
    private static final String[] COLUMNS = {"id", "name", "cat_id", "cat_name", "type", "colors", "views", "rate", "date", "image"};

    public WallpaperDatabase(Context context) {
        super(context, "wallpapers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The values arrive as text, but INTEGER and REAL affinity stores numeric text as numbers,
        // so "views DESC" and "rate DESC" sort by value.
        db.execSQL("CREATE TABLE wallpapers (list TEXT, id TEXT, name TEXT, cat_id TEXT, cat_name TEXT, type TEXT, colors TEXT,"
                + " views INTEGER, rate REAL, date TEXT, image TEXT, PRIMARY KEY (list, id))");
        db.execSQL("CREATE TABLE categories (id TEXT PRIMARY KEY, name TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    /**
     * Empties the offline cache (lists and categories); recents and favourites stay
     */
    public void clearCache() {
        getWritableDatabase().delete("wallpapers", "list IN (?, ?, ?)", new String[]{"featured", "latest", "catlist"});
        getWritableDatabase().delete("categories", null, null);
    }

    /**
     * Offline start: the wall types on offer are those of the stored wallpapers
     */
    public void loadCache() {
        List<String> types = new ArrayList<>();
        // Counts every list, recents and favourites included, so a type stored only among
        // favourites still turns its switch on.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT type FROM wallpapers", null)) {
            while (cursor.moveToNext()) {
                types.add(cursor.getString(0));
            }
        }
        // Every type missing from storage is switched off, so an empty database leaves all three
        // off.
        AppState.portraitEnabled = types.contains("Portrait");
        AppState.landscapeEnabled = types.contains("Landscape");
        AppState.squareEnabled = types.contains("Square");
    }

    /**
     * Stores a wallpaper under a list; storing it again moves it to the newest row
     */
    public void addWallpaper(Wallpaper wallpaper, String list) {
        ContentValues values = new ContentValues();
        values.put("list", list);
        String[] fields = {wallpaper.getId(), wallpaper.getName(), wallpaper.getCatId(), wallpaper.getCategoryName(), wallpaper.getType(),
                wallpaper.getColors(), wallpaper.getViews(), wallpaper.getRate(), wallpaper.getDate(), wallpaper.getImage()};
        for (int i = 0; i < COLUMNS.length; i++) {
            values.put(COLUMNS[i], fields[i]);
        }
        // On a (list, id) clash, REPLACE deletes the old row and inserts a new one with a new
        // rowid, which is what moves a reopened wallpaper to the top of the rowid order.
        getWritableDatabase().insertWithOnConflict("wallpapers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearWallpapers(String list) {
        getWritableDatabase().delete("wallpapers", "list = ?", new String[]{list});
    }

    public void clearWallpapersByCat(String list, String catId) {
        getWritableDatabase().delete("wallpapers", "list = ? AND cat_id = ?", new String[]{list, catId});
    }

    /**
     * A stored list for the wall type and colours, newest first, or by "views" or "rate"
     */
    public ArrayList<Wallpaper> getWallpapers(String list, String sort, String wallType, String colors) {
        String order = sort.equals("views") ? "views DESC" : sort.equals("rate") ? "rate DESC" : "date DESC";
        // The list is wrapped in a new ArrayList because query() appends the filter values to it,
        // and the fixed-size list from Arrays.asList would throw on add.
        return query("list = ?", new ArrayList<>(Arrays.asList(list)), wallType, colors, order, null);
    }

    public ArrayList<Wallpaper> getWallpapersByCat(String catId, String wallType, String colors) {
        return query("list = ? AND cat_id = ?", new ArrayList<>(Arrays.asList("catlist", catId)), wallType, colors, "date DESC", null);
    }

    /**
     * The wallpapers opened last, the newest first
     */
    public ArrayList<Wallpaper> getRecentWallpapers(String wallType, String colors, String limit) {
        // Sorts by rowid, not by date, so the order is the order of storing; limit is text, as
        // SQLiteDatabase.query takes it, or null for no limit.
        return query("list = ?", new ArrayList<>(Arrays.asList("recent")), wallType, colors, "rowid DESC", limit);
    }

    public boolean isFavourite(String id) {
        try (Cursor cursor = getReadableDatabase().query("wallpapers", null, "list = ? AND id = ?", new String[]{"fav", id}, null, null, null)) {
            // The (list, id) key keeps this count at 0 or 1.
            return cursor.getCount() > 0;
        }
    }

    public void addToFavourite(Wallpaper wallpaper) {
        addWallpaper(wallpaper, "fav");
    }

    public void removeFromFavourite(String id) {
        getWritableDatabase().delete("wallpapers", "list = ? AND id = ?", new String[]{"fav", id});
    }

    public void setCategories(ArrayList<Category> categories) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes everything first so that categories missing from the new list disappear; the
        // insertion order then becomes the rowid order that getCategories reads back.
        db.delete("categories", null, null);
        for (Category category : categories) {
            ContentValues values = new ContentValues();
            values.put("id", category.getId());
            values.put("name", category.getName());
            values.put("image", category.getImage());
            db.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("categories", new String[]{"id", "name", "image"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                categories.add(new Category(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return categories;
    }

    /**
     * An empty wall type or colour list does not filter; a wallpaper matches the colours when it
     * has any of them
     */
    private ArrayList<Wallpaper> query(String where, ArrayList<String> args, String wallType, String colors, String order, String limit) {
        StringBuilder selection = new StringBuilder(where);
        if (!wallType.isEmpty()) {
            selection.append(" AND type = ?");
            args.add(wallType);
        }
        if (!colors.isEmpty()) {
            // Starting the OR chain with 0 (false) lets every colour be appended the same way:
            // "red,blue" gives (0 OR ... LIKE '%,red,%' OR ... LIKE '%,blue,%').
            selection.append(" AND (0");
            for (String color : colors.split(",")) {
                // Wrapping the stored list in commas makes a colour match only a whole entry:
                // "red" matches a stored "blue,red" as ",blue,red," but not "darkred" as
                // ",darkred,".
                selection.append(" OR ',' || colors || ',' LIKE ?");
                args.add("%," + color + ",%");
            }
            selection.append(")");
        }
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("wallpapers", COLUMNS, selection.toString(), args.toArray(new String[0]), null, null, order, limit)) {
            while (cursor.moveToNext()) {
                wallpapers.add(new Wallpaper(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9)));
            }
        }
        return wallpapers;
    }
}
