/*
 * Runs the chat, picture-selector and crop screens under Robolectric against a ChatServer stub to
 * check the media edge cases: uploads that fail, voice presses that are too short, the selector's
 * limit in multiple mode, and the single-mode camera-then-crop path. Each chat test starts its own
 * server, opens a visitor chat through MediaHost.openVisitorChat, triggers the media action and
 * then idles the main looper until the expected state shows. The Recorder shadow is installed
 * through @Config, so MediaRecorder.start copies MediaHost.recording into the recorder's output
 * file. MediaHost.gallery is a static list shared by every test, so the selector tests clear it
 * before filling it.
 */
package com.smarthome.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.MessageText;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.util.FileUtil;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.view.activity.ImageCropActivity;
import com.smarthome.view.activity.ImageSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The rules of the chat's media paths: failed uploads, too-short recordings, and the picture
 * selector's limits, single mode and crop (J23 crop).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHost.Recorder.class)
public class MediaRulesTest {

    /**
     * JUnit creates a fresh folder for each test's generated files and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Returns the newest message the user sent. It walks the adapter from the last index backwards
     * and skips items that are not MessageText or not sent by this side; it returns null when
     * there is none.
     */
    private static MessageText lastSent(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.chat_message_listview)).getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            Object item = adapter.getItem(i);
            if (item instanceof MessageText && ((MessageText) item).ismIsSender()) {
                return (MessageText) item;
            }
        }
        return null;
    }

    /**
     * Sends a file the way a user does. Clicking attach starts an activity for a result, and the
     * test answers that request with RESULT_OK and the file's Uri as data, as a file picker would.
     */
    private void sendFile(ChatActivity chat, File file) {
        chat.findViewById(R.id.extra_attach).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aRefusedOrFailedUploadMarksTheMessageFailedAndSendsNothing() throws Exception {
        ChatServer server = TestHost.startServer();
        ChatActivity chat = MediaHost.openVisitorChat(server);

        // the upload address answers with an error instead of a file id
        SystemProperty.setUploadUrl(server.url() + "/chat/upload");
        sendFile(chat, MediaHost.file(dir.getRoot(), "a.txt", "a"));
        // Waits up to 15 s for the last sent message to reach send status -2, which both failing
        // cases must end in.
        assertTrue(TestHost.idleUntil(() -> lastSent(chat).getSendStatus() == -2, 15_000));

        // the upload address cannot be reached
        SystemProperty.setUploadUrl("http://127.0.0.1:1/upload/1001");
        sendFile(chat, MediaHost.file(dir.getRoot(), "b.txt", "b"));
        // The name check makes sure the status belongs to b.txt's message, not to a.txt's message,
        // which already sits at -2.
        assertTrue(TestHost.idleUntil(() -> lastSent(chat).getmMessage().endsWith("b.txt")
                && lastSent(chat).getSendStatus() == -2, 15_000));

        // None of the chat messages the server received may carry an "err." text, so neither
        // failed upload was forwarded as a message.
        for (Map<String, Object> m : server.sent("message")) {
            assertFalse(String.valueOf(m.get("msg")), String.valueOf(m.get("msg")).startsWith("err."));
        }
    }

    @Test
    public void aTooShortVoiceRecordingIsDroppedWithAWarning() throws Exception {
        ChatServer server = TestHost.startServer();
        ChatActivity chat = MediaHost.openVisitorChat(server);
        // A short AMR header plus a few bytes; the Recorder shadow copies it to the output path
        // when recording starts.
        MediaHost.recording = MediaHost.file(dir.getRoot(), "voice.amr", "#!AMR\n short");
        View button = chat.findViewById(R.id.btn_audio);
        // Down and up both stamped at time 0 make a press of zero length, well under any minimum
        // recording time.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        TestHost.idleFor(1000);

        assertEquals(chat.getString(R.string.chat_record_too_short), ShadowToast.getTextOfLatestToast());
        // Nothing may be uploaded, and the Audio folder must be empty; listFiles returns null when
        // the folder does not exist, which counts as 0.
        assertEquals(0, server.sent("upload").size());
        File[] audio = new File(FileUtil.getBaseFilePath(), "Audio").listFiles();
        assertEquals(0, audio == null ? 0 : audio.length);
    }

    @Test
    public void multipleModeStopsAtTheLimit() throws Exception {
        // Cleared first, so the grid lists exactly these three pictures at positions 0, 1 and 2.
        MediaHost.gallery.clear();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            MediaHost.gallery.add(MediaHost.picture(dir.getRoot(), name, Color.GRAY).getPath());
        }
        // Limit 2 in selectMode 1 with no camera tile, so grid positions map straight to gallery
        // entries a, b and c.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class)
                .putExtra("maxSelectNum", 2).putExtra("selectMode", 1).putExtra("showCamera", false)
                .putExtra("enablePreview", false).putExtra("enableCrop", false);
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) selector.findViewById(R.id.image_selector_grid_gv);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        // The third tap goes past the limit of 2, so the warning toast must mention that limit.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2"));
        grid.performItemClick(null, 0, 0); // a second tap takes a picture back
        // Tapping a again freed a slot, so c can now be taken; the result should be b and c,
        // gallery entries 1 and 2.
        grid.performItemClick(null, 2, 2);
        // The header's extra text view confirms the selection and puts the chosen paths in
        // "outputList".
        selector.findViewById(R.id.common_header_extra_tv).performClick();
        ArrayList<String> picked = shadowOf(selector).getResultIntent().getStringArrayListExtra("outputList");
        assertEquals(2, picked.size());
        assertTrue(picked.contains(MediaHost.gallery.get(1)) && picked.contains(MediaHost.gallery.get(2)));
    }

    @Test
    public void singleModeWithCropReturnsTheCroppedPicture() throws Exception {
        MediaHost.gallery.clear();
        // the extras PersonalDynamicActivity and DynamicFragment set by hand
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class)
                .putExtra("maxSelectNum", 9).putExtra("selectMode", 2).putExtra("showCamera", true)
                .putExtra("enablePreview", false).putExtra("enableCrop", true);
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        // In single mode the header's confirm button is hidden, because a tap on a picture ends
        // the selection.
        assertEquals(View.GONE, selector.findViewById(R.id.common_header_extra_tv).getVisibility());

        // the camera tile: the host's camera writes the photo where it was asked to
        ((GridView) selector.findViewById(R.id.image_selector_grid_gv)).performItemClick(null, 0, 0);
        // With showCamera true, position 0 is the camera tile, which starts an image-capture
        // request.
        ShadowActivity.IntentForResult camera = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = MediaHost.picture(dir.getRoot(), "shot.jpg", Color.ORANGE);
        // The test writes the photo to the EXTRA_OUTPUT path itself, as a camera app would.
        java.nio.file.Files.copy(shot.toPath(), new File(photo.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data, so the selector has to use the output path it asked for.
        shadowOf(selector).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The selector follows the photo with a crop request that carries the same path.
        ShadowActivity.IntentForResult crop = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), crop.intent.getStringExtra(ImageCropActivity.EXTRA_PATH));
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        // Confirming in the cropper writes the cropped picture to a new, non-empty file and
        // returns its path.
        cropper.findViewById(R.id.common_header_extra_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        String cropped = shadowOf(cropper).getResultIntent().getStringExtra(ImageCropActivity.OUTPUT_PATH);
        assertTrue(new File(cropped).length() > 0);
        assertNotEquals(photo.getPath(), cropped);

        // The cropper's result is handed back to the selector, which must finish with only the
        // cropped path.
        shadowOf(selector).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        ArrayList<String> picked = shadowOf(selector).getResultIntent().getStringArrayListExtra("outputList");
        assertEquals(1, picked.size());
        assertEquals(cropped, picked.get(0));
    }
}
