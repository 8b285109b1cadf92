/*
 * Checks the parental gate screen that the SDK opens through showParentalGate. openGate captures
 * the intent the host started and builds that activity from it. Helpers read the shown product
 * question and the six answer buttons. The tests tap the right answer, tap a wrong one and press
 * back, while the listener records which outcome the SDK reported.
 */
package com.alnevia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ParentalGateTest {

    /**
     * Outcomes in arrival order, compared as text such as "[success]".
     */
    private final List<String> answers = new ArrayList<>();
    private Activity host;

    private final ParentalGateListener listener = new ParentalGateListener() {
        public void onSuccessAnswer() { answers.add("success"); }
        public void onFailureAnswer() { answers.add("failure"); }
        public void onError() { answers.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // No server answers on this port: the SDK boots into Initializing, then Failed.
        FloopSDKManager.sharedInstance().startWithAppKey(host, "app-key", SdkTestSupport.quietListener(), "http://127.0.0.1:9");
    }

    private ActivityController<ParentalGateActivity> openGate() {
        FloopSDKManager.sharedInstance().showParentalGate(host, listener);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Robolectric records started intents instead of launching them, so the gate is built by
        // hand from the captured intent.
        assertEquals(ParentalGateActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ParentalGateActivity.class, started).setup();
    }

    private static int expectedAnswer(Activity gate) {
        // The question text is split on spaces and tokens 0 and 2 are multiplied. For tokens 7, an
        // operator and 8, the expected answer is 56.
        String[] question = ((TextView) gate.findViewById(R.id.parental_gate_show_equation)).getText().toString().split(" ");
        return Integer.parseInt(question[0]) * Integer.parseInt(question[2]);
    }

    private static Button[] answerButtons(Activity gate) {
        // The six answer buttons in layout order; the product is looked for among their labels.
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
        Button[] buttons = new Button[ids.length];
        for (int i = 0; i < ids.length; i++) {
            buttons[i] = (Button) gate.findViewById(ids[i]);
        }
        return buttons;
    }

    private static String texts(Button[] buttons) {
        StringBuilder sb = new StringBuilder();
        // Joins the labels with commas, such as "56,12,", so a layout's whole order compares as
        // one string.
        for (Button b : buttons) sb.append(b.getText()).append(',');
        return sb.toString();
    }

    private void close(ActivityController<ParentalGateActivity> gate) {
        // Runs the gate through pause, stop and destroy, then drains the main looper, so the
        // outcome asserts after it see any callbacks queued by that teardown.
        gate.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightAnswerClosesTheGateWithSuccess() {
        ActivityController<ParentalGateActivity> gate = openGate();
        int answer = expectedAnswer(gate.get());
        for (Button b : answerButtons(gate.get())) {
            if (b.getText().toString().equals("" + answer)) {
                b.performClick();
                break;
            }
        }
        // The correct tap finishes the gate at once; the success callback is checked only after
        // close.
        assertTrue(gate.get().isFinishing());
        close(gate);
        assertEquals("[success]", answers.toString());
    }

    @Test
    public void wrongAnswerShowsTheResultAndReshuffles() {
        ActivityController<ParentalGateActivity> gate = openGate();
        int answer = expectedAnswer(gate.get());
        Button[] buttons = answerButtons(gate.get());
        String before = texts(buttons);
        for (Button b : buttons) {
            if (!b.getText().toString().equals("" + answer)) {
                b.performClick();
                break;
            }
        }
        // A wrong tap keeps the gate open. The result view shows and the labels change order, but
        // the product stays among them, the question stays the same and no outcome is reported
        // yet.
        assertEquals(View.VISIBLE, gate.get().findViewById(R.id.parental_gate_result).getVisibility());
        assertNotEquals(before, texts(buttons));
        assertTrue(texts(buttons).contains("" + answer));
        assertEquals(answer, expectedAnswer(gate.get()));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void backClosesTheGateWithFailure() {
        ActivityController<ParentalGateActivity> gate = openGate();
        // Back counts as a failed answer, not as an error.
        gate.get().onBackPressed();
        close(gate);
        assertEquals("[failure]", answers.toString());
    }
}
