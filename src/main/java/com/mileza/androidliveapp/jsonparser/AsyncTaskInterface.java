package com.mileza.androidliveapp.jsonparser;

import org.json.JSONObject;

/**
 * Receives the JSON answer of an AsyncTaskUtility request, or null when it failed.
 */
public interface AsyncTaskInterface {
    void getJSONObjectFromAsyncTask(JSONObject json);
}
