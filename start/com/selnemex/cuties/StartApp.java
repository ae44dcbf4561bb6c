/*
 * Drives the main looper by hand: the activity is built and set up, then run() alternates idling
 * with real sleeps so replies from background threads can land, moves the clock on, and idles
 * again before anything is read. Texts are gathered by a depth-first walk of the decor view, and
 * the same view is drawn into an ARGB_8888 bitmap of the window's size.
 */
package com.selnemex.cuties;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnemex.cuties.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine (run by start.sh, not a test): MainActivity under Robolectric
 * against the stub server; prints the title and the texts on screen and saves target/start.png.
 * With -Dstart.offline=true a second start follows with the network off, from the first one's cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set up before the activity so Picasso has a context when the screens load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of clock time after the replies, as the app looks a moment after it opens.
        run(Duration.ofSeconds(3));
        if (Boolean.getBoolean("start.offline")) {
            ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // A null active network reads as offline to code that asks ConnectivityManager.
            shadowOf(manager).setActiveNetworkInfo(null);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // No clock move here, only the idling that lets the cached data reach the screen.
            run(Duration.ZERO);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());
        View screen = activity.getWindow().getDecorView();
        // The size is the one laid out by setup(); a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }

    /** Lets the replies arrive, then the main looper's clock move on by the given time */
    private static void run(Duration later) throws InterruptedException {
        // Thirty rounds of 100 ms, about three seconds of real time, let background threads post
        // their results; each idle runs what has been posted so far.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(later);
        // A second round finishes work that the timed tasks set going.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text; any other view prints its content description in
        // brackets, if it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            // of the stacked screens only the top one is seen
            int first = view.getId() == R.id.frame_layout ? ((ViewGroup) view).getChildCount() - 1 : 0;
            // Math.max covers an empty frame_layout, where childCount - 1 is -1.
            for (int i = Math.max(first, 0); i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
