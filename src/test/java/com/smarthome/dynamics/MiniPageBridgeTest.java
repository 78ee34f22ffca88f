/*
 * Feeds a page list as JSON into DynamicJavascriptInterface, hosted by a MicroWebActivity, while
 * alice is the stored login. It checks that isHasPraise reports a page as praised from its praise
 * lines.
 */
package com.smarthome.dynamics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.smarthome.im99.R;
import com.smarthome.view.activity.MicroWebActivity;
import com.smarthome.webview.DynamicJavascriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: the mini-page script's bridge tells the pages the user praised from the praise lines. */
@RunWith(RobolectricTestRunner.class)
public class MiniPageBridgeTest {

    @Test
    public void ownPraiseLineCountsAsPraisedAnothersDoesNot() {
        // commit writes the login id to the default preferences before the activity and bridge are
        // built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("account_login_id", "alice").commit();
        MicroWebActivity host = Robolectric.buildActivity(MicroWebActivity.class).setup().get();
        DynamicJavascriptInterface bridge = new DynamicJavascriptInterface(host, new WebView(host),
                host.findViewById(R.id.micro_web_root_layout), null);
        // Both pages say "praise": false; p01 has a type 0 line by alice, and p02 has a type 0
        // line by bob plus a type 1 line by alice with a note. Only p01 is expected to count, so
        // the answer comes from alice's type 0 line.
        bridge.setMiniPageData("{\"total\":\"2\",\"size\":\"20\",\"current\":1,\"data\":["
                + "{\"id\":\"p01\",\"praise\":false,\"comment\":[{\"id\":\"p01\",\"type\":0,\"userId\":\"alice\",\"userName\":\"Alice\"}]},"
                + "{\"id\":\"p02\",\"praise\":false,\"comment\":[{\"id\":\"p02\",\"type\":0,\"userId\":\"bob\",\"userName\":\"Bob\"},"
                + "{\"id\":\"p02\",\"type\":1,\"userId\":\"alice\",\"userName\":\"Alice\",\"note\":\"hi\"}]}]}", null);
        assertTrue(bridge.isHasPraise("p01"));
        assertFalse(bridge.isHasPraise("p02"));
    }
}
