/*
 * Full-screen activity that hosts an AudioPlayer for an ad URL passed in the intent extras.
 * Playback is tied to the SurfaceView's lifecycle: the first surfaceCreated starts the player.
 * After the activity returns from being stopped, the player resumes either in onRestart, if the
 * surface still exists, or when the surface is created again. onPause pauses the player and
 * cancels a pending reveal of the skip button. For the "skippable" interaction, the skip button is
 * shown after a delay. Pressing it closes the player and reports the position at which the user
 * skipped.
 */
package com.alnevia.android.sdk.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnevia.android.sdk.FloopSDKLogger;
import com.alnevia.android.sdk.FloopSDKManager;
import com.alnevia.android.sdk.R;

public class AudioPlayerActivity extends Activity implements SurfaceHolder.Callback{
	
	private final static String TAG = "AudioPlayerActivity";
	private SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView = null;
	private AudioPlayer audioPlayer = null;
	private Uri url;
	private ImageButton skipBtn = null;
	private static final String VIDEO_TYPE_NON_SKIPPABLE = "nonSkippable";
	private static final String VIDEO_TYPE_REWARD = "reward";
	private static final String VIDEO_TYPE_SKIPPABLE = "skippable";
	private String interaction;
	private String targetedUrl;
	/**
	 * True until the first onRestart. While true, a ready surface starts a new player; after that
	 * it resumes the existing one.
	 */
	private boolean isNew = true;
	/**
	 * Tracks whether the surface is alive, so onRestart does not resume playback onto a destroyed
	 * surface.
	 */
	private boolean isSurfaceExist = false;
	private TextView timer;
    private Handler mHandlerSkippableBtn;
    /**
     * Milliseconds before the skip button is shown; 3000 unless the intent supplies a duration.
     */
    private int defaultSkippableDuration = 3000;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_audio_player);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The music-stream volume is read once here and reported with every player event. Later
        // volume changes are not reflected.
        int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
	    surfaceHolder.addCallback(this);

        timer = (TextView) findViewById(R.id.timer);

        audioPlayer = new AudioPlayer(this, timer, volumeLevel);

        skipBtn = (ImageButton) findViewById(R.id.button1);

        skipBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The position has to be read before close, because close releases the player.
				double currentVideoPosition = audioPlayer.getCurrentPosition();
				audioPlayer.close();
				FloopSDKManager.sharedInstance().videoAd().skipVideo(currentVideoPosition);
			}
		});

	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	 targetedUrl = extras.getString("url");
	    	 interaction = extras.getString("interaction");
	         url = Uri.parse(targetedUrl);
	        // The duration is given in seconds as a string, and "-1" keeps the 3000 ms default.
	        // For example, "5" becomes 5000 ms. A non-numeric value makes parseInt throw.
	        if(extras.containsKey("skippable_duration")){
                String skippableDuration = extras.getString("skippable_duration");
                if(! skippableDuration.equals("-1")){
                    defaultSkippableDuration = Integer.parseInt(skippableDuration) * 1000;
                }
            }
	    }
	}

    /**
     * Runs when the activity handles a configuration change itself, such as a rotation. It fits
     * the surface again to the new display size.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		logger().d(TAG, "onConfigurationChanged");
        audioPlayer.reSizeVideo();
    }

    /**
     * Runs each time the surface is created, so after a pause the skip-button delay starts over at
     * its full length.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceExist = true;
        onPlayerReady(holder);

        if(interaction.equals(VIDEO_TYPE_SKIPPABLE)) {
            if(mHandlerSkippableBtn == null){
                mHandlerSkippableBtn = new Handler();
            }
            mHandlerSkippableBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipBtn.setVisibility(View.VISIBLE);
                }
            }, defaultSkippableDuration);

        }

    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
		logger().d(TAG, "surfaceChanged call");
    	
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
		logger().d(TAG, "surfaceDestroyed call");
		isSurfaceExist = false;

    }
    @Override
    public void onBackPressed() {
        // back button is disabled while the ad plays
    }
    
    /**
     * The first call starts playback from the URL. Later calls resume the paused player, but only
     * while the surface exists.
     */
    private void onPlayerReady(SurfaceHolder holder) {
    	if (audioPlayer != null) {
            if (isNew) {
            	// setup player
            	audioPlayer.start(this, holder, url, surfaceView);
            }else if(isSurfaceExist){
            	audioPlayer.reStart();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
		logger().d(TAG, "onStart");

    }

    @Override
    public void onRestart() {
        super.onRestart();
		logger().d(TAG, "onRestart");
    	// From here on the activity is no longer new, so neither this call nor a later
    	// surfaceCreated creates another player.
    	isNew = false;
    	onPlayerReady(surfaceHolder);
    }

    @Override
    public void onResume() {
        super.onResume();
		logger().d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
		logger().d(TAG, "onPause");
    	// Only pauses; the player stays alive so reStart can resume it. Pending skip-button
    	// reveals are removed so the button cannot appear while the activity is paused.
    	audioPlayer.pause();
        if(mHandlerSkippableBtn != null){
            mHandlerSkippableBtn.removeCallbacksAndMessages(null);
        }

    }
    
    @Override
    public void onStop() {
        super.onStop();
		logger().d(TAG, "onStop");

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
		logger().d(TAG, "onDestroy");

    }

	private static FloopSDKLogger logger() {
		return FloopSDKManager.sharedInstance().logger();
	}


}  // end AudioPlayerActivity
