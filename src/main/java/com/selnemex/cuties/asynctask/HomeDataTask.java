/*
 * Runs the home request in three steps: onStart on the main thread, the blocking post in the
 * background, then parsing and caching back on the main thread before onEnd. Featured and latest
 * wallpapers are added to the database under those names, and the categories replace the cached
 * ones. Popular wallpapers and sections only reach the listener.
 */
package com.selnemex.cuties.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.selnemex.cuties.interfaces.HomeLoadListener;
import com.selnemex.cuties.items.Category;
import com.selnemex.cuties.items.SectionItem;
import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.WallpaperDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Loads the home screen's lists from the server and caches featured, latest and the categories
 * for offline use
 */
public class HomeDataTask extends AsyncTask<String, String, JSONObject> {

    private final WallpaperDatabase database;
    private final HomeLoadListener listener;
    private final RequestBody request;

    public HomeDataTask(Context context, HomeLoadListener listener, RequestBody request) {
        this.database = new WallpaperDatabase(context);
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return AppHelper.post(request);
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) {
            // A failed request becomes an empty reply, so every list is empty and success reads
            // "0", and no null reaches the listener.
            reply = new JSONObject();
        }
        ArrayList<Wallpaper> featured = AppHelper.getWallpapers(reply, "featured");
        ArrayList<Wallpaper> latest = AppHelper.getWallpapers(reply, "latest");
        ArrayList<Category> categories = new ArrayList<>();
        ArrayList<SectionItem> sections = new ArrayList<>();
        JSONArray array = reply.optJSONArray("categories");
        // optJSONArray gives null when the key is missing or not an array, which ends the loop at
        // once.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            categories.add(new Category(item.optString("id"), item.optString("name"), item.optString("image")));
        }
        array = reply.optJSONArray("sections");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            sections.add(new SectionItem(item.optString("id"), item.optString("name"), AppHelper.getWallpapers(item, "wallpapers")));
        }

        for (Wallpaper wallpaper : featured) {
            database.addWallpaper(wallpaper, "featured");
        }
        for (Wallpaper wallpaper : latest) {
            database.addWallpaper(wallpaper, "latest");
        }
        // Skipped when the reply had no categories, so a failed load keeps the earlier cache that
        // CategoryListFragment reads.
        if (!categories.isEmpty()) {
            database.setCategories(categories);
        }

        // popular is parsed here rather than above because it is passed on without being cached.
        listener.onEnd(reply.optString("success", "0"), featured, latest, AppHelper.getWallpapers(reply, "popular"), categories, sections);
    }
}
