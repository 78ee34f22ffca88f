/*
 * Tests the chat screen's text flow against the stub server: opening a visitor chat from the
 * Messages tab, sending and receiving lines, closing the chat, colleague chat, the order of lines
 * and paging back through older lines. shown() reads the chat adapter's data through the list's
 * header wrapper. type() fills the input and presses send. sent() looks up what the server
 * recorded. chatWith() logs bob in, has a visitor write lines and opens that conversation.
 */
package com.smarthome.chat;

import static com.smarthome.chat.ChatSteps.messageList;
import static com.smarthome.chat.ChatSteps.row;
import static com.smarthome.chat.ChatSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.smarthome.TestHost;
import com.smarthome.adapter.ChatAdapter;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.MessageText;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J13: chat text with a visitor (opened from the Messages tab) and with a colleague. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    private static List<String> shown(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.chat_message_listview);
        List<String> texts = new ArrayList<>();
        // The list's adapter is a HeaderViewListAdapter, so the chat adapter is unwrapped to read
        // its data in display order.
        for (MessageText m : ((ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDatas()) {
            texts.add(m.getmMessage());
        }
        return texts;
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.btn_send_message).performClick();
    }

    /** What the app sent of this kind with this text, or null. */
    private static Map<String, Object> sent(ChatServer server, String kind, String msg) {
        for (Map<String, Object> m : server.sent(kind)) {
            // Returns the first recorded request whose msg equals the text exactly.
            if (msg.equals(m.get("msg"))) return m;
        }
        return null;
    }

    @Test
    public void visitorChatFromTheMessagesTab() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("bob", "bob123");
        ListView list = messageList(main);
        String chatId = server.visitorSays("v01", "Is the lamp in stock?");
        // The visitor's conversation is expected as the third of three rows, which is the row
        // tapped below.
        assertTrue(TestHost.idleUntil(() -> rows(list).size() == 3, 20_000));
        String me = SystemProperty.currentUserId();
        assertEquals(1, MessageStorage.countFreshMessage(me));

        ChatSteps.touch(list, rows(list).get(2), 0);
        Intent open = LoginFlow.nextScreen(main);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        TestHost.idleFor(200);
        assertSame(chat, ChatActivity.getInstance());
        assertTrue(shown(chat).contains("Is the lamp in stock?"));
        // Opening the chat must clear the user's one fresh message.
        assertEquals(0, MessageStorage.countFreshMessage(me));

        int sentBefore = server.sent("message").size();
        // Whitespace-only input must send nothing, so the server's count stays the same.
        type(chat, "   ");
        TestHost.idleFor(300);
        assertEquals(sentBefore, server.sent("message").size());
        type(chat, "Yes, 3 left.");
        assertTrue(TestHost.idleUntil(() -> sent(server, "message", "Yes, 3 left.") != null, 10_000));
        // Index 2 of the split path must be the chat id. A leading slash yields an empty first
        // piece, so for /a/b/c index 2 is b.
        assertEquals(chatId, sent(server, "message", "Yes, 3 left.").get("path").toString().split("/")[2]);
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        // Waits until the stored copy of the sent line has send status 100.
        assertTrue(TestHost.idleUntil(() -> {
            for (MessageText m : MessageStorage.getMessages(me, 3, chatId, "v01")) {
                if (m.getmMessage().equals("Yes, 3 left.")) return m.getSendStatus() == 100;
            }
            return false;
        }, 10_000));

        server.visitorSays("v01", "I'll take two.");
        assertTrue(TestHost.idleUntil(() -> shown(chat).contains("I'll take two."), 20_000));

        // The header's extra button opens a popup; its first item closes the chat.
        chat.findViewById(R.id.common_header_extra_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.popup_window_list)).performItemClick(null, 0, 0);
        assertTrue(chat.isFinishing());
        // Closing must send exactly one close request and leave the server's record of this chat
        // not open.
        assertTrue(TestHost.idleUntil(() -> server.sent("close").size() == 1, 10_000));
        for (Map<String, Object> c : server.list("chats")) {
            if (chatId.equals(c.get("id"))) assertFalse((Boolean) c.get("open"));
        }
    }

    @Test
    public void colleagueChatSendsThroughChatUser() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        // A colleague chat is opened straight from an intent, with an empty chat id instead of a
        // server-made one.
        Intent open = new Intent(main, ChatActivity.class).putExtra("msg_type", 2).putExtra("msg_to", "bob")
                .putExtra("msg_to_user_name", "Bob").putExtra("msg_chat_id", "");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        TestHost.idleFor(200);

        type(chat, "See you at noon [微笑]");
        assertTrue(TestHost.idleUntil(() -> sent(server, "userChat", "See you at noon [微笑]") != null, 10_000));
        Map<String, Object> sent = sent(server, "userChat", "See you at noon [微笑]");
        // Colleague lines go out as userChat requests carrying the recipient and the sender.
        assertEquals("bob", sent.get("to"));
        assertEquals("alice", sent.get("user"));
    }
    /** Logs bob in, lets the visitor write the lines (in one poll: the server waits while this holds it), opens the chat. */
    private static ChatActivity chatWith(ChatServer server, String... lines) {
        MainActivity main = LoginFlow.logInToMain("bob", "bob123");
        ListView list = messageList(main);
        synchronized (server) {
            for (String line : lines) server.visitorSays("v01", line);
        }
        // The wait also requires the fresh count to equal the number of lines, so every line has
        // arrived before the chat opens.
        assertTrue(TestHost.idleUntil(() -> rows(list).size() == 3
                && MessageStorage.countFreshMessage(SystemProperty.currentUserId()) == lines.length, 20_000));
        ChatSteps.touch(list, rows(list).get(2), 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, LoginFlow.nextScreen(main)).setup().get();
        TestHost.idleFor(200);
        return chat;
    }

    @Test
    public void linesOfOnePollKeepTheirOrder() {
        ChatActivity chat = chatWith(TestHost.startServer(), "Hello", "I need a lamp", "A red one");
        List<String> shown = shown(chat);
        assertEquals(4, shown.size());
        // The three lines sit at indexes 1 to 3 in the order written, after one leading item.
        assertEquals(List.of("Hello", "I need a lamp", "A red one"), shown.subList(1, 4));
    }

    @Test
    public void pullingDownShowsTheOlderPage() {
        String[] lines = new String[12];
        for (int i = 0; i < lines.length; i++) lines[i] = "line " + i;
        ChatActivity chat = chatWith(TestHost.startServer(), lines);
        ListView list = (ListView) chat.findViewById(R.id.chat_message_listview);
        // With 12 lines, the first page shows 10 items.
        assertEquals(10, shown(chat).size());
        // Pulls down by 600 pixels from the top row.
        ChatSteps.pull(list, rows(list).get(0), 600);
        // Lays the list out again so the pull's change in state takes effect.
        rows(list);
        TestHost.idleFor(2_100);
        // After the load, 13 items show: the leading item plus all 12 lines, with the oldest line
        // at index 1.
        assertEquals(13, shown(chat).size());
        assertEquals("line 0", shown(chat).get(1));
    }

    @Test
    public void aLineSentBeforePullingDownStaysWithTheOlderPage() {
        String[] lines = new String[12];
        for (int i = 0; i < lines.length; i++) lines[i] = "line " + i;
        ChatServer server = TestHost.startServer();
        ChatActivity chat = chatWith(server, lines);
        ListView list = (ListView) chat.findViewById(R.id.chat_message_listview);
        type(chat, "Noted.");
        assertTrue(TestHost.idleUntil(() -> sent(server, "message", "Noted.") != null, 10_000));
        ChatSteps.pull(list, rows(list).get(0), 600);
        rows(list);
        TestHost.idleFor(2_100);
        // The sent line stays last (index 13) after the older page is inserted above it, for 14
        // items in all.
        assertEquals(14, shown(chat).size());
        assertEquals("line 0", shown(chat).get(1));
        assertEquals("Noted.", shown(chat).get(13));

        server.visitorSays("v01", "Thanks");
        assertTrue(TestHost.idleUntil(() -> shown(chat).contains("Thanks"), 20_000));
        // A newer visitor line is appended without moving the older page.
        assertEquals("line 0", shown(chat).get(1));
    }
}
