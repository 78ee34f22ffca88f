/*
 * Exercises the storage classes directly on the app's database with no screens. It covers
 * colleague messages and their unread counts, system messages marked read when fetched as new, and
 * visitor chats keyed by chat id. It also round-trips departments, users, visitors, page dynamics
 * with their praises, and the crash log. Messages come from received(), which stamps each one
 * later than the last, so their order is fixed.
 */
package com.smarthome.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smarthome.data.bean.Chat;
import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.bean.CrashDetail;
import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.Message;
import com.smarthome.data.bean.MessageText;
import com.smarthome.data.bean.User;
import com.smarthome.data.bean.Visitor;
import com.smarthome.data.storage.CrashLogger;
import com.smarthome.data.storage.DepartmentStorage;
import com.smarthome.data.storage.DynamicStorage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.data.storage.VisitorStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The storages on the app's own schema (xim99.db, version 32, opened by the application) keep
 * and give back what the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * A shared clock that received() advances by 1000 ms before each use, so a message built later
     * is always strictly newer.
     */
    private static long time = 1796083800000L;

    /**
     * Builds an incoming message to alice whose nickname is the sender's id; category 2 is used
     * for the .amr audio path, category 0 for text.
     */
    private static ChatMessage received(int type, String from, String text, int category) {
        ChatMessage m = new ChatMessage();
        // Adds first and then assigns, so the first message gets the base time plus 1000 and the
        // next gets plus 2000.
        m.time = time += 1000;
        m.type = type;
        m.from = from;
        m.to = "alice";
        m.msg = text;
        m.category = category;
        m.nickName = from;
        return m;
    }

    @Test
    public void colleagueMessagesCountUnreadUntilReadButAudioStaysUnplayed() {
        MessageStorage.insertChatRecord("alice", Arrays.asList(received(2, "bob", "hi<br>there", 0),
                received(2, "bob", "/files/a.amr", 2), received(2, "carol", "lunch?", 0)));

        // All three messages start unread.
        assertEquals(3, MessageStorage.countFreshMessage("alice"));
        List<Message> chats = MessageStorage.loadChats("alice");
        // Messages are grouped per sender, so bob's two and carol's one make two chats.
        assertEquals(2, chats.size());
        // The order of the chats is not fixed here, so bob's is found by name.
        Message bob = chats.get(0).getJidText().equals("bob") ? chats.get(0) : chats.get(1);
        // bob's chat counts both of his messages.
        assertEquals(2, bob.getCount());
        assertTrue(bob.getNewMessage());

        List<MessageText> texts = MessageStorage.getMessages("alice", 2, null, "bob");
        assertEquals(2, texts.size());
        // The audio was inserted second, so it is newer, and it comes first: the records run
        // newest first.
        assertEquals("/files/a.amr", texts.get(0).getmMessage());
        // Stored text turns "<br>" into a CRLF line break.
        assertEquals("hi\r\nthere", texts.get(1).getmMessage());
        // The message came from bob, so it is not marked as sent by alice.
        assertFalse(texts.get(1).ismIsSender());
        // Reading bob's chat leaves carol's message and the unplayed audio unread.
        assertEquals(2, MessageStorage.countFreshMessage("alice"));
    }

    @Test
    public void systemMessagesAreMarkedReadWhenFetchedAsNew() {
        MessageStorage.insertChatRecord("alice", Arrays.asList(received(0, "system", "welcome", 0)));
        // Fetching type 0 as new returns the welcome message and marks it read, so the unread
        // count drops to 0.
        assertEquals(1, MessageStorage.getNewMessages("alice", 0, null, null, 0).size());
        assertEquals(0, MessageStorage.countFreshMessage("alice"));
    }

    @Test
    public void visitorChatShowsItsOwnRecords() {
        ChatMessage first = received(3, "v01", "hello from v01", 0);
        first.chat = new Chat();
        first.chat.id = "c1";
        first.chat.msgType = 2;
        ChatMessage second = received(3, "v02", "hello from v02", 0);
        second.chat = new Chat();
        second.chat.id = "c2";
        second.chat.msgType = 2;
        MessageStorage.insertChatRecord("alice", Arrays.asList(first, second));

        // Both records are type 3, but asking for chat id c1 returns only v01's record.
        List<MessageText> texts = MessageStorage.getMessages("alice", 3, "c1", null);
        assertEquals(1, texts.size());
        assertEquals("hello from v01", texts.get(0).getmMessage());
    }

    @Test
    public void usersDepartmentsVisitorsDynamicsAndCrashes() {
        Department sales = new Department();
        sales.id = "d1";
        sales.name = "Sales";
        DepartmentStorage.insertDepartment(Arrays.asList(sales));
        User bob = new User();
        bob.userId = "bob";
        bob.deptId = "d1";
        bob.nickName = "Bob";
        bob.status = 1;
        bob.mobile = "13800000273";
        UserStorage.insertUser(Arrays.asList(bob));
        // The department round trip keeps its name.
        assertEquals("Sales", DepartmentStorage.getDepartment().get(0).name);
        User stored = UserStorage.getUser("bob");
        assertEquals("Bob", stored.nickName);
        assertEquals(1, stored.status);
        assertEquals("13800000273", stored.mobile);

        Visitor visitor = new Visitor();
        visitor.viewerId = "v01";
        visitor.solidId = "6654c734";
        visitor.loc = "中国 北京 北京";
        visitor.viewTime = 1796083800000L;
        visitor.stay = 30;
        VisitorStorage.insertViewer(Arrays.asList(visitor));
        Visitor back = VisitorStorage.getViewer("v01");
        // The visitor comes back by viewerId with its solidId, view time and stay unchanged.
        assertEquals("6654c734", back.getSolidId());
        assertEquals(1796083800000L, back.getViewTime());
        assertEquals(30, back.getStay());

        Dynamic page = new Dynamic();
        page.setId("p1");
        page.setTitle("Spring sale");
        page.setCreateTime(1796083800000L);
        ArrayList<Dynamic.Comment> comments = new ArrayList<Dynamic.Comment>();
        for (String name : new String[]{"Bob", "Carol"}) {
            Dynamic.Comment praise = new Dynamic.Comment();
            praise.userId = name.toLowerCase();
            praise.userName = name;
            praise.type = 0;
            comments.add(praise);
        }
        page.setComment(comments);
        DynamicStorage.recordMiniWebPage(Arrays.asList(page));
        Dynamic loaded = DynamicStorage.loadMiniWebPage().get(0);
        assertEquals("Spring sale", loaded.getTitle());
        // The two praises come back merged into one comment whose userName joins the names with a
        // comma, "Bob,Carol".
        assertEquals("Bob,Carol", loaded.getComment().get(0).getUserName());

        CrashLogger.insertCrash("alice", "java.lang.NullPointerException");
        // loadAndCleanCrash returns the logged crashes and deletes them, so the second call below
        // finds none.
        List<CrashDetail> crashes = CrashLogger.loadAndCleanCrash();
        assertEquals(1, crashes.size());
        assertEquals("alice", crashes.get(0).getUser());
        assertEquals("java.lang.NullPointerException", crashes.get(0).getError());
        assertEquals(0, CrashLogger.loadAndCleanCrash().size());
    }
}
