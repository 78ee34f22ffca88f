package com.smarthome.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** J11: the Dynamics tab lists the server's mini pages, praises, comments, reloads and loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class DynamicsTabTest {

    /** The row of a list position (header included), scrolled into view and laid out. */
    static View row(View screen, ListView list, int position) {
        list.setSelection(position);
        MediaHost.layOut(screen);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a row's option icon and one of the praise/comment/share bar's items; returns the popup it opened last. */
    static PopupWindow option(View screen, ListView list, int position, int item) {
        row(screen, list, position).findViewById(R.id.item_dynamic_option_iv).performClick();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bar.getContentView().findViewById(item).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The "name" and "note" texts of a row's praise/comment lines. */
    static String social(View screen, ListView list, int position) {
        ViewGroup lines = (ViewGroup) row(screen, list, position).findViewById(R.id.item_dynamic_list_layout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            View line = lines.getChildAt(i);
            text.append(line.findViewById(R.id.comment_praise).getVisibility() == View.VISIBLE ? "[praise]" : "")
                    .append(((TextView) line.findViewById(R.id.comment_username)).getText())
                    .append(((TextView) line.findViewById(R.id.comment_notte)).getText()).append('|');
        }
        return text.toString();
    }

    private static List<Map<String, Object>> comments(ChatServer server, String pageId) {
        for (Map<String, Object> page : server.list("miniPages")) {
            if (pageId.equals(page.get("id"))) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> list = (List<Map<String, Object>>) page.get("comment");
                return list;
            }
        }
        return null;
    }

    @Test
    public void tabListsPraisesCommentsAndLoadsTheNextPage() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        View tab = LoginFlow.openTab(main, R.id.main_tab_dynamic_rb, MainActivity.TAB_DYNAMIC);
        ListView list = (ListView) tab.findViewById(R.id.dynamic_list_layout);
        // the server holds 22 mini pages, 20 to a page, under the header
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 21, 15_000));
        assertEquals("p01", ((Dynamic) list.getItemAtPosition(1)).getId());
        assertEquals("Bob", ((TextView) row(tab, list, 1).findViewById(R.id.item_dynamic_username_tv)).getText().toString());
        assertTrue(TestHost.idleUntil(() -> "Alice".equals(((TextView) tab.findViewById(R.id.head_nice_name)).getText().toString()), 5_000));

        // praise p01: it reaches the server and shows as the row's praise line
        option(tab, list, 1, R.id.popupwindow_praise);
        assertTrue(TestHost.idleUntil(() -> social(tab, list, 1).equals("[praise]Alice|"), 15_000));
        assertEquals("/miniPage/p01/praise", server.sent("miniPraise").get(0).get("path"));
        assertEquals("alice", comments(server, "p01").get(0).get("userId"));

        // comment on p01
        PopupWindow input = option(tab, list, 1, R.id.popupwindow_comment);
        ((EditText) input.getContentView().findViewById(R.id.comment_input)).setText("很好 ok");
        input.getContentView().findViewById(R.id.comment_send).performClick();
        assertTrue(TestHost.idleUntil(() -> social(tab, list, 1).equals("[praise]Alice|Alice:很好 ok|"), 15_000));
        assertEquals("很好 ok", comments(server, "p01").get(1).get("note"));

        // praise p06 (Bob's praise, Carol's comment) and pull down: the reloaded row draws the praise row alike
        option(tab, list, 6, R.id.popupwindow_praise);
        String praised = "[praise]Bob,Alice|Carol:Looks great|";
        assertTrue(TestHost.idleUntil(() -> social(tab, list, 6).equals(praised), 15_000));
        Object before = list.getItemAtPosition(6);
        list.setSelection(0);
        MediaHost.layOut(tab);
        MediaHost.drag(tab.findViewById(R.id.dynamic_refresh_layout), 100, 600);
        MediaHost.waitFor(2_500);
        assertTrue(TestHost.idleUntil(() -> list.getItemAtPosition(6) != before, 15_000));
        assertEquals(praised, social(tab, list, 6));

        // scroll to the end and pull up: page 2 is appended
        list.setSelection(20);
        MediaHost.layOut(tab);
        MediaHost.drag(tab.findViewById(R.id.dynamic_refresh_layout), 600, 100);
        MediaHost.waitFor(3_500);
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 23, 15_000));
        List<Map<String, Object>> queries = server.sent("miniPageQuery");
        assertEquals("2", queries.get(queries.size() - 1).get("current"));
        assertEquals("p22", ((Dynamic) list.getItemAtPosition(22)).getId());
    }
}
