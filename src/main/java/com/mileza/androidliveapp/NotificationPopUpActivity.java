package com.mileza.androidliveapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.mileza.androidliveapp.gcm_common.SwipeDismissListener;

/**
 * This activity shows a notification message as a pop-up dialog
 */

public class NotificationPopUpActivity extends AppCompatActivity {
    /**
     * Both start empty. A missing extra stays "" and is turned away by the empty check in
     * initViews, while an extra holding null is turned away in onCreate.
     */
    String message = "", Status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok);

        // Hiding whole dialog layout to animate view
        findViewById(R.id.layout).setVisibility(View.GONE);

        if (getIntent() != null) {
            // Message extra
            if (getIntent().hasExtra("NOTIFICATION_MESSAGE"))
                message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
            // Status extra
            if (getIntent().hasExtra("NOTIFICATION_STATUS"))
                Status = getIntent().getStringExtra("NOTIFICATION_STATUS");

            // If message and status both exists
            if (message != null && Status != null) {
                // initializing views
                initViews(message, Status);
            } else
                finish();
        } else
            finish();

    }

    /**
     * animateScreen runs before the empty check, so the dialog becomes visible and animates even
     * when it then finishes at once.
     */
    private void initViews(String message, String status) {

        // Animate dialog on creation
        animateScreen();

        // Only show the dialog when status and message are non-empty
        if (!status.equals("") && !message.equals("")) {

            // Set message text
            TextView tvMessage = (TextView) findViewById(R.id.text_view_dialog_message);
            // The message is rendered as HTML, so tags in the extra are formatted rather than
            // shown as text.
            if (tvMessage != null)
                tvMessage.setText(Html.fromHtml(message));

            // Swipe to dismiss the dialog
            final View view = findViewById(R.id.layout);
            if (view != null) {
                // Swiping the layout away hides it and goes through onBackPressed, so the custom
                // exit animation plays.
                view.setOnTouchListener(new SwipeDismissListener(findViewById(R.id.layout), null,
                        new SwipeDismissListener.OnDismissCallback() {
                            @Override
                            public void onDismiss(View view, Object token) {
                                findViewById(R.id.layout).setVisibility(View.GONE);
                                // Finish activity
                                onBackPressed();
                            }
                        }));
            }

            // Finishes directly, so the exit animation set in onBackPressed is not applied here.
            findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Tapping the dialog
            final View view1 = findViewById(R.id.layout);
            if (view1 != null) {
                // A tap on the dialog body finishes the activity through callProperActivity.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callProperActivity();
                    }
                });
            }
        } else
            finish();
    }

    /**
     * This method performs the opening animation on the dialog
     */
    private void animateScreen() {
        findViewById(R.id.layout).setVisibility(View.VISIBLE);
        // Grows from half size to full size around the view's centre over 400 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        findViewById(R.id.layout).startAnimation(scaleAnimation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition must follow finish() to replace the default exit transition.
        finish();
        // Exit animation for finishing activity
        overridePendingTransition(0, R.anim.slide_middle_top_full);
    }

    /**
     * Hides the action bar title
     */
    private void enableActionBar() {
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (NullPointerException e) {
        }
    }

    /**
     * This method finishes the activity on view action
     */
    private void callProperActivity() {
        finish();
    }
}
