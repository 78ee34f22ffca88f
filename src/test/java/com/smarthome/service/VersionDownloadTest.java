/*
 * Checks that when an enqueued update download reports failure, the app removes only the stored
 * download id from the default shared preferences and keeps the other entries. The test seeds a
 * token and a login id, parses an Update from JSON and starts the download through VersionUpdate.
 * It then marks the recorded DownloadManager request as failed and broadcasts the completion
 * intent, so the app's receiver reacts as it would on a device.
 */
package com.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smarthome.TestHost;
import com.smarthome.data.bean.Update;
import com.smarthome.util.GsonHelper;
import com.smarthome.version.VersionUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A failed update download forgets only its download id, not the login, token and server.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionDownloadTest {

    @Test
    public void failedDownloadKeepsTheOtherPreferences() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit() writes synchronously, so both values exist before VersionUpdate reads or edits
        // the same preferences.
        prefs.edit().putString("token", "t-1").putString("account_login_id", "alice").commit();
        Update update = GsonHelper.fromJson(
                "{\"current\":150,\"url\":\"http://127.0.0.1:9/download/2.1.0.apk\",\"versionName\":\"2.1.0\"}", Update.class);

        new VersionUpdate(activity).downloadAndInstall(update);
        // The default here is -1, so any id of zero or more shows that downloadAndInstall stored
        // the enqueued request's id under this key.
        long id = prefs.getLong("updateDownloadId", -1);
        assertTrue("the download is enqueued", id >= 0);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The completion handler sees this shadow request's status when it queries the download,
        // and setting it to failed selects the failure branch.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Gives the main looper time to deliver the broadcast before the preference checks run.
        TestHost.idleFor(100);

        assertFalse(prefs.contains("updateDownloadId"));
        assertEquals("t-1", prefs.getString("token", null));
        assertEquals("alice", prefs.getString("account_login_id", null));
    }
}
