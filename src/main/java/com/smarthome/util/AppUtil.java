/*
 * Checks whether any of a fixed set of package names is installed by scanning the whole
 * installed-package list from the PackageManager. The two public checks differ only in which names
 * they pass.
 */
package com.smarthome.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Whether the apps to share with are installed.
 */
public class AppUtil {

    /**
     * Returns true on the first installed package whose name equals any given name. A null list or
     * no match gives false.
     */
    private static boolean isInstalled(Context context, String... packageNames) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                for (String name : packageNames) {
                    if (name.equals(info.packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isWeChatAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite");
    }
}
