/*
 * Stand-in for the Tencent open SDK (com.tencent.open.utils.Global), which no registry serves.
 * Only the member the app calls.
 */
package com.tencent.open.utils;

import android.app.Application;

/**
 * Global state of the SDK.
 */
public class Global {

    /**
     * The package of the running application, "" when it cannot be had.
     */
    public static String getPackageName() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application != null ? application.getPackageName() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
