/*
 * Shows a horizontal list holding one product category taken from the stored all-magnets JSON
 * response, and turns a tap on it into a download of that category's magnets followed by a switch
 * to ProductListActivity. onClick hands the stored response to afterWSResponse. That method
 * compares the fresh magnet list with the one saved in session data, deletes old local files when
 * they differ, saves the fresh list and starts AllMagnetListDownloadService. The service's
 * progress comes back as broadcasts to dBroadcastReceiver, which is registered in onResume and
 * unregistered in onStop; progress 100 opens the product list and finishes, and -1 restores the
 * list. Offline, a stored category list is used instead when one exists, and the back key or back
 * arrow leads to an exit dialog that plays a video before finishing.
 */
package com.mileza.androidliveapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mileza.androidliveapp.adapters.CategoryListAdapter;
import com.mileza.androidliveapp.custom_view.ImageProgressBar;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.listeners.ItemClickListener;
import com.mileza.androidliveapp.model.MagnetItem;
import com.mileza.androidliveapp.model.MagnetsQuestionArrayList;
import com.mileza.androidliveapp.services.AllMagnetListDownloadService;
import com.mileza.androidliveapp.services.ProgressCheckingMagnetDataDownloadedWithAvailableDataService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's ItemClickListener, so taps on a category card arrive in onClick. State
 * shared by the receiver, onClick and afterWSResponse lives in the fields below.
 */
public class ProductCategoryActivity extends Activity implements ItemClickListener {

    private CommonCode commonCode;
    private Context context;

    /**
     * Parallel lists filled by init: the name and image at the same index describe one category
     * card, so both must grow together.
     */
    ArrayList<String> alName, alImage;
    /**
     * Backgrounds handed to the adapter; init fills it with two drawables, red then green.
     */
    ArrayList<Integer> alImageBack;

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    private Intent intentSplashContentDownloadService;
    private ImageProgressBar imageProgressBar;
    AnimationDrawable animationDrawable;
    /**
     * Launching intent, read in onCreate; its "response" extra is forwarded by the offline paths
     * of onClick. Inside the receiver, the parameter named intent hides this field.
     */
    Intent intent;
    int from;
    private SessionData sessionData;

    private ImageView back_btn;
    private ImageView imageViewInstructions;

    private LinearLayout linearLayout;
    private IntentFilter filter;
    private ImageView imageAnim;
    private ImageView imageView;
    /**
     * Last value received by the receiver, -1 for failure up to 100 for done; showImageProgressBar
     * reuses it so a rebuilt bar starts where the download is.
     */
    int progressUpdate = 0;
    private VideoView video;

    /**
     * Category index forwarded to ProductListActivity when the download reports 100, so onClick
     * must set it before the service starts.
     */
    private int pos;

    /**
     * Fresh magnet list parsed from the selected category; afterWSResponse saves it and passes it
     * to the download service.
     */
    private ArrayList<MagnetItem> allMagnetsListing = new ArrayList<>();
    /**
     * List previously stored under ALL_MAGNETS_LIST, used only to spot changed items and to find
     * the local files to delete.
     */
    private ArrayList<MagnetItem> allSavedMagnetsListing = new ArrayList<>();
    private ArrayList<MagnetItem> allMagnetsListingTemp = new ArrayList<>();
    private ArrayList<MagnetsQuestionArrayList> allMagnetQuestionsListing = new ArrayList<>();

    /**
     * Value of size_real_magnet for the chosen category, sent to the service as FILE_SIZE; reset
     * to 0 on each afterWSResponse call, so a missing or empty value sends 0.
     */
    int fileSize = 0;
    /**
     * Set true by showImageProgressBar and back to false when the receiver sees -1 or 100.
     */
    private boolean downloadInProgress = false;
    private boolean playinStatus = false;

    /**
     * Handles progress broadcasts from the download; registered without a handler, so it runs on
     * the main thread and can change views directly.
     */
    private BroadcastReceiver dBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra counts as 0, which neither fails nor completes the
            // download.
            progressUpdate = intent.getIntExtra("Progress", 0);


            // -1 marks a failed download: the category list is shown again, the stored progress
            // position is cleared and a no-internet toast appears.
            if (progressUpdate == -1) {
                downloadInProgress = false;
                linearLayout.setVisibility(View.VISIBLE);
                sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
                Toast.makeText(context, getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
            }

            // The bar receives every value, -1 included.
            if (!imageProgressBar.equals(null))
                imageProgressBar.setProgress(progressUpdate);

            // 100 marks completion: the list stays hidden and the product list opens for the
            // category in pos. The response extra comes from the broadcast, because the parameter
            // intent hides the field.
            if (progressUpdate == 100) {
                downloadInProgress = false;

                // The stored magnet list is read here only to be printed.
                String allMagnetsJson = sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST);
                System.out.print("Data_Lax" + allMagnetsJson);

                linearLayout.setVisibility(View.INVISIBLE);

                Intent productListIntent = new Intent(ProductCategoryActivity.this, ProductListActivity.class);
                productListIntent.putExtra("response", intent.getStringExtra("response"));
                productListIntent.putExtra("position", pos);
                startActivity(productListIntent);
                finish();
                // Called right after startActivity and finish, this replaces the default
                // animations for the switch.
                ProductCategoryActivity.this.overridePendingTransition(R.anim.activity_open_enter, R.anim.slide);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible, including through a download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_product_category);
        context = ProductCategoryActivity.this;
        commonCode = new CommonCode(context);
        sessionData = new SessionData(context);

        linearLayout = (LinearLayout) findViewById(R.id.main_layout);
        // The filter must exist before onResume, which adds a category to it and registers the
        // receiver with it.
        filter = new IntentFilter(AllMagnetListDownloadService.ACTION_DOWNLOAD_PROGRESS);
        video = (VideoView) findViewById(R.id.videoView);

        intent=getIntent();
        // Clears any stored progress position on start; onResume does the same each time the
        // screen returns.
        sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);

        // init needs sessionData and the layout set above.
        init();
    }

    /**
     * Android calls this instead of recreating the activity when the activity handles orientation
     * changes itself. Fields survive, so lists, pos and progress carry over while every view is
     * looked up again in the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape layout replaces all views, so each held view reference must be
            // refreshed from it.
            setContentView(R.layout.activity_product_category_l);
            context = ProductCategoryActivity.this;
            commonCode = new CommonCode(context);
            sessionData = new SessionData(context);
            linearLayout = (LinearLayout) findViewById(R.id.main_layout);


            // When playinStatus is set and a category is listed, the exit video restarts in the
            // new layout's VideoView instead of the list being rebuilt.
            if (playinStatus && alName.size()>0) {
                linearLayout.setVisibility(View.GONE);
                video = (VideoView) findViewById(R.id.videoView);
                video.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.exit_video);
                video.start();
            } else {
                filter = new IntentFilter(AllMagnetListDownloadService.ACTION_DOWNLOAD_PROGRESS);
                // init rebinds the progress bar, buttons and list to the landscape views.
                init();
            }


        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Same rebuild for the portrait layout; init runs here before the video check, so the
            // views are already bound when it runs.
            setContentView(R.layout.activity_product_category);
            context = ProductCategoryActivity.this;
            commonCode = new CommonCode(context);
            sessionData = new SessionData(context);
            linearLayout = (LinearLayout) findViewById(R.id.main_layout);

            filter = new IntentFilter(AllMagnetListDownloadService.ACTION_DOWNLOAD_PROGRESS);
            init();

            if (playinStatus && alName.size()>0) {
                linearLayout.setVisibility(View.GONE);
                video = (VideoView) findViewById(R.id.videoView);
                video.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.exit_video);
                video.start();
            } else {
                filter = new IntentFilter(AllMagnetListDownloadService.ACTION_DOWNLOAD_PROGRESS);
                init();
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any progress position left from an earlier visit is cleared each time the screen becomes
        // active.
        sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
        // Broadcasts carrying CATEGORY_DEFAULT, such as those from ProgressOnly, only match a
        // filter that lists that category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Progress is heard only between this registration and the unregistration in onStop.
        registerReceiver(dBroadcastReceiver, filter);

    }

    /**
     * Builds and shows a one-button message dialog and returns it, so callers can replace the OK
     * listener, as the offline branches of afterWSResponse do to add finish.
     */
    public Dialog single_button_dialog(Context context, String message_body, String button_text) {
        final Dialog dialogCustom = new Dialog(context);
        dialogCustom.setContentView(R.layout.dialog_ok);
        dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and outside taps cannot close it; only the OK button does.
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
    /**
     * Reads category index 1 from the stored ALL_MAGNETS_RESPONSE into alName and alImage, then
     * binds the back arrow, instructions button and horizontal list to the current layout.
     * Failures in the JSON step are swallowed: with fewer than two categories the lists stay empty
     * and the list shows nothing, and if the stored string is not JSON the lists keep their
     * previous values.
     */
    private void init() {

        try {
            imageProgressBar = (ImageProgressBar) findViewById(R.id.imageProgressBar);

            JSONArray categories = (new JSONObject(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE))).getJSONArray("category");

            alName = new ArrayList<>();
            alImage = new ArrayList<>();

            // only the category at index 1 is listed
            JSONObject data=categories.getJSONObject(1);

            alName.add(data.getString("p_category"));
            alImage.add(data.getString("p_cat_image"));

        } catch (Exception e) {

        }
        // The back arrow and the back key lead to the same exit dialog.
        back_btn = (ImageView)findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showErrorDialog(ProductCategoryActivity.this, "", "");
            }
        });

        imageViewInstructions = (ImageView) findViewById(R.id.imageViewInstructions);
        imageViewInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ProductCategoryActivity.this,ImageViewActivity.class);
                startActivity(intent);
            }
        });

        alImageBack=new ArrayList<Integer>(Arrays.asList(R.drawable.red,R.drawable.green));

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Nested scrolling is off, so the list does not pass its scrolling to an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new CategoryListAdapter(ProductCategoryActivity.this, alName, alImage,alImageBack,this);
        mRecyclerView.setAdapter(mAdapter);

    }


    /**
     * Only clicks with downloadClick false do anything; position and id do not change which
     * category opens. Online it always takes the download path; offline it falls back to a stored
     * category list or shows a network dialog. A JSONException from parsing the stored response
     * leaves this method to the adapter's caller.
     */
    @Override
    public void onClick(int position, String id, boolean downloadClick) throws JSONException {

        if (!downloadClick) {
            // the single listed item always maps to category 1
            int pPosition = 1;

            if (commonCode.checkInternet()) {
                // pos must be set before the download starts, since the receiver reads it on
                // completion.
                pos = pPosition;
                // The list stays hidden while the download runs; the receiver shows it again on
                // failure.
                linearLayout.setVisibility(View.INVISIBLE);
                JSONObject jsonObject = new JSONObject(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE));
                afterWSResponse(jsonObject, pPosition);
            } else if (!sessionData.getObjectAsString(ApplicationConstants.ALL_CARDS_CATEGORY_LIST).equals(SessionData.ST_EMPTY) && pPosition == 0) {
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, SessionData.ST_EMPTY);
                allMagnetsListing.clear();
                Gson gson = new Gson();
                allMagnetsListing = gson.fromJson(sessionData.getObjectAsString(ApplicationConstants.ALL_CARDS_CATEGORY_LIST), new TypeToken<ArrayList<MagnetItem>>() {
                }.getType());
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                Intent productListIntent = new Intent(this, ProductListActivity.class);
                productListIntent.putExtra("response", intent.getStringExtra("response"));
                productListIntent.putExtra("position", pPosition);
                startActivity(productListIntent);
                finish();
                overridePendingTransition(R.anim.activity_open_enter, R.anim.slide);

            } else if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_CATEGORY_LIST).equals(SessionData.ST_EMPTY) && pPosition == 1) {
                // Cleared before the stored list is parsed, so if parsing throws, the key stays
                // empty rather than holding the previous list.
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, SessionData.ST_EMPTY);
                allMagnetsListing.clear();
                Gson gson = new Gson();
                allMagnetsListing = gson.fromJson(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_CATEGORY_LIST), new TypeToken<ArrayList<MagnetItem>>() {
                }.getType());
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                Intent productListIntent = new Intent(this, ProductListActivity.class);
                // Here the response extra comes from the launching intent, while the receiver
                // forwards the broadcast's.
                productListIntent.putExtra("response", intent.getStringExtra("response"));
                productListIntent.putExtra("position", pPosition);
                startActivity(productListIntent);
                finish();
                overridePendingTransition(R.anim.activity_open_enter, R.anim.slide);

            } else {

                // Offline with no stored list; the OK listener set below only dismisses, like the
                // one the helper sets.
                final Dialog dialog = single_button_dialog(context, "Bad network connectivity", "OK");

                Button dialogButton = (Button) dialog.findViewById(R.id.button_ok);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
            }
        }
    }

    /**
     * Shows the exit confirmation dialog. OK hides the page, plays the bundled exit video and
     * finishes the activity 10000 ms later; Cancel only closes the dialog.
     */
    public Dialog showErrorDialog(Activity activity, String dialogMessage, String dialogHeader) {
        final Dialog dialog = new Dialog(activity, R.style.DialogSlideAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_ok_cancel);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button ok_btn = (Button) dialog.findViewById(R.id.button_ok);
        // The font is loaded from assets on each call; a missing file makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Comical Cartoon.ttf");
        ok_btn.setTypeface(typeface);

        Button cancel_btn = (Button) dialog.findViewById(R.id.button_cancel);
        cancel_btn.setTypeface(typeface);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both the page container and the list are hidden so only the video is seen.
                PercentRelativeLayout rl=(PercentRelativeLayout)findViewById(R.id.relayPW);
                rl.setVisibility(View.INVISIBLE);
                linearLayout.setVisibility(View.INVISIBLE);
                // the layout of the current orientation holds the video
                video = (VideoView) findViewById(R.id.videoView);
                video.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.exit_video);
                video.start();

                // The Handler posts to the main thread's queue, so finish runs ten seconds after
                // OK whatever the video's length.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 10000);



            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    @Override
    protected void onStop() {
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(dBroadcastReceiver);
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Asks the system to kill this package's background processes; the call needs the
        // KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(context.getPackageName());
        super.onStop();
    }

    /**
     * super is not called, so back never closes the screen directly. While the exit video plays,
     * presses are ignored and the exit sequence runs to its end.
     */
    @Override
    public void onBackPressed() {

        if (!video.isPlaying())
            showErrorDialog(ProductCategoryActivity.this, "", "");
    }

    /**
     * Takes category pos from the response and compares its magnet list with the one saved under
     * ALL_MAGNETS_LIST. Each branch then saves the fresh list, shows the progress bar and starts
     * AllMagnetListDownloadService when online. Saved local files are deleted first when the
     * lengths differ or a timestamp differs. Offline, the two equal-length branches show a dialog
     * that finishes on OK; the other branches only leave the bar shown.
     */
    private void afterWSResponse(JSONObject json, int pos) {
        fileSize = 0;
        try {
            // A JSON failure leaves allMagnetsListing as it was and fileSize at 0, and the code
            // below still runs.
            JSONArray categories = json.getJSONArray("category");
            JSONObject mainObject = categories.getJSONObject(pos);
            Gson gson = new Gson();
            allMagnetsListing = gson.fromJson(mainObject.getString("Magnets"), new TypeToken<ArrayList<MagnetItem>>() {
            }.getType());

            // A non-numeric value throws NumberFormatException, which this catch does not handle,
            // so it leaves the method.
            String fileSizeInString = mainObject.getString("size_real_magnet");
            if (fileSizeInString != null && !fileSizeInString.equals(""))
                fileSize = Integer.parseInt(fileSizeInString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A saved list exists: old and new are compared to decide whether the saved items' local
        // files are deleted.
        if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST).equals(SessionData.ST_EMPTY)) {

            allSavedMagnetsListing = new Gson().fromJson(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                    new TypeToken<ArrayList<MagnetItem>>() {
                    }.getType());
            boolean magnetTimeDifferent = false;

            if (allSavedMagnetsListing != null && allMagnetsListing != null) {
                // Same length: items are compared by index, saved p_updated_datetime against fresh
                // p_datetime, and a pair where either is null is skipped. Example: three items
                // each, with index 2 holding "a" saved and "b" fresh, sets magnetTimeDifferent to
                // true.
                if (allSavedMagnetsListing.size() == allMagnetsListing.size()) {

                    for (int i = 0; i < allSavedMagnetsListing.size(); i++) {
                        if (allSavedMagnetsListing != null && allMagnetsListing != null) {
                            if (allSavedMagnetsListing.get(i).getP_updated_datetime() != null && allMagnetsListing.get(i).getP_datetime() != null) {
                                if (!allSavedMagnetsListing.get(i).getP_updated_datetime().equals(allMagnetsListing.get(i).getP_datetime())) {
                                    magnetTimeDifferent = true;
                                }
                            }
                        }
                    }

                    // One changed item is enough to delete the local file of every saved item with
                    // a non-empty path, not only the changed one.
                    if (magnetTimeDifferent) {

                        for (int i = 0; i < allSavedMagnetsListing.size(); i++) {
                            if (allSavedMagnetsListing.get(i).p_real_magnetSdPath != null && !allSavedMagnetsListing.get(i).p_real_magnetSdPath.equals("")) {
                                new File(allSavedMagnetsListing.get(i).p_real_magnetSdPath).delete();
                            }
                        }
                        // The fresh list is saved before the download, so the next comparison uses
                        // it as the baseline.
                        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                        showImageProgressBar();
                        intentSplashContentDownloadService = new Intent(ProductCategoryActivity.this, AllMagnetListDownloadService.class);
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
                        // Nothing changed: files are kept and the same download runs over the
                        // fresh list.
                        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                        showImageProgressBar();
                        intentSplashContentDownloadService = new Intent(ProductCategoryActivity.this, AllMagnetListDownloadService.class);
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

                    // Different lengths: each saved item with a non-null path has its file
                    // deleted; unlike the equal-length case, an empty path is not skipped here.
                    for (int i = 0; i < allSavedMagnetsListing.size(); i++) {
                        if (allSavedMagnetsListing.get(i).p_real_magnetSdPath != null) {
                            new File(allSavedMagnetsListing.get(i).p_real_magnetSdPath).delete();
                        }
                    }
                    sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                    showImageProgressBar();
                    intentSplashContentDownloadService = new Intent(ProductCategoryActivity.this, AllMagnetListDownloadService.class);
                    intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
                    intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);
                    // Offline here nothing starts and no dialog appears; the bar stays shown over
                    // the hidden list.
                    if (commonCode.checkInternet()) {
                        showImageProgressBar();
                        startService(intentSplashContentDownloadService);
                    }
                }
            } else {
                // One of the parsed lists is null: there is no comparison or deletion, only the
                // save and the download.
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
                showImageProgressBar();
                intentSplashContentDownloadService = new Intent(ProductCategoryActivity.this, AllMagnetListDownloadService.class);
                intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
                intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);
                if (commonCode.checkInternet()) {
                    startService(intentSplashContentDownloadService);
                }
            }

        } else {
            // No list saved yet: the fresh list is saved and downloaded.
            sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
            showImageProgressBar();
            intentSplashContentDownloadService = new Intent(ProductCategoryActivity.this, AllMagnetListDownloadService.class);
            intentSplashContentDownloadService.putParcelableArrayListExtra("ALL_MAGNETS", allMagnetsListing);
            intentSplashContentDownloadService.putExtra("FILE_SIZE", fileSize);
            Log.e("========", fileSize + "");
            if (commonCode.checkInternet()) {
                startService(intentSplashContentDownloadService);
            }
        }
    }

    /**
     * Hides the logo and the list, marks downloadInProgress, and paints the bar with the last
     * known progress, so a repeat call does not reset it.
     */
    private void showImageProgressBar() {
        findViewById(R.id.imageViewLogo).setVisibility(View.INVISIBLE);
        downloadInProgress = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        linearLayout.setVisibility(View.INVISIBLE);
        imageProgressBar.setDrawable(getResources().getDrawable(R.drawable.bg_p));
        imageProgressBar.setProgress(progressUpdate);
    }

    /**
     * Hides the logo only, leaving the list, the bar and downloadInProgress as they are.
     */
    private void showImageProgressBar2() {
        findViewById(R.id.imageViewLogo).setVisibility(View.INVISIBLE);

    }

    /**
     * Sends progress 1 through 100 in steps of one on a background thread, about 5 ms apart, so
     * roughly half a second in all, on the magnet download channel. Any exception, including
     * an interruption, ends the loop early.
     */
    class ProgressOnly extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int progress = 0;

            // Incrementing before sending makes the first broadcast 1 and the last 100, the value
            // the receiver treats as completion.
            while (progress < 100) {
                progress++;
                try {
                    // The action comes from
                    // ProgressCheckingMagnetDataDownloadedWithAvailableDataService; the receiver
                    // hears it only when that action matches the action in its registered filter.
                    Intent progressIntent = new Intent(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.ACTION_DOWNLOAD_PROGRESS);
                    // Matches the CATEGORY_DEFAULT that onResume adds to the filter.
                    progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    progressIntent.putExtra("Progress",progress);
                    // context is the activity; the broadcast is sent from this background thread
                    // and delivered on the receiver's main thread.
                    context.sendBroadcast(progressIntent);
                    Thread.sleep(5);
                } catch (Exception e) {
                    break;
                }
            }
            return null;
        }
    }




}
