/*
 * Tests that a web module page, after calling setShare through the bridge, shows the header's
 * Share button and offers a sheet whose platforms start ACTION_SEND intents carrying the link and
 * title. share() finds the sheet's grid among the window manager's views, clicks a position and
 * returns the intent it started. Installed apps are faked through the shadow package manager. The
 * first share runs before anything is installed, so the missing-app path is checked.
 */
package com.smarthome.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.RemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J25: a page that offers a share sends its link and title to WeChat friends, WeChat moments or QQ. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String LINK = "http://127.0.0.1/miniPage/7";
    private static final String TITLE = "Spring sale";

    /**
     * Registers the package with Robolectric's package manager so the app's installed-app check
     * finds it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps Share in the header and then the platform at position in the sheet; returns the intent it started. */
    private static Intent share(RemoteActivity screen, int position) {
        screen.findViewById(R.id.chat_msg_share).performClick();
        GridView platforms = null;
        // The sheet is a separate window, so every window view is searched; if several hold the
        // grid, the last one found is used.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (window.findViewById(R.id.share_platform_list_gv) != null) {
                platforms = (GridView) window.findViewById(R.id.share_platform_list_gv);
            }
        }
        shadowOf(platforms).performItemClick(position);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void shareStartsTheAppsShareScreenWithLinkAndTitle() throws Exception {
        TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        RemoteActivity screen = AppsSteps.openModule(main, "store", RemoteActivity.class);
        WebView web = (WebView) screen.findViewById(R.id.remote_webview_wb);
        WebModuleTest.js(web, "setShare", LINK, TITLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chat_msg_share).getVisibility());

        // without WeChat nothing is started, the user is told
        assertNull(share(screen, 0));
        // The toast text is compared exactly, so changing the resource breaks this check.
        assertEquals("您还没有安装微信！", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // Each row pairs the expected package with the exact activity class; a null class means
        // the intent names only its package, checked through getPackage instead.
        String[][] targets = {
                {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"},
                {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"},
                {"com.tencent.mobileqq", null}};
        // Index i is also the sheet position tapped, so the rows must follow the grid's order.
        for (int i = 0; i < targets.length; i++) {
            Intent sent = share(screen, i);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            if (targets[i][1] != null) {
                assertEquals(targets[i][0], sent.getComponent().getPackageName());
                assertEquals(targets[i][1], sent.getComponent().getClassName());
            } else {
                assertEquals(targets[i][0], sent.getPackage());
            }
            // Only containment of the link is checked, so other text around it in EXTRA_TEXT is
            // allowed.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
            assertEquals(TITLE, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }
}
