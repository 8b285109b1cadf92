/*
 * Runs the app's launch screen. It plays a bundled splash video in portrait, asks for the
 * phone-state and then the storage permission, and may show a message passed in by a notification.
 * It then creates a storage folder, registers the device for push messages and requests the magnet
 * listing from the web service. Control moves in a fixed chain: doTask1, then doTask2, then
 * afterPushTask. Each step waits for a permission result or a dialog button before the next
 * starts. On success or with a cached response, the screen waits ten seconds and then hands the
 * response to ProductCategoryActivity. A broadcast receiver from the download service can also end
 * the screen.
 */
package com.mileza.androidliveapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mileza.androidliveapp.custom_view.AnimatedGifImageView;
import com.mileza.androidliveapp.custom_view.ImageProgressBar;
import com.mileza.androidliveapp.gcm_common.GCMClientRegister;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.model.MagnetItem;
import com.mileza.androidliveapp.model.MagnetsQuestionArrayList;
import com.mileza.androidliveapp.services.AllMagnetListDownloadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the download-progress receiver, which is registered in onCreate and released in onDestroy.
 * The back key is swallowed, so the screen ends only through finish() in one of the flows below.
 */
public class SplashScreen extends Activity {

    /**
     * Progress panel that is hidden when the listing request starts and again when it fails.
     */
    private RelativeLayout relayPW;
    private Context context;
    private CommonCode commonCode;
    private SessionData sessionData;
    private List<NameValuePair> parameters;
    private ImageView imageAnim;
    private VideoView video;
    /**
     * Byte count parsed from the response's "filesize" field in afterWSResponse and passed to the
     * download service as FILE_SIZE. It stays 0 when the field is empty.
     */
    int fileSize = 0;
    /**
     * Video position restored from the saved "pos" key. It is read in onCreate and reused when the
     * screen turns back to portrait.
     */
    int posVideo;
    private ProgressDialog progressDialogThis;
    private AnimatedGifImageView animatedGifImageView;
    private ArrayList<MagnetItem> allMagnetsListing = new ArrayList<MagnetItem>();
    /**
     * Magnet list cached in session data from an earlier launch. afterWSResponse compares it with
     * the fresh list to decide which local files to delete.
     */
    private ArrayList<MagnetItem> allSavedMagnetsListing = new ArrayList<MagnetItem>();
    private ArrayList<MagnetsQuestionArrayList> allMagnetQuestionsListing = new ArrayList<MagnetsQuestionArrayList>();
    /**
     * Restored from the saved "message" key and 0 on a fresh start.
     */
    int from = 0;
    /**
     * Reset to 0 at the start of each doTask step and raised to 1 only when that step's permission
     * is already granted. A value of at least 1 lets the step continue.
     */
    int PermissionCount = 0;

    /**
     * Request codes sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int RC_WRITE_EXTERNAL_STORAGE = 1234;
    final int RC_PHONE = 1236;

    /**
     * With comingFromTaskOne false, this asks for the storage permission directly and shows no
     * dialog. With true, it shows the explanation dialog, which is built once and kept in the
     * dialogCustom field. Its click listener keeps the task value from the first build, so later
     * calls reuse that value.
     */
    private void singleInstanceDialog(final int task, boolean comingFromTaskOne) {
        if (!comingFromTaskOne) {
            ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
        } else {
            if (dialogCustom == null) {
                dialogCustom = new Dialog(context);
                dialogCustom.setContentView(R.layout.dialog_ok);
                dialogCustom.setCancelable(false);

                // A ColorDrawable of 0 is fully transparent, so only the layout's own background
                // shows around the dialog.
                dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                TextView text = (TextView) dialogCustom.findViewById(R.id.text_view_dialog_message);
                text.setText("You must ALLOW the next three access permissions for this App to work on your device.");

                Button dialogButton = (Button) dialogCustom.findViewById(R.id.button_ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCustom.dismiss();

                        // Only task 1 leads on to the phone-state request. For any other task the
                        // button just closes the dialog.
                        if (task == 1) {
                            ActivityCompat.requestPermissions(SplashScreen.this, new String[]{Manifest.permission.READ_PHONE_STATE}, RC_PHONE);
                        }
                    }
                });
            }

            dialogCustom.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        context = this;

        commonCode = new CommonCode(context);
        sessionData = new SessionData(context);

        video = (VideoView) findViewById(R.id.videoView);

        if (savedInstanceState != null) {
            posVideo = savedInstanceState.getInt("pos");
            // In landscape the video is not loaded at all. It starts only when the screen turns to
            // portrait, through onConfigurationChanged.
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                video.setVideoPath("android.resource://" + this.getPackageName() + "/" + R.raw.splash_video);
                // posVideo is 0 when "pos" was not saved, so the video then plays from the start.
                video.seekTo(posVideo);
                video.start();
            }
        } else {
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                video.setVideoPath("android.resource://" + this.getPackageName() + "/" + R.raw.splash_video);
                video.start();
            }
        }

        if (savedInstanceState != null) {
            from = savedInstanceState.getInt("message");
        }

        // Stores the density label, such as "XHDPI", in a static field of ProductsActivity for
        // later screens.
        ProductsActivity.deviceSize = getDeviceResolution();

        IntentFilter filter = new IntentFilter(AllMagnetListDownloadService.ACTION_DOWNLOAD_PROGRESS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Pairs with unregisterReceiver in onDestroy. The receiver listens for the download
        // service's progress broadcasts.
        registerReceiver(dBroadcastReceiver, filter);

        relayPW = (RelativeLayout) findViewById(R.id.relayPW);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // Both sizes are stored as strings, for example "1920" and "1080", by appending an empty
        // string to the int.
        sessionData.setObjectAsString(ApplicationConstants.SCREEN_HEIGHT, height + "");
        sessionData.setObjectAsString(ApplicationConstants.SCREEN_WIDTH, width + "");

        relayView = (RelativeLayout) findViewById(R.id.relayView);

        doTask1();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * If READ_PHONE_STATE is missing, this shows the explanation dialog and stops.
     * onRequestPermissionsResult calls doTask1 again after the grant, so the check then passes and
     * doTask2 runs. A denial finishes the activity.
     */
    private void doTask1() {
        PermissionCount = 0;

        if (ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            singleInstanceDialog(1, true);
        } else {
            PermissionCount++;
        }

        if (PermissionCount >= 1) {
            doTask2();
        }
    }

    /**
     * Mirrors doTask1 for WRITE_EXTERNAL_STORAGE. A missing grant requests it directly, and the
     * grant callback calls doTask2 again. Once granted, the step reads the notification extras and
     * either shows the message or goes straight to afterPushTask.
     */
    private void doTask2() {
        PermissionCount = 0;

        if (ContextCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            singleInstanceDialog(2, false);
        } else {
            PermissionCount++;
        }

        if (PermissionCount >= 1) {
            String message = "";
            String Status = "";

            // Both extras default to "". A dialog appears only when the message is non-empty. For
            // example, message "Sale" with no status extra leaves Status as "" and still shows the
            // dialog.
            if (getIntent() != null) {
                if (getIntent().hasExtra("NOTIFICATION_MESSAGE")) {
                    message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
                }
                if (getIntent().hasExtra("NOTIFICATION_STATUS")) {
                    Status = getIntent().getStringExtra("NOTIFICATION_STATUS");
                }
            }

            if (message != null && Status != null && !message.equals("")) {
                // Setting the flag sends afterPushTask through the dialog's OK button rather than
                // the check below, so it runs exactly once on this path.
                isPushCame = true;

                // A local dialog that shadows the dialogCustom field, so the cached permission
                // dialog is left untouched.
                final Dialog dialogCustom = new Dialog(context);
                dialogCustom.setContentView(R.layout.dialog_ok);
                dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialogCustom.setCancelable(false);

                TextView text = (TextView) dialogCustom.findViewById(R.id.text_view_dialog_message);
                text.setText(message);

                Button dialogButton = (Button) dialogCustom.findViewById(R.id.button_ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCustom.dismiss();
                        afterPushTask();
                    }
                });

                dialogCustom.show();
            }

            if (!isPushCame) {
                afterPushTask();
            }
        }
    }

    /**
     * Makes sure the app folder exists on external storage, then branches on connectivity. Online,
     * it starts push registration and requests the magnet listing. It first loads any saved list
     * into allSavedMagnetsListing for comparison. Offline, it reuses the last saved web-service
     * response or tells the user and closes.
     */
    private void afterPushTask() {
        // Creating files in SD Card
        File sdCard = new File(Environment
                .getExternalStorageDirectory(), ApplicationConstants.SD_CARD_FOLDER_NAME);
        if (!sdCard.exists()) {
            // mkdir creates only the last path level, and its boolean result is ignored.
            sdCard.mkdir();
        }

        if (commonCode.checkInternet()) {
            // This section is for GCM Device Registration
            TelephonyManager TM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (TM != null) {
                // getDeviceId needs READ_PHONE_STATE, which doTask1 made sure of before this
                // point. A null id skips push registration.
                String imei = TM.getDeviceId();
                if (imei != null) {
                    new GCMRegistrationOperation(imei).execute();
                }
            }

            // ST_EMPTY is the value SessionData returns when nothing was stored under the key,
            // which means this is the first launch with no cached list.
            if (sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST).equals(SessionData.ST_EMPTY)) {

                Map<String, String> params = new HashMap<String, String>();
                magnetListingWebserviceCalled(params);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                Gson gson = new Gson();
                allSavedMagnetsListing = gson.fromJson(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                        new TypeToken<ArrayList<MagnetItem>>() {
                        }.getType());
                magnetListingWebserviceCalled(params);
            }
        } else {
            // Offline with a cached response, the screen waits 10000 ms (ten seconds), as the
            // online path does. It then opens the next screen with the stored response as its
            // "response" extra.
            if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE).equals(SessionData.ST_EMPTY)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The video is stopped and released before the screen changes, so playback
                        // does not continue behind the next activity.
                        video.pause();
                        video.stopPlayback();
                        video.suspend();
                        System.gc();
                        Intent i = new Intent(SplashScreen.this, ProductCategoryActivity.class);
                        i.putExtra("response", sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE));
                        startActivity(i);
                        finish();
                    }
                }, 10000);
            } else {
                // Offline with no cache, nothing can be shown. The OK button replaces the helper's
                // default listener so that it also closes the activity.
                final Dialog dialog = single_button_dialog(context, "Oops!  Please check device internet connection and try again", "OK");
                Button dialogButton = (Button) dialog.findViewById(R.id.button_ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults array, as when the request was interrupted, counts as a denial and
        // finishes the screen. A grant re-enters the step that asked, and that step re-checks and
        // then proceeds. The RC_PHONE case falls through into default, which only breaks.
        switch (requestCode) {
            case RC_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doTask2();
                } else finish();
                break;

            case RC_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doTask1();
                } else finish();

            default:
                break;
        }
    }

    /**
     * Shared state for a frame-by-frame image animation. TickClass advances _index and MyHandler
     * loads the matching asset into _imagView.
     */
    ImageView _imagView;
    Timer _timer;
    int _index;

    private class TickClass extends TimerTask {
        @Override
        public void run() {
            // Sends the current index as the message's what value, then advances the counter by
            // one.
            handler.sendEmptyMessage(_index);
            _index += 1;
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Reads the field _index rather than msg.what. For example, when _index is 3 it
                // loads assets/frame_3.png. A missing frame only logs the IOException.
                Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(
                        "frame_" + _index + ".png"));
                _imagView.setImageBitmap(bmp);
                Log.v("Loaing Image: ", "" + _index);
            } catch (IOException e) {
                Log.v("Exception in Handler ", e.getMessage());
            }
        }
    }

    AnimationDrawable animationDrawable;

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SplashScreen Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.mileza.androidliveapp/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SplashScreen Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.mileza.androidliveapp/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Shows the dialog at once and returns it. The default listener only dismisses it. Callers
     * that call setOnClickListener on button_ok replace that listener, because a view holds a
     * single click listener, and so can also finish the activity.
     */
    public Dialog single_button_dialog(Context context, String message_body, String button_text) {
        final Dialog dialogCustom = new Dialog(context);
        dialogCustom.setContentView(R.layout.dialog_ok);
        dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogCustom.setCancelable(false);

        TextView text = (TextView) dialogCustom.findViewById(R.id.text_view_dialog_message);
        text.setText(message_body);

        Button dialogButton = (Button) dialogCustom.findViewById(R.id.button_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustom.dismiss();
            }
        });
        dialogCustom.show();
        return dialogCustom;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The landscape branch does nothing, so the video is left as it is. Turning to portrait
        // reloads the video and resumes from posVideo, which holds only the value restored in
        // onCreate.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            video.setVideoPath("android.resource://" + this.getPackageName() + "/" + R.raw.splash_video);
            video.seekTo(posVideo);
            video.start();
        }
    }

    /**
     * Maps the exact densityDpi value to a bucket label. Only exact matches count: a 420 dpi
     * device falls to default and gets "Unknown", although its density lies between XHDPI and
     * XXHDPI.
     */
    private String getDeviceResolution() {
        int density = context.getResources().getDisplayMetrics().densityDpi;

        String densityResolution = "";
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                densityResolution = "LDPI";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                densityResolution = "MDPI";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                densityResolution = "HDPI";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                densityResolution = "XHDPI";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                densityResolution = "XXHDPI";
                break;

            case DisplayMetrics.DENSITY_TV:
                densityResolution = "TV";
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                densityResolution = "XXXHDPI";
                break;

            default:
                densityResolution = "Unknown";
                break;
        }
        return densityResolution;
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Sends a GET request to the listMagnets endpoint through a new Volley queue, and the
     * callbacks arrive on the main thread. Success schedules the move to ProductCategoryActivity.
     * A "failed" status shows the server's message, and a network error shows a dialog whose OK
     * button closes the activity.
     */
    public void magnetListingWebserviceCalled(final Map<String, String> parameters) {
        relayPW.setVisibility(View.GONE);
        String webServiceUrl = ApplicationConstants.WEBSERVICE_URL + "listMagnets";
        System.out.println("Webservice Url:-" + " " + webServiceUrl);
        System.out.println("Webservice Parameters:-" + " " + parameters);

        StringRequest postRequest = new StringRequest(Request.Method.GET, webServiceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            System.out.println("Webservice response:-" + " " + response);
                            JSONObject json = new JSONObject(response);
                            // A status that is neither the success nor the failed constant matches
                            // no branch, and the splash screen stays where it is.
                            if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_SUCCESS)) {
                                allMagnetQuestionsListing = new ArrayList<MagnetsQuestionArrayList>();
                                // The question list comes from the response's "Magnets_question"
                                // field. It is saved to session data only when the delayed
                                // runnable runs.
                                allMagnetQuestionsListing = new Gson().fromJson(json.getString("Magnets_question"),
                                        new TypeToken<ArrayList<MagnetsQuestionArrayList>>() {
                                        }.getType());

                                allMagnetsListing = new Gson().fromJson(json.getString("category"),
                                        new TypeToken<ArrayList<MagnetItem>>() {
                                        }.getType());

                                // The ten-second delay lets the splash video play. The raw
                                // response is stored under ALL_MAGNETS_RESPONSE, which lets a
                                // later offline launch in afterPushTask open the next screen from
                                // this cache.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_QUESTIONS, new Gson().toJson(allMagnetQuestionsListing));
                                        video.pause();
                                        video.stopPlayback();
                                        video.suspend();
                                        System.gc();
                                        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE, response);
                                        Intent i = new Intent(SplashScreen.this, ProductCategoryActivity.class);
                                        i.putExtra("response", response);
                                        startActivity(i);
                                        finish();
                                    }
                                }, 10000);

                            } else if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_FAILED)) {

                                commonCode.single_button_dialog(context, json.getString(ApplicationConstants.WEBSERVICE_MESSAGES), "OK");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            commonCode.single_button_dialog(context, "Web-Service Error Occoured", "OK");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                relayPW.setVisibility(View.GONE);
                String errorMessage = error.toString();

                // The OK button replaces the helper's dismiss-only listener so the user leaves the
                // app after a failed request.
                final Dialog dialog = single_button_dialog(context, "Bad network connectivity", "OK");
                Button dialogButton = (Button) dialog.findViewById(R.id.button_ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params = parameters;
                return params;
            }
        };

        Volley.newRequestQueue(context).add(postRequest);

    }

    /**
     * Reconciles the fresh magnet list with the saved one and starts AllMagnetListDownloadService
     * with the list and fileSize. With a saved list of the same length, local files are deleted
     * only when a date pair differs. With a different length, each saved path is deleted. Without
     * a saved list, nothing is deleted. Any exception in this method is caught and ignored, and
     * processing simply stops.
     */
    private void afterWSResponse(JSONObject json) {
        try {
            String fileSizeInString = json.getString("filesize");
            if (fileSizeInString != null && !fileSizeInString.equals("")) {
                fileSize = Integer.parseInt(fileSizeInString);
            }
            sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_QUESTIONS, new Gson().toJson(allMagnetQuestionsListing));
            // The magnets come from the second element, index 1, of the "category" array. An array
            // with fewer than two elements throws and ends the method quietly in the outer catch.
            JSONObject data2 = json.getJSONArray("category").getJSONObject(1);
            allMagnetsListing = new Gson().fromJson(data2.getString("Magnets"),
                    new TypeToken<ArrayList<MagnetItem>>() {
                    }.getType());

            Log.e("===", allMagnetsListing.toString() + "");

            if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST).equals(SessionData.ST_EMPTY)) {
                boolean isDifferenceInDate = false;

                // Gson returns null for a JSON "null" string. A null on either side skips the
                // comparison and takes the branch that only saves and starts the download.
                if (allSavedMagnetsListing != null && allMagnetsListing != null) {
                    if (allSavedMagnetsListing.size() == allMagnetsListing.size()) {

                        for (int i = 0; i < allSavedMagnetsListing.size(); i++) {
                            if (allSavedMagnetsListing != null && allMagnetsListing != null) {
                                // Items are paired by position, so the comparison relies on both
                                // lists being in the same order. For example, with three items on
                                // each side and only item 2 differing in its dates, the flag
                                // becomes true and the saved files are removed.
                                if (allSavedMagnetsListing.get(i).getP_updated_datetime() != null && allMagnetsListing.get(i).getP_datetime() != null) {
                                    if (!allSavedMagnetsListing.get(i).getP_updated_datetime().equals(allMagnetsListing.get(i).getP_datetime())) {
                                        isDifferenceInDate = true;
                                    }
                                }
                            }
                        }

                        if (isDifferenceInDate) {
                            for (int j = 0; j < allSavedMagnetsListing.size(); j++) {
                                // Only non-empty paths are deleted here. The size-mismatch branch
                                // below checks paths only for null.
                                if (allSavedMagnetsListing.get(j).p_real_magnetSdPath != null && !allSavedMagnetsListing.get(j).p_real_magnetSdPath.equals("")) {
                                    File file = new File(allSavedMagnetsListing.get(j).p_real_magnetSdPath);
                                    file.delete();
                                }
                            }
                            sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                            Intent intentSplashContentDownloadService = new Intent(this, AllMagnetListDownloadService.class);
                            intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
                            intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);

                            if (commonCode.checkInternet()) {
                                startService(intentSplashContentDownloadService);
                            } else {
                                final Dialog dialog = single_button_dialog(this, "Bad network connectivity", "OK");
                                Button dialogButton = (Button) dialog.findViewById(R.id.button_ok);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        } else {
                            // No dates changed, but the list is still saved and the download
                            // service is still started with the current list.
                            relayPW.setVisibility(View.GONE);

                            sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                            Intent intentSplashContentDownloadService = new Intent(this, AllMagnetListDownloadService.class);
                            intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
                            intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);

                            if (commonCode.checkInternet()) {
                                startService(intentSplashContentDownloadService);
                            } else {
                                final Dialog dialog = single_button_dialog(this, "Bad network connectivity", "OK");
                                Button dialogButton = (Button) dialog.findViewById(R.id.button_ok);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        }
                    } else {
                        // A different list length counts as a full change. Each saved file with a
                        // non-null path is deleted before the new list is stored.
                        for (int j = 0; j < allSavedMagnetsListing.size(); j++) {
                            if (allSavedMagnetsListing.get(j).p_real_magnetSdPath != null) {
                                File file = new File(allSavedMagnetsListing.get(j).p_real_magnetSdPath);
                                file.delete();
                            }
                        }
                        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                        Intent intentSplashContentDownloadService = new Intent(this, AllMagnetListDownloadService.class);
                        intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
                        intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);

                        // Unlike the other branches, an offline device here gets no dialog and no
                        // navigation.
                        if (commonCode.checkInternet()) {
                            startService(intentSplashContentDownloadService);
                        }
                    }
                } else {
                    sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                    Intent intentSplashContentDownloadService = new Intent(this, AllMagnetListDownloadService.class);
                    intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
                    intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);

                    if (commonCode.checkInternet()) {
                        startService(intentSplashContentDownloadService);
                    } else {
                        // Offline with no saved list, the screen skips the download and opens the
                        // category screen at once.
                        splashLoaderNoProgress();
                    }
                }


            } else {
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                Intent intentSplashContentDownloadService = new Intent(this, AllMagnetListDownloadService.class);
                intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
                intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);

                if (commonCode.checkInternet()) {
                    startService(intentSplashContentDownloadService);
                } else {
                    splashLoaderNoProgress();
                }

            }
        } catch (Exception e) {

        }
    }

    private RelativeLayout relayView;

    int progress;
    Future longRunningTaskFuture;

    /**
     * Creates the dialog lazily once and shows it on every call, so repeated calls reuse a single
     * instance.
     */
    public ProgressDialog showProgressDialogInstance() {
        if (progressDialogThis == null) {
            progressDialogThis = new ProgressDialog(this);
            progressDialogThis.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            progressDialogThis.setCancelable(false);
            progressDialogThis.setCanceledOnTouchOutside(false);
        }

        progressDialogThis.show();
        return progressDialogThis;
    }

    ImageProgressBar imageProgressBar;

    private void showImageProgressBar() {
        // The logo is hidden but keeps its space, so the progress bar takes its place without
        // shifting the layout.
        findViewById(R.id.imageViewLogo).setVisibility(View.INVISIBLE);
        imageProgressBar = (ImageProgressBar) findViewById(R.id.imageProgressBar);
        imageProgressBar.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * overridePendingTransition is called right after startActivity and finish, so the given
     * animations apply to this change of screen.
     */
    public void splashLoaderNoProgress() {
        startActivity(new Intent(context, ProductCategoryActivity.class));
        finish();
        overridePendingTransition(R.anim.slide, R.anim.activity_open_enter);
    }

    /**
     * The first afficher call runs on the single-thread executor. Later calls come back through
     * the field handler, which was created with the activity and so posts to the main thread.
     */
    public void splashLoader() {
        showImageProgressBar();
        longRunningTaskFuture = threadPoolExecutor.submit(runnable);
    }

    ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            afficher();
        }
    };

    /**
     * Each call raises progress by one and reposts itself after 5 ms. Starting from 0, the bar
     * reaches 100 after 100 steps, taking at least half a second. The next call then cancels the
     * future and opens ProductCategoryActivity.
     */
    public void afficher() {
        if (progress < 100) {
            try {
                progress++;
                imageProgressBar.setProgress(progress);

                handler.postDelayed(runnable, 5);
            } catch (Exception e) {

            }
        } else {
            longRunningTaskFuture.cancel(true);
            startActivity(new Intent(context, ProductCategoryActivity.class));
            finish();
            overridePendingTransition(R.anim.activity_open_enter, R.anim.slide);
        }
    }

    /**
     * Sends a POST to postUserDeviceDetails with the given map as the form body, supplied through
     * getParams. The response is only printed and errors are only logged, so the splash flow never
     * waits for this call.
     */
    public void webserviceGCM(final Map<String, String> parameters) {
        String webServiceUrl = ApplicationConstants.WEBSERVICE_URL + "postUserDeviceDetails";
        System.out.println("Webservice Url:-" + " " + webServiceUrl);
        System.out.println("Webservice Parameters:-" + " " + parameters);

        StringRequest postRequest = new StringRequest(Request.Method.POST, webServiceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Response === " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params = parameters;
                return params;
            }
        };

        Volley.newRequestQueue(context).add(postRequest);

    }

    /**
     * Runs the push registration off the main thread. When registerIfNeeded reports success, the
     * registration id and the IMEI from the constructor are posted through webserviceGCM. Any
     * exception during registration is caught and ignored.
     */
    private class GCMRegistrationOperation extends AsyncTask<Void, Void, Void> {
        String imei;

        public GCMRegistrationOperation(String imei) {
            this.imei = imei;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GCMClientRegister gcmClientRegister = new GCMClientRegister(SplashScreen.this, ApplicationConstants.PROJECT_NUMBER_FROM_GOOGLE);

                gcmClientRegister.registerIfNeeded(new GCMClientRegister.RegistrationCompletedHandler() {
                    @Override
                    public void onSuccess(String registrationId, boolean isNewRegistration) {
                        Log.d("Registration id === ", registrationId);

                        // The keys "user_device_id" and "imei_number" are the form field names the
                        // endpoint receives.
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("user_device_id", registrationId);
                        parameters.put("imei_number", imei);
                        webserviceGCM(parameters);
                    }
                });
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Set by doTask2 when a notification message is shown, so that afterPushTask runs from the
     * dialog button instead of straight away.
     */
    boolean isPushCame = false;

    /**
     * Cached explanation dialog for the phone permission, built on the first call to
     * singleInstanceDialog and shown again on later calls.
     */
    private Dialog dialogCustom;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is assigned in its field initializer and registered in onCreate. This call
        // releases that registration.
        if (dBroadcastReceiver != null) {
            unregisterReceiver(dBroadcastReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The position is stored only while the video is playing. Otherwise "pos" is absent,
        // getInt returns 0 in onCreate, and the video restarts from the beginning.
        if (video.isPlaying()) {
            savedInstanceState.putInt("pos", video.getCurrentPosition());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    int progressUpdate = 0;

    /**
     * Reads the "Progress" extra, which defaults to 0. A value of -1 shows the no-internet toast
     * and moves on without waiting. A value of 100 means the download finished and opens the
     * category screen. Every other value is ignored, so the splash screen keeps waiting.
     */
    private BroadcastReceiver dBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressUpdate = intent.getIntExtra("Progress", 0);

            if (progressUpdate == -1) {
                Toast.makeText(context, getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                splashLoaderNoProgress();
            }

            if (progressUpdate == 100) {
                String data = sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST);
                System.out.print("Data_Lax" + data);
                startActivity(new Intent(context, ProductCategoryActivity.class));
                finish();
                overridePendingTransition(R.anim.activity_open_enter, R.anim.slide);
            }
        }
    };

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, around the app-indexing
     * view action.
     */
    private GoogleApiClient client;
}
