package com.smarthome.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.view.activity.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

/** What a user does on the Apps tab and its screens: open a module, tap a row, wait. */
final class AppsSteps {

    private AppsSteps() {
    }

    /** Opens the Apps tab of the main screen and returns its view. */
    static View openAppsTab(MainActivity main) {
        main.findViewById(R.id.main_tab_component_rb).performClick();
        TestHost.idleUntil(() -> main.getTabFragment(MainActivity.TAB_COMPONENT) != null
                && main.getTabFragment(MainActivity.TAB_COMPONENT).getView() != null, 5_000);
        return main.getTabFragment(MainActivity.TAB_COMPONENT).getView();
    }

    /** Taps the Apps grid's module with the given key; returns the intent of the screen it opened. */
    static Intent tapModule(MainActivity main, String key) {
        View tab = openAppsTab(main);
        int position = Arrays.asList(main.getResources().getStringArray(R.array.module_name_en)).indexOf(key);
        shadowOf((GridView) tab.findViewById(R.id.feather_list_gv)).performItemClick(position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the module's screen as the device would from the grid's intent. */
    static <T extends Activity> T openModule(MainActivity main, String key, Class<T> screen) {
        Intent intent = tapModule(main, key);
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

    /** Lets the main looper's clock run on, so delayed posts (the 2-3 s reloads, the 0.5 s search) land. */
    static void waitFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays the view out at a phone's size, as a frame would. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Scrolls the list to its end and pulls the refresh layout up from the bottom. */
    static void pullFromBottom(View refreshLayout, RecyclerView list) {
        layOut(refreshLayout);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(refreshLayout);
        long down = SystemClock.uptimeMillis();
        float x = 240;
        send(refreshLayout, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 600, 0));
        for (int i = 1; i <= 10; i++) {
            send(refreshLayout, MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, 600 - 50 * i, 0));
        }
        send(refreshLayout, MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, 100, 0));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lays the list out at a phone's size and taps its row at the adapter position. */
    static void tapRow(RecyclerView list, int position) {
        layOut(list);
        list.scrollToPosition(position);
        layOut(list);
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
