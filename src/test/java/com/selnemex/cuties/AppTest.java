package com.selnemex.cuties;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.utils.AppState;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stub server (stubs/server), started here on the
 * address of the server_url setting
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final int PORT = 8089;

    @Before
    public void setUpApp() throws Exception {
        // a new process: AppState as the app starts
        AppState.portraitEnabled = true;
        AppState.landscapeEnabled = AppState.squareEnabled = AppState.colorsEnabled = AppState.gifEnabled = false;
        AppState.colorList.clear();
        startServer("com.selnemex.cuties");
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Starts the stub server unless it runs; it serves the given app package only */
    static void startServer(String app) throws Exception {
        if (serverRuns()) {
            return;
        }
        Process server = new ProcessBuilder("java", "stubs/server/WallpaperServer.java", "" + PORT, "stubs/server", app)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        System.setProperty("stub.server.pid", "" + server.pid());
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (!serverRuns()) {
            assertTrue("stub server did not start", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static void stopServer() throws Exception {
        ProcessHandle.of(Long.parseLong(System.getProperty("stub.server.pid"))).ifPresent(ProcessHandle::destroy);
        while (serverRuns()) {
            Thread.sleep(50);
        }
    }

    private static boolean serverRuns() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void goOffline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper (replies arrive from other threads) until the condition holds */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
        }
    }

    /** Runs the main looper for a while with the clock standing, then moves the clock on */
    static void settle(Duration later) {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idleFor(later);
    }

    /** The app's start: online it waits for Home, then for Latest after 3 s */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> top(activity) != null);
        return activity;
    }

    static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** A finger tap on item position of a list, as the item touch listeners see it */
    static void tapItem(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
