/*
 * Two tests on the Visitors tab against a stub server that holds 24 visitors. The first checks the
 * first page, that the spinner stops, and that pulling up at the end requests page 2 and appends
 * it. It then checks that the dialog items invite or take over a visitor by path, and that opening
 * the detail reloads page 1 and builds a detail screen whose text and title come from the server's
 * record. The second narrows the list with a two-word search and checks that removing a word
 * widens it back.
 */
package com.smarthome.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.data.bean.Visitor;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.ViewerDetailActivity;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J9: the Visitors tab lists, pages, invites, takes over and opens a visitor's detail. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTabTest {

    @Test
    public void visitorsListPageInviteTakeOverAndDetail() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        View tab = LoginFlow.openTab(main, R.id.main_tab_visitor_rb, MainActivity.TAB_VISITOR);
        ListView list = (ListView) tab.findViewById(R.id.visitor_list_layout);
        // the server holds 24 visitors, 20 to a page
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 20, 15_000));
        Visitor first = (Visitor) list.getItemAtPosition(0);
        // The list keeps the server's order, so row 0 is the server's first visitor.
        assertEquals(server.list("visitors").get(0).get("viewerId"), first.getViewerId());
        // the loading spinner does not outlive the reply
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.visitor_refresh_layout);
        MediaHost.waitFor(500);
        // After 500 ms the refresh spinner must be off, since the reply has arrived.
        assertFalse(refresh.isRefreshing());

        // scroll to the end and pull up: the next page is appended
        list.setSelection(19);
        MediaHost.layOut(tab);
        MediaHost.drag(refresh, 600, 100);
        MediaHost.waitFor(3_500);
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 24, 15_000));
        // 20 plus the remaining 4 gives 24, and the latest viewer request asked for page "2", sent
        // as a form string.
        assertEquals("2", server.sent("viewer").get(server.sent("viewer").size() - 1).get("page"));

        // invite the first visitor, take over the second
        shadowOf(list).performItemClick(0);
        // Dialog item 0 invites the visitor.
        LoginFlow.chooseDialogItem(0);
        assertTrue(TestHost.idleUntil(() -> server.sent("invite").size() == 1, 15_000));
        assertEquals("/viewer/invite/" + first.getViewerId(), server.sent("invite").get(0).get("path"));
        Visitor second = (Visitor) list.getItemAtPosition(1);
        shadowOf(list).performItemClick(1);
        // Dialog item 1 takes the visitor over.
        LoginFlow.chooseDialogItem(1);
        assertTrue(TestHost.idleUntil(() -> server.sent("force").size() == 1, 15_000));
        assertEquals("/viewer/force/" + second.getViewerId(), server.sent("force").get(0).get("path"));
        // The invite count stays at 1, so the take-over sent only its force request.
        assertEquals(1, server.sent("invite").size());

        // the detail of the second
        shadowOf(list).performItemClick(1);
        // Dialog item 2 opens the detail.
        LoginFlow.chooseDialogItem(2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        // leaving for the detail reloads the list from page 1, not from the page reached by paging
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 20, 15_000));
        assertEquals("1", server.sent("viewer").get(server.sent("viewer").size() - 1).get("page"));
        assertEquals(ViewerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Robolectric records the started intent without running it, so the detail screen is built
        // from that intent here.
        ViewerDetailActivity screen = Robolectric.buildActivity(ViewerDetailActivity.class, detail).setup().get();
        Map<String, Object> data = server.list("visitors").get(1);
        String shown = ((TextView) screen.findViewById(R.id.visitor_detail_content_tv)).getText().toString();
        // The shown text is the failure message, so a mismatch prints what the screen held.
        assertTrue(shown, shown.contains("ip:      " + data.get("ip")));
        assertTrue(shown, shown.contains("所在地区:  " + data.get("loc")));
        // loc "中国 上海 上海" and solidId "1b267619": the second place word, the third, the id's start
        TextView title = (TextView) screen.findViewById(R.id.visitor_detail_header_layout)
                .findViewById(R.id.common_header_title_tv);
        // With solidId "1b267619", substring(0, 4) gives "1b26", so the title reads "上海上海1b26".
        assertEquals("上海上海" + ((String) data.get("solidId")).substring(0, 4), title.getText().toString());
    }

    @Test
    public void deletingPartOfTheSearchWidensTheVisitorList() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        View tab = LoginFlow.openTab(main, R.id.main_tab_visitor_rb, MainActivity.TAB_VISITOR);
        ListView list = (ListView) tab.findViewById(R.id.visitor_list_layout);
        // the tab loads page 1 twice (set-up and resume): both replies come in before the search
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 20 && server.sent("viewer").size() == 2, 15_000));
        // Extra idling lets the second reply's list update settle.
        TestHost.idleFor(1_000);
        int inChina = 0;
        for (int i = 0; i < list.getCount(); i++) {
            inChina += ((Visitor) list.getItemAtPosition(i)).loc.contains("中国") ? 1 : 0;
        }
        tab.findViewById(R.id.visitor_search_layout).performClick();
        EditText input = (EditText) tab.findViewById(R.id.visitor_search_editor_layout).findViewById(R.id.search_input_et);
        input.setText("中国 上海");
        MediaHost.waitFor(600);
        // Both words must match, and strictly fewer rows remain, so some visitors in China are not
        // in Shanghai.
        assertTrue(list.getCount() < inChina);
        input.setText("中国");
        MediaHost.waitFor(600);
        // Shortening the query filters again from the full list, not from the previous narrower
        // result, so every visitor with "中国" returns.
        assertEquals(inChina, list.getCount());
    }
}
