package com.smarthome.moments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MomentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** What a user does on the moments screens: open the feed from the Apps tab, look at a row, tap. */
final class MomentSteps {

    private MomentSteps() {
    }

    /** Logs in as alice, opens the Apps tab's "moment" module and waits for the feed's first page. */
    static ActivityController<MomentActivity> openFeed() {
        Intent intent = LoginFlow.tapModule(LoginFlow.logInToMain("alice", "alice123"), "moment");
        ActivityController<MomentActivity> feed = Robolectric.buildActivity(MomentActivity.class, intent).setup();
        waitForMoments(list(feed.get()));
        return feed;
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.moment_container_layout);
    }

    /** Waits until the list holds moments (more rows than the header and the "nothing yet" row). */
    static void waitForMoments(RecyclerView list) {
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() > 2, 10_000);
    }

    /** Scrolls the row at the adapter position to the top, lays the list out at a phone's size and returns the row. */
    static View row(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Everything a view shows as text (its visible TextViews, depth first), joined by "|". */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the view with the id in the popup window shown last. */
    static void tapInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        TestHost.idleFor(100);
    }

    /** The dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the text into the feed's comment editor and taps its send button. */
    static void sendComment(Activity feed, String text) {
        ((EditText) feed.findViewById(R.id.editor_input_et)).setText(text);
        feed.findViewById(R.id.editor_send_tv).performClick();
    }
}
