/*
 * Drives the mini-page screens end to end against the stub ChatServer, after logging in as alice:
 * the Dynamics tab's row leads to the author's pages, then the profile, then the detail web view.
 * The create screen publishes a page with two uploaded pictures, which a pull-down then lists
 * first. MicroWebActivity praises, comments and pages through the same service. Each started
 * activity is read from the starting activity's shadow and built by hand with Robolectric, since
 * nothing launches it on its own.
 */
package com.smarthome.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.CreateDynamicActivity;
import com.smarthome.view.activity.DynamicDetailActivity;
import com.smarthome.view.activity.ImageSelectorActivity;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.MicroWebActivity;
import com.smarthome.view.activity.PersonalActivity;
import com.smarthome.view.activity.PersonalDynamicActivity;
import com.smarthome.widget.listview.MXListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** J22: one user's mini pages and profile, publishing a mini page, the detail page, and MicroWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPagesTest {

    /**
     * Holds the generated picture files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Opens the Dynamics tab through LoginFlow and waits for 21 list entries, the header row plus
     * the first page of 20 mini pages, so callers can index rows from position 1.
     */
    private static View openTab(MainActivity main) {
        View tab = LoginFlow.openTab(main, R.id.main_tab_dynamic_rb, MainActivity.TAB_DYNAMIC);
        ListView list = (ListView) tab.findViewById(R.id.dynamic_list_layout);
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 21, 15_000));
        return tab;
    }

    /**
     * Follows one row through three screens, reading each new intent from the shadow of the
     * activity that was clicked.
     */
    @Test
    public void rowOpensTheUsersPagesProfileAndDetail() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        View tab = openTab(main);
        ListView list = (ListView) tab.findViewById(R.id.dynamic_list_layout);
        // Position 0 is the header, so the first mini page is at 1; it is captured now so its URL
        // can be compared with the detail intent later.
        Dynamic first = (Dynamic) list.getItemAtPosition(1); // p01, Bob's

        // the portrait opens Bob's own mini pages
        DynamicsTabTest.row(tab, list, 1).findViewById(R.id.item_dynamic_portrait_iv).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // later call on main returns the detail intent and not this one.
        Intent personal = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalDynamicActivity.class.getName(), personal.getComponent().getClassName());
        // Robolectric does not start the target screen itself, so it is built from the captured
        // intent to run the real lifecycle.
        PersonalDynamicActivity pages = Robolectric.buildActivity(PersonalDynamicActivity.class, personal).setup().get();
        ListView own = (ListView) pages.findViewById(R.id.dynamic_list_layout);
        // 12 entries mean the header plus all 11 of Bob's pages, which the loop below checks one
        // by one from position 1.
        assertTrue(TestHost.idleUntil(() -> own.getCount() == 12, 15_000)); // header + Bob's 11
        for (int i = 1; i < own.getCount(); i++) {
            assertEquals("bob", ((Dynamic) own.getItemAtPosition(i)).getUserId());
        }
        // The header nickname arrives separately from the list, so it gets its own wait.
        assertTrue(TestHost.idleUntil(() -> "Bob".equals(((TextView) pages.findViewById(R.id.head_nice_name)).getText().toString()), 5_000));

        // its header portrait opens Bob's profile
        pages.findViewById(R.id.head_user_photo_layout).performClick();
        // The click happened inside the pages screen, so its shadow, not main's, holds the profile
        // intent.
        Intent profileIntent = shadowOf(pages).getNextStartedActivity();
        assertEquals("bob", profileIntent.getStringExtra("userId"));
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class, profileIntent).setup().get();
        assertTrue(TestHost.idleUntil(() -> "Bob".equals(((TextView) profile.findViewById(R.id.personal_username_tv)).getText().toString()), 15_000));
        // The signature must match the "sign" field of the server's own record for bob.
        assertEquals(server.user("bob").get("sign"), ((TextView) profile.findViewById(R.id.personal_signature_tv)).getText().toString());

        // the row's body opens the page's link
        DynamicsTabTest.row(tab, list, 1).findViewById(R.id.item_dynamic_description_layout).performClick();
        // The portrait intent from main was already taken, so this returns the intent started by
        // the body click.
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(first.getUrl(), detailIntent.getStringExtra("weblink"));
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, detailIntent).setup().get();
        // The detail screen's web view must load the server URL plus /miniPage/p01, so the row's
        // link resolves against the stub server.
        assertEquals(server.url() + "/miniPage/p01",
                shadowOf((WebView) detail.findViewById(R.id.dynamic_webview_wv)).getLastLoadedUrl());
    }

    /**
     * Publishes a page with text and two pictures, checks the built page at the server keeps the
     * picture order, then finds the page first in the tab after a refresh.
     */
    @Test
    public void newMiniPageWithTwoPicturesIsPublishedAndListed() throws Exception {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        View tab = openTab(main);
        // The header's extra icon starts the create screen.
        tab.findViewById(R.id.common_header_extra_iv).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateDynamicActivity.class.getName(), create.getComponent().getClassName());
        // The controller is kept so the screen can be paused and resumed around the picker result.
        ActivityController<CreateDynamicActivity> controller = Robolectric.buildActivity(CreateDynamicActivity.class, create).setup();
        CreateDynamicActivity screen = controller.get();
        TestHost.idleFor(200);

        // nothing to publish yet
        screen.findViewById(R.id.common_header_extra_tv).performClick();
        assertEquals(screen.getString(R.string.add_subweb_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.add_subweb_content)).setText("Two new pictures");
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // Without a layout pass the GridView has no child views, and getChildAt(0) would be null.
        MediaHost.layOut(screen.getWindow().getDecorView());
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the add cell
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(MediaHost.picture(dir.getRoot(), "a.jpg", 300, 200, Color.BLUE).getPath());
        picked.add(MediaHost.picture(dir.getRoot(), "b.jpg", 300, 200, Color.RED).getPath());
        // The result is delivered while paused and followed by a resume, the order a screen goes
        // through when a picker it started returns.
        controller.pause();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", picked));
        controller.resume();

        // both pictures are uploaded through the service before the page is built
        assertTrue(TestHost.idleUntil(() -> server.sent("upload").size() == 2, 15_000));
        TestHost.idleFor(300);
        screen.findViewById(R.id.common_header_extra_tv).performClick();
        // A successful publish finishes the create screen.
        assertTrue(TestHost.idleUntil(screen::isFinishing, 15_000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> built = server.sent("miniPageBuild").get(0);
        assertEquals("Two new pictures", built.get("desc"));
        // The newly built page is the first entry of the server's miniPages list.
        Map<String, Object> page = server.list("miniPages").get(0);
        // the page's pictures keep the picked order: the blue one, then the red one
        List<?> pictures = (List<?>) page.get("pictures");
        assertEquals(2, pictures.size());
        for (int i = 0; i < 2; i++) {
            String id = pictures.get(i).toString().substring(server.url().length() + 1);
            int rgb = ImageIO.read(new ByteArrayInputStream(server.upload(id))).getRGB(10, 10);
            // rgb & 0xff is the blue channel and rgb >> 16 & 0xff the red one; blue beats red only
            // for the blue picture, so the test expects true at i = 0 and false at i = 1.
            assertEquals(i == 0, (rgb & 0xff) > (rgb >> 16 & 0xff));
        }

        // pulled down, the tab lists it first
        ListView list = (ListView) tab.findViewById(R.id.dynamic_list_layout);
        // The list must be at its top for a downward drag to count as pull-to-refresh.
        list.setSelection(0);
        MediaHost.layOut(tab);
        // Dragging from y 100 to 600 pulls the refresh layout down.
        MediaHost.drag(tab.findViewById(R.id.dynamic_refresh_layout), 100, 600);
        MediaHost.waitFor(2_500);
        // After the reload, position 1 must hold the page just built.
        assertTrue(TestHost.idleUntil(() -> page.get("id").equals(((Dynamic) list.getItemAtPosition(1)).getId()), 15_000));
        assertEquals("Two new pictures", ((Dynamic) list.getItemAtPosition(1)).getDesc());
    }

    /**
     * Praises, comments and loads the next page in MicroWebActivity, checking each request that
     * reaches the server.
     */
    @Test
    public void microWebListsPraisesAndCommentsThroughTheService() {
        ChatServer server = TestHost.startServer();
        LoginFlow.logInToMain("alice", "alice123");
        MicroWebActivity screen = Robolectric.buildActivity(MicroWebActivity.class).setup().get();
        View root = screen.findViewById(R.id.micro_web_root_layout);
        // The ListView sits inside the MXListView and is reached through getListview.
        ListView list = ((MXListView) screen.findViewById(R.id.list_layout)).getListview();
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 21, 15_000));
        assertEquals("p01", ((Dynamic) list.getItemAtPosition(1)).getId());
        assertTrue(TestHost.idleUntil(() -> "Alice".equals(((TextView) screen.findViewById(R.id.head_nice_name)).getText().toString()), 5_000));

        // Uses the Dynamics tab helper: taps row 1's option icon, then the praise item in the bar
        // it opened.
        DynamicsTabTest.option(root, list, 1, R.id.popupwindow_praise);
        assertTrue(TestHost.idleUntil(() -> server.sent("miniPraise").size() == 1, 15_000));
        assertEquals("/miniPage/p01/praise", server.sent("miniPraise").get(0).get("path"));
        // The comment item opens an input popup, which the helper returns as the latest popup
        // window.
        PopupWindow input = DynamicsTabTest.option(root, list, 1, R.id.popupwindow_comment);
        ((EditText) input.getContentView().findViewById(R.id.comment_input)).setText("很好 ok");
        input.getContentView().findViewById(R.id.comment_send).performClick();
        assertTrue(TestHost.idleUntil(() -> server.sent("miniComment").size() == 1, 15_000));
        assertEquals("很好 ok", server.sent("miniComment").get(0).get("comment"));
        // The row shows a praise line by Alice, then her comment line, each ended by '|', the
        // format the social helper builds.
        assertEquals("[praise]Alice|Alice:很好 ok|", DynamicsTabTest.social(root, list, 1));

        // scrolled to the end and pulled up, the next page comes through the service
        list.setSelection(20);
        // Two layout passes with an idle between let the scrolled position settle before the drag.
        MediaHost.layOut(root);
        TestHost.idleFor(100);
        MediaHost.layOut(root);
        MediaHost.drag(screen.findViewById(R.id.list_layout), 600, 100);
        // 23 entries mean the header plus all 22 pages.
        assertTrue(TestHost.idleUntil(() -> list.getCount() == 23, 15_000));
        List<Map<String, Object>> queries = server.sent("miniPageQuery");
        // The last page query must ask for "current" page 2, sent as a string.
        assertEquals("2", queries.get(queries.size() - 1).get("current"));

        // the own portrait opens the own mini pages
        screen.findViewById(R.id.head_user_photo_layout).performClick();
        // The own portrait passes alice's id, as the row portrait passed bob's.
        assertEquals("alice", shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));
    }
}
