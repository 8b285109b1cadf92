/*
 * Runs the video ad feature as a lazily created singleton. init checks that the publisher services
 * list "videoAdPublisher" and then loads ad settings with this object as listener. When settings
 * succeed and are enabled, loading of the download URL starts, and its callbacks move the shared
 * feature status to initialized or failed. hasVideo and showVideo allow playback only when that
 * status is initialized, the device is online, no ad is in progress and, for A/B testing apps, the
 * scheduler agrees. The player listener and skipVideo send start, end, skip and failure events to
 * analytics and record view times for the A/B scheduler.
 */
package com.alnevia.android.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alnevia.android.sdk.player.PlayerStateChangeListener;
import com.alnevia.android.sdk.utils.NetworkManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class VideoAd implements
		FloopSDKListener,
		VideoAdSettingsListener,
		VideoAdDownloadUrlListener {

	private final static String TAG = "VideoAds";
	private final static String ANALYTICS_FUNNEL_NAME = "VideoAds";
	/**
	 * Volatile so the double-checked locking in sharedInstance never hands another thread a partly
	 * built object.
	 */
	private static volatile VideoAd instance = null;
	/**
	 * Computed once at construction through isHLSCompliance, which also logs the OS level.
	 */
	private final boolean isHLSAvailable = isHLSCompliance();

	private FloopAdsListener floopAdsListener;

	/**
	 * Set by showVideo and cleared by onError, skipVideo or outside calls to setAdInProgress;
	 * while it is true hasVideoInnerLogic returns false, so a second ad cannot start.
	 */
	private boolean isAdInProgress = false;
	/**
	 * Lets showVideo bypass the readiness check, fills the "replay" field of start events and
	 * becomes the videoCompleted argument in skipVideo.
	 */
	private boolean isVideoReplayed = false;

	// Video status events

	private MediaPlayer mediaPlayer = null;

	/**
	 * Given to the player through getPlayerStateChangeListener; its callbacks keep mediaPlayer in
	 * step with playback so that isPlaying reflects the current ad.
	 */
	private PlayerStateChangeListener playerStateChangeListener = new PlayerStateChangeListener() {
		@Override
		public void onStart(MediaPlayer mp, double videoDuration, int videoVolume) {
			logger().d(TAG, "on start playing video");
			mediaPlayer = mp;

			// Volume is reported only as on or off: 0 gives "0" and any other value gives "1".
			String s = (videoVolume == 0) ? "0" : "1";
			HashMap<String, String> params = new HashMap<>();
			// Durations arrive in milliseconds and are divided as doubles, so 15500 is sent as
			// "15.5".
			params.put("videoDuration", "" + videoDuration / 1000);
			params.put("audioEnabled", s);

			trackEvent("start", params);
		}

		@Override
		public void onCompletion(double duration, double currentPosition, int volume) {

			logger().d(TAG, "on completion playing video");
			// Dropping the reference makes isPlaying report false in the hasVideo debug output.
			mediaPlayer = null;

			HashMap<String, String> params = new HashMap<>();
			params.put("viewTime", "" + duration / 1000);
			params.put("skipped", "0");

			trackEvent("end", params);

			// The post-play screen opens only on natural completion; the skip path does not open
			// it.
			VideoAdPostPlay.sharedInstance().showVideoAdPostPlay();

			// The stored view timestamp feeds the video interval condition of the A/B scheduler.
			if (VideoAdABTesting.sharedInstance().isABTestingApp()) {
				VideoAdABTesting.sharedInstance().setLastVideoView();
			}
		}

		@Override
		public void onError() {

			logger().d(TAG, "on error playing video");
			mediaPlayer = null;
			// Clearing the in-progress flag lets hasVideo return true again after a failed
			// playback.
			setAdInProgress(false);

			trackEvent("failed");

			if (VideoAdABTesting.sharedInstance().isABTestingApp()) {
				VideoAdABTesting.sharedInstance().setLastVideoView();
			}
		}

		@Override
		public void onEnteredBackground(double duration, double currentPosition, int volume) {

			HashMap<String, String> params = new HashMap<>();
			// Reports the current position in seconds, not the total duration.
			params.put("viewTime", "" + currentPosition / 1000);


			trackEvent("enteredBackground", params);
		}
	};

	/**
	 * Moved between initializing, initialized and failed by the callbacks below;
	 * hasVideoInnerLogic requires initialized.
	 */
	private FloopSDKFeatureStatus videoAdGlobalStatus = new FloopSDKFeatureStatus(TAG);
	private VideoAdSettings videoAdSettings = VideoAdSettings.sharedInstance();
	private VideoAdDownloadUrl videoAdDownloadUrl = VideoAdDownloadUrl.sharedInstance();
	/**
	 * Computed once when the singleton is built, so a later change of the device time zone is not
	 * reflected.
	 */
	private String timezoneOffset = buildTimezone();

	private VideoAd() {
	}

	static VideoAd sharedInstance() {
		if (instance == null) {
			synchronized (VideoAd.class) {
				if (instance == null) {
					instance = new VideoAd();
				}
			}
		}
		return instance;
	}

	void init() {
		// Without the service the method returns before touching the status or starting any
		// loading.
		if (!FloopSDKManager.sharedInstance().getPublisherServices().contains("videoAdPublisher")) {
			logger().d(TAG, "video ad service is disabled");
			return;
		}
		videoAdGlobalStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);
		logger().d(TAG, "videoAdGlobalStatus.status()=" + videoAdGlobalStatus.status());
		// Passing this as listener continues the chain in onSuccessAdSettings and
		// onFailureAdSettings.
		videoAdSettings.init(this);
	}

	private void initGetDownloadUrl() {
		// When settings are disabled no download URL is fetched, so onSuccessVideoAd never fires
		// and the status is not set to initialized by this path.
		if (videoAdSettings.getEnabled()) {
			videoAdDownloadUrl.init(this);
		}
	}

	void initVideoAdPostPlay(Context context, WebView webView, ProgressBar progressBar) {
		VideoAdPostPlay.sharedInstance().init(context, webView, progressBar);
		// Reads the source and app UID from the download URL singleton, so the post-play page
		// shows whatever was loaded last.
		VideoAdPostPlay.sharedInstance().load(videoAdDownloadUrl.getSource(), videoAdDownloadUrl.getSelectedAppUID());
	}

	/**
	 * Sends "skip", then "end" with skipped "1", both carrying viewTime in seconds; it then
	 * notifies the listener and refetches a download URL so that a next ad can be prepared.
	 */
	public void skipVideo(double currentPosition) {

		mediaPlayer = null;
		setAdInProgress(false);

		HashMap<String, String> paramsSkipped = new HashMap<>();
		paramsSkipped.put("viewTime", "" + currentPosition / 1000);

		trackEvent("skip", paramsSkipped);

		HashMap<String, String> paramsEnd = new HashMap<>();
		paramsEnd.put("viewTime", "" + currentPosition / 1000);
		paramsEnd.put("skipped", "1");
		trackEvent("end", paramsEnd);

		if (this.floopAdsListener != null) {
			logger().d(TAG, "isVideoReplayed=" + isVideoReplayed);
			// A skip during a replay is reported to the listener as a completed video.
			boolean videoCompleted = isVideoReplayed;
			logger().d(TAG,
					"---- onVideoCompleted: videoCompleted=" + videoCompleted + " | ctaClicked=" + false);
			this.floopAdsListener.onVideoCompleted(videoCompleted, false);
		}
		if (VideoAdABTesting.sharedInstance().isABTestingApp()) {
			VideoAdABTesting.sharedInstance().setLastVideoView();
		}
		initGetDownloadUrl();
	}

	boolean isHLSAvailable() {
		return isHLSAvailable;
	}

	public void setAdInProgress(boolean adInProgress) {
		isAdInProgress = adInProgress;
	}

	void setVideoReplayed(boolean videoReplayed) {
		isVideoReplayed = videoReplayed;
	}

	boolean isVideoReplayed() {
		return isVideoReplayed;
	}

	FloopAdsListener alneViaAdsListener() {
		return floopAdsListener;
	}

	//
	// HLS AVAILABILITY
	//

	public Boolean isHLSCompliance() {
		// KITKAT is API level 19; older devices are treated as unable to play HLS.
		boolean res = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		logger().d(TAG, "Android OS version=" + Build.VERSION.SDK_INT + " - is hls compliance=" + res);
		return res;
	}

	//
	// CONDITIONS
	//

	void stateOfHasVideo() {

		// Gathers every readiness input as a string for a debug log and a "hasvideo" analytics
		// event in which booleans are encoded as "1" or "0".
		String videoAdStatus = videoAdGlobalStatus.status();
		String adSettingsStatus = videoAdSettings.getStatus();
		String adSettingsEnabled = String.valueOf(videoAdSettings.getEnabled());
		String adSettingsDefaultAge = "" + videoAdSettings.getDefaultAge();
		String getDownloadUrlStatus = videoAdDownloadUrl.getStatus();
		String adIsPlaying = "" + isPlaying();
		String adCTAInProgress = "" + VideoAdPostPlay.sharedInstance().isInProgressCTA();
		String isOnline = "" + networkManager().isOnline();

		StringBuilder sb = new StringBuilder();
		sb.append("[Debug-infos] hasVideo:");
		sb.append("\n ----------- GLOBAL STATE --------");
		sb.append("\n - has video state: ").append(videoAdStatus);
		sb.append("\n ---------------------------------");
		sb.append("\n ---------- AD SETTINGS ----------");
		sb.append("\n ---------------------------------");
		sb.append("\n - ad settings state: ").append(adSettingsStatus);
		sb.append("\n - ad settings enabled: ").append(adSettingsEnabled);
		sb.append("\n - ad settings default age: ").append(adSettingsDefaultAge);
		sb.append("\n ---------------------------------");
		sb.append("\n --------- DOWNLOAD URL ----------");
		sb.append("\n ---------------------------------");
		sb.append("\n - getDownloadUrl state: ").append(getDownloadUrlStatus);
		sb.append("\n ---------------------------------");
		sb.append("\n --- IN PROGRESS ADVERTISING -----");
		sb.append("\n ---------------------------------");
		sb.append("\n - global state: ").append(isAdInProgress);
		sb.append("\n - is playing video: ").append(adIsPlaying);
		sb.append("\n - in-progress CTA: ").append(adCTAInProgress);
		sb.append("\n ---------------------------------");
		sb.append("\n ------- OTHERS CONSTRAINTS ------");
		sb.append("\n ---------------------------------");
		sb.append("\n - network connectivity: ").append(isOnline);

		HashMap<String, String> params = new HashMap<>();

		if (VideoAdABTesting.sharedInstance().isABTestingApp()) {

			VideoAdABTesting abTesting = VideoAdABTesting.sharedInstance();
			// Prints the flags left by the last scheduler evaluation; isScheduled short-circuits,
			// so later conditions may hold older values.
			String res = abTesting.getSchedulerState();

			sb.append("\n - Scheduler: ").append(res);

			// These calls evaluate each condition on its own, without short-circuiting, so all
			// three flags are refreshed.
			params.put("startDelay", (abTesting.startDelay()) ? "1" : "0");
			params.put("videoInterval", (abTesting.videoInterval()) ? "1" : "0");

			params.put("loopInterval", (abTesting.loopInterval()) ? "1" : "0");
		}

		logger().d(TAG, "info about has video=" + sb.toString());

		params.put("status", (videoAdStatus.equals(FloopSDKFeatureStatus.STATUS_INITIALIZED)) ? "1" : "0");
		params.put("hasVideoURL", (getDownloadUrlStatus.equals(FloopSDKFeatureStatus.STATUS_INITIALIZED)) ? "1" : "0");
		// isOnline was turned into text above, so it is compared back against "true".
		params.put("hasConnectivity", isOnline.equals("true") ? "1" : "0");
		params.put("timezoneOffset", this.timezoneOffset);
		params.put("additionalAdSettingsStatus", adSettingsStatus);
		params.put("additionalAdSettingsEnabled", adSettingsEnabled.equals("true") ? "1" : "0");
		params.put("additionalAdGetDownloadUrl", getDownloadUrlStatus);
		params.put("additionalAdState", isAdInProgress ? "1" : "0");
		params.put("additionalAdStateIsPlaying", adIsPlaying.equals("true") ? "1" : "0");
		params.put("additionalAdStateCTAInProgress", adCTAInProgress.equals("true") ? "1" : "0");

		analytics().trackSdkEvent("hasvideo", ANALYTICS_FUNNEL_NAME, params);
	}

	boolean hasVideo() {
		// The result is computed before the state is logged, so the analytics event sees the
		// scheduler flags that this call just refreshed.
		boolean res = hasVideoInnerLogic();
		stateOfHasVideo();
		return res;
	}

	void showVideo(FloopAdsListener floopAdsListener) {
		// A null listener keeps the one from an earlier call.
		if (floopAdsListener != null) {
			this.floopAdsListener = floopAdsListener;
		}

		// During a replay the readiness check is skipped entirely, even when an ad is already
		// marked in progress.
		if (!isVideoReplayed && !hasVideoInnerLogic()) {
			logger().i(TAG, "video not ready to play. has video return false");
		} else {
			isAdInProgress = true;

			String interaction;
			// A/B testing apps take interaction and skippable duration from the A/B settings;
			// other apps use only the interaction from VideoAdSettings.
			if (abTesting().isABTestingApp()) {

				interaction = abTesting().getInteraction();
				String skippableDuration = abTesting().getSkippableDuration();
				videoAdDownloadUrl.showVideo(interaction, skippableDuration);
			} else {
				interaction = VideoAdSettings.sharedInstance().getInteraction();
				videoAdDownloadUrl.showVideo(interaction);
			}
		}
	}

	private boolean hasVideoInnerLogic() {

		boolean res;

		// All three conditions must hold; A/B testing apps also need isScheduled.
		res = (videoAdGlobalStatus.isInitialized() && networkManager().isOnline() && !inProgressAdvertising());

		if (VideoAdABTesting.sharedInstance().isABTestingApp()) {

			boolean isScheduled = VideoAdABTesting.sharedInstance().isScheduled();

			res = (res && isScheduled);
		}

		logger().d(TAG, "hasVideo() result=" + res);

		return res;
	}

	private boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	boolean inProgressAdvertising() {
		return isAdInProgress;
	}

	public PlayerStateChangeListener getPlayerStateChangeListener() {
		return playerStateChangeListener;
	}

	//
	// CALLBACKS
	//

	@Override
	public void onSuccessFloopClient() {
		// A successful client setup is what starts the video ad initialization chain.
		init();
	}

	@Override
	public void onFailureFloopClient(int statusCode, String status) {

	}

	@Override
	public void onInitializingFloopClient() {

	}

	@Override
	public void onSuccessAdSettings() {
		initGetDownloadUrl();
	}

	@Override
	public void onFailureAdSettings(String status) {
		videoAdGlobalStatus.updateStatus(FloopSDKFeatureStatus.STATUS_FAILED);
	}

	@Override
	public void onInitializingAdSettings() {
		videoAdGlobalStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);
	}

	@Override
	public void onSuccessVideoAd() {
		videoAdGlobalStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZED);
	}

	@Override
	public void onFailureVideoAd(String error) {
		logger().d(TAG, error);
		videoAdGlobalStatus.updateStatus(FloopSDKFeatureStatus.STATUS_FAILED);
	}

	@Override
	public void onInitializingVideoAd() {
		videoAdGlobalStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);
	}

	// Utils

	private FloopSDKLogger logger() {
		return FloopSDKManager.sharedInstance().logger();
	}

	private NetworkManager networkManager() {
		return FloopSDKManager.sharedInstance().networkManager();
	}

	private VideoAdABTesting abTesting() {
		return VideoAdABTesting.sharedInstance();
	}

	private AnalyticsManager analytics() {
		return FloopSDKManager.sharedInstance().analyticsManager();
	}

	private FloopSDKManager floopSDKManager() {
		return FloopSDKManager.sharedInstance();
	}

	void trackEvent(String eventName) {
		// A fresh mutable map is needed because the two-argument overload may add entries to it.
		HashMap<String, String> params = new HashMap<String, String>();
		trackEvent(eventName, params);
	}

	void trackEvent(String eventName, HashMap<String, String> params) {

		// Only start events get the context fields, and they are written into the caller's map.
		if (eventName.equals("start")) {

			params.put("timezoneOffset", this.timezoneOffset);
			params.put("interaction", VideoAdDownloadUrl.sharedInstance().getInteraction());
			params.put("source", VideoAdDownloadUrl.sharedInstance().getSource());
			params.put("sourceUID", VideoAdDownloadUrl.sharedInstance().getSelectedAppUID());
			params.put("language", VideoAdDownloadUrl.sharedInstance().getLanguage());
			params.put("country", VideoAdDownloadUrl.sharedInstance().getCountry());
			params.put("age", "" + VideoAdSettings.sharedInstance().getDefaultAge());
			params.put("replay", isVideoReplayed ? "1" : "0");

			params.put("device", "Android");
			params.put("videoUrl", VideoAdDownloadUrl.sharedInstance().getDownloadUrl());
			params.put("videoProviderID", VideoAdDownloadUrl.sharedInstance().getVideoProviderId());
		}
		analytics().trackSdkEvent(eventName, ANALYTICS_FUNNEL_NAME, params);
	}

	private String buildTimezone() {
		// The Calendar's GMT zone does not affect the output, because SimpleDateFormat formats the
		// instant in the default time zone; a device at UTC+2 yields "+0200".
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		DateFormat date = new SimpleDateFormat("Z");
		String localTime = date.format(currentLocalTime);
		return localTime;
	}
}
