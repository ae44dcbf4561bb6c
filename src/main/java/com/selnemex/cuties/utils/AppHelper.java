/*
 * Groups per-screen helpers that need an Activity with static calls to the server. Each
 * constructor stores the server address from resources in the static serverUrl, which getImageUrl
 * and post read, so an AppHelper must exist before those static methods are used. getAPIRequest
 * builds requests, post sends them on a background thread, and getWallpapers turns the reply's
 * arrays into Wallpaper lists.
 */
package com.selnemex.cuties.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.selnemex.cuties.R;
import com.selnemex.cuties.interfaces.OnWallpaperSelectedListener;
import com.selnemex.cuties.items.Wallpaper;
import com.startapp.android.publish.ads.banner.Banner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers shared by the screens: window setup, network state, dialogs, the banner, item clicks,
 * and the server API (requests, replies, image addresses)
 */
public class AppHelper {

    // names of the request fields after the method name and page; the ones no caller fills are kept by position
    private static final String[] API_FIELDS = {"arg2", "wall_type", "cat_id", "search_text", "arg6", "arg7", "arg8",
            "arg9", "arg10", "arg11", "colors", "arg13"};

    /**
     * One shared client for API posts and image downloads, so its connection pool is reused.
     */
    public static final OkHttpClient client = new OkHttpClient();
    /**
     * Static and overwritten by every constructor, and null until the first AppHelper is made.
     */
    private static String serverUrl;

    private final Activity activity;
    /**
     * Set only by the two-argument constructor, and handleItemClick needs it.
     */
    private OnWallpaperSelectedListener listener;

    public AppHelper(Activity activity) {
        this.activity = activity;
        serverUrl = activity.getString(R.string.server_url);
    }

    public AppHelper(Activity activity, OnWallpaperSelectedListener listener) {
        this(activity);
        this.listener = listener;
    }

    public void configureWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public void enableImmersive(Window window) {
        // Sticky immersive mode hides the navigation bar, which comes back only briefly after a
        // swipe, while the stable layout flag keeps content from shifting.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo gives null when there is no active network, and that counts as
        // unavailable.
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showErrorDialog(String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
    }

    public void loadBannerAd(LinearLayout container) {
        container.addView(new Banner(activity));
    }

    /**
     * Hands a tap on an item of the list named by type to the screen's listener
     */
    public void handleItemClick(Context context, int position, String type) {
        // context is not used, and the tap goes only to the listener passed to the constructor.
        listener.onClick(position, type);
    }

    public void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public int getScreenHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The address of a wallpaper's image; type tells the server where it is shown
     */
    public static String getImageUrl(String image, String type) {
        // With image "a.jpg" and type "portrait", this gives serverUrl +
        // "images/a.jpg?type=portrait". An empty type leaves "?type=" with nothing after it, and
        // neither part is encoded.
        return serverUrl + "images/" + image + "?type=" + type;
    }

    /**
     * The form of an API call: the method name, the page, then the fields of API_FIELDS in order
     */
    public RequestBody getAPIRequest(String method, int page, String... fields) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("method_name", method)
                .add("page", String.valueOf(page))
                .add("package_name", activity.getPackageName());
        // fields must hold at least API_FIELDS.length (12) values, matched by position: fields[1]
        // goes out as wall_type, fields[2] as cat_id, fields[3] as search_text and fields[10] as
        // colors. A shorter array throws ArrayIndexOutOfBoundsException, and values past the
        // twelfth are ignored.
        for (int i = 0; i < API_FIELDS.length; i++) {
            builder.add(API_FIELDS[i], fields[i]);
        }
        return builder.build();
    }

    /**
     * Posts an API call (off the main thread); null when the server can't be reached or replies
     * with something else than JSON
     */
    public static JSONObject post(RequestBody body) {
        // execute blocks, so calling this on the main thread fails with
        // NetworkOnMainThreadException, and the tasks call it from doInBackground. The body is
        // parsed whatever the HTTP status is.
        try (Response response = client.newCall(new Request.Builder().url(serverUrl).post(body).build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns the array under key into Wallpapers, reading each field with optString. A missing key
     * or a value that is not an array gives an empty list, never null.
     */
    public static ArrayList<Wallpaper> getWallpapers(JSONObject reply, String key) {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        JSONArray array = reply.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            wallpapers.add(new Wallpaper(item.optString("id"), item.optString("name"), item.optString("cat_id"),
                    item.optString("cat_name"), item.optString("type"), item.optString("colors"), item.optString("views"),
                    item.optString("rate"), item.optString("date"), item.optString("image")));
        }
        return wallpapers;
    }
}
