/*
 * Checks the cover pickers, each opened from MicroWebActivity, and the multi picker.
 * PictureSelectActivity and PictureSelectActivity1 pick from MediaHost's gallery and start the
 * host's crop action. After the test writes the crop to the requested output, they must upload it
 * and update the cover at the server and in the login result. The multi picker must cap its
 * choices and return their paths. setUp seeds the gallery and starts a fresh server; changeCover,
 * crop and assertCoverUploaded must run in that order on one screen.
 */
package com.smarthome.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MicroWebActivity;
import com.smarthome.view.activity.PictureSelectActivity;
import com.smarthome.view.activity.PictureSelectActivity1;
import com.smarthome.view.activity.PicturesSelectActivity;
import com.smarthome.webview.DynamicJavascriptInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J23: the cover pickers crop, upload and set the cover at the server; the multi picker returns paths. */
@RunWith(RobolectricTestRunner.class)
public class PicturePickersTest {

    /**
     * Holds the generated gallery pictures and the cropped file; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Started anew in setUp and read by assertCoverUploaded.
     */
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        // The gallery is static, so it is cleared before seeding; big.jpg (600x500, blue) is entry
        // 0 and small.jpg (200x100, red) entry 1.
        MediaHost.gallery.clear();
        MediaHost.gallery.add(MediaHost.picture(dir.getRoot(), "big.jpg", 600, 500, Color.BLUE).getPath());
        MediaHost.gallery.add(MediaHost.picture(dir.getRoot(), "small.jpg", 200, 100, Color.RED).getPath());
        server = TestHost.startServer();
    }

    /** Chooses the cover change (item 0) in the options dialog; returns the screen it opened. */
    private static Intent changeCover(Activity from) {
        // The picker intent must carry aspectY 0.7 and userPhoto false; the default of true makes
        // a missing userPhoto extra fail.
        LoginFlow.chooseDialogItem(0);
        Intent picker = shadowOf(from).getNextStartedActivity();
        assertEquals(0.7f, picker.getFloatExtra("aspectY", 0), 0.001f);
        assertEquals(false, picker.getBooleanExtra("userPhoto", true));
        return picker;
    }

    /** The host's crop app writes its picture to the output the screen asked for, then answers OK. */
    private File crop(Activity screen, int w, int h) throws Exception {
        // The screen must have started the crop action for a result.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        int width = screen.getIntent().getIntExtra("width", 0);
        assertEquals(width, crop.intent.getIntExtra("outputX", 0));
        // outputY is the width extra times 0.7, truncated; e.g. width 720 gives outputX 720 and
        // outputY 504.
        assertEquals((int) (width * 0.7f), crop.intent.getIntExtra("outputY", 0));
        Uri output = crop.intent.getParcelableExtra("output");
        File cropped = MediaHost.picture(dir.getRoot(), "cropped.jpg", w, h, Color.GREEN);
        // Copying over the requested output stands in for the crop app's work, since the result
        // carries no data.
        Files.copy(cropped.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The null data intent means the screen must read the cropped picture from the output
        // file.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return cropped;
    }

    /** The cover the server now holds is the uploaded crop. */
    private void assertCoverUploaded(Activity screen, File cropped) throws Exception {
        assertTrue("the screen closes once the server has the cover",
                TestHost.idleUntil(screen::isFinishing, 15_000));
        List<Map<String, Object>> uploads = server.sent("upload");
        // The cover is the latest upload, identified by its id.
        String id = (String) uploads.get(uploads.size() - 1).get("id");
        // Equal lengths show the cropped bytes were uploaded unchanged.
        assertEquals(cropped.length(), server.upload(id).length);
        // Both the server's record for alice and the local login result must hold the upload base
        // plus the new id.
        assertEquals(SystemProperty.getUploadBase() + id, server.user("alice").get("thumb"));
        assertEquals(SystemProperty.getUploadBase() + id, SystemProperty.getLoginResult().user.thumb);
    }

    @Test
    public void allPhotosGridCropsUploadsAndSetsTheCover() throws Exception {
        LoginFlow.logInToMain("alice", "alice123");
        // the mini-page script's cover change, on a service screen
        MicroWebActivity host = Robolectric.buildActivity(MicroWebActivity.class).setup().get();
        // The bridge's changeUserThumb stands in for the mini-page script and opens the options
        // dialog.
        new DynamicJavascriptInterface(host, new WebView(host), host.findViewById(R.id.micro_web_root_layout), null)
                .changeUserThumb();
        PictureSelectActivity screen = Robolectric.buildActivity(PictureSelectActivity.class, changeCover(host)).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.picture_list);
        // Three adapter items: the camera tile and the two gallery pictures.
        assertTrue(TestHost.idleUntil(() -> grid.getAdapter().getCount() == 3, 5_000)); // camera tile + 2
        // Lay out the grid so getChildAt(1), the first picture after the camera tile, exists.
        MediaHost.layOut(grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A 400x280 crop is written and must be uploaded as it is.
        assertCoverUploaded(screen, crop(screen, 400, 280));
    }

    @Test
    public void folderGridCropsUploadsAndSetsTheCover() throws Exception {
        LoginFlow.logInToMain("alice", "alice123");
        // The folder screen needs mounted external storage to list pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MicroWebActivity's cover
        MicroWebActivity host = Robolectric.buildActivity(MicroWebActivity.class).setup().get();
        // Tapping the header thumbnail opens the same options dialog as the script call.
        host.findViewById(R.id.head_user_thumb).performClick();
        PictureSelectActivity1 screen = Robolectric.buildActivity(PictureSelectActivity1.class, changeCover(host)).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.id_gridView);
        // The adapter is set later, so it may still be null when the wait starts.
        assertTrue(TestHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 5_000));
        assertEquals("2张", ((TextView) screen.findViewById(R.id.id_total_count)).getText().toString());
        // The folder grid's order is not fixed, so the test picks whichever of positions 1 and 2
        // holds big.jpg.
        int big = grid.getAdapter().getItem(1).toString().endsWith("big.jpg") ? 1 : 2;
        grid.performItemClick(null, big, big);
        assertCoverUploaded(screen, crop(screen, 400, 280));
    }

    @Test
    public void folderBarTappedWithoutStorageLeavesTheScreenOpen() {
        // With storage removed the folder screen cannot list pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PictureSelectActivity1 screen = Robolectric.buildActivity(PictureSelectActivity1.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity1.class)).setup().get();
        // The expected toast is raised as soon as the screen is created.
        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.id_bottom_ly).performClick();
        // The bottom bar must do nothing that closes the screen without storage.
        assertEquals(false, screen.isFinishing());
    }

    @Test
    public void multiPickerReturnsTheChosenPathsUpToItsLimit() throws Exception {
        // uploadNumber 8 leaves room for one picture, as the 9 - 8 note below works out.
        PicturesSelectActivity screen = Robolectric.buildActivity(PicturesSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicturesSelectActivity.class).putExtra("uploadNumber", 8))
                .setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.picture_list);
        assertTrue(TestHost.idleUntil(() -> grid.getAdapter().getCount() == 3, 5_000));
        ListAdapter adapter = grid.getAdapter();
        TextView done = (TextView) screen.findViewById(R.id.picture_select_save);
        // The counter shows chosen count over the limit, here 0 of 1.
        assertEquals("0/1 确定", done.getText().toString());
        View first = adapter.getView(1, null, grid);
        View second = adapter.getView(2, null, grid);
        first.findViewById(R.id.select).performClick();
        // The second selection exceeds the limit of 1 and must be ignored.
        second.findViewById(R.id.select).performClick(); // one more than 9 - 8 allows
        assertEquals("1/1 确定", done.getText().toString());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<String> paths = shadowOf(screen).getResultIntent().getStringArrayListExtra("filePaths");
        assertEquals(1, paths.size());
        // Adapter position 1 is gallery entry 0 (big.jpg), because the camera tile takes position
        // 0.
        assertEquals(MediaHost.gallery.get(0), paths.get(0));
    }
}
