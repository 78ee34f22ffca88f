package com.smarthome.config;

import android.content.Context;

/**
 * State shared with the version update dialog: who opened it, the change log it shows, whether
 * the check was asked for by hand, and the user's answer (2 update now, 1 ignore).
 */
public class UploadAndDownloadKey {

    public static Context FROM_ACTIVITY;

    public static String changeLog = "";

    public static boolean ISManual = false;

    public static boolean LoadManual = false;

    public static int TOShowDownloadView = 0;
}
