/*
 * Called by WallpaperTask before its request and after it, with success "0" and an empty list on
 * failure.
 */
package com.selnemex.cuties.interfaces;

import com.selnemex.cuties.items.Wallpaper;

import java.util.ArrayList;

/**
 * Start and end of a wallpaper list request
 */
public interface OnWallpaperResultListener {

    void onStart();

    void onEnd(String success, String authorised, String message, ArrayList<Wallpaper> wallpapers);
}
