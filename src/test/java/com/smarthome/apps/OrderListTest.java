/*
 * Robolectric tests that log in against a stub chat server, open order screens from the Apps grid
 * and check the list adapter against counts taken from the server's own data. count() scans the
 * server's records and gives the expected size for each filter. The tests then poll with
 * TestHost.idleUntil until the adapter reaches that size. The unfiltered first page holds 20 rows,
 * so the paging checks rely on the server holding more than 20 orders. Each test starts its own
 * server and logs in before it opens a screen.
 */
package com.smarthome.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.adapter.MallOrderAdapter;
import com.smarthome.adapter.OrderManagerAdapter;
import com.smarthome.data.bean.MallOrder;
import com.smarthome.data.bean.OrderManager;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.MallOrderActivity;
import com.smarthome.view.activity.OrderDetailActivity;
import com.smarthome.view.activity.OrderManagerActivity;
import com.smarthome.view.activity.SelfOrderDetailActivity;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J18: the order lists, their filters and paging, and an order's detail page. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /** How many of the server's orders (or mall orders) have the field at the value, and the second at its value (null: any). */
    private static int count(ChatServer server, String kind, String field, int value, String field2, Integer value2) {
        // Every field is read as a Number and compared as an int, so a record lacking the field
        // throws. value2 is unboxed only when field2 is non-null. For example, with field2 null,
        // an order whose payment_status is 0 counts whatever its supply_status is.
        int n = 0;
        for (Map<String, Object> order : server.list(kind)) {
            if (((Number) order.get(field)).intValue() == value
                    && (field2 == null || ((Number) order.get(field2)).intValue() == value2)) n++;
        }
        return n;
    }

    @Test
    public void ordersFilterByPayAndSupplyPageOnAndOpenTheirDetail() throws Exception {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        OrderManagerActivity screen = AppsSteps.openModule(main, "selfOrder", OrderManagerActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.order_manager_list_layout);
        OrderManagerAdapter adapter = (OrderManagerAdapter) list.getAdapter();
        int all = server.list("orders").size();
        // More than 20 orders means a second page exists for the bottom pull further down.
        assertTrue(all > 20);
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20, 15_000));

        // unpaid only, then unpaid and partly supplied
        int unpaid = count(server, "orders", "payment_status", 0, null, null);
        int unpaidPart = count(server, "orders", "payment_status", 0, "supply_status", 2);
        // unpaid below 20 keeps the filtered list on one page and makes its size differ from the
        // first page. unpaidPart being strictly smaller shows that the second tap narrows the list
        // further.
        assertTrue(unpaid > unpaidPart && unpaidPart > 0 && unpaid < 20);
        screen.findViewById(R.id.order_manager_payment_status_none_layout).performClick();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == unpaid, 15_000));
        // The supply filter adds to the payment filter already chosen, so every row must match
        // both.
        screen.findViewById(R.id.order_manager_supply_status_part_layout).performClick();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == unpaidPart, 15_000));
        for (OrderManager order : adapter.getDatas()) {
            assertEquals(0, order.getPayment_status());
            assertEquals(2, order.getSupply_status());
        }

        // all again; a pull from the bottom appends the next page
        int partSupplied = count(server, "orders", "supply_status", 2, null, null);
        // The supply filter stays on part-supplied, so resetting only the payment filter gives
        // partSupplied rows rather than the first page.
        screen.findViewById(R.id.order_manager_payment_status_all_layout).performClick();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == partSupplied, 15_000));
        screen.findViewById(R.id.order_manager_supply_status_all_layout).performClick();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20, 15_000));
        // The first row's id is kept to show that the pull appends rows instead of replacing the
        // list.
        String first = adapter.getDatas().get(0).getId();
        AppsSteps.pullFromBottom(screen.findViewById(R.id.order_manager_refresh_layout), list);
        // Waits out the pull's delay before the appended page is expected.
        MediaHost.waitFor(3_000);
        // One pull must bring the list up to every order on the server.
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == all, 15_000));
        assertEquals(first, adapter.getDatas().get(0).getId());

        // a row opens its detail page, with the token
        AppsSteps.tapRow(list, 1);
        // The tap only records the intent under Robolectric, so the detail screen is started by
        // hand with it.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        OrderDetailActivity page = AppsSteps.start(OrderDetailActivity.class, detail);
        WebView web = (WebView) page.findViewById(R.id.remote_webview_wb);
        // The detail URL joins the server base, the id of row 1 (the tapped row) and the user's
        // token as a query parameter.
        assertEquals(server.url() + "/order/detail/" + adapter.getDatas().get(1).getId() + "?token=" + server.token("alice"),
                shadowOf(web).getLastLoadedUrl());
        // the page names itself through the bridge
        WebModuleTest.js(web, "setTitle", "SO20260001");
        assertEquals("SO20260001", ((TextView) page.findViewById(R.id.title_picture_select)).getText().toString());
    }

    @Test
    public void mallOrdersFilterByExportState() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        MallOrderActivity screen = AppsSteps.openModule(main, "mallOrder", MallOrderActivity.class);
        MallOrderAdapter adapter = (MallOrderAdapter) ((RecyclerView) screen.findViewById(R.id.mallorder_list_layout)).getAdapter();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20, 15_000));

        // states and codes are parallel arrays: tapping the layout at index i should leave only
        // mall orders whose export_status is codes[i], for example the ready layout with 1 and the
        // invalid layout with -1.
        int[] states = {R.id.mallorder_export_status_none_layout, R.id.mallorder_export_status_ready_layout,
                R.id.mallorder_export_status_invalid_layout, R.id.mallorder_export_status_temporary_layout};
        int[] codes = {0, 1, -1, -2};
        for (int i = 0; i < states.length; i++) {
            // Expected counts come from export_status alone, so each tap replaces the previous
            // state filter rather than combining with it.
            int expected = count(server, "mallOrders", "export_status", codes[i], null, null);
            // A count between 1 and 19 makes each filtered list visibly different from the 20-row
            // first page.
            assertTrue(expected > 0 && expected < 20);
            screen.findViewById(states[i]).performClick();
            assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == expected, 15_000));
            for (MallOrder order : adapter.getDatas()) {
                assertEquals(codes[i], order.getExport_status());
            }
        }
    }

    @Test
    public void aFilterTappedRightAfterABottomPullShowsItsMallOrdersOnce() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        MallOrderActivity screen = AppsSteps.openModule(main, "mallOrder", MallOrderActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.mallorder_list_layout);
        MallOrderAdapter adapter = (MallOrderAdapter) list.getAdapter();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20, 15_000));
        int expected = count(server, "mallOrders", "export_status", 0, null, null);
        // The filter is tapped with no idling after the pull, while the pull's page load is still
        // pending.
        AppsSteps.pullFromBottom(screen.findViewById(R.id.mallorder_refresh_layout), list);
        screen.findViewById(R.id.mallorder_export_status_none_layout).performClick();
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == expected, 15_000));
        // the pull's next page is not appended to the filter's orders once its delay is over
        MediaHost.waitFor(3_000);
        // Extra idle time lets any late response be delivered before the size is checked again.
        TestHost.idleFor(1_000);
        assertEquals(expected, adapter.getDatas().size());
    }

    @Test
    public void aPullWhoseLoadFailsStopsTheSpinner() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        OrderManagerActivity screen = AppsSteps.openModule(main, "selfOrder", OrderManagerActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.order_manager_list_layout);
        OrderManagerAdapter adapter = (OrderManagerAdapter) list.getAdapter();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.order_manager_refresh_layout);
        // Waiting for the spinner to stop as well makes the failing pull start from an idle list.
        assertTrue(TestHost.idleUntil(() -> adapter.getDatas().size() == 20 && !refresh.isRefreshing(), 15_000));
        assertTrue(AppsSteps.failedPullStopsSpinner(server, refresh, list));
        // The failed load must leave the first page as it was.
        assertEquals(20, adapter.getDatas().size());
    }

    @Test
    public void theServiceBasedOrderScreenCountsTheFirstPage() {
        TestHost.startServer();
        LoginFlow.logInToMain("alice", "alice123");
        // This screen is built directly rather than from the Apps grid, after logging in so that
        // its load carries a user.
        SelfOrderDetailActivity screen = Robolectric.buildActivity(SelfOrderDetailActivity.class).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.title_picture_select);
        // The title is the selforder string followed by the row count in parentheses, here (20)
        // for a full first page.
        assertTrue(TestHost.idleUntil(() -> title.getText().toString().equals(screen.getString(R.string.selforder) + "(20)"), 15_000));
    }
}
