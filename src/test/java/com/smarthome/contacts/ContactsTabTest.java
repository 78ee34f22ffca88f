package com.smarthome.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        long T0 = System.currentTimeMillis();
        ChatServer server = TestHost.startServer();
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L34");
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L36");
        assertTrue(TestHost.idleUntil(() -> Integer.valueOf(1).equals(number(server.user("alice").get("status"))), 15_000));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L38");
        View tab = ContactsTestSupport.openTab(main, R.id.main_tab_contact_rb, MainActivity.TAB_CONTACT);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L40");
        // the first frame lays the pager out, which adds its two pages
        ContactsTestSupport.layOut(tab);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L43");
        TestHost.idleFor(100);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L45");
        ExpandableListView colleagues = (ExpandableListView) tab.findViewById(R.id.partner_container_elv);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L47");
        assertTrue(TestHost.idleUntil(() -> colleagues.getExpandableListAdapter().getGroupCount() == 2, 15_000));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L49");
        ExpandableListAdapter adapter = colleagues.getExpandableListAdapter();
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L51");
        // departments of alice's company by name, colleagues online first
        assertEquals("Sales", ((Department) adapter.getGroup(0)).getName());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L54");
        assertEquals("Service", ((Department) adapter.getGroup(1)).getName());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L56");
        assertEquals("alice", ((User) adapter.getChild(0, 0)).getUserId());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L58");
        assertEquals("dave", ((User) adapter.getChild(0, 1)).getUserId());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L60");
        assertEquals(2, adapter.getChildrenCount(1));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L62");
        // alice is online, bob is offline (his portrait is greyed)
        assertEquals(1, ((User) adapter.getChild(0, 0)).getStatus());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L65");
        assertEquals(0, ((User) adapter.getChild(1, 0)).getStatus());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L67");

        // pulling up at the end reloads the same colleagues, it does not repeat them
        ContactsTestSupport.layOut(tab);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L71");
        ContactsTestSupport.drag(tab.findViewById(R.id.partner_refresh_layout), 600, 100);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L73");
        ContactsTestSupport.waitFor(3_500);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L75");
        TestHost.idleFor(1_000);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L77");
        assertEquals(2, adapter.getGroupCount());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L79");
        assertEquals(2, adapter.getChildrenCount(0));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L81");

        // tap bob: a chat with him; tap oneself: the toast
        click(colleagues, 1, 0);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L85");
        Intent chat = ContactsTestSupport.takeNextScreen(main);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L87");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L89");
        assertEquals("bob", chat.getStringExtra("msg_to"));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L91");
        assertEquals(2, chat.getIntExtra("msg_type", -1));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L93");
        click(colleagues, 0, 0);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L95");
        assertEquals(main.getString(R.string.cant_send_msg_to_myselft), ShadowToast.getTextOfLatestToast());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L97");

        // the promoters page
        ((RadioButton) tab.findViewById(R.id.contact_assistant_rb)).performClick();
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L101");
        ListView promoters = (ListView) tab.findViewById(R.id.assistant_container_lv);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L103");
        assertTrue(TestHost.idleUntil(() -> promoters.getCount() == 2, 15_000));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L105");
        assertEquals("Pat", ((User) promoters.getItemAtPosition(0)).getNickName());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L107");
        assertEquals("Quinn", ((User) promoters.getItemAtPosition(1)).getNickName());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L109");
        ContactsTestSupport.layOut(tab);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L111");
        ContactsTestSupport.drag(tab.findViewById(R.id.assistant_container_layout), 600, 100);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L113");
        ContactsTestSupport.waitFor(3_500);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L115");
        TestHost.idleFor(1_000);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L117");
        assertEquals(2, promoters.getCount());
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L119");
        org.robolectric.Shadows.shadowOf(promoters).performItemClick(1);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L121");
        Intent promoterChat = ContactsTestSupport.takeNextScreen(main);
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L123");
        assertEquals("quinn", promoterChat.getStringExtra("msg_to"));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L125");
        assertEquals(5, promoterChat.getIntExtra("msg_type", -1));
        System.out.println("DEBUGT " + (System.currentTimeMillis() - T0) + " L127");
    }

    private static Integer number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    private static void click(ExpandableListView list, int group, int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
    }
}
