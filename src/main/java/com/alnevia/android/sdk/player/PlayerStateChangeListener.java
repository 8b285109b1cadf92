/*
 * Callbacks a player reports: start, completion, going to background and error, with duration,
 * position and volume.
 */
package com.alnevia.android.sdk.player;

import android.media.MediaPlayer;

public interface PlayerStateChangeListener {

    void onCompletion(double duration, double pos, int volume);
    void onStart(MediaPlayer mp, double duration, int volume);
    void onEnteredBackground(double duration, double pos, int volume);
    void onError();

}
