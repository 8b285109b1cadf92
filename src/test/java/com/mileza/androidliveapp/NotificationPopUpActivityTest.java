/*
 * Starts the notification pop-up with a message and a status in its intent and checks each way it
 * closes. The OK button and a tap on its layout finish it at once. A swipe first hides the layout
 * and finishes only after the scheduler runs. A null or empty message finishes it during start.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationPopUpActivityTest {

    private final Device device = new Device();

    private NotificationPopUpActivity open(String message, String status) {
        Intent intent = new Intent(device.app, NotificationPopUpActivity.class);
        intent.putExtra("NOTIFICATION_MESSAGE", message);
        intent.putExtra("NOTIFICATION_STATUS", status);
        // The extras use the literal keys NOTIFICATION_MESSAGE and NOTIFICATION_STATUS.
        return (NotificationPopUpActivity) device.start(intent);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Builds one event at the given x with y fixed at 10 and meta state 0, using the current
        // uptime for both the down time and the event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void showsThePushMessageAndClosesOnOkTapOrSwipe() throws Exception {
        NotificationPopUpActivity popUp = open("New <b>magnets</b> are here", "1");
        assertEquals(View.VISIBLE, popUp.findViewById(R.id.layout).getVisibility());
        // The message is rendered as HTML, so the bold tags are dropped from the displayed text.
        assertEquals("New magnets are here",
                ((TextView) popUp.findViewById(R.id.text_view_dialog_message)).getText().toString());
        popUp.findViewById(R.id.button_ok).performClick();
        assertTrue(popUp.isFinishing());

        NotificationPopUpActivity tapped = open("Hello", "1");
        tapped.findViewById(R.id.layout).performClick();
        assertTrue(tapped.isFinishing());

        NotificationPopUpActivity swiped = open("Hello", "1");
        View layout = swiped.findViewById(R.id.layout);
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        // The finger goes down at x 10 and moves right to 200 and then 300, a swipe of 290 pixels
        // in total.
        touch(layout, MotionEvent.ACTION_MOVE, 200);
        touch(layout, MotionEvent.ACTION_UP, 300);
        // Just after the swipe the screen is still open; it hides the layout and finishes only
        // once device.run has moved the scheduler 500 ms forward in 100 ms steps.
        assertTrue(!swiped.isFinishing());
        device.run(Duration.ofMillis(500), Duration.ofMillis(100));
        assertEquals(View.GONE, layout.getVisibility());
        assertTrue(swiped.isFinishing());
    }

    @Test
    public void aMissingValueFinishesAtOnce() {
        // With status 1 and no message, or an empty one, the screen finishes while it is being
        // started.
        assertTrue(open(null, "1").isFinishing());
        assertTrue(open("", "1").isFinishing());
    }
}
