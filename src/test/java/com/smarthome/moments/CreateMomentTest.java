/*
 * Checks publishing a moment against the ChatServer stub. Before each test the feed is opened
 * through MomentSteps, its camera icon is tapped, and CreateMomentActivity is built from the
 * intent that tap started while the feed is paused. Pictures come back from the picker as
 * "outputList" paths, and each one starts an upload whose server-side id is later matched against
 * the comma-joined "ids" of the momentCreate call. The tests cover removing a picture after it
 * uploaded, removing one while others are still uploading, and refusing an empty moment.
 */
package com.smarthome.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.activity.CreateMomentActivity;
import com.smarthome.view.activity.MomentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J21: publishing a moment from the feed's camera button, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CreateMomentTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Set up afresh in openCreateMoment for each test.
     */
    private ChatServer server;
    private ActivityController<MomentActivity> feed;
    private CreateMomentActivity create;
    private GridView grid;

    @Before
    public void openCreateMoment() {
        server = TestHost.startServer();
        feed = MomentSteps.openFeed();
        feed.get().findViewById(R.id.common_header_extra_iv).performClick();
        Intent next = shadowOf(feed.get()).getNextStartedActivity();
        assertEquals(CreateMomentActivity.class.getName(), next.getComponent().getClassName());
        // The feed is paused so a test can resume it later, as happens when the user comes back
        // from the create screen.
        feed.pause();
        create = Robolectric.buildActivity(CreateMomentActivity.class, next).setup().get();
        // The grid of picked pictures; its last cell is the add cell that opens the picker.
        grid = (GridView) create.findViewById(R.id.create_moment_pictures_nsgv);
    }

    @Test
    public void aMomentWithTextAndTwoPicturesIsPublishedAndAppears() throws Exception {
        // three pictures picked one after another; the second is taken out again
        pick("a.jpg", Color.RED);
        pick("b.jpg", Color.GREEN);
        pick("c.jpg", Color.BLUE);
        // Upload records follow pick order because pick waits for each upload in turn, so entries
        // 0 and 2 are the ids of a and c.
        String first = (String) server.sent("upload").get(0).get("id");
        String third = (String) server.sent("upload").get(2).get("id");
        // Builds the view for position 1 (b) and clicks its delete icon, which takes that picture
        // out of the moment.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_add_moment_picture_list_delete_iv).performClick();

        ((EditText) create.findViewById(R.id.create_moment_editor_input_et)).setText("Two pictures");
        create.findViewById(R.id.common_header_extra_tv).performClick();
        // The screen finishes once publishing goes through, which is when momentCreate has been
        // sent.
        TestHost.idleUntil(create::isFinishing, 5_000);
        Map<String, Object> sent = server.sent("momentCreate").get(0);
        assertEquals("Two pictures", sent.get("desc"));
        assertEquals(Arrays.asList(first, third), Arrays.asList(((String) sent.get("ids")).split(",")));

        // back on the feed, the new moment is the first
        feed.resume();
        // The feed reloads after resume, so the test waits until row 1 shows the new text before
        // reading it.
        TestHost.idleUntil(() -> MomentSteps.text(MomentSteps.row(MomentSteps.list(feed.get()), 1)).contains("Two pictures"), 5_000);
        View row = MomentSteps.row(MomentSteps.list(feed.get()), 1);
        assertTrue(MomentSteps.text(row), MomentSteps.text(row).startsWith("Alice|Two pictures"));
        // The multi-image view's first child should hold exactly two images, one for each picture
        // that was kept.
        assertEquals(2, ((android.view.ViewGroup) ((android.view.ViewGroup) row.findViewById(R.id.moment_multiply_images_miv)).getChildAt(0)).getChildCount());
    }

    @Test
    public void aPictureTakenOutWhileTwoOthersUploadIsLeftOutOfTheMoment() throws Exception {
        pick("a.jpg", Color.RED);
        // two more picked at once; the first is taken out before their uploads are answered
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(MediaHost.picture(dir.getRoot(), "b.jpg", Color.GREEN).getPath());
        paths.add(MediaHost.picture(dir.getRoot(), "c.jpg", Color.BLUE).getPath());
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", paths));
        // Waits in real time rather than idling the looper, so the app has not yet handled the
        // upload answers when a is deleted.
        long deadline = System.currentTimeMillis() + 10_000;
        while (server.sent("upload").size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Position 0 is a, whose upload already finished; it is deleted while b and c are still in
        // flight.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_add_moment_picture_list_delete_iv).performClick();
        TestHost.idleFor(200);

        create.findViewById(R.id.common_header_extra_tv).performClick();
        assertTrue(TestHost.idleUntil(create::isFinishing, 5_000));
        List<String> ids = new ArrayList<String>(Arrays.asList(((String) server.sent("momentCreate").get(0).get("ids")).split(",")));
        // Both lists are sorted because the two concurrent uploads can reach the server in either
        // order.
        Collections.sort(ids);
        List<String> uploaded = new ArrayList<String>();
        uploaded.add((String) server.sent("upload").get(1).get("id"));
        uploaded.add((String) server.sent("upload").get(2).get("id"));
        Collections.sort(uploaded);
        assertEquals(uploaded, ids);
    }

    @Test
    public void anEmptyMomentIsRefused() {
        // With no text and no pictures, publishing must send nothing and leave the screen open.
        create.findViewById(R.id.common_header_extra_tv).performClick();
        TestHost.idleFor(500);
        assertTrue(server.sent("momentCreate").isEmpty());
        assertFalse(create.isFinishing());
    }

    /** Taps the grid's add cell and returns one picture from the picker; waits for its upload. */
    private void pick(String name, Color color) throws Exception {
        // Counted before the tap so the wait below looks for exactly one new upload.
        int uploads = server.sent("upload").size();
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(MediaHost.picture(dir.getRoot(), name, color).getPath());
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", paths));
        assertTrue(name, TestHost.idleUntil(() -> server.sent("upload").size() == uploads + 1, 10_000));
        // Extra idle time lets the app apply the upload's answer before the next step.
        TestHost.idleFor(200);
    }
}
