/*
 * Counts the grid's items on every scroll event so that onLoadMore fires once per growth. A
 * request sets loading, and only a count larger than the last one clears it, so repeated scroll
 * events near the end do not ask twice for the same page.
 */
package com.selnemex.cuties.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the grid shows one of its last items; it asks again only after
 * the list has grown or a new list has come
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Items from the end that trigger a load: with 20 items and the last visible at 17, 17 + 3 >=
     * 20 asks for page 2, since the first page counts as already loaded.
     */
    private static final int THRESHOLD = 3;

    private final GridLayoutManager layoutManager;
    private int page = 1, previousTotal = 0;
    private boolean loading = true;
    private RecyclerView.Adapter<?> adapter;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (recyclerView.getAdapter() != adapter) {
            // a new list (a first page, a new filter): count from its start
            adapter = recyclerView.getAdapter();
            page = 1;
            previousTotal = 0;
            loading = true;
        } else if (total < previousTotal) {
            // emptied for a new filter, or the footer gone at the end: wait until it grows again
            previousTotal = total;
            loading = true;
        }
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
            page++;
            loading = true;
            onLoadMore(page, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
