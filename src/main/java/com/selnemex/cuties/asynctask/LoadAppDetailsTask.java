/*
 * Posts the app details request in the background and then, on the main thread, copies the
 * server's feature switches and colour list into AppState before telling the callback. A reply
 * that could not be fetched or parsed goes to onError and changes nothing.
 */
package com.selnemex.cuties.asynctask;

import android.os.AsyncTask;

import com.selnemex.cuties.interfaces.AppDetailsCallback;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Loads the app's switches from the server into AppState
 */
public class LoadAppDetailsTask extends AsyncTask<String, String, JSONObject> {

    private final AppDetailsCallback callback;
    private final RequestBody request;

    public LoadAppDetailsTask(AppDetailsCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return AppHelper.post(request);
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) {
            callback.onError();
            return;
        }
        String authorised = reply.optString("authorised");
        // The switches are replaced only on success with an authorised value other than "-1". Any
        // other reply leaves the previous AppState values in place.
        if (reply.optString("success").equals("1") && !authorised.equals("-1")) {
            // A switch is on only for the exact string "1", and a missing key reads as "" and
            // turns it off.
            AppState.gifEnabled = reply.optString("gif").equals("1");
            AppState.colorsEnabled = reply.optString("colors").equals("1");
            AppState.portraitEnabled = reply.optString("portrait").equals("1");
            AppState.landscapeEnabled = reply.optString("landscape").equals("1");
            AppState.squareEnabled = reply.optString("square").equals("1");
            AppState.loginEnabled = reply.optString("login").equals("1");
            AppState.favouritesEnabled = reply.optString("favourites").equals("1");
            // Cleared first so the new list never mixes with the old one. Without color_list, the
            // list stays empty.
            AppState.colorList.clear();
            JSONArray colors = reply.optJSONArray("color_list");
            for (int i = 0; colors != null && i < colors.length(); i++) {
                AppState.colorList.add(colors.optString(i));
            }
        }
        callback.onResult(reply.optString("success"), authorised, reply.optString("message"));
    }
}
