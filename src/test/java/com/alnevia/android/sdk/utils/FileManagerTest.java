/*
 * Checks FileManager's key-value storage on the Robolectric application context, through a missing
 * file, a written JSON object and a delete.
 */
package com.alnevia.android.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void missingFileOrKeyGivesNoValue() throws Exception {
        // With nothing stored, readFile gives an empty string and get gives null.
        assertEquals("", FileManager.readFile(context, "settings"));
        assertNull(FileManager.get(context, "settings", "uid"));

        FileManager.writeFile(context, "settings", new JSONObject().put("uid", "u1").put("useParentalGate", false));
        assertEquals("u1", FileManager.get(context, "settings", "uid"));
        // Values come back as strings, so the boolean false reads as "false"; a key that was never
        // written gives null.
        assertEquals("false", FileManager.get(context, "settings", "useParentalGate"));
        assertNull(FileManager.get(context, "settings", "appID"));

        FileManager.delete(context, "settings");
        // After delete the file reads as missing again, so a key it held gives null.
        assertNull(FileManager.get(context, "settings", "uid"));
    }
}
