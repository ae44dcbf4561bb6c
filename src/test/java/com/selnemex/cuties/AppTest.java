/*
 * Base class for the Robolectric tests. Before each test it resets AppState, makes sure the server
 * answers on PORT and creates Picasso's provider. Its helpers drive the app on the main looper:
 * waitFor idles and sleeps in real time until a condition holds, settle moves the app clock on,
 * and start, home, top, started and tapItem open screens, find the top fragment, catch launched
 * activities and send taps.
 */
package com.selnemex.cuties;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.fragments.HomeFragment;
import com.selnemex.cuties.utils.AppState;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stub server (stubs/server), started here on the
 * address of the server_url setting
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The port that the launched server gets and that serverRuns probes.
     */
    static final int PORT = 8089;

    @Before
    public void setUpApp() throws Exception {
        // a new process: AppState as the app starts
        AppState.portraitEnabled = true;
        AppState.landscapeEnabled = AppState.squareEnabled = AppState.colorsEnabled = AppState.gifEnabled = false;
        // Static state can outlive one test in the same JVM, so the shared list is emptied in
        // place.
        AppState.colorList.clear();
        startServer("com.selnemex.cuties");
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Starts the stub server unless it runs; it serves the given app package only */
    static void startServer(String app) throws Exception {
        // A server already answering, for example one left by an earlier test class, is reused;
        // the shutdown hook ends the one started here when the JVM exits.
        if (serverRuns()) {
            return;
        }
        // Runs the server source file with the java launcher, giving it the port, its data
        // directory and the app package; its output is discarded so a full pipe cannot stall it.
        Process server = new ProcessBuilder("java", "stubs/server/WallpaperServer.java", "" + PORT, "stubs/server", app)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Stored as a system property so that stopServer, which has no other state, can find the
        // process.
        System.setProperty("stub.server.pid", "" + server.pid());
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms, for up to 30 s, until the port accepts a connection.
        long end = System.currentTimeMillis() + 30000;
        while (!serverRuns()) {
            assertTrue("stub server did not start", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    static void stopServer() throws Exception {
        // Needs the pid that startServer stored, so the server must have been launched in this
        // JVM; it then waits until the port refuses connections.
        ProcessHandle.of(Long.parseLong(System.getProperty("stub.server.pid"))).ifPresent(ProcessHandle::destroy);
        while (serverRuns()) {
            Thread.sleep(50);
        }
    }

    private static boolean serverRuns() {
        // A successful TCP connect is the only readiness test; any exception counts as not
        // running.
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
            // Runs everything queued on the main looper, including replies posted from network
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000); // real time: the app's clock stands still
        }
    }

    /** Runs the main looper for a while with the clock standing, then moves the clock on */
    static void settle(Duration later) {
        // Ten rounds of idling, each followed by a 30 ms sleep, give background work about 300 ms
        // to post its results before the clock moves.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(30_000_000);
        }
        // Advances the looper clock and runs the delayed tasks that come due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(later);
    }

    /**
     * The app's start: Home, and online Latest over it after 3 s. The clock is moved on here, as
     * animations move it too, so that the switch to Latest never comes in the middle of a test.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> top(activity) != null);
        settle(Duration.ofSeconds(3));
        return activity;
    }

    /** Back to Home from the start's Latest, once Home shows its data */
    static View home(MainActivity activity) {
        if (!(top(activity) instanceof HomeFragment)) {
            // Goes back only when something else is on top; back on Home itself brings up the exit
            // dialog.
            activity.onBackPressed();
        }
        waitFor(() -> top(activity) instanceof HomeFragment
                && top(activity).getView().findViewById(R.id.ll_main_home).getVisibility() == View.VISIBLE);
        return top(activity).getView();
    }

    /** The names of the wallpapers a list shows, as their details would show them */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Counts only the children laid out on screen, not the adapter's full size.
            names.add(String.valueOf(list.getChildAt(i).getContentDescription()));
        }
        return names;
    }

    static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Waits for the app to start the given activity; returns its intent */
    static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the started intents in order and skips those for other screens; found stays
            // set once one matches.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A finger tap on item position of a list, as the item touch listeners see it */
    static void tapItem(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // The item's centre in the list's coordinates, where findChildViewUnder finds it.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up shortly after a down at the same point is what GestureDetector reads as a single
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
