package com.smarthome.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.smarthome.TestHost;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;

import org.robolectric.Robolectric;

/** What a user does on the Apps tab's screens: open a module, pull a list, tap a row. */
final class AppsSteps {

    private AppsSteps() {
    }

    /** Opens the module's screen as the device would from the grid's intent. */
    static <T extends Activity> T openModule(MainActivity main, String key, Class<T> screen) {
        Intent intent = LoginFlow.tapModule(main, key);
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(key + " did not open " + screen.getSimpleName() + ": " + intent);
        }
        return start(screen, intent);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Scrolls the list to its end and pulls the refresh layout up from the bottom. */
    static void pullFromBottom(View refreshLayout, RecyclerView list) {
        MediaHost.layOut(refreshLayout);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        MediaHost.layOut(refreshLayout);
        MediaHost.drag(refreshLayout, 600, 100);
    }

    /**
     * Stops the server and pulls the loaded list up: the pull starts the spinner. Returns whether
     * the spinner stops again once the pull's delayed load has failed.
     */
    static boolean failedPullStopsSpinner(ChatServer server, SwipeRefreshLayout refresh, RecyclerView list) {
        server.stop();
        pullFromBottom(refresh, list);
        assertTrue(refresh.isRefreshing());
        MediaHost.waitFor(4_000);
        return TestHost.idleUntil(() -> !refresh.isRefreshing(), 10_000);
    }

    /** Lays the list out at a phone's size and taps its row at the adapter position. */
    static void tapRow(RecyclerView list, int position) {
        MediaHost.layOut(list);
        list.scrollToPosition(position);
        MediaHost.layOut(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(press);
        list.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
    }
}
