package com.smarthome.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Gson with its default (field name) naming. Null, empty or unreadable input gives null, so the
 * callers' null checks cover a bad reply.
 */
public class GsonHelper {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    public static <T> T fromJson(byte[] json, Class<T> classOfT) {
        if (json == null) {
            return null;
        }
        return fromJson(new String(json, Charset.forName("UTF-8")), classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            LogUtil.d("not json of " + typeOfT + ": " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
