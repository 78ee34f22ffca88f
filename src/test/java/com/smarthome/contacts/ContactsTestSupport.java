package com.smarthome.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.view.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What a user's finger and eyes do on the contacts screens: pull a list, tap a dialog item, wait. */
final class ContactsTestSupport {

    private ContactsTestSupport() {
    }

    /** Lets the main looper's clock run on, so delayed posts (the screens' 2-3 s reloads) land. */
    static void waitFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays the view out at a phone's size, as a frame would. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A finger drag on the view from fromY to toY (down, moves, up). */
    static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        send(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            send(view, MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        send(view, MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps a tab of the main screen; returns the tab's view once it is shown. */
    static View openTab(MainActivity main, int button, int tab) {
        main.findViewById(button).performClick();
        TestHost.idleUntil(() -> main.getTabFragment(tab) != null && main.getTabFragment(tab).getView() != null, 5_000);
        return main.getTabFragment(tab).getView();
    }

    /** The next screen the activity opened (taken, so the one after it can be read next), or null. */
    static Intent takeNextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps item `which` of the options dialog on screen (CustomDialog.Builder.setItems). */
    static void chooseDialogItem(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.custom_dialog_items_lv);
        shadowOf(items).performItemClick(which);
    }
}
