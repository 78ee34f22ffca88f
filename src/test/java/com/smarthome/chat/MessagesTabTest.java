/*
 * Drives the Messages tab of the main screen against a stub chat server after logging in as alice.
 * The first test has a visitor and a colleague write, then checks the rows, the unread counts and
 * the tab badge. It then narrows the list by search, swipe-deletes one conversation, clears the
 * visitors through the header menu, and checks storage after each change. The second test stores
 * system and inner notices directly, reloads them with a pull gesture, and clears only the system
 * ones through the menu's second item.
 */
package com.smarthome.chat;

import static com.smarthome.chat.ChatSteps.messageList;
import static com.smarthome.chat.ChatSteps.row;
import static com.smarthome.chat.ChatSteps.rows;
import static com.smarthome.chat.ChatSteps.shows;
import static com.smarthome.chat.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.VisitorStorage;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/** J8: the Messages tab lists who wrote, searches, swipe-deletes and clears. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    @Test
    public void listsSearchesDeletesAndClears() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        ListView list = messageList(main);
        TextView badge = (TextView) main.findViewById(R.id.main_tab_unread_tv);

        server.visitorSays("v01", "Is the lamp in stock?");
        server.colleagueSays("bob", "Lunch at noon?");
        // Four rows are the two fixed rows plus one conversation per sender; the wait is long
        // because the messages reach the list from the server in the background.
        assertTrue(TestHost.idleUntil(() -> rows(list).size() == 4, 20_000));
        // the fixed system and inner rows come first, then the two conversations, one unread each
        assertEquals(main.getString(R.string.system_info_msg), text(rows(list).get(0), R.id.jid_textview));
        assertEquals("1", text(row(list, "bob"), R.id.count_textview));
        // The two conversations may arrive in either order, so the visitor's row is whichever of
        // positions 2 and 3 is not bob's.
        View visitor = rows(list).get(rows(list).get(2) == row(list, "bob") ? 3 : 2);
        assertEquals("Is the lamp in stock?", text(visitor, R.id.msg_textview));
        assertEquals("1", text(visitor, R.id.count_textview));
        // The badge sums the unread counts: one from bob plus one from the visitor gives "2".
        assertTrue(TestHost.idleUntil(() -> "2".equals(badge.getText().toString())
                && badge.getVisibility() == View.VISIBLE, 5_000));

        // search: only the conversation whose text matches
        main.findViewById(R.id.message_search_layout).performClick();
        ((EditText) main.findViewById(R.id.search_input_et)).setText("lunch");
        // Advances the main looper past the search's typing delay so the filter has run before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Only bob's "Lunch at noon?" contains "lunch", so the match ignores case; the two fixed
        // rows drop out as well.
        assertEquals(1, rows(list).size());
        assertTrue(shows(list, "bob"));
        main.findViewById(R.id.search_cancel_tv).performClick();
        // Cancelling the search brings back all four rows, so the filter works on a copy and does
        // not discard rows.
        assertEquals(4, rows(list).size());

        // swipe bob's row open and tap its delete button
        ChatSteps.touch(list, row(list, "bob"), -300);
        View bobRow = row(list, "bob");
        // A positive scrollX means the row slid left and uncovered its delete button.
        assertTrue(bobRow.getScrollX() > 0);
        bobRow.findViewById(R.id.btnDelete).performClick();
        assertFalse(shows(list, "bob"));
        // Deleting bob's conversation takes his unread message off the badge, leaving the
        // visitor's 1.
        assertTrue(TestHost.idleUntil(() -> "1".equals(badge.getText().toString()), 5_000));
        // Storage holds one conversation after the delete, so the row was removed from the
        // database and not only hidden.
        assertEquals(1, MessageStorage.loadChats(SystemProperty.currentUserId()).size());

        // the menu's first item clears the visitors' conversations
        main.findViewById(R.id.common_header_extra_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.popup_window_list);
        items.performItemClick(null, 0, 0);
        assertFalse(menu.isShowing());
        // Only the two fixed rows remain: bob was deleted above and the visitor's conversation is
        // cleared here, in storage and in the visitor table alike.
        assertEquals(2, rows(list).size());
        assertTrue(MessageStorage.loadChats(SystemProperty.currentUserId()).isEmpty());
        assertTrue(TestHost.idleUntil(() -> badge.getVisibility() != View.VISIBLE, 5_000));
        assertTrue(VisitorStorage.getViewer().isEmpty());
    }

    /** What the polling stores for a system (0) or inner (1) message. */
    private static ChatMessage notice(int type, String text) {
        // The notice is addressed to the logged-in user so that loading that user's chats finds
        // it.
        ChatMessage m = new ChatMessage();
        m.type = type;
        m.from = "system";
        m.to = SystemProperty.currentUserId();
        m.msg = text;
        m.time = System.currentTimeMillis();
        return m;
    }

    @Test
    public void pullRefreshShowsStoredAndClearSystemKeepsInner() {
        TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        ListView list = messageList(main);
        String me = SystemProperty.currentUserId();
        MessageStorage.insertChatRecord(me, Arrays.asList(notice(0, "Server maintenance tonight"),
                notice(1, "Team meeting at 3")));

        // stored without a broadcast: a pull on the list reloads it
        View first = rows(list).get(0);
        // Drags down from the first row, which starts the list's pull-to-refresh and the reload
        // from storage.
        ChatSteps.pull(list, first, 400);
        // Two seconds of idling let the refresh gesture finish and the reload run before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The system notice fills row 0 and the inner notice fills row 1, the two fixed rows.
        assertTrue(TestHost.idleUntil(() -> "Server maintenance tonight".equals(text(rows(list).get(0), R.id.msg_textview)), 5_000));
        assertEquals("Team meeting at 3", text(rows(list).get(1), R.id.msg_textview));

        // the menu's second item clears the system messages only
        main.findViewById(R.id.common_header_extra_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.popup_window_list)).performItemClick(null, 1, 1);
        // After the clear, the system row falls back to its empty text while the inner row keeps
        // its notice.
        assertEquals(main.getString(R.string.empty_system_message), text(rows(list).get(0), R.id.msg_textview));
        assertEquals("Team meeting at 3", text(rows(list).get(1), R.id.msg_textview));
    }
}
