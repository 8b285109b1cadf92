/*
 * Plays one media URI through a MediaPlayer onto a SurfaceView for its hosting activity. It shows
 * a whole-seconds countdown in a TextView and reports start, pause, completion and errors to a
 * state listener from the SDK manager. start releases any earlier player and prepares
 * asynchronously. onPrepared then begins playback, fits the surface to the video's aspect ratio
 * and starts a 100 ms countdown loop on a Handler. Completion and errors both go through close,
 * which stops the loop, releases the player and finishes the activity. reStart resumes the same
 * player after a pause, so start must have run first.
 */
package com.alnevia.android.sdk.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnevia.android.sdk.FloopSDKLogger;
import com.alnevia.android.sdk.FloopSDKManager;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
	
	private final String TAG = "AudioPlayer";
	private MediaPlayer player = null;
    private SurfaceHolder surfaceHolder  = null;
	private SurfaceView surfaceView;
	private Activity activity = null;
	/**
	 * Fetched once when the player is constructed, so the SDK manager and its video ad must
	 * already exist at that point.
	 */
	private PlayerStateChangeListener playerStateChangeListener = floopSDKManager().videoAd().getPlayerStateChangeListener();
	private TextView timer;
    private Handler mHandler = new Handler();
    private boolean isHandlerRunning = false;
    /**
     * Video size in pixels, left at 0 until onPrepared reads it from the prepared player.
     */
    private int width = 0, height = 0;
    /**
     * Milliseconds, updated only in pause and reported again to onCompletion.
     */
    private double  currentPosition;
	/**
	 * Passed unchanged to every listener callback.
	 */
	private int volumeLevel;


	public AudioPlayer(Activity activity, TextView timer, int volumeLevel) {
		this.activity = activity;
		this.timer = timer;
		this.volumeLevel = volumeLevel;
	}
	
	public void start(Context c, SurfaceHolder surfaceHolder, Uri source,
            SurfaceView surfaceView) {

        try {
            // Releases any player left from an earlier start, so a second call does not leave two
            // players running.
            stop();
            this.surfaceHolder = surfaceHolder;
            this.surfaceView = surfaceView;
			player = new MediaPlayer();
			
			player.setDataSource(c, source);
			player.setDisplay(surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setVolume(1, 1);
			
			// Returns at once. Playback starts later in onPrepared, not here.
			player.prepareAsync();

			player.setOnCompletionListener(this);
		    player.setOnBufferingUpdateListener(this);
		    player.setOnPreparedListener(this);
		    player.setOnErrorListener(this);
		} catch (IOException e) {
			e.printStackTrace();
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
    }
	
	/**
	 * Needs a player that was prepared and only paused. After stop or close the player is null and
	 * this call cannot work. It continues from the paused position.
	 */
	public void reStart() {
        player.setDisplay(surfaceHolder);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setVolume(1, 1);
        player.start();
    }
	
	/**
	 * Pauses without releasing, so reStart can continue. The position is saved first so the
	 * background report and a later completion report can use it.
	 */
	public void pause() {
        if(player !=null) {
            player.pause();
            currentPosition = player.getCurrentPosition();

            playerStateChangeListener.onEnteredBackground(getDuration(), currentPosition, volumeLevel);
        }
	}
	
	/**
	 * After release the player is set to null, so the null checks in pause, getDuration and
	 * getCurrentPosition treat it as gone. The countdown loop is stopped because it would
	 * otherwise read the released player.
	 */
	public void stop() {
        if(player !=null) {
            player.release();
            player = null;
            stopProgressBarRunnable();
        }
	}

    /**
     * Finishing the activity here means completion, errors and the skip button all end the screen
     * through this one method.
     */
    public  void close(){
        stopProgressBarRunnable();
        stop();
        activity.finish();
    }



    /**
     * Fits the video inside the display while keeping its aspect ratio. Example: a 1280x720 video
     * (ratio 1.78) on a 1080x1920 screen (0.56) is wider than the screen, so it gets width 1080
     * and height 1080 / 1.78 = 607. A 720x1280 video (0.56) on a 1920x1080 screen (1.78) is
     * taller, so it gets height 1080 and width 0.56 * 1080 = 607. It needs a video size of at
     * least 1x1 and a surfaceView from start.
     */
    public void reSizeVideo() {


        float videoProportion = (float) width / (float) height;

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        float screenProportion = (float) size.x / (float) size.y;
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = size.x;
            lp.height = (int) ((float) size.x / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) size.y);
            lp.height = size.y;
        }
        surfaceView.setLayoutParams(lp);

    }

    /**
     * The flag is set only when the first tick runs, 100 ms after posting.
     */
    private void updateProgressBar() {
        if(!isHandlerRunning){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isHandlerRunning = true;
                    // Total duration
                    long totalDuration = player.getDuration();
                    // Time played so far
                    long currentDuration = player.getCurrentPosition();
                    timer.setText("" + countDown(totalDuration, currentDuration));

                    // Re-posts itself every 100 ms until stopProgressBarRunnable clears the
                    // handler.
                    mHandler.postDelayed(this, 100);

                }
            }, 100);
        }
    }

    private void stopProgressBarRunnable(){
        if(mHandler != null) {
            // A null token removes every pending callback and message on this handler, which ends
            // the self-reposting tick.
            mHandler.removeCallbacksAndMessages(null);
            isHandlerRunning = false;
        }

    }

    /**
     * Resizing happens only when the media reports a non-zero video size; media without a video
     * track plays at the surface's size.
     */
    public void onPrepared(MediaPlayer mp) {


        // get the video width and height
        width = player.getVideoWidth();
        height = player.getVideoHeight();
        logger().d(TAG, "onPrepared media player callback // height="+ height + " // width="+width);

        // Playback starts before resizing and before the listener is told, so onStart receives the
        // duration of a player that is already running.
        player.start();
        if (width != 0 && height != 0) {
            reSizeVideo();
        }
        updateProgressBar();
        playerStateChangeListener.onStart(mp, getDuration(), volumeLevel);

    }
    
    
    public void onCompletion(MediaPlayer mp) {
		logger().d(TAG, "onCompletion media player callback");
		playerStateChangeListener.onCompletion(getDuration(), currentPosition, volumeLevel);
		close();

    }
    public void onBufferingUpdate(MediaPlayer mp,  int percent) {
		logger().d(TAG, "onBufferingUpdate media player callback="+percent);

    }
    
    public boolean onError(MediaPlayer mp, int what, int extra) {
		logger().d(TAG, "onError media player callback");
        playerStateChangeListener.onError();
		close();
		return false;
    }



    /**
     * Whole seconds left. For example, 75000 ms total and 12300 ms played gives 75 - 12 = 63.
     */
    private int countDown(long totalDuration, long currentDuration){
        int currentDurationSecond;
        int totalDurationSecond;
        int counter;

            // Each value is cut to whole seconds before subtracting, so played time of 1999 ms
            // counts as 1 second.
            currentDurationSecond = (int) (currentDuration / 1000);
            totalDurationSecond = (int) (totalDuration / 1000);
            counter = totalDurationSecond - currentDurationSecond;

        return counter;
    }


    /**
     * Milliseconds from MediaPlayer as a double. Once the player has been released, the fixed
     * value here is returned instead.
     */
    double getDuration() {
        return player != null ? player.getDuration() : 9999.9999;
    }


    /**
     * The skip button reads this before calling close, because close nulls the player and this
     * would then return the fixed value.
     */
    double getCurrentPosition() {
        return player != null ?  player.getCurrentPosition() : 9999.9999;
    }

	private FloopSDKManager floopSDKManager() {
		return FloopSDKManager.sharedInstance();
	}

	private static FloopSDKLogger logger() {
		return FloopSDKManager.sharedInstance().logger();
	}

}
