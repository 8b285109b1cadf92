/*
 * Runs a one-question multiplication check inside a Fragment. onCreateView binds the question
 * text, the error text and six buttons. It then shows a product of two factors from 1 to 9 among
 * five random values from 1 to 99, in shuffled order. On each onClick, a wrong value shows the
 * error and redraws the six values for the same question, while the right value finishes the host
 * activity. The show, each tap and the close are all reported to the shared ParentalGate tracker,
 * and onDestroy sends one Message to the ParentalGate handler.
 */
package com.alnevia.android.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Shows a multiplication question with six possible answers; the gate closes once the right
 * answer is chosen.
 */
public class ParentalGateFragment extends Fragment {
    private static final String TAG = "ParentalGateActivity";
    private Activity activity = null;
    /**
     * Holds the correct product plus five random values after shuffling. Indexes 0 to 5 map to
     * button1 to button6, so the list must hold at least six entries before fillLayoutWithAnswers
     * runs.
     */
    private List<Integer> answers = new ArrayList<Integer>();
    private int answer;
    private TextView parentalGateShowQuestion;
    private TextView parentalGateShowError;
    private Button button1, button2, button3, button4, button5, button6;
    /**
     * One Message is reused for the fragment's whole life: what stays 0 unless a correct tap sets
     * it to 1, and onDestroy sends it to the ParentalGate handler.
     */
    private Message msg = Message.obtain();
    /**
     * Starts at 1 so the first tap is reported as tryCount 1, and each later tap is reported one
     * higher.
     */
    private int tryCount = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so closeParentalGate can finish the host activity later.
        activity = getActivity();

        msg.what = 0; // failure message by default for onDestroy action in case of closing by back button.
        Log.d(TAG, "msg.what=" + msg.what);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_parental_gate, container, false);
        parentalGateShowQuestion = (TextView) v.findViewById(R.id.parental_gate_show_equation);
        parentalGateShowError = (TextView) v.findViewById(R.id.parental_gate_result);
        button1 = (Button) v.findViewById(R.id.button1);
        button2 = (Button) v.findViewById(R.id.button2);
        button3 = (Button) v.findViewById(R.id.button3);
        button4 = (Button) v.findViewById(R.id.button4);
        button5 = (Button) v.findViewById(R.id.button5);
        button6 = (Button) v.findViewById(R.id.button6);

        // Must run after every view above is bound, since each build step writes into those views.
        setUpComputationForParentalGate();
        ParentalGate.sharedInstance().trackParentalGateEvent("show");
        return v;
    }

    /**
     * OnClick :
     * - Check if the answer is right
     * - Display if is Wrong
     * - Refresh the layout
     * - Close the Parental Gate
     *
     * @param answeredNumber chosen value of a button
     */
    public void onClick(int answeredNumber) {
        // Values are compared by number, so a random value that equals the product also passes. On
        // the wrong path msg.what is still 0, so the tap is tracked with success 0 after the
        // buttons are redrawn.
        if (answer != answeredNumber) {
            displayTryAgain();
            refreshLayoutOfAnswers();
            onAnswerTapped(answeredNumber);
        } else {
            // Set before onAnswerTapped so the tap is tracked with success 1, and before finishing
            // so onDestroy sends what 1.
            msg.what = 1;
            onAnswerTapped(answeredNumber);
            closeParentalGate();
        }
    }

    private void setUpComputationForParentalGate() {
        buildComputation();
        buildListOfPossibleAnswers();
        fillLayoutWithAnswers();
    }

    private void buildComputation() {
        int firstFactor = randInt(1, 9);
        int secondFactor = randInt(1, 9);
        // Example: factors 7 and 8 give answer 56, shown as 7 x 8 = ?. Both factors lie in 1 to 9,
        // so the answer lies in 1 to 81.
        answer = firstFactor * secondFactor;
        setQuestionInLayout(firstFactor, secondFactor);

    }

    private void displayTryAgain() {
        parentalGateShowError.setVisibility(View.VISIBLE);
    }

    private void setQuestionInLayout(int firstFactor, int secondFactor) {
        String equation;
        equation = firstFactor + " x " + secondFactor + " = ?";
        parentalGateShowQuestion.setText(equation);
    }

    private List buildListOfPossibleAnswers() {
        // The correct answer goes in first, then five random values, then all six are shuffled so
        // its button varies. The caller must empty the list first, or it grows past six entries.
        answers.add(answer);
        answers = listFill(answers, 5, 1, 99);
        Collections.shuffle(answers);
        Log.d(TAG, "buildListOfPossibleAnswers=" + Arrays.toString(answers.toArray()));
        return answers;
    }

    private void fillLayoutWithAnswers() {
        button1.setText(String.valueOf(answers.get(0)));
        button2.setText(String.valueOf(answers.get(1)));
        button3.setText(String.valueOf(answers.get(2)));
        button4.setText(String.valueOf(answers.get(3)));
        button5.setText(String.valueOf(answers.get(4)));
        button6.setText(String.valueOf(answers.get(5)));
    }

    private void refreshLayoutOfAnswers() {
        // Without the clear, the list would reach twelve entries and the buttons would keep
        // reading indexes 0 to 5. The factors are not redrawn, so answer and the question text
        // stay the same.
        answers.clear();
        buildListOfPossibleAnswers();
        fillLayoutWithAnswers();
        ParentalGate.sharedInstance().trackParentalGateEvent("updateQuestionAndAnswers");
    }

    private void closeParentalGate() {
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Success is sent as the string 0 or 1 taken from msg.what, so leaving with the back
        // button reports 0.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("success", "" + msg.what);
        ParentalGate.sharedInstance().trackParentalGateEvent("close", params);
        ParentalGate.sharedInstance()._handler.sendMessage(msg);
    }

    /**
     * Appends length values, each from min to max inclusive, to the given list itself and returns
     * that same list. The values may repeat each other.
     */
    private List listFill(List<Integer> list, int length, int min, int max) {
        for (int i = 0; i < length; i++) {
            int nb = randInt(min, max);
            list.add(nb);
        }
        return list;
    }

    /**
     * Example: randInt(1, 9) calls nextInt(9), which gives 0 to 8, then adds 1 to give 1 to 9.
     */
    private static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    private void onAnswerTapped(int selectedAnswer) {
        HashMap params = new HashMap<>();
        params.put("success", "" + msg.what);
        params.put("expectedAnswer", "" + answer);
        params.put("selectedAnswer", selectedAnswer);
        params.put("tryCount", "" + tryCount);
        ParentalGate.sharedInstance().trackParentalGateEvent("onAnswerTapped", params);
        // Incremented only after tracking, so each event carries the number of the current tap.
        tryCount += 1;
    }
}
