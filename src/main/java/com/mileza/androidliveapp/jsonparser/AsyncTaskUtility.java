/*
 * Performs one HTTP GET in the background and hands its JSON to a callback. doInBackground builds
 * the query from the parameters, reads the whole body and parses it as one JSON object. Any
 * exception along the way yields null instead. onPostExecute then passes that value to the
 * interface on the UI thread.
 */
package com.mileza.androidliveapp.jsonparser;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a GET request for the url with the given parameters and hands the JSON answer, or null on
 * any failure, to the interface on the UI thread.
 */
public class AsyncTaskUtility extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "AsyncTaskUtility";

    private final List<NameValuePair> parameters;
    private final String url;
    private final AsyncTaskInterface asyncTaskInterface;

    public AsyncTaskUtility(Context context, List<NameValuePair> parameters, String url, int requestType,
                            AsyncTaskInterface asyncTaskInterface) {
        this.parameters = parameters;
        this.url = url;
        this.asyncTaskInterface = asyncTaskInterface;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (NameValuePair parameter : parameters) {
                // Uri.Builder encodes each name and value, so a space or '&' inside a value stays
                // within that one parameter.
                builder.appendQueryParameter(parameter.getName(), parameter.getValue());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            try {
                // getInputStream sends the request and throws for an HTTP error status, which
                // lands in the catch as a null result.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // A body that is empty or not a JSON object throws here and also ends as null.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        asyncTaskInterface.getJSONObjectFromAsyncTask(json);
    }
}
