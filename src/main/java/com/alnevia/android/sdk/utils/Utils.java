package com.alnevia.android.sdk.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String genUUID() {
        return UUID.randomUUID().toString();
    }

    public static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i).toString());
        }
        return list;
    }

    /**
     * Each element is the JSON text of one stored event.
     */
    public static JSONArray arrayListOfStringToJsonArray(ArrayList list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(new JSONObject(item.toString()));
        }
        return array;
    }

    /**
     * Reads a field of the host app's BuildConfig class; null when the class or field is absent.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            return clazz.getField(fieldName).get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
