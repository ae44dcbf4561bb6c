package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Stand-in for the unserved EnchantedViewPager library: a PagerAdapter over a list. Endless
 * (carrousel) paging is not rebuilt: enableCarrousel() is accepted and the pages stay finite.
 */
public abstract class EnchantedViewPagerAdapter extends PagerAdapter {

    private final List<?> items;

    public EnchantedViewPagerAdapter(List<?> items) {
        this.items = items;
    }

    public void enableCarrousel() {
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
