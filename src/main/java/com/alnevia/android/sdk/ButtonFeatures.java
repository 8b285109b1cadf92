/*
 * Fetches a launcher icon image. It either shows the image on an image button that opens the
 * feature's web view, or, when set up with a file path instead of a button, writes it to that file
 * as PNG. Callers construct it with a status listener, call one init overload, set the resource
 * path, funnel and feature, then call load. The download is asynchronous: the response is decoded
 * into a bitmap kept in a field. A posted Handler message then updates the button or file, records
 * analytics and reports success or failure to the status listener.
 */
package com.alnevia.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;

public class ButtonFeatures {


    private static final String TAG = "ButtonFeatures";

    private String resourcePath;

    private String saveIconToPath;

    private String analyticsFunnelName;

    private WebViewFeaturesEnum webViewFeaturesEnum;


    private FloopSDKApiManager api;

    private Context context;

    /**
     * Holds the last downloaded icon, so a later load with a button reuses it instead of fetching
     * again.
     */
    private Bitmap bmp;

    /**
     * Prefers PNG, gives other images a lower weight, and still accepts JSON.
     */
    private static final String HTTP_ACCEPT_HEADER = "image/png, image/*;q=0.8,*/*;q=0.5, application/json";


    private ImageButton launcherBtn;

    private FloopSDKFeatureStatusListener status;

    private FloopSDKListener listener;


    ButtonFeatures(FloopSDKFeatureStatusListener status) {
        this.status = status;
        this.api = FloopSDKApiManager.sharedInstance();
    }

    /**
     * File mode leaves launcherBtn null, which makes load take the remote-fetch path and write to
     * saveIconToPath.
     */
    void init(Context context, String saveIconToPath) {
        this.context = context;
        this.saveIconToPath = saveIconToPath;
    }

    /**
     * In button mode the same instance can reuse bmp on later loads.
     */
    void init(Context context, ImageButton launcherBtn) {
        this.context = context;
        this.launcherBtn = launcherBtn;
    }

    void setUpResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    void setUpAnalyticsFunnelName(String analyticsFunnelName) {
        this.analyticsFunnelName = analyticsFunnelName;
    }

    void setUpWebViewFeaturesEnum(WebViewFeaturesEnum webViewFeaturesEnum) {
        this.webViewFeaturesEnum = webViewFeaturesEnum;
    }

    void load(FloopSDKListener floopSDKListener) {
        if (launcherBtn == null) {
            // Set up with a save path: there is no button, the icon goes to the file
            loadForGameEngine(floopSDKListener);
            return;
        }
        // The click listener is installed whether the image comes from cache or is still
        // downloading.
        setBtn();
        setEventListener();
        listener = floopSDKListener;
    }

    void loadForGameEngine(FloopSDKListener floopSDKListener) {
        loadFromRemote();
        listener = floopSDKListener;
    }

    private void setBtn() {
        if (bmp == null) {
            loadFromRemote();
        } else {
            // The cache path finishes synchronously and, unlike the remote path, does not remove
            // the listener.
            loadFromCache();
        }
    }

    private void loadFromCache() {
        launcherBtn.setImageBitmap(bmp);
        status.onSuccessFeature();
        analyticsManager().trackSdkEvent("Button.init.cache", analyticsFunnelName);
        analyticsManager().trackSdkEvent("Button.show", analyticsFunnelName);

    }

    private void loadFromRemote() {
        analyticsManager().trackSdkEvent("Button.init.remote", analyticsFunnelName);
        Header[] headers = api.prepareHttpHeaders(getRequestHeaders());
        // No query params are sent; the response arrives in the binary handler.
        api.get(null, resourcePath, headers, null, getBinaryResponseHandler());
    }


    private void setEventListener() {
        launcherBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The activity receives the feature enum under the "feature" extra.
                        intent.putExtra("feature", webViewFeaturesEnum);
                        context.startActivity(intent);
                    }
                });
    }

    private Map<String, String> getRequestHeaders() {
        Map<String, String> requestHeaders = api.getRequestHeaders();
        requestHeaders.put("Accept", HTTP_ACCEPT_HEADER);
        return requestHeaders;
    }


    private ResponseHandlerInterface getBinaryResponseHandler() {
        // The binary handler treats a response whose content type is not listed here as a failure.
        final String[] allowedMediaTypes = new String[]{"image/png", "image/jpeg", "image/gif", "image/tiff", "application/json"};
        BinaryHttpResponseHandler binaryHttpResponseHandler = new BinaryHttpResponseHandler(allowedMediaTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                FloopSDKApiManager.debugHeaders(headers);
                logger().i(TAG, "sync ButtonFeatures= " + webViewFeaturesEnum + " success - response statusCode= " + statusCode + " /// detail= " + binaryData);
                // decodeByteArray returns null when the bytes are not a decodable image, such as a
                // JSON body.
                bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                // A Handler created without a looper binds to the current thread's looper, so
                // onFinishProcessImage runs on that same thread after onSuccess returns.
                Handler mHandler = new Handler();
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                onFinishProcessImage(bmp);
                            }
                        }
                );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                FloopSDKApiManager.debugHeaders(headers);
                logger().e(TAG, "sync ButtonFeatures= " + webViewFeaturesEnum + " failed - response statusCode= " + statusCode + " error=" + error);
                // A failure is tracked and reported, but the listener is kept.
                analyticsManager().trackSdkEvent("Button.init.failed", analyticsFunnelName);

                status.onFailureFeature();
            }
        };
        return binaryHttpResponseHandler;
    }


    /**
     * Failure is reported when the icon file cannot be written.
     */
    private void onFinishProcessImage(Bitmap bmp) {
        if (launcherBtn != null) {
            launcherBtn.setImageBitmap(bmp);
        } else {
            // No button to show the icon on: write it to the configured file instead
            logger().e(TAG, "inside button response to saved in file");
            // Declared outside the try so finally can close it whether or not writing succeeded.
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(saveIconToPath);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
                status.onFailureFeature();
                // Returning here skips the Button.show event, the success report and the listener
                // removal.
                return;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        analyticsManager().trackSdkEvent("Button.show", analyticsFunnelName);

        status.onSuccessFeature();

        // Reached only after a remote load completes; the cache path and failures leave the
        // listener registered.
        floopSDKManager().removeListener(listener);
    }


    private FloopSDKManager floopSDKManager() {
        return FloopSDKManager.sharedInstance();
    }

    private AnalyticsManager analyticsManager() {
        return FloopSDKManager.sharedInstance().analyticsManager();
    }


    private static FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }


}
