/*
 * Logs in against a fresh stub server, taps every module key of the Apps grid and checks the
 * intent each tap yields. The expected target class is chosen by key, with RemoteActivity for any
 * key not named. The key and its localised name must travel as extras. Last, it opens the
 * component tab and taps the header button, expecting the settings screen to be the next activity
 * started.
 */
package com.smarthome.apps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.CustomerActivity;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.MallOrderActivity;
import com.smarthome.view.activity.MomentActivity;
import com.smarthome.view.activity.OrderManagerActivity;
import com.smarthome.view.activity.RemoteActivity;
import com.smarthome.view.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J12: each module of the Apps grid opens its screen; the header opens the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

    @Test
    public void eachModuleOpensItsScreenAndTheHeaderOpensSettings() {
        TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        String[] keys = main.getResources().getStringArray(R.array.module_name_en);
        String[] names = main.getResources().getStringArray(R.array.module_name_zh);
        // The arrays are parallel, with names[i] the display name of keys[i], so both are indexed
        // by the same i below.
        assertEquals(keys.length, names.length);
        for (int i = 0; i < keys.length; i++) {
            Intent opened = LoginFlow.tapModule(main, keys[i]);
            // Four keys have screens of their own; any other key, whatever it is, is expected to
            // open RemoteActivity.
            Class<?> screen = keys[i].equals("selfOrder") ? OrderManagerActivity.class
                    : keys[i].equals("mallOrder") ? MallOrderActivity.class
                    : keys[i].equals("contact") ? CustomerActivity.class
                    : keys[i].equals("moment") ? MomentActivity.class : RemoteActivity.class;
            // The key is the assertion message, so a failure names the module that opened the
            // wrong screen.
            assertEquals(keys[i], screen.getName(), opened.getComponent().getClassName());
            assertEquals(keys[i], opened.getStringExtra("moduleKey"));
            assertEquals(names[i], opened.getStringExtra("moduleName"));
        }
        // openTab returns the tab's view. The click only records a start, which the next line
        // reads back from the activity shadow.
        LoginFlow.openTab(main, R.id.main_tab_component_rb, MainActivity.TAB_COMPONENT).findViewById(R.id.common_header_extra_iv).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
