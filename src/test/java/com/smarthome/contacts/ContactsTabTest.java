/*
 * Logs alice in against the stub server, waits until the server records her as online, then opens
 * the Contacts tab. It checks the colleague tree: departments by name, members ordered online
 * first, their statuses, and that a pull-up reload does not duplicate rows. Tapping a colleague
 * must start a chat intent and tapping alice herself must show a toast. It then switches to the
 * promoters page, checks and reloads it, and taps one promoter for a chat of another type.
 */
package com.smarthome.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.smarthome.TestHost;
import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J10: the Contacts tab: colleagues by department with their status, the promoters, tap to chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    @Test
    public void colleaguesByDepartmentPromotersAndTapToChat() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        // number() turns whatever numeric type the server's map holds into an Integer so the
        // equals with 1 works; waiting here ensures her online status exists before the tab loads.
        assertTrue(TestHost.idleUntil(() -> Integer.valueOf(1).equals(number(server.user("alice").get("status"))), 15_000));
        View tab = LoginFlow.openTab(main, R.id.main_tab_contact_rb, MainActivity.TAB_CONTACT);
        // the first frame lays the pager out, which adds its two pages
        MediaHost.layOut(tab);
        // A short idle lets the freshly added pages bind their views before they are looked up.
        TestHost.idleFor(100);
        ExpandableListView colleagues = (ExpandableListView) tab.findViewById(R.id.partner_container_elv);
        // Waits for both departments, because the colleague tree fills only after the server's
        // reply.
        assertTrue(TestHost.idleUntil(() -> colleagues.getExpandableListAdapter().getGroupCount() == 2, 15_000));
        ExpandableListAdapter adapter = colleagues.getExpandableListAdapter();
        // departments of alice's company by name, colleagues online first
        assertEquals("Sales", ((Department) adapter.getGroup(0)).getName());
        assertEquals("Service", ((Department) adapter.getGroup(1)).getName());
        assertEquals("alice", ((User) adapter.getChild(0, 0)).getUserId());
        assertEquals("dave", ((User) adapter.getChild(0, 1)).getUserId());
        // Service holds two colleagues, with bob first, as the tap on group 1, child 0 below
        // relies on.
        assertEquals(2, adapter.getChildrenCount(1));
        // alice is online, bob is offline (his portrait is greyed)
        assertEquals(1, ((User) adapter.getChild(0, 0)).getStatus());
        assertEquals(0, ((User) adapter.getChild(1, 0)).getStatus());

        // pulling up at the end reloads the same colleagues, it does not repeat them
        MediaHost.layOut(tab);
        MediaHost.drag(tab.findViewById(R.id.partner_refresh_layout), 600, 100);
        // Waits out the load-more animation, then idles so the reply is applied before counting.
        MediaHost.waitFor(3_500);
        TestHost.idleFor(1_000);
        assertEquals(2, adapter.getGroupCount());
        // Sales still holds exactly alice and dave, so the reload replaced the rows rather than
        // appending them.
        assertEquals(2, adapter.getChildrenCount(0));

        // tap bob: a chat with him; tap oneself: the toast
        click(colleagues, 1, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("msg_to"));
        // msg_type 2 marks a colleague chat; a promoter's chat below carries 5.
        assertEquals(2, chat.getIntExtra("msg_type", -1));
        click(colleagues, 0, 0);
        // Tapping one's own row starts no activity and shows this toast instead.
        assertEquals(main.getString(R.string.cant_send_msg_to_myselft), ShadowToast.getTextOfLatestToast());

        // the promoters page
        ((RadioButton) tab.findViewById(R.id.contact_assistant_rb)).performClick();
        ListView promoters = (ListView) tab.findViewById(R.id.assistant_container_lv);
        // The promoters come from their own request, so the list is awaited separately from the
        // colleagues.
        assertTrue(TestHost.idleUntil(() -> promoters.getCount() == 2, 15_000));
        assertEquals("Pat", ((User) promoters.getItemAtPosition(0)).getNickName());
        assertEquals("Quinn", ((User) promoters.getItemAtPosition(1)).getNickName());
        MediaHost.layOut(tab);
        MediaHost.drag(tab.findViewById(R.id.assistant_container_layout), 600, 100);
        MediaHost.waitFor(3_500);
        TestHost.idleFor(1_000);
        // The reload on the promoters page keeps two entries, with no duplicates.
        assertEquals(2, promoters.getCount());
        shadowOf(promoters).performItemClick(1);
        Intent promoterChat = shadowOf(main).getNextStartedActivity();
        assertEquals("quinn", promoterChat.getStringExtra("msg_to"));
        assertEquals(5, promoterChat.getIntExtra("msg_type", -1));
    }

    /**
     * Returns null for anything that is not a Number, including null, so the polling equals simply
     * fails instead of throwing.
     */
    private static Integer number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /**
     * performItemClick takes a flat position that counts group header rows. With both groups
     * expanded and Sales holding two members, group 1, child 0 is flat 4: header 0, two children,
     * header 1, then that child.
     */
    private static void click(ExpandableListView list, int group, int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
    }
}
