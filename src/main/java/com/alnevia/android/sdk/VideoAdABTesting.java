/*
 * Holds the A/B testing settings for video ads and decides whether an ad may be shown now.
 * setABTestingSettings parses a response into interaction, skippable duration, replay flag and
 * three scheduler intervals in milliseconds. isScheduled combines the start delay since SDK start,
 * the time since the last video view and the time since the last loop. The last two are read from
 * timestamp files written by setLastVideoView and setLastLoopView and deleted by
 * resetABTestingSettings. Each check caches its outcome and elapsed margin for getSchedulerState.
 */
package com.alnevia.android.sdk;

import android.content.Context;

import com.alnevia.android.sdk.utils.FileManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton instance responsible for managing A/B testing for video ads
 */
class VideoAdABTesting {

	private final String TAG = "VideoAdABTesting";
	private final String AB_TESTING_ENABLED = "is_ab_testing_enabled";
	private final String SCHEDULER = "scheduler";
	private final String INTERACTION = "interaction";
	private final String SKIPPABLE_DURATION = "skippable_duration";
	private final String REPLAY_ENABLED = "replay_enabled";

	private final String SCHEDULER_VIDEO_INTERVAL = "video_interval";
	private final String SCHEDULER_START_DELAY = "start_delay";
	private final String SCHEDULER_LOOP_INTERVAL = "loop_interval";

	private JSONObject scheduler = null;
	private String interaction;
	private String skippable_duration;
	private String replay_enabled;

	private long video_interval;
	private long start_delay;
	private long loop_interval;

	private static final String SCHEDULER_FILE_LAST_PLAY_PROPERTY = "videoViewTimestamp";
	private static final String SCHEDULER_FILE_LOOP_PROPERTY = "lastVideoLoopTimestamp";
	private static final String SCHEDULER_FILE_LAST_PLAY = "__scheduler_last_play_video_timestamp";
	private static final String SCHEDULER_FILE_LOOP = "__scheduler_last_loop_timestamp";

	private boolean isStartDelayReady;
	private boolean isVideoIntervalReady;
	private boolean isLoopIntervalReady;

	// Debugging purpose
	private long timeElapsedSinceStartSDK;
	private long timeElapsedSinceLastVideo;
	private long timeElapsedSinceLastLoop;
	// ----

	private boolean is_ab_testing_enabled = false;

	private static VideoAdABTesting instance = null;
	private Context context;

	/**
	 * Context is captured once here and used for the deletes in resetABTestingSettings; the other
	 * methods fetch it on each call.
	 */
	VideoAdABTesting() {
		this.context = FloopSDKManager.sharedInstance().getContext();
	}

	static VideoAdABTesting sharedInstance() {
		if (instance == null) {
			instance = new VideoAdABTesting();
		}
		return instance;
	}

	/**
	 * Throws JSONException when a key is missing, and parseInt throws NumberFormatException on
	 * non-numeric text. Fields set before a failure keep their new values.
	 */
	void setABTestingSettings(JSONObject response) throws JSONException {

		this.scheduler = response.getJSONObject(SCHEDULER);

		// Seconds become milliseconds, so "30" gives 30000. The multiplication is done in int
		// before widening, so values above 2147483 seconds wrap.
		this.loop_interval = Integer.parseInt(scheduler.getString(SCHEDULER_LOOP_INTERVAL)) * 1000;
		this.video_interval = Integer.parseInt(scheduler.getString(SCHEDULER_VIDEO_INTERVAL)) * 1000;
		this.start_delay = Integer.parseInt(scheduler.getString(SCHEDULER_START_DELAY)) * 1000;

		this.interaction = response.getString(INTERACTION);

		// Any interaction other than "skippable" gets "-1" as its skippable duration.
		if (!this.interaction.equals("skippable")) {
			this.skippable_duration = "-1";
		} else {
			this.skippable_duration = response.getString(SKIPPABLE_DURATION);
		}

		this.replay_enabled = response.getString(REPLAY_ENABLED);
		this.is_ab_testing_enabled = response.getBoolean(AB_TESTING_ENABLED);

		StringBuilder sb = new StringBuilder();

		sb.append("[Debug-infos] VideoAdABTesting").append(":");
		sb.append("\n === AB TESTING VALUES ===");
		sb.append("\n - interaction: ").append(this.interaction);
		sb.append("\n - skippable_duration: ").append(this.skippable_duration);
		sb.append("\n - replay_enabled: ").append(this.replay_enabled);
		sb.append("\n - loop_interval: ").append(this.loop_interval);
		sb.append("\n - video_interval: ").append(this.video_interval);
		sb.append("\n - start_delay: ").append(this.start_delay);
		sb.append("\n - scheduler: ").append(scheduler);
		logger().d(TAG, sb.toString());
	}

	void resetABTestingSettings() {

		// A null interaction marks the settings as never loaded; the three intervals are not
		// reset.
		if (interaction != null) {

			scheduler = null;
			interaction = null;
			skippable_duration = null;
			replay_enabled = null;
			is_ab_testing_enabled = false;

			try {
				// Once the files are deleted, the interval checks read 0 and treat the next video
				// as having no previous view.
				FileManager.delete(context, SCHEDULER_FILE_LAST_PLAY);
				FileManager.delete(context, SCHEDULER_FILE_LOOP);
			} catch (Exception e) {
				logger().d(TAG, "files was not found when trying to delete them.");
			}
		}
	}

	//
	// CONDITIONS
	//

	//	Start delay
	boolean startDelay() {

		if (getStartDelay() == 0) {
			isStartDelayReady = true;
		} else {
			long elapsedTime = FloopSDKManager.sharedInstance().getTimestampSinceStart();
			this.timeElapsedSinceStartSDK = elapsedTime - start_delay;
			// Ready only when the elapsed time strictly exceeds the delay: with a delay of 30000
			// and 45000 elapsed the margin is 15000 and the check passes, while equal values fail.
			isStartDelayReady = this.timeElapsedSinceStartSDK > 0;
		}

		return isStartDelayReady;
	}

	//	Video interval
	boolean videoInterval() {
		if (getVideoInterval() == 0) {
			isVideoIntervalReady = true;
		} else {
			long elapsedTime = getTimeInMilliSinceLastVideoPlay();
			this.timeElapsedSinceLastVideo = elapsedTime - video_interval;
			// An elapsed time of 0 means no readable timestamp, so the first video is not blocked.
			// With an interval of 60000 and a view 20000 ago, the margin is -40000 and the check
			// fails.
			isVideoIntervalReady = (elapsedTime == 0 || this.timeElapsedSinceLastVideo > 0);
		}
		return isVideoIntervalReady;
	}

	//	Loop interval
	boolean loopInterval() {

		// A non-zero counter from VideoAdDownloadUrl skips the loop check; only a zero counter
		// makes the loop interval apply.
		if (VideoAdDownloadUrl.sharedInstance().getCounter() != 0) {
			isLoopIntervalReady = true;
		} else {

			if (getLoopInterval() == 0) {
				isLoopIntervalReady = true;
			} else {
				long elapsedTime = getTimeInMilliSinceLastLoop();
				this.timeElapsedSinceLastLoop = elapsedTime - loop_interval;
				isLoopIntervalReady = (elapsedTime == 0 || this.timeElapsedSinceLastLoop > 0);
			}
		}

		return isLoopIntervalReady;
	}

	/**
	 * Any exception, such as a missing file or non-numeric text, is swallowed and yields 0, which
	 * callers treat as no previous view.
	 */
	long getTimeInMilliSinceLastVideoPlay() {
		long timeValue = 0;
		try {
			long timestampValue = Long.parseLong(
					FileManager.get(
							FloopSDKManager.sharedInstance().getContext(),
							SCHEDULER_FILE_LAST_PLAY,
							SCHEDULER_FILE_LAST_PLAY_PROPERTY)
			);
			timeValue = System.currentTimeMillis() - timestampValue;
		} catch (Exception e) {
		}
		return timeValue;
	}

	long getTimeInMilliSinceLastLoop() {
		long timeValue = 0;
		try {
			long timestampValue = Long.parseLong(
					FileManager.get(
							FloopSDKManager.sharedInstance().getContext(),
							SCHEDULER_FILE_LOOP,
							SCHEDULER_FILE_LOOP_PROPERTY)
			);
			timeValue = System.currentTimeMillis() - timestampValue;
		} catch (Exception e) {
		}
		return timeValue;
	}

	//
	// UPDATE
	//

	void setLastVideoView() {
		JSONObject timestamp = new JSONObject();
		try {
			// Stored as text, matching the Long.parseLong read in
			// getTimeInMilliSinceLastVideoPlay.
			timestamp.put(SCHEDULER_FILE_LAST_PLAY_PROPERTY, String.valueOf(System.currentTimeMillis()));
			FileManager.writeFile(FloopSDKManager.sharedInstance().getContext(),
					SCHEDULER_FILE_LAST_PLAY,
					timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void setLastLoopView() {
		JSONObject timestamp = new JSONObject();
		try {
			timestamp.put(SCHEDULER_FILE_LOOP_PROPERTY, String.valueOf(System.currentTimeMillis()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs outside the try, so the object is written even after a JSONException.
		FileManager.writeFile(FloopSDKManager.sharedInstance().getContext(),
				SCHEDULER_FILE_LOOP,
				timestamp);
	}

	//
	// UTIL FUNCTIONS
	//

	boolean isABTestingApp() {
		return is_ab_testing_enabled;
	}

	boolean isScheduled() {
		// Short-circuits, so after the first false condition the rest are not evaluated and keep
		// their older cached flags.
		return (startDelay() && videoInterval() && loopInterval());
	}

	String getSchedulerState() {

		String res = "(lazy evaluation)\n";
		// Margins are divided by 1000 with integer truncation; a negative value is the remaining
		// wait, so -40000 prints as -40 seconds.
		res += "\t * start delay=" + isStartDelayReady + "(constraint=" + this.start_delay + " | time elapsed=" + (this.timeElapsedSinceStartSDK / 1000) + " seconds)\n";
		res += "\t * video interval=" + isVideoIntervalReady + "(constraint=" + this.video_interval + " | time elapsed=" + (this.timeElapsedSinceLastVideo / 1000) + " seconds)\n";
		res += "\t * loop interval=" + isLoopIntervalReady + "(constraint=" + this.loop_interval + " | time elapsed=" + (this.timeElapsedSinceLastLoop / 1000) + " seconds)";

		return res;
	}

	//
	// GETTER AND SETTER
	//

	JSONObject getScheduler() {
		return this.scheduler;
	}

	String getInteraction() {
		return this.interaction;
	}

	String getSkippableDuration() {
		return this.skippable_duration;
	}

	String getReplayEnabled() {
		return this.replay_enabled;
	}

	long getVideoInterval() {
		return this.video_interval;
	}

	long getStartDelay() {
		return this.start_delay;
	}

	long getLoopInterval() {
		return this.loop_interval;
	}

	//
	// UTILS
	//

	FloopSDKLogger logger() {
		return FloopSDKManager.sharedInstance().logger();
	}
}
