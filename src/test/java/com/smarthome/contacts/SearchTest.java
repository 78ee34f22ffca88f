/*
 * Loads the Visitors tab to collect its first page, then opens SearchActivity directly with those
 * visitors as a serialized extra. An empty query must show nothing, and a place word must show
 * exactly the visitors whose location contains it. The same is done for messages: two colleague
 * messages are awaited in storage, passed to a message search, and found by a query typed in a
 * different case.
 */
package com.smarthome.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Message;
import com.smarthome.data.bean.Visitor;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J24: the local search among visitors and among messages. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFindsTypedTextAmongVisitorsAndMessages() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        ListView visitorList = (ListView) LoginFlow.openTab(main, R.id.main_tab_visitor_rb, MainActivity.TAB_VISITOR)
                .findViewById(R.id.visitor_list_layout);
        // The first page holds 20 visitors.
        assertTrue(TestHost.idleUntil(() -> visitorList.getCount() == 20, 15_000));
        ArrayList<Visitor> visitors = new ArrayList<>();
        int inShanghai = 0;
        for (int i = 0; i < visitorList.getCount(); i++) {
            Visitor visitor = (Visitor) visitorList.getItemAtPosition(i);
            visitors.add(visitor);
            inShanghai += visitor.loc.contains("上海") ? 1 : 0;
        }
        // Some but not all visitors are in Shanghai, so a search that returned everything or
        // nothing could not pass the count check below.
        assertTrue(inShanghai > 0 && inShanghai < visitors.size());

        SearchActivity search = open(SearchActivity.SEARCH_TARGET_VISITOR, visitors);
        ListView result = (ListView) search.findViewById(R.id.search_result_lv);
        // nothing is shown before a query, nor for an empty one
        type(search, "");
        // An empty query leaves the result list empty instead of listing everything.
        assertEquals(0, result.getCount());
        type(search, "上海");
        assertEquals(inShanghai, result.getCount());
        assertTrue(((Visitor) result.getItemAtPosition(0)).loc.contains("上海"));

        server.colleagueSays("bob", "the lamp is in stock");
        server.colleagueSays("dave", "see you tomorrow");
        String me = SystemProperty.currentUserId();
        assertTrue(TestHost.idleUntil(() -> MessageStorage.loadChats(me).size() >= 2, 20_000));
        // Copied into an ArrayList, which is Serializable, so it can travel in the intent extra.
        ArrayList<Message> messages = new ArrayList<>(MessageStorage.loadChats(me));
        SearchActivity messageSearch = open(SearchActivity.SEARCH_TARGET_MESSAGE, messages);
        ListView messageResult = (ListView) messageSearch.findViewById(R.id.search_result_lv);
        type(messageSearch, "");
        assertEquals(0, messageResult.getCount());
        // The upper-case query still finds "the lamp is in stock" while "see you tomorrow" stays
        // out, so the match ignores case.
        type(messageSearch, "LAMP");
        assertEquals(1, messageResult.getCount());
        assertEquals("the lamp is in stock", ((Message) messageResult.getItemAtPosition(0)).getMessageText());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and it has
     * read both extras when returned.
     */
    private static SearchActivity open(String tag, List<?> objects) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra(SearchActivity.SEARCH_TARGET_TAG, tag);
        // putExtra needs a Serializable, so callers must pass a list class that is one, such as
        // the ArrayLists used here.
        intent.putExtra(SearchActivity.SEARCH_OBJECT_LIST, (java.io.Serializable) objects);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the query; the screen searches half a second after typing. */
    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_input_et)).setText(text);
        // 600 ms clears the half-second delay with a margin.
        MediaHost.waitFor(600);
    }
}
