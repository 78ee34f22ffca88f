package com.smarthome.util;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: trace logs, toasts, emptiness, phone numbers, times and URL-style UTF-8 coding.
 */
public class StringUtil {

    private static final String TAG = "Talk99";

    private static final Pattern CHINA_PHONE = Pattern.compile("^((1[3-9]\\d{9})|(0\\d{2,3}-?\\d{7,8}))$");

    public static void echoLogs(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null, "" and the text "null" (what org.json gives for a JSON null) are empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0 || "null".equals(text);
    }

    public static String getTextViewValue(TextView view, boolean trim) {
        String value = view.getText() == null ? "" : view.getText().toString();
        return trim ? value.trim() : value;
    }

    /**
     * A mainland mobile number (11 digits from 13 to 19) or a landline with its area code.
     */
    public static boolean isChinaPhoneLegal(String number) {
        return number != null && CHINA_PHONE.matcher(number.trim()).matches();
    }

    /**
     * A moment's time (milliseconds, or yyyy-MM-dd HH:mm, seconds allowed) as "刚刚", "N分钟前", "N小时前",
     * "N天前", else the date; any other text is shown as it is.
     */
    public static String formatTime(String time) {
        if (isEmpty(time)) {
            return "";
        }
        long millis;
        try {
            millis = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            try {
                millis = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time.trim()).getTime();
            } catch (ParseException e1) {
                return time;
            }
        }
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return (minutes / (24 * 60)) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public static String encodeUTF8(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Gives back the text as it is when it is not URL-encoded (a stray '%').
     */
    public static String decodeUTF8(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
