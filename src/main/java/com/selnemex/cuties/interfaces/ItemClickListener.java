/*
 * Receives the adapter position of a tapped WallpaperAdapter item.
 */
package com.selnemex.cuties.interfaces;

/**
 * A tap on an adapter item
 */
public interface ItemClickListener {

    void onClick(int position);
}
