/*
 * Lets the user look up a magnet product by its exact name, list the matches, and pick one to
 * fetch or replay its animation data before ProductDetailsActivity opens. On resume, doTaskLaunch
 * asks for storage permission, loads the full catalogue and the IDs of already-fetched products
 * from SessionData, and wires the search controls; searchingTask filters the catalogue into the
 * ListView. Tapping a row runs doTask, which starts either a full download or a check against
 * stored data through a web call and a service, or, offline, a simulated progress run. Progress
 * arrives as broadcasts that drive an ImageProgressBar; at 100 the product ID is saved and the
 * details screen replaces this one. The task field decides which method the permission callback
 * re-runs, and download state survives rotation through the saved-instance Bundle.
 */
package com.mileza.androidliveapp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mileza.androidliveapp.custom_view.ImageProgressBar;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.AsyncTaskInterface;
import com.mileza.androidliveapp.jsonparser.AsyncTaskUtility;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.model.MagnetItem;
import com.mileza.androidliveapp.model.MagnetItemAnimationAudioVideo;
import com.mileza.androidliveapp.model.MagnetItemAnimationDetails;
import com.mileza.androidliveapp.model.MagnetItemAnimationPoints;
import com.mileza.androidliveapp.model.MagnetItemGifts;
import com.mileza.androidliveapp.model.MagnetItemObject;
import com.mileza.androidliveapp.model.MagnetItemWTC;
import com.mileza.androidliveapp.services.CompleteMagnetDownloadService;
import com.mileza.androidliveapp.services.ProgressCheckingMagnetDataDownloadedWithAvailableDataService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that owns the search UI, the selected-product state and the progress receiver. Its fields
 * are shared between the list adapter, the web callbacks and the broadcast receiver, all on the UI
 * thread.
 */
public class ProductsSearchScreen extends Activity {

    /**
     * Last product bound or tapped in the list; written by the adapter and read by doTask, so it
     * must be set to the tapped row before doTask runs.
     */
    public MagnetItem magnetItemItem;
    private Context context;

    private RelativeLayout rlaySearch, tvSampleText1;
    private TextView tvSampleText;
    private ImageView imageViewInstructions;
    private EditText etSearch;
    private ImageView ivSearch, ivClear;
    private ListView listMagnets;

    private CommonCode commonCode;
    private SessionData sessionData;

    /**
     * IDs of products whose animation data has been fully received, persisted as a JSON array
     * under SAVE_MAGNET_ANIMATION_WEBSERVICE; membership selects the check path instead of a full
     * download.
     */
    private ArrayList<String> saveMagnetRelatedData = new ArrayList<>();
    /**
     * Current search results shown in the list; saved into the Bundle as "FilteredList" so results
     * survive rotation.
     */
    private ArrayList<MagnetItem> allMagnetsListing = new ArrayList<>();
    /**
     * Results restored from the Bundle in onCreate; may be null when the Bundle had no
     * "FilteredList" entry, which is why later reads check for null.
     */
    private ArrayList<MagnetItem> allMagnetsListingTemp = new ArrayList<>();
    /**
     * Full catalogue parsed from ALL_MAGNETS_LIST; searchingTask filters this list and never
     * modifies it.
     */
    private ArrayList<MagnetItem> allSearchMagnetsListing = new ArrayList<>();

    private ArrayList<MagnetItemObject> magnet_itemObjects = new ArrayList<>();
    private ArrayList<MagnetItemObject> oldMagnet_itemObjects = new ArrayList<>();
    private ArrayList<MagnetItemWTC> magnet_Item_wtc_s = new ArrayList<>();
    private ArrayList<MagnetItemWTC> oldMagnet_Item_wtc_s = new ArrayList<>();

    private ArrayList<MagnetItemAnimationAudioVideo> magnet_MagnetItem_animation_AudioVideo_s = new ArrayList<>();
    private ArrayList<MagnetItemAnimationAudioVideo> oldMagnet_MagnetItem_animation_AudioVideo_s = new ArrayList<>();
    private ArrayList<MagnetItemAnimationDetails> magnet_Item_animation_Details_s = new ArrayList<>();
    private ArrayList<MagnetItemAnimationDetails> oldMagnet_Item_animation_Details_s = new ArrayList<>();
    private ArrayList<MagnetItemAnimationPoints> magnet_Item_animation_Points_s = new ArrayList<>();
    private ArrayList<MagnetItemAnimationPoints> sortingMagnet_Item_animation_Points_s = new ArrayList<>();
    private ArrayList<MagnetItemGifts> magnetItemMagnet_gifts_s = new ArrayList<>();
    private ArrayList<MagnetItemGifts> oldMagnetItemMagnet_gifts_s = new ArrayList<>();

    /**
     * Request parameters for the web calls; each call replaces it with a new empty list because
     * the product ID travels in the URL query instead.
     */
    private List<NameValuePair> parameters;
    /**
     * Last progress value received, 0 to 100, or -1 on failure; also restored after rotation so
     * the bar resumes at the right level.
     */
    private int progressUpdate = 0;
    /**
     * True from showImageProgressBar until completion or failure; it gates the hand-off at 100 and
     * decides whether initComponentsAndListeners shows the progress view or the search layouts.
     */
    private boolean downloadInProgress = false;
    private ImageProgressBar imageProgressBar;
    /**
     * ID of the tapped product, passed to the web call and added to saveMagnetRelatedData on
     * completion.
     */
    String productID = "";
    /**
     * 1 only when storage permission was already granted at check time; otherwise the permission
     * dialog is up and the work is deferred to onRequestPermissionsResult.
     */
    int PermissionCount = 0;
    final int RC_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * 1 means the permission callback should re-run doTaskLaunch (screen start), 2 means doTask (a
     * row was tapped).
     */
    int task = 1;
    String message = "", Status = "";
    /**
     * Receives progress broadcasts from the download services and from ProgressOnly, all sent with
     * ACTION_DOWNLOAD_PROGRESS.
     */
    private BroadcastReceiver dBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "Progress" extra reads as 0.
            progressUpdate = intent.getIntExtra("Progress", 0);
            hideLayouts();
            // A broadcast can arrive before any progress view was set up on this instance, for
            // example after rotation, so the bar is looked up here; showImageProgressBar also sets
            // downloadInProgress to true.
            if (imageProgressBar == null) {
                showImageProgressBar();
            }
            System.out.println("Progress Broadcast : " + progressUpdate);
            // -1 signals failure: the flag is cleared so a later 100 cannot open the details
            // screen, and the search UI and logo come back.
            if (progressUpdate == -1) {
                downloadInProgress = false;
                Toast.makeText(context, getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                showLayouts();
                findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
            }
            imageProgressBar.setProgress(progressUpdate);
            // Requiring downloadInProgress means only the first 100 is acted on, because the flag
            // is cleared before the activity switch.
            if (progressUpdate == 100 && downloadInProgress) {
                downloadInProgress = false;

                // The check keeps each product ID in the list once, even when the same product
                // completes repeatedly.
                if (!saveMagnetRelatedData.contains(productID)) {
                    saveMagnetRelatedData.add(productID);
                }
                // The list is written back at once so a later doTask, even offline, sees this
                // product as already fetched.
                sessionData.setObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE, new Gson().toJson(saveMagnetRelatedData));

                startActivity(new Intent(context, ProductDetailsActivity.class));
                // finish follows startActivity so this screen leaves the back stack; the
                // transition override must come after both to animate this switch.
                finish();
                overridePendingTransition(R.anim.slide, R.anim.activity_open_enter);
            }
        }
    };
    boolean onlyOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this activity is visible, so it does not sleep during a long
        // download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.products_search_screen);

        context = this;

        commonCode = new CommonCode(context);
        sessionData = new SessionData(context);

        // Registered here and removed in onDestroy, so progress is still received while the
        // activity is paused in the background.
        IntentFilter filter = new IntentFilter(
                ProgressCheckingMagnetDataDownloadedWithAvailableDataService.ACTION_DOWNLOAD_PROGRESS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(dBroadcastReceiver, filter);

        // Restores the download state that onSaveInstanceState writes; the keys are only present
        // if a download was running at save time.
        if (savedInstanceState != null) {

            downloadInProgress = savedInstanceState.getBoolean("DownloadInProgress");
            progressUpdate = savedInstanceState.getInt("Progress");
            productID = savedInstanceState.getString("ProductID");
            allMagnetsListingTemp = savedInstanceState.getParcelableArrayList("FilteredList");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Download state is saved only while a download runs; otherwise a recreated activity
        // starts with the defaults of false, 0 and an empty ID.
        if (downloadInProgress) {
            outState.putBoolean("DownloadInProgress", downloadInProgress);
            outState.putInt("Progress", progressUpdate);
            outState.putString("ProductID", productID);
        }
        // An empty or null result list is not saved, so the search list starts empty after
        // recreation.
        if (allMagnetsListing != null && allMagnetsListing.size() > 0)
            outState.putParcelableArrayList("FilteredList", allMagnetsListing);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting task to 1 makes a permission grant triggered by this resume re-run
        // doTaskLaunch and not doTask.
        task = 1;
        // Records "1" in SessionData while this screen is in the foreground; onPause overwrites it
        // with "2".
        sessionData.setObjectAsString("RUNNING", "1");
        doTaskLaunch();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while either download service runs, so the user stays on the screen that
        // receives its progress.
        if (!isMyServiceRunning())
            super.onBackPressed();
    }

    /**
     * Scans the running services for either download service by class name; returns true on the
     * first match.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ProgressCheckingMagnetDataDownloadedWithAvailableDataService.class.getName().equals(service.service.getClassName())
                    || CompleteMagnetDownloadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();

        sessionData.setObjectAsString("RUNNING", "2");
    }

    /**
     * Rebuilds allMagnetsListing from the catalogue and rebinds the list; it always replaces the
     * adapter and never updates the old one.
     */
    public void searchingTask() {
        allMagnetsListing = new ArrayList<>();
        // An all-whitespace query hides the clear icon and leaves the result list empty, which
        // ends in the "No result found" dialog below.
        if (etSearch.getText().toString().trim().length() == 0) {
            ivClear.setVisibility(View.GONE);
            allMagnetsListing.clear();
        } else {
            ivClear.setVisibility(View.VISIBLE);
            if (allSearchMagnetsListing != null) {
                for (int i = 0; i < allSearchMagnetsListing.size(); i++) {
                    // Match is exact, not a substring, and ignores case: a stored name "Kid::s
                    // Toy" becomes "kid's toy", which equals the query "  Kid's Toy " once
                    // lowercased and trimmed. Only the query is trimmed, not the stored name.
                    if ((allSearchMagnetsListing.get(i).p_name.replace("::", "'").toLowerCase()).equals(etSearch.getText().toString().toLowerCase().trim())) {
                        // Products without a local SD path are left out, so every listed row has a
                        // stored file path for doTask.
                        if (allSearchMagnetsListing.get(i).getP_real_magnetSdPath() != null) {
                            allMagnetsListing.add(allSearchMagnetsListing.get(i));
                        }
                    }
                }
            }
        }

        System.out.println("Print allMagnetsListing Size:- " + allMagnetsListing.size());


        // An empty adapter is set on no result, so a tap can no longer reach rows from an earlier
        // search.
        if (!allMagnetsListing.isEmpty()) {
            listMagnets.setVisibility(View.VISIBLE);

            ListView_MagnetAdapter lvMagnetAdapter = new ListView_MagnetAdapter(context, allMagnetsListing);
            listMagnets.setAdapter(lvMagnetAdapter);
        } else {
            listMagnets.setVisibility(View.GONE);

            ArrayList<MagnetItem> newAllMagnetsListing = new ArrayList<>();
            ListView_MagnetAdapter lvMagnetAdapter = new ListView_MagnetAdapter(context, newAllMagnetsListing);
            listMagnets.setAdapter(lvMagnetAdapter);
            commonCode.single_button_dialog(context, "No result found", "OK");

        }
    }

    /**
     * Entry work for each resume; it needs storage permission first, and without it the callback
     * re-runs this method after a grant.
     */
    private void doTaskLaunch() {
        PermissionCount = 0;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
        } else {
            PermissionCount = PermissionCount + 1;
        }

        if (PermissionCount >= 1) {
            // Notification extras arrive through the launching intent; both are copied into fields
            // before the popup is started.
            if (getIntent() != null) {
                if (getIntent().hasExtra("NOTIFICATION_MESSAGE")) {
                    message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
                }
                if (getIntent().hasExtra("NOTIFICATION_STATUS")) {
                    Status = getIntent().getStringExtra("NOTIFICATION_STATUS");
                }
            }
            // The popup is shown only for a non-empty message; Status may be empty but must not be
            // null.
            if (message != null && Status != null && !message.equals("")) {
                Intent intent = new Intent(ProductsSearchScreen.this, NotificationPopUpActivity.class);
                intent.putExtra("NOTIFICATION_MESSAGE", message);
                intent.putExtra("NOTIFICATION_STATUS", Status);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // shown once: a later resume does not bring the message up again
                getIntent().removeExtra("NOTIFICATION_MESSAGE");
                message = "";
            }

            // Resets JSON_FOR_JS to the empty marker each time this screen starts.
            sessionData.setObjectAsString(ApplicationConstants.JSON_FOR_JS, SessionData.ST_EMPTY);

            // Views must be looked up before the listeners below are attached; this call also
            // picks which list to show and whether the progress view replaces the search layouts.
            initComponentsAndListeners();

            // Loads the IDs of already-fetched products; if nothing is stored, the list keeps its
            // current content.
            if (!sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE).equals(SessionData.ST_EMPTY)) {
                saveMagnetRelatedData = new Gson().fromJson(sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE), new TypeToken<ArrayList<String>>() {
                }.getType());
            }
            // The catalogue is stored as a JSON array of MagnetItem; the "Empty" value means none
            // has been saved, and then allMagnetsListing keeps its current value.
            String allMagnetInString = sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST);
            if (!allMagnetInString.equalsIgnoreCase("Empty"))
                allMagnetsListing = new Gson().fromJson(allMagnetInString, new TypeToken<ArrayList<MagnetItem>>() {
                }.getType());

            if (allMagnetsListing != null) {
                for (int i = 0; i < allMagnetsListing.size(); i++) {
                    allMagnetsListing.get(i).p_name.replace("::", "'");
                }
            }

            // Writes the parsed catalogue back in JSON only when one was read.
            if (!allMagnetInString.equalsIgnoreCase("Empty")) {
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
            }

            // The catalogue moves to allSearchMagnetsListing, and allMagnetsListing becomes the
            // restored results, so search runs against the full list while the visible list keeps
            // the pre-rotation results.
            allSearchMagnetsListing = allMagnetsListing;
            allMagnetsListing = allMagnetsListingTemp;

            // Search icon and keyboard search action both refuse an empty query with a dialog and
            // otherwise run searchingTask.
            ivSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etSearch.getText().toString().trim().length() != 0) {
                        searchingTask();
                    } else {
                        commonCode.single_button_dialog(context, "Please enter product name", "OK");
                    }
                }
            });

            // Clearing hides the list but keeps allMagnetsListing, so those results are still
            // saved on rotation.
            ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.setText("");
                    listMagnets.setVisibility(View.GONE);
                    ivClear.setVisibility(View.GONE);
                }
            });

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard search action is handled; other actions return false and
                    // fall back to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Focus is cleared and the keyboard hidden before searching, so a result
                        // or "No result found" dialog is not covered by the keyboard.
                        etSearch.clearFocus();
                        InputMethodManager in = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                        if (etSearch.getText().toString().trim().length() != 0) {
                            searchingTask();
                        } else {
                            commonCode.single_button_dialog(context, "Please enter product name", "OK");
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    /**
     * Binds the views and sets the initial list and layout state; it is called again on every
     * resume with permission, so it rebinds the same views each time.
     */
    private void initComponentsAndListeners() {

        rlaySearch = (RelativeLayout) findViewById(R.id.rlaySearch);
        tvSampleText = (TextView) findViewById(R.id.tvSampleText);

        tvSampleText1 = (RelativeLayout) findViewById(R.id.tvSampleText1);

        // Selecting the text view is what lets a marquee-style TextView scroll its text.
        tvSampleText.setSelected(true);

        imageViewInstructions = (ImageView) findViewById(R.id.imageViewInstructions);

        imageViewInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductsSearchScreen.this, ImageViewActivity.class);
                startActivity(intent);
            }
        });

        etSearch = (EditText) findViewById(R.id.etSearch);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        listMagnets = (ListView) findViewById(R.id.listMagnets);
        ListView_MagnetAdapter lvMagnetAdapter = null;
        // When both lists have rows, the second check wins, so current results replace restored
        // ones; with neither, a null adapter leaves the list empty.
        if (allMagnetsListingTemp != null && allMagnetsListingTemp.size() > 0)
            lvMagnetAdapter = new ListView_MagnetAdapter(context, allMagnetsListingTemp);
        if (allMagnetsListing != null && allMagnetsListing.size() > 0)
            lvMagnetAdapter = new ListView_MagnetAdapter(context, allMagnetsListing);
        listMagnets.setAdapter(lvMagnetAdapter);

        // After rotation during a download, the search layouts stay hidden and the progress bar is
        // shown again at the saved progress.
        if (downloadInProgress) {
            hideLayouts();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which turns the centre-in-parent rule on.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final RelativeLayout relayPW = (RelativeLayout) findViewById(R.id.relayPW);
                relayPW.setLayoutParams(layoutParams);
            }

            showImageProgressBar();
        } else
            showLayouts();
    }

    /**
     * Handles a tapped row. It needs storage permission, and without it the callback re-runs this
     * method since task is 2. It relies on magnetItemItem and productID set by the row's click
     * listener.
     */
    private void doTask() {
        PermissionCount = 0;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
        } else {
            PermissionCount = PermissionCount + 1;
        }

        if (PermissionCount >= 1) {
            // Name, description and ID of the chosen product go to SessionData, and the name uses
            // the same "::" to apostrophe swap as the list.
            sessionData.setObjectAsString(ApplicationConstants.MAGNET_NAME, magnetItemItem.p_name.replace("::", "'"));
            sessionData.setObjectAsString(ApplicationConstants.MAGNET_DESCRIPTION, magnetItemItem.p_description);
            sessionData.setObjectAsString(ApplicationConstants.SELECTED_MAGNET_ID, magnetItemItem.p_id);

            // SAVE_AR_SELFIE_URL holds a local path or a remote URL, and the flag "SD-Card" or
            // "URL" tells which one.
            if (magnetItemItem.p_real_magnetSdPath != null) {
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, magnetItemItem.p_real_magnetSdPath);
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "SD-Card");
            } else {
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, magnetItemItem.p_real_magnet);
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "URL");
            }

            if (magnetItemItem.p_real_magnetSdPath != null) {
                // Online: products not yet in saveMagnetRelatedData get a full download, and known
                // ones go through the check service; both hide the search UI and show the progress
                // bar.
                if (commonCode.checkInternet()) {

                    // An empty saved list means the product cannot be known, so the membership
                    // loop is skipped and a full download starts.
                    if (saveMagnetRelatedData.isEmpty()) {

                        storeMagnetDataUsingWebservice(productID);
                        showImageProgressBar();
                        hideLayouts();
                    } else {
                        boolean magnetIsAvailableInSavedMagnets = false;
                        // The loop keeps going after a match; the result is the same, true if any
                        // saved ID equals the product ID.
                        for (String saveMagnetID : saveMagnetRelatedData) {
                            if (magnetItemItem.getP_id().equals(saveMagnetID))
                                magnetIsAvailableInSavedMagnets = true;
                        }

                        if (!magnetIsAvailableInSavedMagnets) {
                            storeMagnetDataUsingWebservice(productID);
                            showImageProgressBar();
                            hideLayouts();
                        } else {

                            checkingMagnetAnimationDataWithWebservice(productID);
                            showImageProgressBar();
                            hideLayouts();
                        }
                    }

                } else {
                    // Offline: only products already fetched can continue, and others get a dialog
                    // since nothing can be downloaded.
                    if (saveMagnetRelatedData.isEmpty()) {
                        single_button_dialog(context, "Oops! There is no magnet details available locally. Please check device internet connection and try again", "OK");
                    } else {
                        boolean magnetIsAvailableInSavedMagnets = false;
                        for (String saveMagnetID : saveMagnetRelatedData) {
                            if (magnetItemItem.getP_id().equals(saveMagnetID))
                                magnetIsAvailableInSavedMagnets = true;
                        }

                        if (!magnetIsAvailableInSavedMagnets)
                            single_button_dialog(context, "Oops! There is no magnet details available locally. Please check device internet connection and try again", "OK");
                        else {
                            // Data is already stored locally, only simulate the progress
                            showImageProgressBar();
                            hideLayouts();
                            new ProgressOnly().execute();
                        }
                    }
                }
            } else {
                // Reached when the row has no SD path; no download starts and no progress view
                // appears.
                commonCode.single_button_dialog(context, "No result found", "OK");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permission prompts share one request code, so task decides whether the grant
        // resumes launch or row handling.
        switch (requestCode) {
            case RC_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (task == 1) {
                        doTaskLaunch();
                    } else {
                        doTask();
                    }
                } else {
                    // A denied or cancelled request closes the screen, because neither task can
                    // run without storage access.
                    finish();
                }
                return;
        }
    }

    /**
     * Adapter for search results; each row's tap sets productID and task, then runs doTask.
     */
    public class ListView_MagnetAdapter extends BaseAdapter {

        private ArrayList<MagnetItem> adptArrayList = new ArrayList<>();
        private LayoutInflater inflater = null;
        private Context context;

        /**
         * Keeps the caller's list itself and copies nothing, so later changes to that list show up
         * on the next redraw.
         */
        public ListView_MagnetAdapter(Context context, ArrayList<MagnetItem> arrayList) {
            this.context = context;
            adptArrayList = arrayList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return adptArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position and not the MagnetItem; callers needing the item must index
            // adptArrayList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are inflated once and reused; the ViewHolder kept in the tag saves repeating
            // findViewById on each scroll.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.search_listview_item, null);

                holder = new ViewHolder();

                holder.tvCover = (TextView) convertView.findViewById(R.id.tvCover);
                holder.rlay_time = (RelativeLayout) convertView.findViewById(R.id.rlay_time);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                holder.tvP_id = (TextView) convertView.findViewById(R.id.tvP_id);
                holder.tvP_category = (TextView) convertView.findViewById(R.id.tvP_category);
                holder.tvP_name = (TextView) convertView.findViewById(R.id.tvP_name);
                holder.tvP_magnet = (TextView) convertView.findViewById(R.id.tvP_magnet);
                holder.tvP_description = (TextView) convertView.findViewById(R.id.tvP_description);
                holder.tvP_datetime = (TextView) convertView.findViewById(R.id.tvP_datetime);

                holder.rel_grid = (RelativeLayout) convertView.findViewById(R.id.rel_grid);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding writes the shared activity field, so after scrolling it holds whichever row
            // was drawn last, not the tapped one.
            magnetItemItem = adptArrayList.get(position);

            holder.tvP_id.setText(magnetItemItem.p_id);
            holder.tvP_category.setText(magnetItemItem.p_category);
            // Stored names encode apostrophes as "::"; the swap is done here for display only.
            holder.tvP_name.setText(magnetItemItem.p_name.replace("::", "'"));
            holder.tvP_magnet.setText(magnetItemItem.p_magnet);
            holder.tvP_description.setText(magnetItemItem.p_description);
            holder.tvP_datetime.setText(magnetItemItem.p_datetime);
            // The cover text view shows the row's local SD path.
            holder.tvCover.setText(magnetItemItem.p_real_magnetSdPath);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The item is fetched again from the captured position because magnetItemItem
                    // may hold another row by the time of the tap.
                    magnetItemItem = adptArrayList.get(position);
                    productID = magnetItemItem.p_id;
                    // task is set before doTask so that, if the permission prompt appears, the
                    // grant callback resumes row handling.
                    task = 2;
                    doTask();

                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView tvP_id;
            TextView tvP_category;
            TextView tvP_name;
            TextView tvP_magnet;
            TextView tvP_description;
            TextView tvP_datetime;
            TextView tvCover;
            RelativeLayout rlay_time;
            ProgressBar progressBar;
            RelativeLayout rel_grid;

        }
    }

    /**
     * Fetches the product's data with the ID in the query string; on success it hands the whole
     * JSON reply and the ID to CompleteMagnetDownloadService, whose progress comes back through
     * the broadcast receiver.
     */
    public void storeMagnetDataUsingWebservice(final String productId) {

        parameters = new ArrayList<>();

        new AsyncTaskUtility(context, parameters, (ApplicationConstants.WEBSERVICE_URL + "api/getMagnetById/?p_id=" + productId), 1, new AsyncTaskInterface() {
            @Override
            public void getJSONObjectFromAsyncTask(JSONObject json) {

                if (json != null) {
                    try {
                        if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_SUCCESS)) {
                            Intent intentMagnetDownloadService = new Intent(ProductsSearchScreen.this, CompleteMagnetDownloadService.class);
                            intentMagnetDownloadService.putExtra("MAGNET_JSON", json.toString());
                            intentMagnetDownloadService.putExtra("PRODUCT_ID", productId);
                            // Connectivity is checked again when the reply arrives; if it dropped,
                            // no service starts and the progress view stays up.
                            if (commonCode.checkInternet())
                                startService(intentMagnetDownloadService);

                        } else if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_FAILED)) {
                            commonCode.single_button_dialog(context, json.getString(ApplicationConstants.WEBSERVICE_MESSAGES), "OK");
                            showLayouts();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLayouts();
                    }
                } else {
                    commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
                    showLayouts();
                }
            }
        }).execute();
    }

    /**
     * Same request as storeMagnetDataUsingWebservice, but the reply goes to the check service,
     * used when the product ID is already in saveMagnetRelatedData; a parse error also shows a
     * "Web-Service Issue" dialog.
     */
    public void checkingMagnetAnimationDataWithWebservice(final String productId) {

        parameters = new ArrayList<>();

        new AsyncTaskUtility(context, parameters, (ApplicationConstants.WEBSERVICE_URL + "api/getMagnetById/?p_id=" + productId), 1, new AsyncTaskInterface() {
            @Override
            public void getJSONObjectFromAsyncTask(JSONObject json) {

                if (json != null) {
                    try {
                        if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_SUCCESS)) {
                            Intent intentMagnetDownloadService = new Intent(ProductsSearchScreen.this, ProgressCheckingMagnetDataDownloadedWithAvailableDataService.class);
                            intentMagnetDownloadService.putExtra("MAGNET_JSON", json.toString());
                            intentMagnetDownloadService.putExtra("PRODUCT_ID", productId);
                            if (commonCode.checkInternet())
                                startService(intentMagnetDownloadService);

                        } else if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_FAILED)) {
                            commonCode.single_button_dialog(context, json.getString(ApplicationConstants.WEBSERVICE_MESSAGES), "OK");
                            showLayouts();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLayouts();
                        commonCode.single_button_dialog(context, "Web-Service Issue", "OK");
                    }
                } else {
                    commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
                    showLayouts();
                }
            }
        }).execute();
    }

    /**
     * Hides the four search views together; showLayouts is the exact opposite, and the pair
     * switches between search mode and progress mode.
     */
    public void hideLayouts() {
        tvSampleText1.setVisibility(View.GONE);
        tvSampleText.setVisibility(View.GONE);
        rlaySearch.setVisibility(View.GONE);
        listMagnets.setVisibility(View.GONE);
    }

    public void showLayouts() {
        tvSampleText1.setVisibility(View.VISIBLE);
        tvSampleText.setVisibility(View.VISIBLE);
        rlaySearch.setVisibility(View.VISIBLE);
        listMagnets.setVisibility(View.VISIBLE);
    }

    /**
     * The touch is dispatched first so the tapped view gets it; only then is the keyboard hidden,
     * when a touch lifts outside the focused text field.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the field's parent frame: if the field's left is
            // 20 and its screen x is 50, a raw x of 40 gives 40 + 20 - 50 = 10, which is under 20
            // and so outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when touching outside the focused text field
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    private void showProgressDialog() {
    }

    /**
     * Shows a message in a custom dialog that can be closed only with its button, since back and
     * outside taps are disabled.
     */
    public void single_button_dialog(Context context, String message_body,
                                     String button_text) {
        final Dialog dialogCustom = new Dialog(context);
        dialogCustom.setContentView(R.layout.dialog_ok);
        // ColorDrawable(0) is fully transparent, so only the custom layout is visible and not the
        // default window frame.
        dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogCustom.setCancelable(false);

        TextView text = (TextView) dialogCustom
                .findViewById(R.id.text_view_dialog_message);

        text.setText(message_body);

        Button dialogButton = (Button) dialogCustom.findViewById(R.id.button_ok);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustom.dismiss();
            }
        });

        dialogCustom.show();
    }

    /**
     * Switches the screen into progress mode and sets downloadInProgress, which later allows the
     * hand-off to ProductDetailsActivity when progress reaches 100.
     */
    private void showImageProgressBar() {
        // INVISIBLE keeps the logo's space in the layout, so the views around it stay in place.
        findViewById(R.id.imageViewLogo).setVisibility(View.INVISIBLE);
        downloadInProgress = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // In landscape the progress container is centred in its parent; portrait keeps the layout
        // from XML.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final RelativeLayout relayPW = (RelativeLayout) findViewById(R.id.relayPW);
            relayPW.setLayoutParams(layoutParams);
        }

        tvSampleText.setVisibility(View.INVISIBLE);

        imageProgressBar = (ImageProgressBar) findViewById(R.id.imageProgressBar);
        // Starts from the stored progress, so after rotation the bar reflects what was received
        // before.
        imageProgressBar.setProgress(progressUpdate);
    }

    private void showImageProgressBar2() {
        imageProgressBar = (ImageProgressBar) findViewById(R.id.imageProgressBar);
        findViewById(R.id.imageViewLogo).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; no progress broadcasts reach a destroyed activity.
        if (dBroadcastReceiver != null) {
            unregisterReceiver(dBroadcastReceiver);
        }
    }

    /**
     * Replays progress for data already stored locally by broadcasting 1 to 100 on the download
     * action, 5 ms apart, about half a second in all. The receiver handles these like real
     * progress, and doTask sets downloadInProgress first, so 100 opens the details screen.
     */
    class ProgressOnly extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int progress = 0;
            try {
                while (progress < 100) {
                    progress++;
                    Intent i;
                    i = new Intent(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.ACTION_DOWNLOAD_PROGRESS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("Progress", progress);
                    // context is the activity, so the broadcast goes through the same filter as
                    // the services' progress.
                    context.sendBroadcast(i);

                    Thread.sleep(5);
                }
            } catch (Exception e) {

            }
            return null;
        }

    }

}
