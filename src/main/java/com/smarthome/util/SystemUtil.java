/*
 * Classifies paths and message texts by file extension against four fixed lists. getExtend pulls
 * the extension from the text, isExtendIn compares it case-insensitively, and the public checks
 * build on those two. openFile turns a local file into a view intent with a MIME type looked up
 * from the same extension.
 */
package com.smarthome.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File kinds by extension. Category codes as in messages: 1 image, 2 audio, 3 video, 4 other
 * file. A message text is a file when it is a URL or an absolute path ending in a supported
 * extension.
 */
public class SystemUtil {

    private static final List<String> IMAGE_EXTENDS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO_EXTENDS = Arrays.asList("amr", "mp3", "wav", "aac", "m4a", "ogg");
    private static final List<String> VIDEO_EXTENDS = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv");
    private static final List<String> FILE_EXTENDS = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "zip", "rar", "7z", "apk");

    private static String getExtend(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The extension is whatever follows the last dot, provided that dot comes after the last
        // slash. So /a.b/c gives null, x.JPG gives JPG, and a trailing dot gives an empty string.
        if (dot < 0 || dot < slash) {
            return null;
        }
        return path.substring(dot + 1);
    }

    private static boolean isExtendIn(String extend, List<String> extendList) {
        // Lowercasing with Locale.US makes JPG match jpg whatever the device language.
        return extend != null && extendList.contains(extend.toLowerCase(Locale.US));
    }

    public static boolean isImageExtend(String extend) {
        return isExtendIn(extend, IMAGE_EXTENDS);
    }

    public static boolean isSupportedExtend(String extend) {
        return isExtendIn(extend, IMAGE_EXTENDS) || isExtendIn(extend, AUDIO_EXTENDS)
                || isExtendIn(extend, VIDEO_EXTENDS) || isExtendIn(extend, FILE_EXTENDS);
    }

    public static int extendCategory(String extend) {
        if (isExtendIn(extend, IMAGE_EXTENDS)) {
            return 1;
        } else if (isExtendIn(extend, AUDIO_EXTENDS)) {
            return 2;
        } else if (isExtendIn(extend, VIDEO_EXTENDS)) {
            return 3;
        }
        // Everything that is not image, audio or video falls into 4, including null and unlisted
        // extensions.
        return 4;
    }

    public static boolean isAttachMessage(String msg) {
        if (msg == null) {
            return false;
        }
        String text = msg.trim();
        boolean isFile = text.startsWith("http://") || text.startsWith("https://") || text.startsWith("/");
        return isFile && text.indexOf(' ') < 0 && isSupportedExtend(getExtend(text));
    }

    public static boolean isImageMessage(String msg) {
        // isAttachMessage rejects null first, so msg.trim() here never runs on null.
        return isAttachMessage(msg) && isExtendIn(getExtend(msg.trim()), IMAGE_EXTENDS);
    }

    public static boolean isAudioMessage(String msg) {
        return isAttachMessage(msg) && isExtendIn(getExtend(msg.trim()), AUDIO_EXTENDS);
    }

    public static boolean isVideoMessage(String msg) {
        return isAttachMessage(msg) && isExtendIn(getExtend(msg.trim()), VIDEO_EXTENDS);
    }

    /**
     * An intent that opens a local file with an app for its type; null when there is no such file.
     */
    public static Intent openFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String extend = getExtend(path);
        String type = extend == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extend.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        return intent;
    }
}
