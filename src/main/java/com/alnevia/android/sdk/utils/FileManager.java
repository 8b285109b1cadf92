/*
 * Reads and writes one JSON object per file in the app's private storage. get parses the text that
 * readFile returns and looks up a single key. writeFile replaces the whole file with the object's
 * text. Every read error ends up as null or "".
 */
package com.alnevia.android.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Small JSON files in the app's private storage. Reads never throw: a missing file or key gives
 * null (get) or "" (readFile).
 */
public class FileManager {

    public static String get(Context context, String fileName, String key) {
        try {
            // If the file is missing or unreadable, readFile returns "". Parsing that throws,
            // which is caught here, so the result is null.
            JSONObject obj = new JSONObject(readFile(context, fileName));
            // The value is turned into text, so a stored number such as 5 comes back as "5".
            return obj.has(key) ? obj.get(key).toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String readFile(Context context, String fileName) {
        try {
            File file = context.getFileStreamPath(fileName);
            // A missing file has length 0. The FileInputStream below then throws, and the method
            // returns "".
            byte[] content = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                // read may return fewer bytes than asked for, so the loop keeps going until the
                // buffer is full.
                while (read < content.length) {
                    read += in.read(content, read, content.length - read);
                }
            } finally {
                in.close();
            }
            return new String(content, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void writeFile(Context context, String fileName, JSONObject obj) {
        try {
            // MODE_PRIVATE overwrites any earlier content rather than appending to it.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(obj.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public static void delete(Context context, String fileName) {
        context.deleteFile(fileName);
    }
}
