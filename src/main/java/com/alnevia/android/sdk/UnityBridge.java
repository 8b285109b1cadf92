/*
 * Lets a Unity game drive the SDK. The constructor finds UnityPlayer.UnitySendMessage by
 * reflection and caches it. Each event-based FPBridge method makes a UUID event id, returns it at
 * once, and runs the SDK work on the UI thread of the context stored by FPBridgeStart. Results
 * come back later through a Fire…Completed call to the Unity object FloopSdk. Its payload is the
 * event id, a dot and a result, so the game can match answers to requests.
 */
package com.alnevia.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Bridge class to communicate between Unity and SDK.
 */
public class UnityBridge {

    static final String TAG = "FloopUnityBridge";
    /**
     * The public constructor also overwrites this field, so instance() returns the bridge created
     * last.
     */
    private static UnityBridge instance;
    private Context context;
    /**
     * Stays null if the lookup or the first test call fails; every later send is then skipped.
     */
    private Method mUnitySendMessage;

    public UnityBridge() {
        Log.e(TAG, "Create");
        instance = this;
        Log.e(TAG, "setupUSM");
        setupUnitySendMessage();
    }

    public static UnityBridge instance() {
        if (instance == null) {
            instance = new UnityBridge();
        }
        return instance;
    }

    private void setupUnitySendMessage() {
        Log.e(TAG, "setupUSM");

        // This id is used only in the test message and is never returned.
        final String eventID = FPBridgeGenEventID();

        try {
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            Class[] argTypes = new Class[]{String.class, String.class, String.class};
            // UnitySendMessage is static, so each invoke passes null as its target, then the
            // object name, the method name and the payload.
            Method m = c.getDeclaredMethod("UnitySendMessage", argTypes);
            m.setAccessible(true);
            String eventData = eventID + ".success";
            // The test call runs before the handle is cached, so a call that throws leaves
            // mUnitySendMessage null.
            m.invoke(null, "FloopSdk", "FireCheckMessageCompleted", eventData);
            mUnitySendMessage = m;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        Log.e(TAG, "endTestUSM");

    }

    private void UnitySendMessage(String method, String eventID, String eventArg) {
        try {
            // Example: id abc with argument true gives abc.true. A null argument leaves abc. with
            // the trailing dot.
            String eventData = eventID + ".";
            if (eventArg != null) {
                eventData = eventData + eventArg;
            }
            Log.e(TAG, "UnitySendMessage:" + method + " with eventData:" + eventData);
            if (mUnitySendMessage != null) {
                mUnitySendMessage.invoke(null, "FloopSdk", method, eventData);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Start the SDK
     *
     * @param context context of the activity where the SDK is to start
     * @param appKey  app key of the game
     */
    public String FPBridgeStart(final Context context, String appKey) {
        Log.e(TAG, "----- start - FPBridgeStart");
        final String eventID = FPBridgeGenEventID();
        Log.e(TAG, "start - setContext");
        // Must happen first: every other bridge method casts this stored context to Activity, so
        // calling one before start finds it null and throws.
        this.context = context;
        Log.e(TAG, "end - setContext");
        FPBridgeUpdatePlatform();
        FloopSDKManager.sharedInstance().setLogLevel(2);

        final String appKeyToUse;
        // Null and empty keys both become the empty string, so startWithAppKey never receives
        // null.
        if (appKey != null && appKey.length() != 0) {
            appKeyToUse = appKey;
        } else {
            appKeyToUse = "";
        }

        // The cast is inside the try, so a context that is not an Activity is only logged. The
        // event id is still returned, but no completion message ever follows.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // This runs later on the UI thread, so the event id is returned before either
                    // listener callback can fire.
                    FloopSDKManager.sharedInstance().startWithAppKey(context, appKeyToUse, new FloopSDKListener() {

                        @Override
                        public void onInitializingFloopClient() {
                            Log.e(TAG, "onInitializingFloopClient");
                        }

                        // Success and failure both send FireStartCompleted with the current status
                        // text, so Unity must read the outcome from the status string.
                        @Override
                        public void onSuccessFloopClient() {
                            Log.e(TAG, "onSuccessFloopClient");
                            UnitySendMessage("FireStartCompleted", eventID, FPBridgeCurrentStatusString());
                        }

                        @Override
                        public void onFailureFloopClient(int errorCode, String description) {
                            Log.e(TAG, "onFailureFloopClient");
                            UnitySendMessage("FireStartCompleted", eventID, FPBridgeCurrentStatusString());
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        Log.e(TAG, "----- end - FPBridgeStart");
        return eventID;
    }

    /**
     * Show the parental gate
     */
    public String FPBridgeShowParentalGate() {
        Log.e(TAG, "FPBridgeShowParentalGate");

        final String eventID = FPBridgeGenEventID();

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                // Only a correct answer sends true; failure and error both send false, so Unity
                // cannot tell them apart.
                FloopSDKManager.sharedInstance().showParentalGate(context, new ParentalGateListener() {

                    @Override
                    public void onSuccessAnswer() {
                        Log.e(TAG, "onSuccessAnswer");
                        UnitySendMessage("FireShowParentalGateCompleted", eventID, "true");
                    }

                    @Override
                    public void onFailureAnswer() {
                        Log.e(TAG, "onFailureAnswer");
                        UnitySendMessage("FireShowParentalGateCompleted", eventID, "false");
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "onError");
                        UnitySendMessage("FireShowParentalGateCompleted", eventID, "false");
                    }
                });
            }
        });

        return eventID;
    }

    /**
     * Launch the rewarded video from the FLOOP platform
     */
    public String FPBridgeShowVideo() {
        Log.d(TAG, "[sdk] FPBridgeShowVideo");

        final String eventID = FPBridgeGenEventID();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                FloopSDKManager.sharedInstance().showVideo(new FloopAdsListener() {
                    @Override
                    public void onVideoCompleted(boolean videoCompleted, boolean ctaClicked) {
                        // Example payload: abc.videoCompleted:true,ctaClicked:false.
                        String eventData = "videoCompleted:" + videoCompleted + ",ctaClicked:" + ctaClicked;
                        UnitySendMessage("FireShowVideoCompleted", eventID, eventData);
                    }
                });
            }
        });
        return eventID;
    }

    /**
     * Check if a video ads is available
     */
    public String FPBridgeHasVideo() {
        Log.d(TAG, "[sdk] FPBridgeHasVideo");

        final String eventID = FPBridgeGenEventID();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Checked on the UI thread and sent as a message rather than returned, so the
                // result arrives after the event id.
                boolean hasVideo = FloopSDKManager.sharedInstance().hasVideo();
                UnitySendMessage("FireHasVideoCompleted", eventID, FPBridgeBoolString(hasVideo));
            }
        });

        return eventID;
    }

    /**
     * Save the Floop Button for a WebView Feature
     */
    public String FPBridgeSaveWebFeatureLauncherButtonToPath(final String featureNameUtf8, final String featureIDUtf8, final String destPathUtf8) {
        Log.d(TAG, "FPBridgeSaveWebFeatureLauncherButtonToPath:" + featureNameUtf8 + " - " + featureIDUtf8 + " - " + destPathUtf8);
        final String eventID = FPBridgeGenEventID();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                // When the SDK is not initialized, false is sent at once and neither button is
                // touched.
                if (FloopSDKManager.sharedInstance().floopSDKStatus().isNotInitialized()) {
                    UnitySendMessage("FireSaveWebFeatureLauncherButtonToPathCompleted", eventID, "false");
                } else {
                    // Feature names must match exactly, case included. A null name throws here on
                    // the UI thread.
                    if (featureNameUtf8.equals("CrossPromotion")) {
                        // The group name is set on the shared group before the button is
                        // initialised with the same id.
                        CrossPromotionGroup.sharedInstance().setCrossPromotionGroupName(featureIDUtf8);
                        CrossPromotionGroupButton xpBtn = CrossPromotionGroupButton.sharedInstance();
                        xpBtn.init(context, featureIDUtf8, destPathUtf8, new GameEngineButtonListener() {
                            @Override
                            public void onSuccess() {
                                UnitySendMessage("FireSaveWebFeatureLauncherButtonToPathCompleted", eventID, "true");
                            }

                            @Override
                            public void onFailure() {
                                UnitySendMessage("FireSaveWebFeatureLauncherButtonToPathCompleted", eventID, "false");
                            }
                        });
                        xpBtn.loadForGameEngine();
                    } else if (featureNameUtf8.equals("VideoGallery")) {
                        VideoGallery.sharedInstance().setVideoGalleryID(featureIDUtf8);
                        VideoGalleryButton vgBtn = VideoGalleryButton.sharedInstance();
                        vgBtn.init(context, featureIDUtf8, destPathUtf8, new GameEngineButtonListener() {
                            @Override
                            public void onSuccess() {
                                UnitySendMessage("FireSaveWebFeatureLauncherButtonToPathCompleted", eventID, "true");
                            }

                            @Override
                            public void onFailure() {
                                UnitySendMessage("FireSaveWebFeatureLauncherButtonToPathCompleted", eventID, "false");
                            }
                        });
                        vgBtn.loadForGameEngine();
                    } else {
                        // An unknown name is only logged, so no completion message is ever sent
                        // for this event id.
                        Log.e(TAG, "FPBridgeSaveWebFeatureLauncherButtonToPath - featureName:" + featureNameUtf8);
                    }
                }
            }
        });
        return eventID;
    }

    /**
     * Show a WebView Feature
     */
    public String FPBridgeShowWebFeature(final String featureNameUtf8, final String featureIDUtf8) {
        Log.e(TAG, "FPBridgeShowWebFeature:" + featureNameUtf8 + " - " + featureIDUtf8);
        final String eventID = FPBridgeGenEventID();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (featureNameUtf8.equals("CrossPromotion")) {
                    CrossPromotionGroup.sharedInstance().setCrossPromotionGroupName(featureIDUtf8);
                    // The listener is stored on the shared CrossPromotionGroup before the activity
                    // starts. Only onCloseWebView reports back, and onFailureWebView sends
                    // nothing.
                    CrossPromotionGroup.sharedInstance().setListener(new WebViewListener() {
                        @Override
                        public void onPageStartedWebView() {
                            Log.e(TAG, "onPageStartedWebView");
                        }

                        @Override
                        public void onPageFinishedWebView() {
                            Log.e(TAG, "onPageFinishedWebView");
                        }

                        @Override
                        public void onFailureWebView(String errorUrl, int errorCode, String description) {
                        }

                        @Override
                        public void onCloseWebView() {
                            Log.e(TAG, "onCloseWebView");
                            UnitySendMessage("FireShowWebFeatureCompleted", eventID, "completed");
                        }
                    });
                    Intent i = new Intent(context, WebViewActivity.class);
                    // The intent carries only the feature enum; the group name and listener were
                    // stored on the shared singleton just above.
                    i.putExtra("feature", WebViewFeaturesEnum.CrossPromotionGroup);
                    context.startActivity(i);
                } else if (featureNameUtf8.equals("VideoGallery")) {
                    VideoGallery.sharedInstance().setVideoGalleryID(featureIDUtf8);
                    // Same pattern as the cross promotion branch: id and listener go on the shared
                    // VideoGallery, and only closing the view reports completed.
                    VideoGallery.sharedInstance().setListener(new WebViewListener() {
                        @Override
                        public void onPageStartedWebView() {
                            Log.e(TAG, "onPageStartedWebView");
                        }

                        @Override
                        public void onPageFinishedWebView() {
                            Log.e(TAG, "onPageFinishedWebView");
                        }

                        @Override
                        public void onFailureWebView(String errorUrl, int errorCode, String description) {
                        }

                        @Override
                        public void onCloseWebView() {
                            Log.e(TAG, "onCloseWebView");
                            UnitySendMessage("FireShowWebFeatureCompleted", eventID, "completed");
                        }
                    });
                    Intent i = new Intent(context, WebViewActivity.class);
                    i.putExtra("feature", WebViewFeaturesEnum.VideoGallery);
                    context.startActivity(i);
                } else {
                    // An unknown feature is only logged; no completion is sent for this event id.
                    Log.e(TAG, "FPBridgeShowWebFeature - feature not implemented=" + featureNameUtf8);
                }
            }
        });
        return eventID;
    }

    // Helpers
    private String FPBridgeGenEventID() {
        // A fresh random UUID per call, so concurrent requests can each be matched to their own
        // completion.
        UUID uuid = UUID.randomUUID();
        return String.valueOf(uuid);
    }

    private String FPBridgeCurrentStatusString() {
        return FloopSDKManager.sharedInstance().floopSDKStatus().statusDesc();
    }

    private String FPBridgeBoolString(boolean success) {
        return success ? "true" : "false";
    }

    /**
     * Return the current status of the SDK
     */
    public String FPBridgeCurrentStatus() {
        // Returns synchronously, unlike the event-id methods above.
        return FPBridgeCurrentStatusString();
    }

    /**
     * Return the current Version of the SDK
     */
    public String FPBridgeVersion() {
        return FloopSDKManager.sharedInstance().getClientVersion();
    }

    private void FPBridgeUpdatePlatform() {
        // Called from FPBridgeStart before startWithAppKey, so the platform flavour is set before
        // the SDK starts.
        FloopSDKManager.sharedInstance().setPlatformFlavor("unity");
    }

    /**
     * Display a native dialog box
     */
    void FPBridgeShowNativeDialog(final String titleUtf8, final String messageUtf8) {
        ((Activity) context).runOnUiThread(new Runnable() {
            // Runs on the UI thread of the stored context. Unlike the other methods, it returns no
            // event id and sends nothing back to Unity.
            public void run() {
                // 1. Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(context);


                // 2. Chain together various setter methods to set the dialog characteristics
                builder.setMessage(messageUtf8).setTitle(titleUtf8);

                // 3. Get the AlertDialog from create()
                AlertDialog dialog = builder.create();
                // Add OK Button
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    // The listener is empty; an AlertDialog button dismisses the dialog after its
                    // listener runs, so tapping OK just closes it.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


                dialog.show();
            }

        });
    }

}
