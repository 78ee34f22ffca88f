/*
 * Drives the moments feed screen under Robolectric. The @Before method starts the chat server
 * first, because the login inside MomentSteps.openFeed goes to that server, and it waits for the
 * feed's first page so every test starts with rows bound. Each test taps views through MomentSteps
 * and then checks two things: what a row shows, read through text(row(...)), and what the server
 * recorded, read through server.sent for requests and server.list("moments") for stored data.
 * Server answers arrive asynchronously, so each step that needs one waits in TestHost.idleUntil
 * before asserting.
 */
package com.smarthome.moments;

import static com.smarthome.moments.MomentSteps.dialog;
import static com.smarthome.moments.MomentSteps.list;
import static com.smarthome.moments.MomentSteps.row;
import static com.smarthome.moments.MomentSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.smarthome.TestHost;
import com.smarthome.adapter.MomentAdapter;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MomentActivity;
import com.smarthome.view.activity.MomentImagePreviewActivity;
import com.smarthome.view.activity.PersonalMomentActivity;
import com.smarthome.widget.CommentListView;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** J21: the moments feed against the replacement server, logged in as alice. */
@RunWith(RobolectricTestRunner.class)
public class MomentFeedTest {

    /**
     * A fresh server for every test. The test reads its request log and its stored moments, so
     * checks never carry over between tests.
     */
    private ChatServer server;
    /**
     * Kept beside the activity so a test can drive the lifecycle itself, as the
     * close-before-answer test does with pause, stop and destroy.
     */
    private ActivityController<MomentActivity> controller;
    private MomentActivity feed;
    /**
     * Adapter position 0 is the header, so the moment at position k is the k-th one the server
     * returned: row 1 is m01, row 3 is m03.
     */
    private RecyclerView list;

    @Before
    public void openFeed() {
        server = TestHost.startServer();
        controller = MomentSteps.openFeed();
        feed = controller.get();
        list = list(feed);
    }

    @Test
    public void theFeedListsTheServersMomentsWithPicturesPraisesAndComments() {
        // the header row and the first page of 20 of the server's 22 moments
        assertEquals(21, list.getAdapter().getItemCount());
        // row scrolls the list and lays it out again on each call, so this view is read for every
        // check before row(list, 3) moves the list.
        View carols = row(list, 2);
        String shown = text(carols);
        // The row's text is the failure message, so a failing run prints what the row actually
        // showed.
        assertTrue(shown, shown.contains("Carol|") && shown.contains("Moment 2: customer visit"));
        // text ends each TextView with "|", so "Alice|" matches the praise entry for alice as a
        // whole name; comments show as "author : message".
        assertTrue(shown, shown.contains("Alice|") && shown.contains("Bob : Nice one #2"));
        // The image view's first child is the group that holds one view per picture, so m02 shows
        // 3 pictures.
        assertEquals(3, ((ViewGroup) ((ViewGroup) carols.findViewById(R.id.moment_multiply_images_miv)).getChildAt(0)).getChildCount());
        // only one's own moments can be deleted
        assertEquals(View.GONE, carols.findViewById(R.id.item_moment_delete_button_tv).getVisibility());
        // Row 3 is m03, one of alice's own moments, so its delete button is shown.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.item_moment_delete_button_tv).getVisibility());
    }

    @Test
    public void praiseAndUnpraiseReachTheServerAndShow() {
        // The options button opens a popup; tapInPopup taps inside the popup shown most recently.
        holder(1).options.performClick();
        MomentSteps.tapInPopup(R.id.praise_button_tv);
        TestHost.idleUntil(() -> text(row(list, 1)).contains("Alice|"), 5_000);
        // The server's stored m01 now holds exactly one praise. The list is kept so its id can be
        // compared with the cancel request later.
        List<?> praises = (List<?>) moment("m01").get("optthumb");
        assertEquals(1, praises.size());
        assertEquals("0", server.sent("momentOpt").get(0).get("type"));

        holder(1).options.performClick();
        MomentSteps.tapInPopup(R.id.praise_button_tv);
        // The second tap on the same button cancels the praise. The test waits for the row's extra
        // area to be hidden, since no praise is left to show.
        TestHost.idleUntil(() -> holder(1).extraLayout.getVisibility() == View.GONE, 5_000);
        // The key differs in case: the stored praise has "optid" and the cancel request sends
        // "optId".
        assertEquals(((Map<?, ?>) praises.get(0)).get("optid"), server.sent("momentCancel").get(0).get("optId"));
        assertTrue(((List<?>) moment("m01").get("optthumb")).isEmpty());
    }

    @Test
    public void closingTheFeedBeforeAPraiseIsAnsweredLeavesTheAppRunning() {
        holder(1).options.performClick();
        // The tap and the activity's destroy both run inside this block.
        synchronized (server) { // the server answers once the feed is closed
            MomentSteps.tapInPopup(R.id.praise_button_tv);
            controller.pause().stop().destroy();
        }
        // Once the block has exited, the one praise request must reach the server.
        assertTrue(TestHost.idleUntil(() -> server.sent("momentOpt").size() == 1, 5_000));
        // Extra time lets the late answer reach the destroyed screen. The test passes only if
        // handling that answer throws nothing.
        TestHost.idleFor(500);
    }

    @Test
    public void aCommentAReplyAndDeletingOnesOwnCommentReachTheServerAndShow() {
        // The editor field is shared by all rows. Its hint shows whose comment a reply answers.
        EditText input = (EditText) feed.findViewById(R.id.editor_input_et);
        holder(1).options.performClick();
        MomentSteps.tapInPopup(R.id.comment_button_tv);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.moment_editor_layout).getVisibility());
        MomentSteps.sendComment(feed, "First look");
        // A new comment shows in the row as "name : message".
        TestHost.idleUntil(() -> text(row(list, 1)).contains("Alice : First look"), 5_000);
        assertEquals("First look", ((Map<?, ?>) ((List<?>) moment("m01").get("optcomment")).get(0)).get("message"));

        // a tap on Bob's comment answers Bob
        comments(2).getChildAt(0).findViewById(R.id.commentTv).performClick();
        // Tapping a comment sets the hint to the comment author's name after a fixed prefix.
        assertEquals("回复Bob", input.getHint().toString());
        MomentSteps.sendComment(feed, "Thanks");
        // A reply shows both names around the same prefix.
        TestHost.idleUntil(() -> text(row(list, 2)).contains("Alice 回复 Bob : Thanks"), 5_000);
        // Index 1 because the first momentOpt in this test was the comment on m01.
        assertEquals("Bob", server.sent("momentOpt").get(1).get("toUser"));

        // alice's own comment on her moment m03: long press, delete, confirm
        comments(3).getChildAt(0).findViewById(R.id.commentTv).performLongClick();
        // Index 1 picks the second entry of the long-press list.
        LoginFlow.chooseDialogItem(1);
        dialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        TestHost.idleUntil(() -> !text(row(list, 3)).contains("Nice one #3"), 5_000);
        // The cancel request carries the comment's id as the server's data holds it.
        assertEquals("o4", server.sent("momentCancel").get(0).get("optId"));
        assertFalse(text(row(list, 3)), text(row(list, 3)).contains("Nice one #3"));
        assertTrue(((List<?>) moment("m03").get("optcomment")).isEmpty());
    }

    @Test
    public void deletingOnesOwnMomentReachesTheServerAndRemovesIt() {
        row(list, 3).findViewById(R.id.item_moment_delete_button_tv).performClick();
        dialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // With m03 removed the rows shift up, so position 3 now shows the fourth moment.
        TestHost.idleUntil(() -> text(row(list, 3)).contains("Moment 4"), 5_000);
        assertEquals("m03", server.sent("momentDelete").get(0).get("pid"));
        // moment returns null once no stored moment has that pid.
        assertEquals(null, moment("m03"));
    }

    @Test
    public void aPortraitOpensThatUsersMoments() {
        // Row 1 (m01) is bob's, so his portrait is tapped.
        holder(1).portrait.performClick();
        // Robolectric records started activities instead of running them. The intent is taken from
        // that record and then built by hand below.
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(PersonalMomentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bob", ((User) next.getSerializableExtra("user")).getUserId());

        PersonalMomentActivity bobs = Robolectric.buildActivity(PersonalMomentActivity.class, next).setup().get();
        RecyclerView bobsList = list(bobs);
        MomentSteps.waitForMoments(bobsList);
        // Index 0 is the feed's own query from the @Before method, so index 1 is the one for bob's
        // page.
        assertEquals("bob", server.sent("momentQuery").get(1).get("userId"));
        // bob's 8 moments under his header
        assertEquals(9, bobsList.getAdapter().getItemCount());
        assertTrue(text(row(bobsList, 0)).contains("Bob|"));
        // Each of positions 1 to 8 must begin with bob's name, which is the first text a row
        // shows.
        for (int position = 1; position < 9; position++) {
            assertTrue(text(row(bobsList, position)), text(row(bobsList, position)).startsWith("Bob|"));
        }

        // dave has no moments: the spinner stops on the "nothing yet" row
        User dave = new User();
        dave.setUserId("dave");
        // The copied intent keeps the component and only replaces the user extra.
        PersonalMomentActivity daves = Robolectric.buildActivity(PersonalMomentActivity.class, new Intent(next).putExtra("user", dave)).setup().get();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) daves.findViewById(R.id.moment_refresh_layout);
        // waitForMoments would never finish here, because it needs more than 2 rows. The test
        // waits for the refresh spinner to stop instead.
        assertTrue(TestHost.idleUntil(() -> !spinner.isRefreshing(), 10_000));
        // Two rows: the header and the "nothing yet" row.
        assertEquals(2, list(daves).getAdapter().getItemCount());
    }

    @Test
    public void aPictureOpensInThePreview() {
        // The picture group of row 1 (m01); child 1 is its second picture.
        ViewGroup pictures = (ViewGroup) ((ViewGroup) row(list, 1).findViewById(R.id.moment_multiply_images_miv)).getChildAt(0);
        pictures.getChildAt(1).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(MomentImagePreviewActivity.class.getName(), next.getComponent().getClassName());

        MomentImagePreviewActivity preview = Robolectric.buildActivity(MomentImagePreviewActivity.class, next).setup().get();
        // text appends "|" after the indicator, so it is stripped. "2/2" means the second of m01's
        // two pictures.
        assertEquals("2/2", text(preview.findViewById(R.id.moment_image_preview_indicator_tv)).replace("|", ""));
        // Picture URLs are built from the server's base url plus the moment id and the picture's
        // 1-based number.
        assertEquals(server.url() + "/photo/m01-2.jpg", next.getStringArrayListExtra("photoUrls").get(1));
    }

    /**
     * row lays the item out first, so a bound view exists before its holder is looked up.
     */
    private MomentAdapter.MomentViewHolder holder(int position) {
        return (MomentAdapter.MomentViewHolder) list.getChildViewHolder(row(list, position));
    }

    private CommentListView comments(int position) {
        return (CommentListView) row(list, position).findViewById(R.id.item_moment_comment_layout);
    }

    /**
     * Looks through the server's stored moments in order. It returns the first one whose pid
     * matches, or null if none does.
     */
    private Map<String, Object> moment(String pid) {
        for (Map<String, Object> moment : server.list("moments")) {
            if (pid.equals(moment.get("pid"))) {
                return moment;
            }
        }
        return null;
    }
}
