/*
 * Stand-in for Wikitude's ArchitectView (the Wikitude AR engine, a renderer, cannot be had here).
 * It renders no camera or AR world: it shows a plain background, checks that the world to load is
 * in the app's assets, logs every call it gets under the tag "ArchitectView", and captures what the
 * view shows as a bitmap.
 */
package com.wikitude.architect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class ArchitectView extends View {

    private static final String TAG = "ArchitectView";

    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String uriString);
    }

    public interface SensorAccuracyChangeListener {
        void onCompassAccuracyChanged(int accuracy);
    }

    public interface CaptureScreenCallback {
        void onScreenCaptured(Bitmap screenCapture);
    }

    public ArchitectView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void onCreate(StartupConfiguration config) {
        Log.i(TAG, "onCreate " + config);
    }

    public void onPostCreate() {
        Log.i(TAG, "onPostCreate");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");
    }

    /**
     * The world is a page among the app's assets.
     */
    public void load(String worldPath) throws IOException {
        getContext().getAssets().open(worldPath).close();
        Log.i(TAG, "load " + worldPath);
    }

    public void callJavascript(String js) {
        Log.i(TAG, "callJavascript " + js);
    }

    public void clearAppCache() {
        Log.i(TAG, "clearAppCache");
    }

    public void registerUrlListener(ArchitectUrlListener listener) {
        Log.i(TAG, "registerUrlListener");
    }

    public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        Log.i(TAG, "registerSensorAccuracyChangeListener");
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        Log.i(TAG, "unregisterSensorAccuracyChangeListener");
    }

    /**
     * Hands back a bitmap of what the view shows, on the main thread.
     */
    public void captureScreen(int mode, final CaptureScreenCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        Log.i(TAG, "captureScreen " + mode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScreenCaptured(bitmap);
            }
        });
    }
}
