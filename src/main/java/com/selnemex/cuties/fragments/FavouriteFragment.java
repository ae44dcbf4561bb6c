/*
 * Shows favourites in a ViewPager of one or two FavouriteListFragment pages, with two text tabs
 * above it. AppState.favouritesEnabled is read each time the view is created, and the result is
 * stored in pageCount, which the adapter reads. Swiping and tapping a tab both go through
 * selectTab, so the highlighted tab follows the current page. A tap also moves the pager to that
 * page.
 */
package com.selnemex.cuties.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnemex.cuties.R;
import com.selnemex.cuties.utils.AppState;

import androidx.core.content.ContextCompat;

public class FavouriteFragment extends Fragment {

    private TextView tabWall, tabGif;
    /**
     * Read by the adapter's getCount. A value of 2 shows both pages and 1 shows only page 0.
     */
    private int pageCount = 2;

    /**
     * Position 0 gives tabWall the accent colour and the selected background and resets tabGif.
     * Any other position does the reverse. It needs the tab views found in onCreateView, and an
     * attached activity to resolve the colours.
     */
    private void selectTab(int position) {
        if (position == 0) {
            tabWall.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            tabGif.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tabWall.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            tabGif.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        } else {
            tabGif.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            tabWall.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tabGif.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            tabWall.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        LinearLayout topLayout = view.findViewById(R.id.ll_fav);

        // getCount reads pageCount, so it is set here before the adapter is attached. With
        // favourites disabled only page 0 (wall) is shown and the tab row is hidden.
        if (!AppState.favouritesEnabled) {
            pageCount = 1;
            topLayout.setVisibility(View.GONE);
        } else {
            pageCount = 2;
        }

        FavouritePagerAdapter pagerAdapter = new FavouritePagerAdapter(getChildFragmentManager());
        ViewPager topViewPager = view.findViewById(R.id.container_fav);
        topViewPager.setAdapter(pagerAdapter);
        // A limit of 3 is more than the two pages, so neither page is dropped when it goes off
        // screen.
        topViewPager.setOffscreenPageLimit(3);

        tabWall = view.findViewById(R.id.tv_tab_wall);
        tabGif = view.findViewById(R.id.tv_tabs_gif);

        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab highlight in step when the page changes by swipe or by
                // setCurrentItem.
                selectTab(i);
            }
        });

        tabWall.setOnClickListener(view1 -> {
            selectTab(0);
            // If the page actually changes, onPageSelected then runs selectTab a second time with
            // the same position.
            topViewPager.setCurrentItem(0);
        });

        tabGif.setOnClickListener(view1 -> {
            selectTab(1);
            topViewPager.setCurrentItem(1);
        });

        return view;
    }

    /**
     * A non-static inner class, so getCount can read the enclosing fragment's pageCount.
     */
    public class FavouritePagerAdapter extends FragmentPagerAdapter {

        FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The position goes to FavouriteListFragment.create unchanged. FragmentPagerAdapter
            // asks for a page only when the child fragment manager does not already hold it.
            return FavouriteListFragment.create(position);
        }
    }
}
