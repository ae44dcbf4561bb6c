/*
 * Holds one entry of the home reply's "sections" array: its id, its name, and the wallpapers
 * parsed from its own "wallpapers" array.
 */
package com.selnemex.cuties.items;

import java.util.ArrayList;

/**
 * A named group of wallpapers from the home reply (one category's wallpapers of the wall type)
 */
public class SectionItem {

    // kept in AppState.sectionList; no screen shows sections yet
    private final String id, name;
    private final ArrayList<Wallpaper> wallpapers;

    public SectionItem(String id, String name, ArrayList<Wallpaper> wallpapers) {
        this.id = id;
        this.name = name;
        this.wallpapers = wallpapers;
    }
}
