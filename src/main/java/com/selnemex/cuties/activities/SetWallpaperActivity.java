/*
 * Lets the user crop the image at AppState.imageUri and set it as the home screen wallpaper, the
 * lock screen wallpaper or both. The set button opens a bottom sheet with three choices, and each
 * choice starts a new SetWallpaperTask with "home", "lock" or "all". The task takes the cropped
 * bitmap on the UI thread in onPreExecute, applies it in the background and returns "1" or "0".
 * The screen closes only on success.
 */
package com.selnemex.cuties.activities;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selnemex.cuties.R;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.AppState;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Used to crop and set a wallpaper
 */

public class SetWallpaperActivity extends AppCompatActivity {

    ProgressDialog progressDialog; // the progressdialog while the wallpaper is being set
    BottomSheetDialog bottomSheetDialog; // the bottomSheetDialog that asks the user to choose where to set

    AppHelper adManager;

    CropImageView cropView; // the view where the wallpaper is displayed

    /**
     * Assigned in onPreExecute just before each task's doInBackground reads it, so it holds the
     * crop as it was when the option was tapped.
     */
    Bitmap croppedImage; // the cropped wallpaper

    ImageView setButton;

    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase)); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);

        adManager = new AppHelper(this);

        adManager.configureWindow(getWindow());
        adManager.enableImmersive(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        ImageView backButton = findViewById(R.id.iv_back_crop);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cropView = findViewById(R.id.iv_crop);
        setButton = findViewById(R.id.button_setwallpaper);

        // The image loads asynchronously, so the crop view is empty until loading finishes.
        cropView.setImageUriAsync(AppState.imageUri);

        // Triggered when the 'Set Wallpaper' button is clicked
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetOptions();
            }
        });

    }


    /**
     * Displays options where the user can choose where to set the wallpaper
     */

    public void showSetOptions() {

        // inflating the view to be shown on the bottom sheet
        View dialogView = getLayoutInflater().inflate(R.layout.layout_set_wall_op, null);

        // initialising and displaying a bottom sheet dialog
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(dialogView);
        // The sheet's own container is made transparent so that only the inflated layout's
        // background shows.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();

        TextView homeTextView = bottomSheetDialog.findViewById(R.id.tv_set_home);
        TextView lockTextView = bottomSheetDialog.findViewById(R.id.tv_set_lock);
        TextView allTextView = bottomSheetDialog.findViewById(R.id.tv_set_all);

        // Each tap starts a fresh task because an AsyncTask instance can be executed only once.
        homeTextView.setOnClickListener((View v) -> new SetWallpaperTask().execute("home"));
        lockTextView.setOnClickListener((View v) -> new SetWallpaperTask().execute("lock"));
        allTextView.setOnClickListener((View v) -> new SetWallpaperTask().execute("all"));
    }


    /**
     * Sets the wallpaper to the chosen location
     */

    private class SetWallpaperTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... options) {

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            try {
                wallpaperManager.setWallpaperOffsetSteps(1, 1);

                // From Android 7 the target can be chosen with a flag; the null crop hint uses the
                // whole bitmap and true allows backup. The "all" option uses the plain call, which
                // sets both screens. On older versions the screen choice is ignored and every
                // option uses the plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    switch (options[0]) {
                        case "home":
                            wallpaperManager.setBitmap(croppedImage, null, true, WallpaperManager.FLAG_SYSTEM);
                            break;
                        case "lock":
                            wallpaperManager.setBitmap(croppedImage, null, true, WallpaperManager.FLAG_LOCK);
                            break;
                        case "all":
                            wallpaperManager.setBitmap(croppedImage);
                            break;
                    }

                } else {
                    wallpaperManager.setBitmap(croppedImage);
                }

            } catch (Exception e) {
                // Any failure from the wallpaper service becomes "0", so onPostExecute shows the
                // error toast.
                e.printStackTrace();
                return "0";
            }

            return "1";
        }

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread, so the cropped bitmap is read from the view here
            // rather than in doInBackground.
            progressDialog.show();

            //initialize Bitmap
            croppedImage = cropView.getCroppedImage();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // On success the sheet is dismissed and the screen closes; on failure both stay open
            // so that another option can be tried. The progress dialog is dismissed in both cases.
            if (result.equals("1")) {
                Toast.makeText(SetWallpaperActivity.this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                bottomSheetDialog.dismiss();
                finish();
            } else {
                Toast.makeText(SetWallpaperActivity.this, getString(R.string.err_set_wall), Toast.LENGTH_SHORT).show();
            }

            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Handles the Back button functionality
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
