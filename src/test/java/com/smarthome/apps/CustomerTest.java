/*
 * Three tests on the customer screen, run against a fresh stub server: search that filters locally
 * or asks the server, a failed pull that must stop the spinner, and the detail and create web
 * pages opened with token URLs. Each test logs in as alice, opens the contact module and waits for
 * the first page of 20 customers before acting. The server records each request by name through
 * sent(), so the tests can count queries or read the last one's fields.
 */
package com.smarthome.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.smarthome.TestHost;
import com.smarthome.adapter.CustomerAdapter;
import com.smarthome.data.bean.Customer;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.CustomerActivity;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.RemoteActivity;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J19: the customers list, its search (local first, then the server) and the customer web pages. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    @Test
    public void typedNameFiltersLocallyElseAsksTheServerAndCancelRestores() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        CustomerActivity screen = AppsSteps.openModule(main, "contact", CustomerActivity.class);
        CustomerAdapter adapter = (CustomerAdapter) ((RecyclerView) screen.findViewById(R.id.customer_list_layout)).getAdapter();
        // The first page holds 20 customers; the local filter below only works on data that has
        // already loaded.
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20, 15_000));
        screen.findViewById(R.id.customer_search_layout).performClick();
        EditText input = (EditText) screen.findViewById(R.id.search_input_et);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customer_search_editor_layout).getVisibility());

        // a note shown on the first page: filtered there, no server search
        int queries = server.sent("contactQuery").size();
        // The query count taken just before this line lets the test prove that typing caused no
        // server search.
        input.setText("VIP");
        // Lets 600 ms pass and then idles 300 ms more, so that any search started by the typing
        // has run before the checks.
        MediaHost.waitFor(600);
        TestHost.idleFor(300);
        // Strictly between 1 and 20 shows that the list was filtered and that more than one row
        // matched.
        assertTrue(adapter.getDatas().size() > 1 && adapter.getDatas().size() < 20);
        for (Customer customer : adapter.getDatas()) {
            assertEquals("VIP", customer.getNote());
        }
        // An unchanged count means the matches came from the loaded page alone.
        assertEquals(queries, server.sent("contactQuery").size());

        // cancel shows the whole list again at once
        screen.findViewById(R.id.search_cancel_tv).performClick();
        // Checked without idling: cancel restores the full list at once.
        assertEquals(20, adapter.getDatas().size());
        assertEquals(20, ((RecyclerView) screen.findViewById(R.id.customer_list_layout)).getAdapter().getItemCount());
        // Afterwards a reload reaches the server (the count grows) while the list stays at 20.
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20 && server.sent("contactQuery").size() > queries, 15_000));

        // a name only on the second page: the server is asked
        List<Map<String, Object>> contacts = server.list("contacts");
        // The stub's last contact is taken as one that is not on the first page of 20.
        String name = (String) contacts.get(contacts.size() - 1).get("name");
        // Only the first word is typed; for a name "A B" the search text is "A".
        String surname = name.split(" ")[0];
        screen.findViewById(R.id.customer_search_layout).performClick();
        input.setText(surname);
        MediaHost.waitFor(600);
        // Success means exactly one row, carrying the full name.
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 1 && name.equals(adapter.getDatas().get(0).getName()), 15_000));
        List<Map<String, Object>> sent = server.sent("contactQuery");
        // The newest contactQuery must carry the typed surname as its "name" field.
        assertEquals(surname, sent.get(sent.size() - 1).get("name"));

        // a name no customer has: the server finds none and the screen says so
        input.setText("Nobody");
        MediaHost.waitFor(600);
        // Success is the screen's no-match toast, so the test polls the latest toast text.
        assertTrue(TestHost.idleUntil(() -> "暂无匹配内容！".equals(ShadowToast.getTextOfLatestToast()), 15_000));
    }

    @Test
    public void aPullWhoseLoadFailsStopsTheSpinner() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        CustomerActivity screen = AppsSteps.openModule(main, "contact", CustomerActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.customer_list_layout);
        CustomerAdapter adapter = (CustomerAdapter) list.getAdapter();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.customer_refresh_layout);
        // Also waits for the first load's spinner to stop, so that the later isRefreshing check
        // reflects only the pull.
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20 && !refresh.isRefreshing(), 15_000));
        // The helper stops the server, pulls from the bottom and waits for the failed load.
        assertTrue(AppsSteps.failedPullStopsSpinner(server, refresh, list));
        // The failed load must leave the 20 rows already shown in place.
        assertEquals(20, adapter.getDatas().size());
    }

    @Test
    public void createAndDetailOpenTheirPages() throws Exception {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        CustomerActivity screen = AppsSteps.openModule(main, "contact", CustomerActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.customer_list_layout);
        CustomerAdapter adapter = (CustomerAdapter) list.getAdapter();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20, 15_000));
        // The same token appears in both expected page URLs.
        String token = server.token("alice");

        AppsSteps.tapRow(list, 2);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // The page URL travels in the "moduleKey" extra; it is built from the server URL, the id
        // of row 2 and the token.
        assertEquals(server.url() + "/contact/detail/" + adapter.getDatas().get(2).getId() + "?token=" + token,
                detail.getStringExtra("moduleKey"));
        RemoteActivity page = AppsSteps.start(RemoteActivity.class, detail);
        // RemoteActivity must load exactly the URL it was given.
        assertEquals(detail.getStringExtra("moduleKey"), shadowOf((WebView) page.findViewById(R.id.remote_webview_wb)).getLastLoadedUrl());

        screen.findViewById(R.id.common_header_extra_iv).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), create.getComponent().getClassName());
        String createPage = server.url() + "/contact/create?token=" + token;
        assertEquals(createPage, create.getStringExtra("moduleKey"));
        page = AppsSteps.start(RemoteActivity.class, create);
        WebView web = (WebView) page.findViewById(R.id.remote_webview_wb);
        assertEquals(createPage, shadowOf(web).getLastLoadedUrl());
        // opened to close directly: back closes it and loads nothing more, whatever back URL the page gave
        WebModuleTest.js(web, "setBackUrl", server.url() + "/user/module/store?token=" + token);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // The last loaded URL is still the create page, so back finished the screen without
        // loading the back URL.
        assertEquals(createPage, shadowOf(web).getLastLoadedUrl());
    }
}
