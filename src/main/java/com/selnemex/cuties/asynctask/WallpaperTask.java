/*
 * Tells the listener when the request starts, posts it in the background, and hands back success,
 * authorised, message and the "wallpapers" array parsed into Wallpaper objects. Nothing is cached.
 */
package com.selnemex.cuties.asynctask;

import android.os.AsyncTask;

import com.selnemex.cuties.interfaces.OnWallpaperResultListener;
import com.selnemex.cuties.utils.AppHelper;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Loads one list of wallpapers (a page, a category or a search) from the server
 */
public class WallpaperTask extends AsyncTask<String, String, JSONObject> {

    private final OnWallpaperResultListener listener;
    private final RequestBody request;

    public WallpaperTask(OnWallpaperResultListener listener, RequestBody request) {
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
            // A failed request becomes an empty reply: success "0", authorised and message "", and
            // an empty list.
            reply = new JSONObject();
        }
        listener.onEnd(reply.optString("success", "0"), reply.optString("authorised"), reply.optString("message"),
                AppHelper.getWallpapers(reply, "wallpapers"));
    }
}
