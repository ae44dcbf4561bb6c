package com.selnemex.cuties.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.selnemex.cuties.R;
import com.selnemex.cuties.fragments.CategoryListFragment;
import com.selnemex.cuties.fragments.FavouriteFragment;
import com.selnemex.cuties.fragments.HomeFragment;
import com.selnemex.cuties.fragments.WallpaperFragment;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.Preferences;
import com.selnemex.cuties.utils.WallpaperDatabase;
import com.selnemex.cuties.asynctask.LoadAppDetailsTask;
import com.selnemex.cuties.interfaces.AppDetailsCallback;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Main Activity of the app
 * Contains a navigation drawer and hosts mostly fragments
 */

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    FragmentManager fragmentManager;
    WallpaperDatabase database;
    Preferences settingsStore;
    AppHelper adManager;
    LinearLayout adContainer;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    MenuItem loginMenuItem, profileMenuItem;
    Handler latestHandler = new Handler(); // switches to Latest 3 s after the app details reply


    /**
     * Wraps the base context so ViewPump's inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase)); }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The ad SDK is started before the banner is loaded further down.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_main);

        //initializing objects
        settingsStore = new Preferences(this);
        database = new WallpaperDatabase(this);
        adManager = new AppHelper(this);
        adManager.configureWindow(getWindow());
        adManager.enableImmersive(getWindow());

        //initializing views
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adContainer = findViewById(R.id.ll_adView);
        fragmentManager = getSupportFragmentManager();

        // From here, it is all about setting up the navigation drawer

        //the DrawerLayout
        drawerLayout = findViewById(R.id.drawer_layout);

        //the drawer toggle
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        //handling the toggle click event
        drawerToggle.setToolbarNavigationClickListener(view -> drawerLayout.openDrawer(Gravity.START));

        //Setting the nav mipmap as the navigation drawer icon
        drawerToggle.setHomeAsUpIndicator(R.mipmap.nav);

        //Adding the toggle as a drawer listener
        drawerLayout.addDrawerListener(drawerToggle);

        // syncState runs first so the toggle matches the drawer's current state. With the drawer
        // indicator then disabled, the toggle shows the nav mipmap and sends taps to the toolbar
        // navigation listener, which opens the drawer.
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(false);

        // Setting the initial gif enabled/disabled status
        AppState.gifEnabled = settingsStore.isGifEnabled();

        //the navigation view
        navigationView = findViewById(R.id.nav_view);

        //Handling navigation item/menu click events
        navigationView.setNavigationItemSelectedListener(this);

        // Applies the stored gif setting right away. It is applied again once the app details
        // reply arrives.
        updateGifMenu();

        //Loading the banner ad
        adManager.loadBannerAd(adContainer);

        // Online, the first screen is placed only from the reply callback. Offline, Home is shown
        // at once and cached data is loaded instead.
        if (adManager.isNetworkAvailable()) {
            new LoadAppDetailsTask(new AppDetailsCallback() {
                @Override
                public void onResult(String success, String authorised, String message) {


                    // Only the authorised flag is read here, not success. A value of "-1" shows an
                    // error dialog instead of clearing the cache.
                    if (!authorised.equals("-1")) {

                        database.clearCache();

                        //Saving the gif status
                        settingsStore.setGifEnabled(AppState.gifEnabled);

                        // Refreshes the drawer from AppState.gifEnabled after it has been saved.
                        updateGifMenu();

                    } else {
                        adManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                    }


                    // Home is shown in both branches. After 3000 ms the Latest list ("pos" 0) is
                    // placed over it and its drawer item is checked.
                    Fragment homeFragment = new HomeFragment();
                    replaceFragment(homeFragment, getResources().getString(R.string.home), fragmentManager);
                    navigationView.setCheckedItem(R.id.nav_home);

                    // A screen picked from the drawer before then cancels the switch.
                    latestHandler.postDelayed(() -> {


                        Fragment wallFragment = new WallpaperFragment();

                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", 0);
                        wallFragment.setArguments(bundle);

                        replaceFragment(wallFragment, getResources().getString(R.string.latest), fragmentManager);
                        navigationView.setCheckedItem(R.id.nav_latest);

                    }, 3000);
                }

                @Override
                public void onError() {
                    // No reply: Home is shown with a message.
                    Toast.makeText(MainActivity.this, getString(R.string.err_connection), Toast.LENGTH_SHORT).show();
                    replaceFragment(new HomeFragment(), getResources().getString(R.string.home), fragmentManager);
                    navigationView.setCheckedItem(R.id.nav_home);
                }
            }, adManager.getAPIRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "")).execute();

        } else {
            Fragment homeFragment = new HomeFragment();
            replaceFragment(homeFragment, getResources().getString(R.string.home), fragmentManager);
            navigationView.setCheckedItem(R.id.nav_home);
            database.loadCache();
        }


        // Menu items are looked up only here. Until then updateLoginMenu does nothing because
        // loginMenuItem is null.
        Menu menu = navigationView.getMenu();

        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);

        updateLoginMenu();

        //Requesting storage permission from the user
        requestStoragePermission();
    }

    /**
     * Handling the click events of the navigation drawer items
     * @param item The menu item passed as a parameter
     * @return always true
     */

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        //Fetching the DrawerLayout
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        //closing the drawer
        drawer.closeDrawer(Gravity.START);
        latestHandler.removeCallbacksAndMessages(null);

        // Returning true marks the tapped entry as selected. This includes Settings, which opens a
        // separate activity.
        selectNavItem(item.getItemId());

        return true;
    }

    /**
     * Replacing the currently displayed fragment with a new fragment
     * @param fragment The new fragment to be shown
     * @param title The title of the new fragment; to be displayed on the screen
     * @param fragmentManager The fragment manager required to initiate the fragment transaction
     */

    public void replaceFragment(Fragment fragment, String title, FragmentManager fragmentManager) {

        // popBackStack is asynchronous, so the count does not change during the loop and one pop
        // is queued per entry. The pops are queued before the transaction below, so they run ahead
        // of it.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Home replaces everything and is kept off the back stack. Any other screen is added on
        // top and stacked, so Back returns to Home.
        if(title.equals(getString(R.string.home))) {
            transaction.replace(R.id.frame_layout, fragment, title);
        } else {

            // The queued pops have not run yet, so this is still the old count. With Home at index
            // 0, index count is the top fragment, e.g. one entry gives index 1, the previous list
            // screen.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            }

            transaction.add(R.id.frame_layout, fragment, title);
            transaction.addToBackStack(title);
        }

        // A reply or the switch to Latest may come once the app is in the background.
        transaction.commitAllowingStateLoss();
        // The title is the same string used as the fragment tag and the back stack name.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Handling the back button event
     */

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // With a non-empty back stack, Back pops toward Home. Otherwise it asks before closing
            // the app.
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // With one stacked entry, index count - 1 is 0, which is Home, so the title shown
                // after the pop is Home's tag.
                String tag = fragmentManager.getFragments().get(
                        fragmentManager.getBackStackEntryCount() - 1).getTag();
                navigationView.setCheckedItem(R.id.nav_home);
                getSupportActionBar().setTitle(tag);
                super.onBackPressed();
            } else
                showExitDialog();
        }
    }

    /**
     * Fetching the clicked menu item and triggering the corresponding action
     * @param navItem the clicked menu item
     */

    private void selectNavItem(int navItem) {

        // IDs without a case here, such as login, profile and gif, only close the drawer.
        switch (navItem) {
            case R.id.nav_home:
                replaceFragment(new HomeFragment(), getResources().getString(R.string.home), fragmentManager);
                break;
            // The "pos" argument picks the WallpaperFragment list: 0 latest, 1 popular, 2 rated.
            case R.id.nav_latest:
                Fragment wallFragment = new WallpaperFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", 0);
                wallFragment.setArguments(bundle);
                replaceFragment(wallFragment, getResources().getString(R.string.latest), fragmentManager);
                break;
            case R.id.nav_popular:
                Fragment popularFragment = new WallpaperFragment();
                Bundle popularBundle = new Bundle();
                popularBundle.putInt("pos", 1);
                popularFragment.setArguments(popularBundle);
                replaceFragment(popularFragment, getResources().getString(R.string.popular), fragmentManager);
                break;
            case R.id.nav_rated:
                Fragment ratedFragment = new WallpaperFragment();
                Bundle ratedBundle = new Bundle();
                ratedBundle.putInt("pos", 2);
                ratedFragment.setArguments(ratedBundle);
                replaceFragment(ratedFragment, getResources().getString(R.string.rated), fragmentManager);
                break;
            case R.id.nav_cat:
                replaceFragment(new CategoryListFragment(), getResources().getString(R.string.categories), fragmentManager);
                break;
            case R.id.nav_fav:
                replaceFragment(new FavouriteFragment(), getResources().getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;

        }
    }

    /**
     * Shows an alert dialog when the user tries to exit the app
     */

    private void showExitDialog() {

        //Getting an alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);

        //Setting the title of the dialog
        builder.setTitle(getString(R.string.exit));

        //Setting the dialog message
        builder.setMessage(getString(R.string.sure_exit));

        //Setting the action on positive button click
        builder.setPositiveButton(getString(R.string.exit), (dialog, id) -> finish());

        //Setting the action on negative button click
        builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
            // Do nothing
        });

        //showing the dialog
        builder.show();
    }

    /**
     * Updates the GIF menu according to the AppState value
     */

    private void updateGifMenu() {

        // Show/Hide the gif menu based on the AppState value
        if (AppState.gifEnabled || navigationView == null) {
            navigationView.getMenu().findItem(R.id.nav_gif).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_gif).setVisible(false);
        }

    }

    /**
     * Asks for storage permission if needed
     */

    public void requestStoragePermission() {
        // Request code 102 must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // For Android 6 and above, the permission is requested at runtime
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request the permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
        }
    }

    /**
     * Callback triggered when storage permissions are granted/denied. The result is not acted upon
     * @param requestCode The request code passed during the permission request
     * @param permissions The permissions that were requested
     * @param grantResults The result of the user's choice
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Checking for the request code
        if (requestCode == 102) {

            // The result array is empty when the request is interrupted. Either way the result is
            // not acted on.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // do nothing
            }
        }
    }

    @Override
    protected void onResume() {

        // Runs on every return, so a login state changed in another activity shows in the drawer.
        updateLoginMenu();
        super.onResume();
    }

    private void updateLoginMenu() {
        // Null until onCreate has looked up the menu items.
        if(loginMenuItem != null) {


            if (AppState.loginEnabled) {

                //Checking the login status of the user
                if (AppState.loggedIn) {

                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));

                } else {
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }
            } else {
                //Both the login and profile menu items are hidden if the login feature is disabled
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }

        }
    }
}
