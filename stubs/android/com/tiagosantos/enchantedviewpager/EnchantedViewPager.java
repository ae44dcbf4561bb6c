package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the unserved EnchantedViewPager library: a ViewPager that shows a part of the
 * neighbouring pages, smaller (useScale) and faded (useAlpha).
 */
public class EnchantedViewPager extends ViewPager {

    private boolean alpha, scale;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = (int) (40 * getResources().getDisplayMetrics().density);
        setPadding(side, 0, side, 0);
        setClipToPadding(false);
        setPageTransformer(false, (page, position) -> {
            float distance = Math.min(1f, Math.abs(position - (float) getPaddingLeft() / (getWidth() - getPaddingLeft() - getPaddingRight())));
            if (scale) {
                page.setScaleY(1f - 0.2f * distance);
            }
            if (alpha) {
                page.setAlpha(1f - 0.5f * distance);
            }
        });
    }

    public void useAlpha() {
        alpha = true;
    }

    public void useScale() {
        scale = true;
    }
}
