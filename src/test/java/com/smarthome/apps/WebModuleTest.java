/*
 * Tests for web module screens: the page URL with the user's token, bridge calls that set the
 * title, a menu and a back URL, back navigation, and the file chooser's gallery and camera paths.
 * js() lets tests call the mobileClient bridge by reflection, as the page's script would.
 * OrderListTest and ShareTest reuse it. Results from started activities are fed back through
 * receiveResult, and the chosen file reaches the page's ValueCallback.
 */
package com.smarthome.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.RemoteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J20: a web module of the Apps grid, its page's calls on the app (mobileClient) and its file input. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleTest {

    /**
     * Gives each test a fresh directory for the generated pictures, removed after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Calls the bridge's method as the page's script would: only a method marked for JavaScript is reachable. */
    static void js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("mobileClient");
        for (Method method : bridge.getClass().getMethods()) {
            // Methods are matched by name and argument count only. With overloads of the same
            // count, the first one returned by reflection is used.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                assertTrue(name + " is not reachable from the page", method.isAnnotationPresent(JavascriptInterface.class));
                // the bridge class is the screen's own (private); the WebView reaches it the same way
                method.setAccessible(true);
                method.invoke(bridge, args);
                // Lets main-thread work posted by the bridge method run before the caller makes
                // its assertions.
                TestHost.idleFor(50);
                return;
            }
        }
        // Reached when no public method has that name and argument count.
        throw new AssertionError("no bridge method " + name);
    }

    @Test
    public void modulePageLoadsWithTokenAndItsCallsChangeTheScreen() throws Exception {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        RemoteActivity screen = AppsSteps.openModule(main, "store", RemoteActivity.class);
        WebView web = (WebView) screen.findViewById(R.id.remote_webview_wb);
        String page = server.url() + "/user/module/store?token=" + server.token("alice");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // the server serves that page to this token, and it asks for the module's title
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("mobileClient.setTitle(\"Mall\")"));
        }

        js(web, "setTitle", "Mall");
        assertEquals("Mall", ((TextView) screen.findViewById(R.id.title_picture_select)).getText().toString());

        View more = screen.findViewById(R.id.picture_select_button);
        String reload = page + "&again=1";
        // setMenu takes a JSON array of items with text and link; choosing item 0 should load that
        // link.
        js(web, "setMenu", "[{\"text\":\"Reload\",\"link\":\"" + reload + "\"}]");
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        LoginFlow.chooseDialogItem(0);
        assertEquals(reload, shadowOf(web).getLastLoadedUrl());
        // After a menu item is chosen, the menu button is hidden again.
        assertEquals(View.GONE, more.getVisibility());

        // back goes to the page's back URL; once there, back closes the screen
        String list = server.url() + "/user/module/vcard?token=" + server.token("alice");
        js(web, "setBackUrl", list);
        // The first back press loads the back URL and keeps the screen open.
        screen.onBackPressed();
        assertEquals(list, shadowOf(web).getLastLoadedUrl());
        assertTrue(!screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFileChosenForThePageReachesItsCallback() throws Exception {
        TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        RemoteActivity screen = AppsSteps.openModule(main, "broadcast", RemoteActivity.class);
        WebView web = (WebView) screen.findViewById(R.id.remote_webview_wb);
        // A one-element array lets the lambda store the callback's value for later checks.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // Null chooser params are passed; the app shows its own choice dialog regardless.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // the gallery
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery pick targets external image content.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picture = MediaHost.picture(dir.getRoot(), "photo.jpg", Color.ORANGE);
        // Delivers the picked file's Uri as the result of the pick intent, as a gallery would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(chosen[0]);
        assertEquals(1, chosen[0].length);
        // The callback must receive exactly one Uri naming a file with content.
        assertTrue(new File(chosen[0][0].getPath()).length() > 0);

        // the camera (拍照): the host's camera writes the photo where it was asked to
        chosen[0] = null;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chooses the output path; the picture is written there because the camera result
        // below carries no data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaHost.picture(new File(output.getPath()).getParentFile(), new File(output.getPath()).getName(), Color.GREEN);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // The callback's Uri must point to the photo written at the requested path.
        assertTrue(new File(chosen[0][0].getPath()).length() > 0);
    }
}
