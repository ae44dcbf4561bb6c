/*
 * Wraps the private "settings" shared preferences with typed getters and setters; apply() makes a
 * new value visible to later reads at once and writes it to disk in the background.
 */
package com.selnemex.cuties.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored settings: the gif switch and the wall type (Portrait, Landscape or Square)
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isGifEnabled() {
        return preferences.getBoolean("gif", false);
    }

    public void setGifEnabled(boolean enabled) {
        preferences.edit().putBoolean("gif", enabled).apply();
    }

    /**
     * Returns "Portrait" while no wall type has been stored.
     */
    public String getWallType() {
        return preferences.getString("wall_type", "Portrait");
    }

    public void setWallType(String wallType) {
        preferences.edit().putString("wall_type", wallType).apply();
    }
}
