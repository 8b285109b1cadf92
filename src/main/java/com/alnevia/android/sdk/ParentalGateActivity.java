package com.alnevia.android.sdk;

import android.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.alnevia.android.sdk.utils.SingleFragmentActivity;

public class ParentalGateActivity extends SingleFragmentActivity {

    /**
     * TAG for logs
     */
    private static final String TAG = "ParentalGateActivity.";

    private ParentalGateFragment fragment;

    @Override
    protected Fragment createFragment() {
        return new ParentalGateFragment();
    }

    /**
     * called when an answer button is clicked; passes the answer on to the fragment
     *
     * @param v
     */
    public void onClick(View v) {
        // v must be a Button whose text is an integer; otherwise the cast or parseInt throws.
        Button b = (Button) v;

        String selectedAnswer = b.getText().toString(); //  answer selectd by the user
        int answer = Integer.parseInt(selectedAnswer);

        //  to implement callbacks we need to get a reference to the fragment
        fragment = (ParentalGateFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment in fragmentContainer must be a ParentalGateFragment, or the cast above
        // throws.
        fragment.onClick(answer);
    }

}
