/*
 * Splash screen that keeps the display on and asks for runtime permissions before the app
 * continues. Storage is requested directly, and phone state is requested only after the
 * explanatory dialog's OK button. Denying either one closes the activity in the permission
 * callback. The two request codes tie each callback back to the permission that was asked for.
 */
package com.mileza.androidliveapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.androidliveapp.custom_view.AnimatedGifImageView;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.model.MagnetItem;
import com.mileza.androidliveapp.model.MagnetsQuestionArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SplashActivity extends Activity {

    private Context context;
    private Dialog dialogCustom;
    private SessionData sessionData;
    private CommonCode commonCode;
    private ProgressDialog pDialog;
    private List<NameValuePair> parameters;
    private RelativeLayout relayView;
    private RelativeLayout relayPW;
    private AnimatedGifImageView animatedGifImageView;

    int fileSize = 0;

    private ArrayList<MagnetItem> allMagnetsListing = new ArrayList<MagnetItem>();

    private ArrayList<MagnetItem> allSavedMagnetsListing = new ArrayList<MagnetItem>();

    private ArrayList<MagnetsQuestionArrayList> allMagnetQuestionsListing = new ArrayList<MagnetsQuestionArrayList>();

    int PermissionCount = 0;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * two must differ.
     */
    final int RC_WRITE_EXTERNAL_STORAGE = 1234;
    final int RC_PHONE = 1236;

    boolean isPushCame=false;

    /**
     * With comingFromTaskOne false, this only requests WRITE_EXTERNAL_STORAGE and shows no dialog.
     * With true, it shows a non-cancelable explanation dialog whose OK button may request
     * READ_PHONE_STATE.
     */
    private void singleInstanceDialog(final int task,boolean comingFromTaskOne) {

        if(!comingFromTaskOne)
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
        else {

            // The dialog and its click listener are built once and reused. The listener keeps the
            // task value from the first call, so later calls with a different task still act on
            // the first one.
            if(dialogCustom == null) {
                dialogCustom = new Dialog(context);
                dialogCustom.setContentView(R.layout.dialog_ok);
                dialogCustom.setCancelable(false);
                // A transparent window background lets the dialog_ok layout draw its own shape
                // instead of the default dialog frame.
                dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView textViewDialogMessage = (TextView) dialogCustom.findViewById(R.id.text_view_dialog_message);
                textViewDialogMessage.setText("You must ALLOW the next three access permissions for this App to work on your device.");
                Button dialogButton = (Button) dialogCustom.findViewById(R.id.button_ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCustom.dismiss();

                        // Only task 1 moves on to the phone-state request. Any other task just
                        // closes the dialog.
                        if(task == 1)
                            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, RC_PHONE);
                    }
                });

            }

            dialogCustom.show();

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    private void init()
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both handled codes treat an empty grantResults array as a denial and finish the
        // activity. Only the first result is checked, because each request asks for a single
        // permission.
        switch (requestCode) {

            case RC_PHONE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    finish();

                }

                break;
            case RC_WRITE_EXTERNAL_STORAGE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    finish();
                }

                break;

            default:

                break;
        }
    }

}
