/*
 * Opens one wallpaper from the shared AppState.detailsList, which the caller fills before starting
 * this screen, and picks it with the "pos" extra. Each opening stores the wallpaper in the
 * database's "recent" list, shows its name, category and image, and runs SaveImageTask when the
 * set button is tapped. The task downloads the image in the background, and its result hands the
 * local file to SetWallpaperActivity through AppState.imageUri.
 */
package com.selnemex.cuties.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnemex.cuties.R;
import com.selnemex.cuties.items.Wallpaper;
import com.selnemex.cuties.utils.AppHelper;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.WallpaperDatabase;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows wallpaper "pos" of AppState.detailsList, records it as recent, and saves it to a local
 * file for SetWallpaperActivity
 */
public class WallPaperDetailsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read later by SaveImageTask, which runs only after the button is tapped.
     */
    Wallpaper wallpaper;

    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase)); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        AppHelper adManager = new AppHelper(this);
        adManager.configureWindow(getWindow());

        // A missing "pos" falls back to 0, and the index must lie within the list the caller put
        // in AppState.detailsList.
        wallpaper = AppState.detailsList.get(getIntent().getIntExtra("pos", 0));
        new WallpaperDatabase(this).addWallpaper(wallpaper, "recent");

        ((TextView) findViewById(R.id.tv_details_name)).setText(wallpaper.getName() + " - " + wallpaper.getCategoryName());
        Picasso.get()
                .load(AppHelper.getImageUrl(wallpaper.getImage(), wallpaper.getType()))
                .placeholder(R.drawable.placeholder_wall)
                .into((ImageView) findViewById(R.id.iv_details));

        findViewById(R.id.button_details_set).setOnClickListener(view -> new SaveImageTask().execute());
    }

    /**
     * Downloads the image to the app's cache folder and opens SetWallpaperActivity with it
     */
    private class SaveImageTask extends AsyncTask<String, String, File> {

        @Override
        protected File doInBackground(String... strings) {
            // Named after the image itself in the cache folder, so downloading the same wallpaper
            // again writes over the same file.
            File file = new File(getCacheDir(), wallpaper.getImage());
            // An empty type is passed here, unlike the preview in onCreate, which asks with the
            // wallpaper's own type.
            Request request = new Request.Builder().url(AppHelper.getImageUrl(wallpaper.getImage(), "")).build();
            try (Response response = AppHelper.client.newCall(request).execute();
                 FileOutputStream out = new FileOutputStream(file)) {
                if (!response.isSuccessful()) {
                    return null;
                }
                // Reads the whole body into memory before writing it out.
                out.write(response.body().bytes());
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.err_download), Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept in shared state rather than in the intent, so it must be set before
            // SetWallpaperActivity starts.
            AppState.imageUri = Uri.fromFile(file);
            startActivity(new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class));
        }
    }
}
