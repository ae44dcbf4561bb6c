/*
 * Builds the home screen: a featured banner pager, sideways rows of recent, latest and popular
 * wallpapers, and a category row, all filtered by the wall type kept in Preferences. onCreateView
 * opens the database, settles the wall type from the AppState flags and binds the views, then
 * calls updateBannerSize and loadData in that order. loadData fills the fragment's lists through
 * HomeDataTask or straight from WallpaperDatabase, and both paths end in setupAdapters, which
 * rebuilds the row adapters and calls updateVisibility. Row and banner taps call
 * AppHelper.handleItemClick with a section name, and the OnWallpaperSelectedListener given to
 * AppHelper switches on those same names. The wall type button cycles the type, then reruns sizing
 * and loading.
 */
package com.selnemex.cuties.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.selnemex.cuties.R;
import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.activities.SearchWallActivity;
import com.selnemex.cuties.activities.WallPaperDetailsActivity;
import com.selnemex.cuties.adapters.CategoryAdapter;
import com.selnemex.cuties.adapters.WallpaperAdapter;
import com.selnemex.cuties.asynctask.HomeDataTask;
import com.selnemex.cuties.interfaces.HomeLoadListener;
import com.selnemex.cuties.interfaces.ItemClickListener;
import com.selnemex.cuties.interfaces.OnWallpaperSelectedListener;
import com.selnemex.cuties.items.Category;
import com.selnemex.cuties.items.SectionItem;
import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.Preferences;
import com.selnemex.cuties.utils.RecyclerItemClickListener;
import com.selnemex.cuties.utils.WallpaperDatabase;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

/**
 * The four row recyclers are horizontal lists set up in onCreateView. Each setupAdapters call
 * gives them fresh adapters.
 */
private RecyclerView recentRecycler, latestRecycler, popularRecycler, categoryRecycler;
    private LinearLayout recentLayout, latestLayout, popularLayout, categoryLayout;
    private Button recentAllButton, latestAllButton, popularAllButton, categoryAllButton;
    private CircularProgressBar progressBar;
    private LinearLayout mainLayout;
    /**
     * The wallpaper lists are created empty in onCreateView. The online load refills them in
     * place, while the offline load replaces them with the lists the database returns.
     * updateVisibility and the banner adapter read these fields directly.
     */
    private ArrayList<Wallpaper> recentList, latestList, popularList, featuredList;
    private WallpaperAdapter recentAdapter, latestAdapter, popularAdapter;
    private EnchantedViewPager homeViewPager;
    private ArrayList<Category> categoryList;
    private CategoryAdapter categoryAdapter;
    /**
     * Opened in onCreateView and closed in onDestroyView. It serves recent wallpapers, the offline
     * load and favourites.
     */
    private WallpaperDatabase database;
    /**
     * Created on the first setupAdapters call and reused afterwards, so later loads only notify
     * it.
     */
    private HomeBannerAdapter bannerAdapter;
    private FloatingActionButton wallTypeFab;
    private Preferences wallTypePref;
    private AppHelper helper;
    /**
     * Kept so dismissShowcase can hide the hint before a tap leaves the screen or changes the wall
     * type.
     */
    private ShowcaseView showcaseView;
    /**
     * True when fewer than two wall types are enabled. The button is then gone and setupAdapters
     * schedules no hint.
     */
    private Boolean fabHidden= false;
    /**
     * All three dividers receive the same layout params in updateBannerSize.
     */
    private View recentDivider, latestDivider, popularDivider;

    /**
     * Sizes the banner pager and the three row dividers for the current wall type. The pager
     * height comes from the screen. On a 2000 px tall screen, portrait gives 1100 px and landscape
     * 600 px. Square uses the screen width minus 200, so 880 px on a 1080 px wide screen. The
     * divider height is given in dp and converted to pixels, so 230 dp at a density of 2.0 becomes
     * 460 px. A type matching none of the three string resources gets the portrait sizes.
     */
    private void updateBannerSize(){
        LinearLayout.LayoutParams layoutParams;
        int morMarginDivider;
           Resources r = getResources();
        if (wallTypePref.getWallType().equals(getString(R.string.portrait))){

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (helper.getScreenHeight() * 0.55));
            morMarginDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());

        }else if (wallTypePref.getWallType().equals(getString(R.string.landscape))) {

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (helper.getScreenHeight() * 0.3));
            morMarginDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());

        } else if (wallTypePref.getWallType().equals(getString(R.string.square))){

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (helper.getScreenWidth() - 200));
            morMarginDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics());

        } else {

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (helper.getScreenHeight() * 0.55));
            morMarginDivider = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());

        }

        // These margins are raw pixels, 50 above and 50 below, not dp.
        layoutParams.setMargins(0, 50, 0, 50);
        homeViewPager.setLayoutParams(layoutParams);

        // One params object, 90 px wide and morMarginDivider tall and pinned to the right edge, is
        // set on all three dividers.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(90, morMarginDivider);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END);
        popularDivider.setLayoutParams(layoutParams1);
        latestDivider.setLayoutParams(layoutParams1);
        recentDivider.setLayoutParams(layoutParams1);
    }

    /**
     * Fills the featured, recent, latest, popular and category lists for the current wall type,
     * then shows them through setupAdapters. Online, the work runs in HomeDataTask and
     * setupAdapters runs from its onEnd callback. Offline, everything runs at once on the calling
     * thread.
     */
    private void loadData(){

        // online the home sections come from the server, offline from the local database
        if (helper.isNetworkAvailable()){

            // The request asks for the get_home action with the current wall type; every other
            // field is left empty.
            HomeDataTask task = new HomeDataTask(getActivity(), new HomeLoadListener() {
                @Override
                public void onStart() {
                    // Clearing before the fetch means a reload after a wall type change does not
                    // append to the old items. The shared AppState.sectionList is cleared here
                    // too.
                    AppState.sectionList.clear();
                    featuredList.clear();
                    recentList.clear();
                    latestList.clear();
                    popularList.clear();
                    categoryList.clear();
                    // bannerAdapter takes its page count from featuredList, so it is told at once
                    // that the list is now empty.
                    if (bannerAdapter != null){
                        bannerAdapter.notifyDataSetChanged();
                    }
                    // The content stays hidden behind the progress bar until updateVisibility
                    // reverses this.
                    mainLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String cat_name, ArrayList<Wallpaper> featured_list, ArrayList<Wallpaper> latest_list, ArrayList<Wallpaper> popular_list, ArrayList<Category> category_list, ArrayList<SectionItem> section_list) {
                    // Results are dropped when getActivity() returns null. The lists then stay empty and
                    // setupAdapters is not called.
                    if (getActivity() != null) {
                        // addAll keeps the list objects the fragment already holds, including the
                        // featuredList the banner adapter was built with.
                        featuredList.addAll(featured_list);
                        latestList.addAll(latest_list);
                        popularList.addAll(popular_list);
                        categoryList.addAll(category_list);

                        // Recent wallpapers come from the local database in both paths, capped at
                        // 10. If the query throws, recentList stays empty and updateVisibility
                        // hides the recent row.
                        try {
                            recentList.addAll(database.getRecentWallpapers(wallTypePref.getWallType(), "", "10"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The home sections go into the shared AppState.sectionList, not into a
                        // field of this fragment.
                        AppState.sectionList.addAll(section_list);

                        setupAdapters();
                    }
                }
            }, helper.getAPIRequest("get_home", 0, "", wallTypePref.getWallType(),
                    "", "", "", "", "", "",
                    "", "", "", ""));
            task.execute();

        }else{

            // Offline, the fields are replaced by new lists from the database. Popular uses the
            // latest query with views as its second argument. setupAdapters follows straight away
            // because nothing here is asynchronous.
            recentList = database.getRecentWallpapers(wallTypePref.getWallType(), "", "10");
            featuredList = database.getWallpapers("featured", "", wallTypePref.getWallType(), "");
            latestList = database.getWallpapers("latest", "", wallTypePref.getWallType(), "");
            popularList = database.getWallpapers("latest", "views", wallTypePref.getWallType(), "");
            categoryList = database.getCategories();

            setupAdapters();

        }

    }

    /**
     * Hides the hint if one is on screen. Any exception from the showcase view is printed and
     * swallowed, so the tap that called this still goes on.
     */
    private void dismissShowcase(){

        try {
            if (showcaseView != null && showcaseView.isShowing()){
                showcaseView.hide();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new adapter for each of the four rows on every call. Each is wrapped in a scale-in
     * animation that runs only the first time an item appears, for 500 ms with overshoot tension
     * 0.9. The banner adapter is the exception: it is made once, then only notified and sent back
     * to the first page. Afterwards the content is shown, and when the wall type button is
     * visible, its hint is scheduled two seconds later.
     */
    private void setupAdapters(){

        // Each wallpaper row tags its clicks with its own section name, which the AppHelper
        // listener uses to choose the list to copy.
        recentAdapter = new WallpaperAdapter(getActivity(), wallTypePref.getWallType(), recentList, new ItemClickListener() {
            @Override
            public void onClick(int pos) {
                helper.handleItemClick(getActivity(), pos, "recent");
            }
        });

        AnimationAdapter overshootAnimationAdapter = new ScaleInAnimationAdapter(recentAdapter);
        overshootAnimationAdapter.setFirstOnly(true);
        overshootAnimationAdapter.setDuration(500);
        overshootAnimationAdapter.setInterpolator(new OvershootInterpolator(0.9f));
        recentRecycler.setAdapter(overshootAnimationAdapter);

        latestAdapter = new WallpaperAdapter(getActivity(), wallTypePref.getWallType(), latestList, new ItemClickListener() {
            @Override
            public void onClick(int pos) {
                helper.handleItemClick(getActivity(), pos, "latest");
            }
        });
        AnimationAdapter overshootAnimationAdapter1 = new ScaleInAnimationAdapter(latestAdapter);
        overshootAnimationAdapter1.setFirstOnly(true);
        overshootAnimationAdapter1.setDuration(500);
        overshootAnimationAdapter1.setInterpolator(new OvershootInterpolator(0.9f));
        latestRecycler.setAdapter(overshootAnimationAdapter1);

        popularAdapter = new WallpaperAdapter(getActivity(), wallTypePref.getWallType(),popularList, new ItemClickListener() {
            @Override
            public void onClick(int pos) {
                helper.handleItemClick(getActivity(), pos, "popular");
            }
        });
        AnimationAdapter overshootAnimationAdapter2 = new ScaleInAnimationAdapter(popularAdapter);
        overshootAnimationAdapter2.setFirstOnly(true);
        overshootAnimationAdapter2.setDuration(500);
        overshootAnimationAdapter2.setInterpolator(new OvershootInterpolator(0.9f));
        popularRecycler.setAdapter(overshootAnimationAdapter2);

        // The category adapter gets no click listener here; category taps come through the
        // RecyclerItemClickListener added in onCreateView.
        categoryAdapter = new CategoryAdapter(getActivity(), categoryList);
        AnimationAdapter overshootAnimationAdapter3 = new ScaleInAnimationAdapter(categoryAdapter);
        overshootAnimationAdapter3.setFirstOnly(true);
        overshootAnimationAdapter3.setDuration(500);
        overshootAnimationAdapter3.setInterpolator(new OvershootInterpolator(0.9f));
        categoryRecycler.setAdapter(overshootAnimationAdapter3);

        if (bannerAdapter == null){
            bannerAdapter = new HomeBannerAdapter();
            bannerAdapter.enableCarrousel();
            homeViewPager.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.notifyDataSetChanged();
            homeViewPager.setCurrentItem(0);
        }

        updateVisibility();

        if (!fabHidden){

            // The Handler uses the calling thread's looper, so the runnable runs on that thread
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Home may be gone by then, replaced or closed.
                    if (getActivity() == null) {
                        return;
                    }
                    String str_desc = "";
                    // The single-shot id differs per wall type: 111 for portrait, 222 for
                    // landscape and 333 for square. ShowcaseView therefore tracks each type's hint
                    // on its own.
                    long longValue = 111;

                    // The description names the type the button would switch to next, checked in
                    // the same order as the button's own cycle. A stored type other than the three
                    // names shows no hint.
                    switch (wallTypePref.getWallType()) {
                        case "Portrait":

                            if (AppState.landscapeEnabled) {
                                str_desc = getString(R.string.click_chage_landscape);
                            }else if (AppState.squareEnabled) {
                                str_desc = getString(R.string.click_chage_square);
                            }

                            break;

                        case "Landscape":

                            longValue = 222;
                            if (AppState.squareEnabled) {
                                str_desc = getString(R.string.click_chage_square);
                            }else if (AppState.portraitEnabled) {
                                str_desc = getString(R.string.click_chage_portrait);
                            }

                            break;

                        case "Square":

                            longValue = 333;
                            if (AppState.portraitEnabled) {
                                str_desc = getString(R.string.click_chage_portrait);
                            } else if (AppState.landscapeEnabled) {
                                str_desc = getString(R.string.click_chage_landscape);
                            }

                            break;

                        default:
                            return;
                    }

                    ShowcaseView.Builder design_view = new ShowcaseView.Builder(getActivity());
                    design_view.withMaterialShowcase();
                    design_view.setStyle(R.style.CustomShowcaseTheme);

                    design_view.setTarget(new ViewTarget(wallTypeFab));
                    design_view.setContentTitle(getString(R.string.toggle_wall_type));
                    design_view.setContentText(str_desc);

                    // The hint closes on a touch outside. Its button is hidden after build, and
                    // the text is placed above the highlighted wall type button.
                    design_view.hideOnTouchOutside();
                    design_view.singleShot(longValue);
                    showcaseView = design_view.build();
                    showcaseView.hideButton();
                    showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                }
            }, 2000);
        }
    }

    /**
     * Shows the content and hides the progress bar, then hides each section that has nothing to
     * show. Recent needs at least two items, so a single recent wallpaper (size 1) hides that row.
     * The other rows and the banner hide only when their list is empty.
     */
    private void updateVisibility(){
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (recentList.size() < 2){
            recentLayout.setVisibility(View.GONE);
        }else {
            recentLayout.setVisibility(View.VISIBLE);
        }

        if (latestList.size() == 0){
            latestLayout.setVisibility(View.GONE);
        }else {
            latestLayout.setVisibility(View.VISIBLE);
        }

        if (popularList.size() == 0){
            popularLayout.setVisibility(View.GONE);
        }else {
            popularLayout.setVisibility(View.VISIBLE);
        }

        if (categoryList.size() == 0){
            categoryLayout.setVisibility(View.GONE);
        }else {
            categoryLayout.setVisibility(View.VISIBLE);
        }

        if (featuredList.size() == 0){
            homeViewPager.setVisibility(View.GONE);
        }else {
            homeViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the button icon to match the stored type. Any other value, such as the empty type
     * stored when no type is enabled, leaves the icon as it was.
     */
    private void updateWallTypeIcon(){

        switch (wallTypePref.getWallType()) {
            case "Portrait":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;
            case "Landscape":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;
            case "Square":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
        }

    }

    /**
     * On submit, the query is put in AppState.searchQuery rather than in the intent, and
     * SearchWallActivity is started; returning true marks the submit as handled. Text changes
     * return false and do nothing here.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppState.searchQuery = query;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }
    };

    /**
     * Sets things up in an order the later steps rely on: database, preferences and helper first,
     * then the empty lists, then the wall type, then the views. updateBannerSize and loadData run
     * last because they touch the pager, dividers, recyclers, main layout and progress bar found
     * above. Calling them earlier would reach fields that are still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        database = new WallpaperDatabase(getActivity());
        database.openDatabase();
        wallTypePref = new Preferences(getActivity());
        // Every selection hides the hint first. For wallpaper sections, the matching list is
        // copied into the shared AppState.detailsList and pos is sent as an intent extra. The
        // details screen therefore gets the list through AppState and the index through the
        // intent.
        helper = new AppHelper(getActivity(), new OnWallpaperSelectedListener() {
            @Override
            public void onClick(int pos, String type) {

                dismissShowcase();
                switch (type){
                    case "featured":

                        // For featured taps, pos is the banner's current page as read when the
                        // page was clicked.
                        Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.detailsList.clear();
                        AppState.detailsList.addAll(featuredList);
                        intent.putExtra("pos", pos);
                        startActivity(intent);

                        break;

                    case "recent":

                        Intent intent4 = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.detailsList.clear();
                        AppState.detailsList.addAll(recentList);
                        intent4.putExtra("pos", pos);
                        startActivity(intent4);

                        break;

                    case "latest":

                        Intent intent2 = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.detailsList.clear();
                        AppState.detailsList.addAll(latestList);
                        intent2.putExtra("pos", pos);
                        startActivity(intent2);

                        break;

                    case "popular":

                        Intent intent3 = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.detailsList.clear();
                        AppState.detailsList.addAll(popularList);
                        intent3.putExtra("pos", pos);
                        startActivity(intent3);

                        break;

                    // Here pos indexes categoryList. The category name is used as the fragment
                    // tag, the back-stack name and the action bar title.
                    case "cat":

                        Fragment fragment = new WallByCatFragment();
                        // The category screen gets the category id and name as arguments, with an
                        // empty from value.
                        Bundle bundle = new Bundle();
                        bundle.putString("cid", categoryList.get(pos).getId());
                        bundle.putString("cname", categoryList.get(pos).getName());
                        bundle.putString("from", "");
                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // The fragment hidden is the one whose index equals the back-stack depth.
                        // With Home at index 0 and each pushed screen adding one fragment and one
                        // entry, that is the screen on top.
                        fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                        fragmentTransaction.add(R.id.frame_layout, fragment, categoryList.get(pos).getName());
                        fragmentTransaction.addToBackStack(categoryList.get(pos).getName());
                        fragmentTransaction.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categoryList.get(pos).getName());

                        break;

                }
            }
        });

        // The lists must exist before loadData and the banner adapter use them. The online path
        // clears and refills them rather than replacing them.
        featuredList = new ArrayList<>();
        recentList = new ArrayList<>();
        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        categoryList = new ArrayList<>();

        wallTypeFab = view.findViewById(R.id.fab_wallType);
        // Decides whether the button is shown and fixes the stored wall type. With all three types
        // enabled, or two of them including portrait, the stored type is written back unchanged.
        // With only square and landscape enabled, a stored portrait becomes landscape. With one
        // type or none enabled, the button is hidden and the type is forced to the enabled one, or
        // to an empty string when none is.
        if (AppState.portraitEnabled && AppState.landscapeEnabled && AppState.squareEnabled) {
            fabHidden = false;
            wallTypePref.setWallType(wallTypePref.getWallType());
        } else if ((AppState.portraitEnabled && AppState.landscapeEnabled) || (AppState.portraitEnabled && AppState.squareEnabled)){
            fabHidden = false;
            wallTypePref.setWallType(wallTypePref.getWallType());
        } else if (AppState.squareEnabled && AppState.landscapeEnabled) {
            fabHidden = false;
            if (!wallTypePref.getWallType().equals("Portrait")){
                wallTypePref.setWallType(wallTypePref.getWallType());
            }else {
                wallTypePref.setWallType("Landscape");
            }
        }else {

            String string = "";
            if (AppState.portraitEnabled) {

                string = "Portrait";

            } else if (AppState.landscapeEnabled) {

                string = "Landscape";

            } else if (AppState.squareEnabled) {

                string = "Square";

            }

            fabHidden = true;
            wallTypePref.setWallType(string);
            wallTypeFab.setVisibility(View.GONE);
        }

        updateWallTypeIcon();

        // Cycles portrait to landscape to square and back to portrait, skipping disabled types.
        // Example: with Landscape stored, square disabled and portrait enabled, the next type is
        // Portrait. If no other enabled type is found the type stays as it was, yet the icon,
        // sizes and data are still refreshed.
        wallTypeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShowcase();

                String string = "";
                switch (wallTypePref.getWallType()) {
                    case "Landscape":

                        if (AppState.squareEnabled) {
                            string = "Square";

                        } else if (AppState.portraitEnabled) {

                            string = "Portrait";

                        }

                        break;
                    case "Square":

                        if (AppState.portraitEnabled) {

                            string = "Portrait";

                        } else if (AppState.landscapeEnabled) {

                            string = "Landscape";

                        }

                        break;
                    case "Portrait":

                        if (AppState.landscapeEnabled) {

                            string = "Landscape";

                        } else if (AppState.squareEnabled) {

                            string = "Square";

                        }

                        break;
                }


                // the wall type only changes when another enabled type was found
                if (!string.isEmpty()) {
                    wallTypePref.setWallType(string);
                }

                updateWallTypeIcon();

                // Sizing runs before loadData, so the banner height matches the new type before
                // its pages are rebuilt.
                updateBannerSize();
                loadData();

            }
        });

        recentLayout = view.findViewById(R.id.ll_recent);
        latestLayout = view.findViewById(R.id.ll_latest);
        popularLayout = view.findViewById(R.id.ll_popular);
        categoryLayout = view.findViewById(R.id.ll_cat);
        categoryAllButton = view.findViewById(R.id.button_cat_all);
        recentAllButton = view.findViewById(R.id.button_recent_all);
        latestAllButton = view.findViewById(R.id.button_latest_all);
        popularAllButton = view.findViewById(R.id.button_popular_all);
        recentDivider = view.findViewById(R.id.view_recent);
        latestDivider = view.findViewById(R.id.view_latest);
        popularDivider = view.findViewById(R.id.view_popular);


        LinearLayout adLayout = view.findViewById(R.id.ll_adView1);
        helper.loadBannerAd(adLayout);

        recentRecycler = view.findViewById(R.id.rv_home_recent);
        // Each row scrolls sideways. setHasFixedSize tells the recycler its own size does not
        // change with its contents.
        recentRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentRecycler.setLayoutManager(linearLayoutManager);

        latestRecycler = view.findViewById(R.id.rv_home_latest);
        latestRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        latestRecycler.setLayoutManager(linearLayoutManager1);

        popularRecycler = view.findViewById(R.id.rv_home_popular);
        popularRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        popularRecycler.setLayoutManager(linearLayoutManager2);

        categoryRecycler = view.findViewById(R.id.rv_home_cat);
        categoryRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(linearLayoutManager3);

        mainLayout = view.findViewById(R.id.ll_main_home);
        progressBar = view.findViewById(R.id.pb_home);

        AppState.homeFlag = false;

        // Each See all button pushes a screen on top of Home. It hides the top fragment, adds the
        // new one to frame_layout using the section title as both tag and back-stack name, and
        // sets the action bar title. The int sent as pos differs per button: 3 here, 0 for latest
        // and 1 for popular.
        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment wallpaperFragment = new WallpaperFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", 3);
                wallpaperFragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, wallpaperFragment, getString(R.string.recent_wallpaper));
                fragmentTransaction.addToBackStack(getString(R.string.recent_wallpaper));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });

        latestAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment wallpaperFragment = new WallpaperFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", 0);
                wallpaperFragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, wallpaperFragment, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });

        popularAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment wallpaperFragment = new WallpaperFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", 1);
                wallpaperFragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, wallpaperFragment, getString(R.string.popular));
                fragmentTransaction.addToBackStack(getString(R.string.popular));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });

        categoryAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Categories open a CategoryListFragment that is given no arguments.
                CategoryListFragment wallpaperFragment = new CategoryListFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, wallpaperFragment, getString(R.string.categories));
                fragmentTransaction.addToBackStack(getString(R.string.categories));
                fragmentTransaction.commit();
                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));

            }
        });

        // Category taps are caught at the touch level on the recycler, not by the adapter. They go
        // through AppHelper with the cat section name, matching the cat case of the listener
        // above, where pos indexes categoryList.
        RecyclerItemClickListener wallpaperClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int pos) {

              helper.handleItemClick(getActivity(), pos, "cat");

            }
        });

        categoryRecycler.addOnItemTouchListener(wallpaperClickListener);

        // useAlpha and useScale turn on the pager's fade and scale page effects. The pager must be
        // bound here, before updateBannerSize sets its layout params.
        homeViewPager = view.findViewById(R.id.infinitViewPager);
        homeViewPager.useAlpha();
        homeViewPager.useScale();
        updateBannerSize();
        loadData();
        // Lets this fragment add its search menu through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so items left by other screens do not sit beside the search
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the bar when there is room, and its action view collapses when
        // closed.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // Closes the database opened in onCreateView; a new one is opened if the view is created
        // again.
        database.close();
        super.onDestroyView();
    }

    /**
     * Feeds the banner pager from featuredList. As an inner class it reads the fragment's current
     * fields, so getCount and each new page follow whatever list featuredList holds at that
     * moment.
     */
    private class HomeBannerAdapter extends EnchantedViewPagerAdapter {

        private LayoutInflater inflater;

        private HomeBannerAdapter(){
            super(featuredList);

            // The inflater comes from the fragment, so the adapter must be built while the
            // fragment is attached, as it is in setupAdapters.
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return featuredList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            view = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            final RoundedImageView img_preview = view.findViewById(R.id.iv_vp_home);
            TextView tvCat = view.findViewById(R.id.tv_pager_cat);
            final RelativeLayout item_layout = view.findViewById(R.id.rl);
            LikeButton button = view.findViewById(R.id.button_pager_fav);
            button.setLiked(database.isFavourite(featuredList.get(position).getId()));
            button.setOnLikeListener(new OnLikeListener() {
                @Override
                public void unLiked(LikeButton likeButton) {
                    // unLiked removes the favourite and liked adds it. Both use the position captured when
                    // the page was built, indexed into featuredList at click time.
                    database.removeFromFavourite(featuredList.get(position).getId());
                    helper.showMessage(item_layout, getActivity().getString(R.string.removed_from_fav));
                }

                @Override
                public void liked(LikeButton likeButton) {
                    database.addToFavourite(featuredList.get(position));
                    helper.showMessage(item_layout, getActivity().getString(R.string.added_to_fav));
                }
            });
            tvCat.setText(featuredList.get(position).getCategoryName());
            // The image URL is built from the wallpaper's image and a key made of the home string
            // followed by the wall type, for example the home string plus Portrait.
            RequestCreator creator = Picasso.get()
                    .load(helper.getImageUrl(featuredList.get(position).getImage(), getString(R.string.home).concat(wallTypePref.getWallType())));
            creator.placeholder(R.drawable.placeholder_wall);
            creator.into(img_preview);
            // The tap sends the pager's current item rather than this page's position.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.handleItemClick(getActivity(), homeViewPager.getCurrentItem(), "featured");
                }
            });

            // the library needs each page tagged with its position in the ViewPager
            view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed from the container when the pager lets them go, so only the kept
            // pages stay attached.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so the match is by identity.
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged. That
         * is how a reload shows the new featured list, and how the clear in onStart empties the
         * banner.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
