/*
 * An OnTouchListener that drags its view sideways with the finger. On release, it slides the view
 * out and calls the callback, or springs it back, depending on how far the view moved. Between
 * events, downX and swiping hold the state of the current gesture.
 */
package com.mileza.androidliveapp.gcm_common;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view away sideways: past a third of its width it slides out and the
 * callback is told; a shorter swipe puts it back. Other touches are left to the view.
 */
public class SwipeDismissListener implements View.OnTouchListener {

    private static final long ANIMATION_TIME = 200;

    public interface OnDismissCallback {
        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final OnDismissCallback callback;
    /**
     * Distance a finger may move before it counts as a swipe, so taps and small jitter still reach
     * the view.
     */
    private final int touchSlop;
    private float downX;
    private boolean swiping;

    public SwipeDismissListener(View view, Object token, OnDismissCallback callback) {
        this.view = view;
        this.token = token;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used so that moving the view itself does not change the
        // measured distance. On ACTION_DOWN the value comes from the previous gesture and is not
        // used.
        float deltaX = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                // Returns false so the view's own touch handling also sees the press and taps
                // still work.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, the gesture stays a swipe until it is released or
                // cancelled.
                if (!swiping && Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                }
                if (swiping) {
                    // The view follows the finger, and the event is consumed so the view does not
                    // treat it as a click or scroll.
                    view.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                // The threshold uses integer division. With a width of 300 it is 100, so a
                // 120-pixel swipe dismisses and an 80-pixel one springs back.
                if (Math.abs(deltaX) > view.getWidth() / 3) {
                    // The view slides a full width in the swipe's direction while fading. The
                    // callback runs only after the animation ends.
                    view.animate().translationX(Math.signum(deltaX) * view.getWidth()).alpha(0)
                            .setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDismiss(view, token);
                                }
                            });
                } else {
                    view.animate().translationX(0).setDuration(ANIMATION_TIME);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // A cancelled swipe springs back without dismissing; a cancel before any swipe
                    // is left to the view.
                    view.animate().translationX(0).setDuration(ANIMATION_TIME);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
