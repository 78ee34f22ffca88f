package com.smarthome.chat;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

/** Test-side steps on the Messages tab and the chat screen: what a finger and an eye do. */
final class ChatSteps {

    private ChatSteps() {
    }

    static ListView messageList(MainActivity main) {
        MessageFragment fragment = (MessageFragment) main.getTabFragment(MainActivity.TAB_MESSAGE);
        return (ListView) fragment.getView().findViewById(R.id.message_list_lv);
    }

    /** Lays the list out again (at its size on screen) and returns its conversation rows as shown. */
    static List<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The row whose name contains the text, or null. */
    static View row(ListView list, String name) {
        for (View row : rows(list)) {
            if (text(row, R.id.jid_textview).toLowerCase().contains(name.toLowerCase())) {
                return row;
            }
        }
        return null;
    }

    static boolean shows(ListView list, String name) {
        return row(list, name) != null;
    }

    /** A finger on the row: down, moved by dx, up (dx 0 is a tap). */
    static void touch(ListView list, View row, int dx) {
        float x = row.getLeft() + row.getWidth() * 3 / 4f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5 && dx != 0; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x + dx * step / 5f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
        TestHost.idleFor(50);
    }

    /** A finger pulls the list down by dy from the row. */
    static void pull(ListView list, View row, int dy) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x, y + dy * step / 8f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
