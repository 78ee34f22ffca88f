/*
 * Exercises chat attachments in a visitor chat opened by MediaHost against the stub ChatServer.
 * Each case plays a picker, recorder or chooser result into ChatActivity, waits until the chat has
 * sent the uploaded file's link as a message, and compares the stored upload with the source.
 * Received links are found with awaitRow, then opened in the zoom or video screen. The Recorder
 * shadow in the config serves the recordings, and @Before gives each test a new server, an empty
 * gallery and a new chat.
 */
package com.smarthome.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.view.activity.ImageSelectorActivity;
import com.smarthome.view.activity.VideoRenderActivity;
import com.smarthome.view.activity.ZoomPictureActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * J14: attachments in a visitor chat against the replacement server: pictures picked in the
 * selector, a voice recording, a file and a video are uploaded and their links sent; a received
 * picture opens in ZoomPictureActivity and a received video in VideoRenderActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHost.Recorder.class)
public class ChatAttachmentsTest {

    /**
     * Holds the pictures and files the tests generate; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Both fields are set anew for each test in openVisitorChat.
     */
    private ChatServer server;
    private ChatActivity chat;

    @Before
    public void openVisitorChat() {
        server = TestHost.startServer();
        // The gallery is static and shared, so it is emptied before each chat opens.
        MediaHost.gallery.clear();
        chat = MediaHost.openVisitorChat(server);
    }

    @Test
    public void picturesPickedInTheSelectorAreSentAndAReceivedOneOpensZoomed() throws Exception {
        // Gallery order is red, blue, green, the order the selector grid shows after its camera
        // tile.
        MediaHost.gallery.add(MediaHost.picture(dir.getRoot(), "red.jpg", Color.RED).getPath());
        MediaHost.gallery.add(MediaHost.picture(dir.getRoot(), "blue.jpg", Color.BLUE).getPath());
        MediaHost.gallery.add(MediaHost.picture(dir.getRoot(), "green.jpg", Color.GREEN).getPath());

        chat.findViewById(R.id.extra_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) selector.findViewById(R.id.image_selector_grid_gv);
        assertEquals(4, grid.getAdapter().getCount()); // the camera tile and three pictures
        // Positions 1 and 3 are gallery entries 0 and 2, red and green, which the check below
        // confirms.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 3, 3);
        selector.findViewById(R.id.common_header_extra_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        ArrayList<String> picked = shadowOf(selector).getResultIntent().getStringArrayListExtra("outputList");
        assertEquals(2, picked.size());
        assertTrue(picked.contains(MediaHost.gallery.get(0)) && picked.contains(MediaHost.gallery.get(2)));

        // The selector's own result intent is handed to the chat as if the selector had returned.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        List<String> links = awaitSentLinks(2);
        for (String link : links) {
            // Each link must point at the stub server and end in .jpeg, and the server must hold a
            // file under the link's last segment.
            assertTrue(link, link.startsWith(server.url()) && link.endsWith(".jpeg"));
            assertNotNull(link, server.upload(link.substring(link.lastIndexOf('/') + 1)));
        }

        // the visitor sends a picture's link back
        String link = links.get(0);
        server.visitorSays("v01", link);
        // the row downloads the picture and then shows its local copy
        View row = awaitRow(link, ".jpeg");
        row.findViewById(R.id.view).performClick();
        Intent zoom = shadowOf(chat).getNextStartedActivity();
        assertEquals(ZoomPictureActivity.class.getName(), zoom.getComponent().getClassName());
        ZoomPictureActivity picture = Robolectric.buildActivity(ZoomPictureActivity.class, zoom).setup().get();
        ImageView view = (ImageView) picture.findViewById(R.id.zoom_picture_iv);
        assertTrue(TestHost.idleUntil(() -> view.getDrawable() != null, 15_000));
        // The zoom intent's data is either the link itself, whose local copy is then the download
        // path plus the link's last segment, or a local file path; either file must match the
        // upload's length.
        File shown = link.equals(zoom.getData().toString())
                ? new File(com.smarthome.util.FileUtil.getDownloadPath(), Uri.parse(link).getLastPathSegment())
                : new File(zoom.getData().getPath());
        assertEquals(server.upload(link.substring(link.lastIndexOf('/') + 1)).length, shown.length());
    }

    @Test
    public void aLargePictureLinkTypedInTheChatIsShownScaledDown() throws Exception {
        byte[] large = Files.readAllBytes(MediaHost.picture(dir.getRoot(), "large.jpg", 2000, 2000, Color.RED).toPath());
        // Port 0 lets the system pick a free port, read back for the link.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/large.jpg", exchange -> {
            // The response declares the exact byte length before the body is written.
            exchange.sendResponseHeaders(200, large.length);
            exchange.getResponseBody().write(large);
            exchange.close();
        });
        web.start();
        try {
            String link = "http://127.0.0.1:" + web.getAddress().getPort() + "/large.jpg";
            ((EditText) chat.findViewById(R.id.chat_input)).setText(link);
            chat.findViewById(R.id.btn_send_message).performClick();
            ListView list = (ListView) chat.findViewById(R.id.chat_message_listview);
            // A fresh view for the last adapter item renders the message just sent.
            View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            ImageView picture = (ImageView) row.findViewWithTag(link);
            assertTrue(TestHost.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 15_000));
            // decoded at a quarter of its size for an unmeasured (480 px) view
            assertEquals(500, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            web.stop(0);
        }
    }

    @Test
    public void aVoiceRecordingIsSentAsAudio() throws Exception {
        // The test later expects exactly these bytes at the server as the voice upload.
        MediaHost.recording = MediaHost.file(dir.getRoot(), "voice.amr", "#!AMR\n voice");
        chat.findViewById(R.id.audio_switcher).performClick();
        View button = chat.findViewById(R.id.btn_audio);
        // Press, hold 1.2 s of wall-clock time, then release, to record one voice message.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1200);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        String link = awaitSentLinks(1).get(0);
        assertTrue(link, link.endsWith(".amr"));
        assertEquals("#!AMR\n voice", new String(server.upload(link.substring(link.lastIndexOf('/') + 1)), "UTF-8"));
        // A voice message must be sent with category 2.
        assertEquals(2, category(link));
    }

    @Test
    public void aChosenFileIsSent() throws Exception {
        File report = MediaHost.file(dir.getRoot(), "report.txt", "quarterly report");
        chat.findViewById(R.id.extra_attach).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The chooser's result carries the file's Uri as its data.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));

        String link = awaitSentLinks(1).get(0);
        assertTrue(link, link.endsWith(".txt"));
        assertEquals("quarterly report", new String(server.upload(link.substring(link.lastIndexOf('/') + 1)), "UTF-8"));
    }

    @Test
    public void anUnreadablePictureIsRefusedAndNothingUploaded() throws Exception {
        // Invalid image bytes now fail to decode rather than yielding a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        File broken = MediaHost.file(dir.getRoot(), "broken.jpg", "not a picture");
        chat.findViewById(R.id.extra_attach).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));

        assertEquals(chat.getString(R.string.not_support_format), ShadowToast.getTextOfLatestToast());
        // A refused picture must never reach the upload endpoint.
        assertEquals(0, server.sent("upload").size());
    }

    @Test
    public void aRecordedVideoIsSentAndAReceivedVideoOpensInTheVideoScreen() throws Exception {
        MediaHost.recording = MediaHost.file(dir.getRoot(), "clip.mp4", "....ftypmp42 clip");
        chat.findViewById(R.id.extra_video).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View control = dialog.findViewById(R.id.video_control);
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recording is held for 3.1 s of main-looper time, not wall-clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Releasing the control must close the recording dialog.
        assertTrue(!dialog.isShowing());
        String link = awaitSentLinks(1).get(0);
        assertTrue(link, link.endsWith(".mp4"));
        // A video message must be sent with category 3.
        assertEquals(3, category(link));
        // the new video shows in the list at once
        assertTrue(rowCount(".mp4") > 0);
        // and its row is laid out at full height, not one pixel
        ListView list = (ListView) chat.findViewById(R.id.chat_message_listview);
        // A visible video row taller than 1 px shows the row was measured at its real height.
        assertTrue(TestHost.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View wrapper = list.getChildAt(i).findViewById(R.id.msg_video_player_wrapper);
                if (wrapper != null && wrapper.getVisibility() == View.VISIBLE && list.getChildAt(i).getHeight() > 1) {
                    return true;
                }
            }
            return false;
        }, 5_000));

        server.visitorSays("v01", link);
        // No local suffix, so only the received message with the exact link matches.
        View row = awaitRow(link, null);
        View preview = row.findViewById(R.id.msg_video_player_preview);
        // The first tap downloads; the wait requires a non-empty local file and the preview
        // hidden.
        preview.performClick(); // downloads, then plays in the row
        File local = new File(com.smarthome.util.FileUtil.getDownloadPath(), Uri.parse(link).getLastPathSegment());
        assertTrue(TestHost.idleUntil(() -> local.length() > 0 && preview.getVisibility() == View.GONE, 15_000));
        // With the file on the device, the same tap must open VideoRenderActivity.
        preview.performClick(); // now on the device: the full-screen player
        Intent render = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoRenderActivity.class.getName(), render.getComponent().getClassName());
        VideoRenderActivity player = Robolectric.buildActivity(VideoRenderActivity.class, render).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_render_vv);
        // The player must play the local copy, not the remote link.
        assertEquals(Uri.fromFile(local).toString(), shadowOf(video).getVideoURIString());
    }

    /** The links the chat sent to the visitor, after waiting for at least count of them. */
    private List<String> awaitSentLinks(int count) {
        // Each poll rescans every sent message, so the list is cleared first; otherwise the same
        // links would be added again on each pass.
        List<String> links = new ArrayList<String>();
        TestHost.idleUntil(() -> {
            links.clear();
            for (Map<String, Object> m : server.sent("message")) {
                String msg = String.valueOf(m.get("msg"));
                if (msg.startsWith("http")) {
                    links.add(msg);
                }
            }
            return links.size() >= count;
        }, 20_000);
        // The outcome of the wait is ignored here; this check demands exactly count links, so both
        // too few and too many fail.
        assertEquals(links.toString(), count, links.size());
        return links;
    }

    /**
     * Returns the category of the first sent message whose text equals the link, or -1 if none
     * does.
     */
    private int category(String link) {
        for (Map<String, Object> m : server.sent("message")) {
            if (link.equals(m.get("msg"))) {
                return Integer.parseInt(String.valueOf(m.get("category")));
            }
        }
        return -1;
    }

    /**
     * Counts adapter items whose message text ends with the suffix; any non-null item must be a
     * MessageText or the cast fails.
     */
    private int rowCount(String suffix) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_message_listview)).getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && String.valueOf(((com.smarthome.data.bean.MessageText) item).getmMessage()).endsWith(suffix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The chat's row of the received message with this text (or, when localSuffix is given, with
     * the local copy the chat replaced it by), once it has arrived.
     */
    private View awaitRow(String text, String localSuffix) {
        ListView list = (ListView) chat.findViewById(R.id.chat_message_listview);
        // A one-element array lets the lambda hand back the found index.
        final int[] at = {-1};
        assertTrue(TestHost.idleUntil(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // Only received items match: the exact text, or with localSuffix a text starting
                // with "/" and ending in the suffix, the form of a local copy's path.
                if (item instanceof com.smarthome.data.bean.MessageText
                        && !((com.smarthome.data.bean.MessageText) item).ismIsSender()
                        && (text.equals(((com.smarthome.data.bean.MessageText) item).getmMessage())
                        || localSuffix != null && ((com.smarthome.data.bean.MessageText) item).getmMessage().startsWith("/")
                        && ((com.smarthome.data.bean.MessageText) item).getmMessage().endsWith(localSuffix))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 20_000));
        // The row is rendered fresh from the adapter, so it exists even when scrolled off screen.
        return list.getAdapter().getView(at[0], null, list);
    }
}
