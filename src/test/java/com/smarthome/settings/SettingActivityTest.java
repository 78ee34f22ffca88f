/*
 * Exercises the settings screen of a user logged in as alice, and the update path it leads to,
 * against a ChatServer from TestHost. Setup stores the upload host and the version-check URL in
 * the default preferences, logs in to the main screen and builds SettingActivity. Robolectric does
 * not deliver activity results on its own, so the edit helper routes a row through
 * SettingEditorActivity and passes the editor's result back by hand. offeredUpdate follows the
 * new-version button to SettingVersionActivity and builds the VersionUpdateDialog it requests.
 * Assertions compare the shown text with alice's record on the server, the recorded requests and
 * preference values.
 */
package com.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.media.MediaHost;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.ImageSelectorActivity;
import com.smarthome.view.activity.SettingActivity;
import com.smarthome.view.activity.SettingEditorActivity;
import com.smarthome.view.activity.SettingStatusActivity;
import com.smarthome.view.activity.SettingVersionActivity;
import com.smarthome.view.activity.SplashActivity;
import com.smarthome.view.activity.VersionUpdateDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * J15: the settings screen of a logged-in user against the replacement server (profile fields,
 * status, portrait, logout); J7: its new-version button, the update dialog and the download.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ChatServer server;
    private SettingActivity setting;

    @Before
    public void logInAndOpenSettings() {
        server = TestHost.startServer();
        // Both URLs must be set before the login and before SettingActivity reads them, so that
        // uploads and the version check reach this server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("upload_file_host", server.url())
                .putString("versionCheckUrl", server.url() + "/download/version.json").commit();
        LoginFlow.logInToMain("alice", "alice123");
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps a row that opens the text editor, types the text and saves; the result goes back to the settings. */
    private void edit(int row, String text) {
        setting.findViewById(row).performClick();
        // The row opens its editor for a result. The recorded request holds the intent the editor
        // is then built from, so the editor gets the same extras the settings screen sent.
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(SettingEditorActivity.class.getName(), request.intent.getComponent().getClassName());
        SettingEditorActivity editor = Robolectric.buildActivity(SettingEditorActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.setting_editor_input_et)).setText(text);
        // The header's extra text view acts as the save button and finishes the editor with a
        // result.
        editor.findViewById(R.id.common_header_extra_tv).performClick();
        assertTrue(editor.isFinishing());
        // Passes the editor's result code and data to SettingActivity's onActivityResult, which is
        // the step that sends the value to the server.
        shadowOf(setting).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private Map<String, Object> alice() {
        // Reads alice's record from the server on each call, so polled checks see each update.
        return server.user("alice");
    }

    private String shown(int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    @Test
    public void profileFieldsReachTheServerAndShow() {
        assertEquals("Alice", shown(R.id.profile_username_tv));
        edit(R.id.profile_nickname_layout, "AliceW");
        // The shown name changes only after the server call completes, so the check polls for up
        // to 10 seconds.
        assertTrue(TestHost.idleUntil(() -> "AliceW".equals(shown(R.id.profile_username_tv)), 10_000));
        assertEquals("AliceW", alice().get("nickName"));

        edit(R.id.profile_signature_layout, "Closing deals");
        assertTrue(TestHost.idleUntil(() -> "Closing deals".equals(shown(R.id.profile_signature_tv)), 10_000));
        assertEquals("Closing deals", alice().get("sign"));

        edit(R.id.profile_auto_response_editor_layout, "Welcome");
        assertTrue(TestHost.idleUntil(() -> "Welcome".equals(shown(R.id.profile_auto_response_editor_tv)), 10_000));
        // autoResp is a nested map in the server record, and its msgAtConnect entry holds the
        // text.
        assertEquals("Welcome", ((Map<?, ?>) alice().get("autoResp")).get("msgAtConnect"));

        // the switch turns the auto-response off at the server and keeps the text saved above
        setting.findViewById(R.id.profile_auto_response_tb).performClick();
        // The number is read through Number.intValue because the parsed record may hold any
        // numeric type. The option must drop to 0, while the saved text stays.
        assertTrue(TestHost.idleUntil(() -> ((Number) ((Map<?, ?>) alice().get("autoResp")).get("option")).intValue() == 0, 10_000));
        assertEquals("Welcome", ((Map<?, ?>) alice().get("autoResp")).get("msgAtConnect"));
    }

    @Test
    public void autoResponseIsShownAndEditedAsTyped() {
        // The text contains digits, spaces and a plus sign, so any encoding that changed the plus
        // sign would fail the equality checks below.
        String text = "Back in 5 min + 2 colleagues";
        edit(R.id.profile_auto_response_editor_layout, text);
        assertTrue(TestHost.idleUntil(() -> text.equals(shown(R.id.profile_auto_response_editor_tv)), 10_000));
        assertEquals(text, ((Map<?, ?>) alice().get("autoResp")).get("msgAtConnect"));
        setting.findViewById(R.id.profile_auto_response_editor_layout).performClick();
        // Reopening the row must pass the current text to the editor as extraOriginal.
        assertEquals(text, shadowOf(setting).getNextStartedActivityForResult().intent.getStringExtra("extraOriginal"));
    }

    @Test
    public void statusChosenInTheDialogIsSetAtTheServerAndKeptForBothScreens() {
        setting.findViewById(R.id.profile_user_status_layout).performClick();
        LoginFlow.chooseDialogItem(2); // 隐身
        assertTrue(TestHost.idleUntil(() -> "隐身".equals(shown(R.id.profile_user_status_tv)), 10_000));
        // Choosing dialog item 2 must give status 3, both at the server and in the status
        // preference. That same 3 then checks the Invisibility radio button on
        // SettingStatusActivity.
        assertEquals(3, ((Number) alice().get("status")).intValue());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(setting).getInt("status", -1));
        // the service-based status screen reads the same status with the same numbering
        SettingStatusActivity status = Robolectric.buildActivity(SettingStatusActivity.class).setup().get();
        assertTrue(((RadioButton) status.findViewById(R.id.setting_status_Invisibility_checkbox)).isChecked());
        assertFalse(((RadioButton) status.findViewById(R.id.setting_status_away_checkbox)).isChecked());
    }

    @Test
    public void pickedPortraitIsUploadedAndSetAtTheServer() throws Exception {
        // MediaHost writes an image file into the temporary folder for the picker result.
        File picture = MediaHost.picture(dir.getRoot(), "me.jpg", Color.ORANGE);
        setting.findViewById(R.id.profile_usericon_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // Delivers the picker's result directly: RESULT_OK with the file path in the outputList
        // extra, which starts the upload.
        shadowOf(setting).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", picked));

        // Waits until the stored photo URL no longer ends with alice.jpg, which happens once the
        // newly uploaded URL has replaced it.
        assertTrue(TestHost.idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(setting)
                .getString("account_user_photo", "").endsWith("alice.jpg"), 15_000));
        String url = PreferenceManager.getDefaultSharedPreferences(setting).getString("account_user_photo", "");
        assertEquals(1, server.sent("upload").size());
        List<Map<String, Object>> updates = server.sent("update");
        // Only the newest update request is checked, so any earlier update calls do not affect the
        // result.
        assertEquals("/user/update/photo", updates.get(updates.size() - 1).get("path"));
        assertEquals(url, updates.get(updates.size() - 1).get("value"));
        // The last path segment of the URL is the file name under which the server must hold the
        // upload.
        assertNotNull(server.upload(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void logoutLogsOutAtTheServerAndReturnsToTheLauncher() {
        setting.findViewById(R.id.profile_logout_btn).performClick();
        // On this confirmation dialog, the logout goes ahead from the negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative_btn).performClick();
        assertTrue(TestHost.idleUntil(() -> LoginFlow.nextScreen(setting) != null, 10_000));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSetting", false));
        assertEquals(1, server.sent("logout").size());
        assertTrue(setting.isFinishing());
    }

    /**
     * offeredUpdate sets these, and downloads() and the dialog tests use them afterwards. They are
     * null until offeredUpdate runs.
     */
    private SettingVersionActivity version;
    private Intent dialogRequest;

    /** J7: the new-version button checks through the service; the offered version's dialog. */
    private VersionUpdateDialog offeredUpdate() {
        setting.findViewById(R.id.profile_new_version).performClick();
        Intent versionIntent = shadowOf(setting).getNextStartedActivity();
        assertEquals(SettingVersionActivity.class.getName(), versionIntent.getComponent().getClassName());
        version = Robolectric.buildActivity(SettingVersionActivity.class, versionIntent).setup().get();
        // The version screen checks for an update asynchronously and starts the dialog for a
        // result when one is offered. This poll waits up to 10 seconds for that.
        assertTrue(TestHost.idleUntil(() -> LoginFlow.nextScreen(version) != null, 10_000));
        dialogRequest = shadowOf(version).getNextStartedActivityForResult().intent;
        assertEquals(VersionUpdateDialog.class.getName(), dialogRequest.getComponent().getClassName());
        return Robolectric.buildActivity(VersionUpdateDialog.class, dialogRequest).setup().get();
    }

    private ShadowDownloadManager downloads() {
        // The download goes through the version activity's DownloadManager, whose shadow records
        // each enqueued request.
        return shadowOf((DownloadManager) version.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void newerVersionShowsItsChangeLogAndUpdateNowEnqueuesTheDownload() {
        VersionUpdateDialog dialog = offeredUpdate();
        String log = ((TextView) dialog.findViewById(R.id.version_update_change_log)).getText().toString();
        // The change log itself is the assertion message, so a failure shows what the dialog
        // displayed.
        assertTrue(log, log.contains("1. Faster message polling\n2. Fixes for the visitor list"));

        dialog.findViewById(R.id.version_update_now).performClick();
        assertTrue(dialog.isFinishing());
        // Passes the dialog's result back to SettingVersionActivity. The download is enqueued only
        // at this step, which is why one request is expected afterwards.
        shadowOf(version).receiveResult(dialogRequest, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(1, downloads().getRequestCount());
        // The enqueued id is read from the preferences and used to look up the request, whose URI
        // must be the APK on this server.
        long id = PreferenceManager.getDefaultSharedPreferences(setting).getLong("updateDownloadId", -1);
        assertEquals(server.url() + "/download/talk99-update.apk", shadowOf(downloads().getRequest(id)).getUri().toString());
    }

    @Test
    public void ignoreClosesTheDialogWithoutDownloading() {
        VersionUpdateDialog dialog = offeredUpdate();
        dialog.findViewById(R.id.version_update_ignore).performClick();
        assertTrue(dialog.isFinishing());
        // Ignore finishes the dialog with result code 1. Passing that code back must enqueue
        // nothing and leave the version screen open.
        assertEquals(1, shadowOf(dialog).getResultCode());
        shadowOf(version).receiveResult(dialogRequest, 1, shadowOf(dialog).getResultIntent());
        assertEquals(0, downloads().getRequestCount());
        assertFalse(version.isFinishing());
    }
}
