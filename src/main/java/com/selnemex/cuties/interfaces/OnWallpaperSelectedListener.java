/*
 * AppHelper.handleItemClick forwards taps to this listener unchanged.
 */
package com.selnemex.cuties.interfaces;

/**
 * A tap on an item of a list, named by the list it came from
 */
public interface OnWallpaperSelectedListener {

    void onClick(int position, String type);
}
