/*
 * Called by HomeDataTask: onStart before the request and onEnd after it, with empty lists and
 * success "0" when the request failed.
 */
package com.selnemex.cuties.interfaces;

import com.selnemex.cuties.items.Category;
import com.selnemex.cuties.items.SectionItem;
import com.selnemex.cuties.items.Wallpaper;

import java.util.ArrayList;

/**
 * Start and end of the home data request
 */
public interface HomeLoadListener {

    void onStart();

    void onEnd(String success, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest, ArrayList<Wallpaper> popular,
               ArrayList<Category> categories, ArrayList<SectionItem> sections);
}
