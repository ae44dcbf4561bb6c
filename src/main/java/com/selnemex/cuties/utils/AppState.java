/*
 * Mutable static fields that every screen reads and writes directly: one screen assigns a flag,
 * list or query and the next one reads it, with no copying or notification, so the order of
 * assignment and reading matters.
 */
package com.selnemex.cuties.utils;

import android.net.Uri;

import com.selnemex.cuties.items.SectionItem;
import com.selnemex.cuties.items.Wallpaper;

import java.util.ArrayList;

/**
 * State shared by the screens. The switches start with portrait wallpapers and favourites on
 * until the app details reply (online) or the cache (offline) sets them.
 */
public class AppState {

    public static boolean gifEnabled = false, colorsEnabled = false, loginEnabled = false, loggedIn = false;
    public static boolean portraitEnabled = true, landscapeEnabled = false, squareEnabled = false;
    public static boolean favouritesEnabled = true, homeFlag = false;

    /**
     * Callers change these lists in place, so every holder of the reference sees the same items.
     */
    public static ArrayList<String> colorList = new ArrayList<>();
    public static ArrayList<SectionItem> sectionList = new ArrayList<>();

    // the list the details screen reads at "pos"
    public static ArrayList<Wallpaper> detailsList = new ArrayList<>();

    public static String searchQuery = "";

    // the local copy of the wallpaper that SetWallpaperActivity crops and sets
    public static Uri imageUri;
}
