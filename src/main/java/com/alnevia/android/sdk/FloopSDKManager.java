/*
 * Coordinates the SDK's boot and lifecycle through one process-wide instance. startWithAppKey
 * stores the key and context, registers listeners, and configures the API, network, queue and
 * environment. It then passes the key and the observer list to the internal manager, or, if the
 * key is empty, marks the status as initialized without a key. Components that need a finished
 * boot are parked in the observer list and get their success callback later; if the status is
 * already initialized they are loaded at once. These components are the queue manager, the
 * buttons, the galleries and the video ad. Lifecycle calls start or stop the queue manager and a
 * main-thread retry loop, and every entry point first checks the shared FloopSDKStatus.
 */
package com.alnevia.android.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.alnevia.android.sdk.models.analytics.AnalyticsSessionClientInfo;
import com.alnevia.android.sdk.utils.NetworkManager;
import com.alnevia.android.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FloopSDKManager implements FloopSDKListener {
    private static final String TAG = "FloopSDKManager";
    /**
     * Delay in milliseconds, used both as the first delay and as the repeat delay of the retry
     * loop, so retries run every 10 s.
     */
    private static int SET_INTERVAL_FOR_QUEUE= 10000;

    private String appID = null;
    private String clientVersion = null;
    private String appKey = null;
    private ArrayList publisherServices = null;
    private String platform = "android";
    private String platformFlavor;
    /**
     * Passed to the internal manager at boot, so every listener added before then receives the
     * boot callbacks; addListener keeps at most one entry per class name.
     */
    private ArrayList<FloopSDKListener> observer = new ArrayList<FloopSDKListener>();
    /**
     * Incremented and logged on each retry tick; nothing else in this class reads it.
     */
    private int maxRetry = 0;
    private boolean isDebug = false;

    /**
     * Keeps floopSDKManagerStart from posting a second self-reposting runnable while one is
     * already scheduled.
     */
    private boolean isHandlerRunning = false;
    /**
     * Set once by setLogLevel; from then on setUpEnv no longer changes the logger level.
     */
    private boolean forceLogLevel = false;
    /**
     * Bound to the main looper, so the retry runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static FloopSDKManager instance = null;

    private FloopSDKManagerInternal floopSDKInternal;

    private Context context;

    private VideoAd videoAd;

    private AnalyticsManager analyticsManager;
    private AnalyticsSessionClientInfo analyticsSessionClientInfo;
    private AnalyticsApiHelper analyticsApiHelper;
    private FloopSDKQueueManager floopSDKQueueManager;

    private FloopSDKStatus floopSDKStatus = FloopSDKStatus.sharedInstance();
    private FloopSDKLogger floopSDKLogger = FloopSDKLogger.sharedInstance();
    private FloopSDKApiManager floopSDKApiManager = FloopSDKApiManager.sharedInstance();

    private NetworkManager networkManager = NetworkManager.sharedInstance();
    /**
     * Captured when the instance is created; getTimestampSinceStart measures elapsed milliseconds
     * from here.
     */
    private long floopSDKStartTimestamp = System.currentTimeMillis();

    /**
     * Set by a 447 failure; hasVideo reads it to show the registration dialog again in debug
     * builds.
     */
    private boolean alertWrongAppKey = false;

    /**
     * Creates the instance on first call; the collaborators fetched in the field initialisers are
     * themselves shared instances.
     */
    public static FloopSDKManager sharedInstance() {
        if (instance == null) {
            synchronized (FloopSDKManager.class) {
                instance = new FloopSDKManager();
            }
        }
        return instance;
    }

    private FloopSDKManager() {}

    // API access

    public void startWithAppKey(Context context, String appKey, FloopSDKListener listener) {
        // Logs only the key length, never the key itself.
        logger().d(TAG, "length of appkey=" + appKey.length());
        startWithAppKey(context, appKey, listener, null);
    }

    /**
     * A non-null host is passed to the API manager and also forces the debug version tag in
     * setUpEnv.
     */
    public void startWithAppKey(final Context context, final String appKey, FloopSDKListener listener, String host) {

        logger().i(TAG, "[Boot Process] FloopManagerSDK - startWithAppKey() and status=" + floopSDKStatus().status());

            // Boot only runs when the status is not initializing, initialized or offline, so
            // repeated calls during or after boot do nothing.
            if (!floopSDKStatus.isInitializing() && !floopSDKStatus.isInitialized() && !floopSDKStatus.isOffline()) {

                this.appKey = appKey;
                this.context = context;

                // The manager registers itself first so its own onSuccess and onFailure handlers
                // react to boot results: on success it stops retries and sets up the video ad, and
                // on failure it retries.
                addListener(this);
                addListener(listener);
                // Must follow the context assignment above, because every setUp step reads
                // this.context.
                setUp(host);

                // With an empty key no network boot happens; only the caller's listener is
                // notified directly, and the other observers receive nothing.
                if (appKey.length() > 0) {
                    floopSDKInternal().startWithAppKey(context, appKey, observer);
                } else {
                    floopSDKStatus.updateStatus(FloopSDKStatusEnum.FloopSdkStatusInitializedWithNoAppKey);
                    listener.onSuccessFloopClient();
                }
            }

    }

    /**
     * Identical to resume: it restarts the queue if boot succeeded, or restarts the retry loop if
     * a key was given but boot has not succeeded and the SDK is not offline.
     */
    public void start() {
            logger().d(TAG, "[Boot Process] start() with status=" + floopSDKStatus().status());
            if (floopSDKStatus.isInitialized()) {
                queueManager().start();
            }

            if (appKey != null && floopSDKStatus.isNotInitialized() && !floopSDKStatus.isOffline()) {
                floopSDKManagerStart();
            }

    }

    public void resume() {
            logger().d(TAG, "[Boot Process] resume() with status=" + floopSDKStatus().status());
            if (floopSDKStatus.isInitialized()) {
                queueManager().start();
            }

            if (appKey != null && floopSDKStatus.isNotInitialized() && !floopSDKStatus.isOffline()) {
                floopSDKManagerStart();
            }

    }

    /**
     * pause, stop and destroy behave the same: they stop the queue when initialized and always
     * cancel the retry loop.
     */
    public void pause() {
            logger().d(TAG, "[Boot Process] pause() with status=" + floopSDKStatus().status());
            if (floopSDKStatus.isInitialized()) {
                queueManager().stop();
            }
            floopSDKManagerStop();
    }

    public void stop() {

            logger().d(TAG, "[Boot Process] stop() with status=" + floopSDKStatus().status());
            if (floopSDKStatus.isInitialized()) {
                queueManager().stop();
            }
            floopSDKManagerStop();

    }

    public void destroy() {

            logger().d(TAG, "[Boot Process] destroy() with status=" + floopSDKStatus().status());
            if (floopSDKStatus.isInitialized()) {
                queueManager().stop();
            }
            floopSDKManagerStop();

    }


    //retry Manager
    public void floopSDKManagerStart() {
        // Trace: the first call posts the runnable for 10 s later, and each run increments
        // maxRetry, calls reTrySync and reposts itself. Attempts therefore run at 10, 20, 30 s and
        // so on, until floopSDKManagerStop removes them.
        if (!isHandlerRunning) {
            isHandlerRunning = true;
            handler.postDelayed(new Runnable() {
                public void run() {
                    maxRetry++;
                    android.util.Log.d(TAG, "max retry counter" + maxRetry);
                    floopSDKInternal().reTrySync();
                    handler.postDelayed(this, SET_INTERVAL_FOR_QUEUE);
                }
            }, SET_INTERVAL_FOR_QUEUE);
        }

    }

    public void floopSDKManagerStop() {
        if (handler != null) {
            // A null token removes every callback and message on this handler, including the
            // reposting runnable; clearing the flag lets the next start post a new one.
            handler.removeCallbacksAndMessages(null);
            isHandlerRunning = false;
        }

    }

    // Set up

    private void setUp(String host) {
        // setUpEnv runs last because it writes the version header into the API manager initialised
        // in the first step.
        setUpFloopSDKApiManager(host);
        setUpNetworkManager();
        setUpQueueManager();
        setUpEnv(host);
    }

    private void setUpFloopSDKApiManager(String host) { floopSDKApiManager.init(context, host); }

    private void setUpNetworkManager() {
        networkManager.init(context);
    }

    private void setUpQueueManager() {
        // Registered as an observer so that the queue starts only after a successful boot;
        // queueManager() builds it with the current context.
        addListener(queueManager()); // listener to start queueManager after success
    }

    private void setUpEnv(String host) {
        try {
            // The DEBUG value is compared through its string form, so only "true" enables debug;
            // on an exception isDebug keeps its previous value.
            Object objectName = Utils.getBuildConfigValue(context, "DEBUG");
            if (objectName != null) {
                Log.d(TAG, "mode DEBUG=" + objectName.toString());
                isDebug = objectName.toString().equals("true");
            } else {
                isDebug = false;
            }
        }
        catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }

        // Tag selection: a custom host or debug build gives "debug"; otherwise a missing installer
        // gives "beta", and anything else gives "live". For example, flavor "x" on a store install
        // gives "<build time>#live#x-android".
        if (host != null || isDebug) {
            clientVersion = buildFpVersionDebug();
        } else {
            if (isBeta()) {
                clientVersion = buildFpVersionBeta();
            } else {
                clientVersion = buildFpVersionLive();
            }
        }

        floopSDKApiManager().setHeadersFpVersion(clientVersion);
        setUpLogLevel(isDebug);
    }

    boolean isDebug() {
        return isDebug;
    }


    private boolean isBeta() {
        // getInstallerPackageName returns null when no installer is recorded, for example after a
        // direct install, and that case is treated as beta.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return  (installerPackageName == null);
    }

    private String buildFpVersionDebug() {
        String buildDate = getLastBuildDate();
        if (platformFlavor != null) {
            return buildDate + "#debug#" + platformFlavor + "-" + platform;
        }
        return buildDate + "#debug#" + platform;
    }

    private String buildFpVersionLive() {
        String buildDate = getLastBuildDate();
        if (platformFlavor != null) {
            return buildDate + "#live#" + platformFlavor + "-" + platform;
        }
        return buildDate + "#live#" + platform;
    }

    private String buildFpVersionBeta() {
        String buildDate = getLastBuildDate();
        if (platformFlavor != null) {
            return buildDate + "#beta#" + platformFlavor + "-" + platform;
        }
        return buildDate + "#beta#" + platform;
    }

    private String getLastBuildDate() {
        Date buildDate = BuildConfig.buildTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        return sdf.format(buildDate);
    }

    /**
     * Read only when setUpEnv builds the version string, so it must be set before startWithAppKey
     * to appear in the header.
     */
    void setPlatformFlavor(String flavors) {
        this.platformFlavor = flavors;
    }

    private void setUpLogLevel(boolean isDebug) {
        // Debug builds use level 2 and other builds level 8, unless setLogLevel was called
        // earlier.
        if (!forceLogLevel) {
            if (isDebug) {
                logger().setLogLevel(2);
            } else {
                logger().setLogLevel(8);
            }
        }
    }

    /**
     * Marks the level as forced, so a later boot cannot reset it.
     */
    public void setLogLevel(int logLevel) {
        forceLogLevel = true;
        logger().setLogLevel(logLevel);
    }

    // Observer

    private void addListener(FloopSDKListener o) {
        // Null is ignored, and a listener whose class name matches an existing entry is dropped
        // even if it is a different object.
        if (o == null) {
            return;
        }
        for (int i = 0; i < observer.size(); i++) {
            FloopSDKListener obj = observer.get(i);
            if (obj.getClass().getName() == o.getClass().getName()) {
                return;
            }
        }

        observer.add(o);
    }

    void removeListener(FloopSDKListener o) {
        // Removes only the first entry equal to o; an unknown listener leaves the list unchanged.
        int i = observer.indexOf(o);
        if (i >= 0) {
            observer.remove(i);
        }
    }

    // Getter

    FloopSDKManagerInternal floopSDKInternal() {
        if (floopSDKInternal == null) {
            floopSDKInternal = FloopSDKManagerInternal.sharedInstance();
        }
        return floopSDKInternal;
    }

    public FloopSDKLogger logger() {
        return floopSDKLogger;
    }

    FloopSDKStatus floopSDKStatus() {
        return floopSDKStatus;
    }

    FloopSDKApiManager floopSDKApiManager() {
        return floopSDKApiManager;
    }

    /**
     * Created on first use with whatever context is stored at that moment.
     */
    FloopSDKQueueManager queueManager() {
        if (floopSDKQueueManager == null) {
            floopSDKQueueManager = new FloopSDKQueueManager(context);
        }
        return floopSDKQueueManager;
    }


    AnalyticsSessionClientInfo analyticsSessionClientInfo() {
        if (analyticsSessionClientInfo == null) {
            analyticsSessionClientInfo = new AnalyticsSessionClientInfo(context);
        }
        return analyticsSessionClientInfo;
    }

    AnalyticsManager analyticsManager() {
        if (analyticsManager == null) {
            analyticsManager = AnalyticsManager.sharedInstance();
        }
        return analyticsManager;
    }
    AnalyticsApiHelper analyticsApi() {
        if (analyticsApiHelper == null) {
            analyticsApiHelper = new AnalyticsApiHelper();
        }
        return analyticsApiHelper;
    }


    NetworkManager networkManager() {
        return networkManager;
    }


    public VideoAd videoAd() {
        if (videoAd == null) {
            videoAd = VideoAd.sharedInstance();
        }
        return videoAd;
    }

    RetryServiceConnexion retryServiceConnexion(RetryListener listener) {
        return new RetryServiceConnexion(listener);
    }

    String getAppID() {
        return appID;
    }

    void setAppID(String appID) {
        this.appID = appID;
    }

    Context getContext() {
        return context;
    }

    void setPublisherServices(ArrayList publisherServices) {
        this.publisherServices = publisherServices;
    }

    ArrayList getPublisherServices() {
        return publisherServices;
    }

    long getTimestampSinceStart() {
        return System.currentTimeMillis() - floopSDKStartTimestamp;
    }

    String getClientVersion() {
        return clientVersion;
    }

    @Override
    public void onSuccessFloopClient() {
        floopSDKManagerStop();
        setUpVideoAd();
    }

    @Override
    public void onFailureFloopClient(int statusCode, String message) {
        // Status 447 takes the wrong-app-key path and does not retry; in debug builds it also
        // shows the dialog. Any other status starts the retry loop, which does nothing if the loop
        // is already running.
        if (statusCode == 447) {
            alertWrongAppKey = true;
            if (isDebug) {
                logger().d(TAG, "wrong app key - go and register on https://vendor.example");
                showAlertDialogFloopRegister();
            }
        } else {
            floopSDKManagerStart();
        }
    }

    @Override
    public void onInitializingFloopClient() {
    }

    // Cross promotion group

    public void setUpCrossPromotion(ImageButton xpBtn) {
        setUpCrossPromotion(xpBtn, null, null);
    }

    public void setUpCrossPromotion(ImageButton xpBtn, WebViewListener listener) {
        setUpCrossPromotion(xpBtn, null, listener);
    }

    public void setUpCrossPromotion(ImageButton xpBtn, String promotionGroupName) {
        setUpCrossPromotion(xpBtn, promotionGroupName, null);
    }

    /**
     * The group name is stored even without a button. A button is loaded now if boot has
     * succeeded; otherwise it is registered to load on the success callback.
     */
    public void setUpCrossPromotion(ImageButton xpBtn, String promotionGroupName, WebViewListener listener) {

        logger().i(TAG, "[Boot Process] setUpCrossPromotion()");
        CrossPromotionGroup.sharedInstance().setCrossPromotionGroupName(promotionGroupName);

        if (xpBtn != null) {

            CrossPromotionGroupButton xpBtnInternal = CrossPromotionGroupButton.sharedInstance().init(context, promotionGroupName, xpBtn);

            if (!floopSDKStatus.isInitialized()) {
                addListener(xpBtnInternal);
            } else {
                xpBtnInternal.load();
            }
        }

        if (listener != null) {
            CrossPromotionGroup.sharedInstance().setListener(listener);
        }

    }

    // Video Gallery

    public void setUpVideoGallery(ImageButton vgBtn, final String galleryID) {
        setUpVideoGallery(vgBtn, galleryID, null);
    }

    /**
     * Same pattern as cross promotion: store the ID, then load the button now or defer it until
     * boot succeeds.
     */
    public void setUpVideoGallery(ImageButton vgBtn, final String galleryID, WebViewListener listener) {
        logger().i(TAG, "[Boot Process] setUpVideoGallery()");

        VideoGallery.sharedInstance().setVideoGalleryID(galleryID);

        if (vgBtn != null) {

            VideoGalleryButton vgbtnInternal = VideoGalleryButton.sharedInstance().init(context, galleryID, vgBtn);

            if (!floopSDKStatus.isInitialized()) {
                addListener(vgbtnInternal);
            } else {
                vgbtnInternal.load();
            }
        }

        if (listener != null) {
            VideoGallery.sharedInstance().setListener(listener);
        }
    }

    // Video Ad
    public void setUpVideoAd() {
        // Skipped entirely while offline; otherwise it initialises the ad now or defers it until
        // boot succeeds.
        if (!floopSDKStatus.isOffline()) {
            logger().i(TAG, "[Boot Process] setUpVideoAd()");
            VideoAd videoAd = VideoAd.sharedInstance();
            if (!floopSDKStatus.isInitialized()) {
                addListener(videoAd);
            } else {
                videoAd.init();
            }
        }
    }

    // PopUp

    void showCrossPromotionGroup(final Context context, WebView xpWebview, ProgressBar spinningLoader) {

        analyticsManager().trackSdkEvent("Button.tap", "InAppCrossPromotion");

        CrossPromotionGroup xp = CrossPromotionGroup.sharedInstance().init(context, xpWebview, spinningLoader);
        // When ensureInitialized reports false, the loaded group waits in the observer list
        // instead of loading.
        if (!floopSDKStatus.ensureInitialized()) {
            // After a success call to start() the xp.load()
            // method will be called by receiving the onSuccessFloopClient() event
            addListener(xp);
        } else {
            xp.load();
        }

    }

    void showGallery(final Context context, WebView vgWebview, ProgressBar spinningLoader) {
        analyticsManager().trackSdkEvent("Button.tap", "VideoGallery");
        VideoGallery vg = VideoGallery.sharedInstance().init(context, vgWebview, spinningLoader);
        if (!floopSDKStatus.ensureInitialized()) {
            // After a success call to start() the vg.load()
            // method will be called by receiving the onSuccessFloopClient() event
            addListener(vg);
        } else {
            vg.load();
        }
    }

    public void showParentalGate(final Context context, ParentalGateListener listener) {
        // Unlike showVideo, the gate opens in every status except not-initialized, including
        // failed and offline.
        if (floopSDKStatus.status() != FloopSDKStatusEnum.FloopSdkStatusNotInitialized) {
            ParentalGate pg = ParentalGate.sharedInstance().init(context, listener);
            pg.load();
        }
    }

    public void showVideo() {
        showVideo(null);
    }

    public void showVideo(FloopAdsListener floopAdsListener) {
        // Before a successful boot the call is only logged, and the listener receives nothing.
        if (floopSDKStatus.isInitialized()) {
            VideoAd.sharedInstance().showVideo(floopAdsListener);
        } else {
            android.util.Log.d(TAG, "showVideo call failed because floopSDKManager state=" + floopSDKStatus.status());
        }
    }

    public boolean hasVideo() {
        boolean res;
        if (floopSDKStatus.isInitialized()) {
            res = VideoAd.sharedInstance().hasVideo();
        } else {
            res = false;
            android.util.Log.d(TAG, "showVideo call failed because floopSDKManager state=" + floopSDKStatus.status());
            // In a debug build that failed with 447, every hasVideo call shows the dialog again.
            if (isDebug && alertWrongAppKey && floopSDKStatus().status().equals(FloopSDKStatusEnum.FloopSDKStatusFailed)) {
                showAlertDialogFloopRegister();
            }
        }
        return  res;
    }

    void showVideoAdPostPlay(final Context context, WebView vapWebView, ProgressBar spinningLoader) {
        VideoAd.sharedInstance().initVideoAdPostPlay(context, vapWebView, spinningLoader);
    }

    /**
     * Built on the stored context; the positive button opens the dashboard in a browser through
     * ACTION_VIEW, and the negative button only dismisses the dialog.
     */
    private void showAlertDialogFloopRegister() {
        String message = "App Key used by your client to authenticate is wrong. Go on the dashboard to check that you have enter the good app key.";
        String title = "Wrong App Key";
        FloopAlertDialog alertDialog = new FloopAlertDialog(context, message, title);

        alertDialog.getDialog().setButton(DialogInterface.BUTTON_POSITIVE, "Go To Floop",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.vendor.example"));
                        context.startActivity(browserIntent);
                    }
                });

        alertDialog.getDialog().setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialog.getDialog().show();
    }
}
