/*
 * Shows a horizontal, pageable list of magnet products and, when one is tapped, prepares its
 * details in SessionData before opening ProductDetailsActivity. The rows come either from the
 * ALL_MAGNETS_LIST cached in session or from the "response" JSON in the launching intent. A tap
 * ends in one of three ways: stored data opens the details screen, CompleteMagnetDownloadService
 * starts a full download, or ProgressCheckingMagnetDataDownloadedWithAvailableDataService checks
 * the saved data. The services report progress through an ACTION_DOWNLOAD_PROGRESS broadcast.
 * dBroadcastReceiver draws that progress on the row stored under PROGRESS_POSITION, and at 100 it
 * records the product as saved and opens the details. Write-storage permission gates each path,
 * and the task field picks which step resumes after the permission dialog.
 */
package com.mileza.androidliveapp;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mileza.androidliveapp.adapters.ProductListAdapter;
import com.mileza.androidliveapp.custom_view.ImageProgressBar;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.listeners.ItemClickListener;
import com.mileza.androidliveapp.model.CompleteMagnet;
import com.mileza.androidliveapp.model.MagnetItem;
import com.mileza.androidliveapp.model.MagnetItemAnimationAudioVideo;
import com.mileza.androidliveapp.model.MagnetItemAnimationDetails;
import com.mileza.androidliveapp.model.MagnetItemAnimationPoints;
import com.mileza.androidliveapp.model.MagnetItemGifts;
import com.mileza.androidliveapp.model.MagnetItemObject;
import com.mileza.androidliveapp.model.MagnetItemWTC;
import com.mileza.androidliveapp.model.ProductItem;
import com.mileza.androidliveapp.network.ApiClient;
import com.mileza.androidliveapp.network.ApiInterface;
import com.mileza.androidliveapp.services.CompleteMagnetDownloadService;
import com.mileza.androidliveapp.services.ProgressCheckingMagnetDataDownloadedWithAvailableDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProductListActivity extends Activity implements ItemClickListener {
    private ImageView back_btn;
    Intent intent;
    private ImageView imageViewInstructions;
    JSONArray magnetsArray;
    JSONObject magnetsData1;
    int magnetPos;
    private ImageProgressBar imageProgressBar;
    private RelativeLayout tvSampleText1;
    private ArrayList<String> saveMagnetRelatedData;
    private ArrayList<MagnetItem> allMagnetsListing;
    private ArrayList<MagnetItem> allMagnetsListingTemp;
    private ArrayList<MagnetItem> allSearchMagnetsListing;

    private ArrayList<MagnetItemObject> magnet_itemObjects;
    private ArrayList<MagnetItemObject> oldMagnet_itemObjects;
    private ArrayList<MagnetItemWTC> magnet_Item_wtc_s;
    private ArrayList<MagnetItemWTC> oldMagnet_Item_wtc_s;
    private ArrayList<MagnetItemAnimationAudioVideo> magnet_MagnetItem_animation_AudioVideo_s;
    private ArrayList<MagnetItemAnimationAudioVideo> oldMagnet_MagnetItem_animation_AudioVideo_s;
    private ArrayList<MagnetItemAnimationDetails> magnet_Item_animation_Details_s;
    private ArrayList<MagnetItemAnimationDetails> oldMagnet_Item_animation_Details_s;

    private ArrayList<MagnetItemAnimationPoints> magnet_Item_animation_Points_s;
    private ArrayList<MagnetItemAnimationPoints> sortingMagnet_Item_animation_Points_s;
    private ArrayList<MagnetItemGifts> magnetItemMagnet_gifts_s;

    public MagnetItem magnetItemItem;
    private ArrayList<MagnetItemGifts> oldMagnetItemMagnet_gifts_s;
    private ListView listMagnets;
    private EditText etSearch;
    private ImageView ivSearch, ivClear;
    private RelativeLayout rlaySearch;
    /**
     * Four drawables that anyItem picks from at random.
     */
    private int[] id = {R.drawable.red, R.drawable.green, R.drawable.blue, R.drawable.yello};
    private Context context;
    private CommonCode commonCode;
    private SessionData sessionData;
    private TextView tvSampleText;
    private List<NameValuePair> parameters;
    private static ProductListActivity instance;
    /**
     * Last progress value received by broadcast. onResume redraws it on the active row, so a row
     * keeps its progress after the screen returns.
     */
    private int progressUpdate = 0;
    /**
     * Set by showImageProgressBar and cleared when the receiver sees -1 or 100.
     */
    private boolean downloadInProgress = false;
    /**
     * Product whose download or check is running. The receiver adds this id to the saved list when
     * progress reaches 100, so it must be set before the service is started.
     */
    String productID = "";
    /**
     * Permission gate used by doTask, doTaskLaunch and ifNetworkIsUnAvailable: reset to 0, raised
     * to 1 only when write storage is already granted, and the work runs only when it is at least
     * 1.
     */
    int PermissionCount = 0;
    /**
     * Request code matched in onRequestPermissionsResult to resume the interrupted step.
     */
    final int RC_WRITE_EXTERNAL_STORAGE = 1234;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    ArrayList<ProductItem> productItems;

    private ImageView prev_btn;
    private ImageView next_btn;

    /**
     * Allocates every list up front, so contains and isEmpty checks on saveMagnetRelatedData work
     * before anything is read from session. allMagnetsListingTemp is never filled here, and
     * doTaskLaunch later assigns it to allMagnetsListing.
     */
    public ProductListActivity() {
        saveMagnetRelatedData = new ArrayList<String>();

        allMagnetsListing = new ArrayList<MagnetItem>();
        allMagnetsListingTemp = new ArrayList<MagnetItem>();
        allSearchMagnetsListing = new ArrayList<MagnetItem>();


        magnet_itemObjects = new ArrayList<MagnetItemObject>();
        oldMagnet_itemObjects = new ArrayList<MagnetItemObject>();
        magnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
        oldMagnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
        magnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
        oldMagnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
        magnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
        oldMagnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();

        magnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
        sortingMagnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
        magnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();
        oldMagnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown, for example while a download
        // progresses.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_product_list);
        context = this;
        intent = getIntent();
        // commonCode and sessionData must exist before init, because init reads the session cache
        // at once.
        commonCode = new CommonCode(getApplicationContext());
        sessionData = new SessionData(this);
        init();
    }

    /**
     * Set to true by onPause, onStop, onRestart and onDestroy. onResume consumes it, so progress
     * is redrawn only when the screen comes back, not on first creation.
     */
    boolean status = false;
    /**
     * 1 until an item is tapped, then 2. The permission callback resumes doTaskLaunch for 1 and
     * doTask for 2.
     */
    int task = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // On return, the row at PROGRESS_POSITION gets the last known progress. Both the empty
        // string and the ST_EMPTY marker mean no download row is active.
        if (status) {
            sessionData = new SessionData(this);
            if (!sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).isEmpty() && !sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).equals(SessionData.ST_EMPTY)) {
                ((ProductListAdapter) mAdapter).setProgress(Integer.parseInt(sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION)), progressUpdate);
            }
            status = false;
        }
        IntentFilter filter = new IntentFilter(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.ACTION_DOWNLOAD_PROGRESS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and unregistered in onStop, so progress broadcasts reach the list only
        // while the screen is visible.
        registerReceiver(dBroadcastReceiver, filter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the active row so the next instance neither draws stale progress nor refuses a
        // new download with "A magnet already started".
        sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
        status = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        status = true;
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(dBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        status = true;


    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the category screen is started explicitly and this
        // activity is finished, so back always leads to ProductCategoryActivity.
        super.onBackPressed();
        Intent i = new Intent(ProductListActivity.this, ProductCategoryActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        status = true;
    }

    /**
     * Wires the header buttons, builds productItems from the cached list or the intent JSON, then
     * attaches a horizontal RecyclerView with previous and next paging buttons.
     */
    private void init() {
        back_btn = findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProductListActivity.this, ProductCategoryActivity.class);
                startActivity(i);
                finish();
            }
        });

        imageViewInstructions = findViewById(R.id.imageViewInstructions);
        imageViewInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductListActivity.this, ImageViewActivity.class);
                startActivity(intent);
            }
        });
        productItems = new ArrayList<ProductItem>();
        // Category index from the launcher. A missing extra gives 0, and the index selects the
        // category in the JSON path.
        int pos = intent.getIntExtra("position", 0);
        // Both branches build the same rows. They differ only in the session key that receives a
        // copy of the list: ALL_CARDS_CATEGORY_LIST for position 0, ALL_MAGNETS_CATEGORY_LIST
        // otherwise.
        if (pos == 0) {
            try {


                // A cached list wins. Its rows use the local SD path and a last argument of 1, and
                // magnetsArray stays null, so onClick later reads from session too.
                if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST).equals(SessionData.ST_EMPTY)) {
                    allMagnetsListing = new Gson().fromJson(sessionData
                                    .getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                            new TypeToken<ArrayList<MagnetItem>>() {
                            }.getType());
                    sessionData.setObjectAsString(ApplicationConstants.ALL_CARDS_CATEGORY_LIST, new Gson().toJson(allMagnetsListing));
                    for (int i = 0; i < allMagnetsListing.size(); i++) {
                        productItems.add(new ProductItem(allMagnetsListing.get(i).p_id, allMagnetsListing.get(i).getP_name(), allMagnetsListing.get(i).getP_real_magnetSdPath(), R.drawable.red, 0, 1));
                    }
                    mAdapter.notifyDataSetChanged();


                } else {
                    // Without a cache, the intent JSON is read as
                    // {"category":[{"Magnets":[{"p_id","p_name","p_real_magnet",...}]}]}. Each
                    // magnet of category pos becomes a row with its remote p_real_magnet and a
                    // last argument of 0.
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("response"));

                    JSONArray categories = jsonObject.getJSONArray("category");
                    JSONObject magnetsObject = categories.getJSONObject(pos);
                    // Kept in a field because onClick and doTask prefer this array over the
                    // session list when it is set.
                    magnetsArray = magnetsObject.getJSONArray("Magnets");
                    for (int i = 0; i < magnetsArray.length(); i++) {
                        JSONObject magnetsData = magnetsArray.getJSONObject(i);
                        productItems.add(new ProductItem(magnetsData.getString("p_id"), magnetsData.getString("p_name"), magnetsData.getString("p_real_magnet"), R.drawable.red, 0, 0));
                    }
                    mAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            try {


                // Same cache-or-JSON choice as the position-0 branch.
                if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST).equals(SessionData.ST_EMPTY)) {
                    allMagnetsListing = new Gson().fromJson(sessionData
                                    .getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                            new TypeToken<ArrayList<MagnetItem>>() {
                            }.getType());
                    sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_CATEGORY_LIST, new Gson().toJson(allMagnetsListing));
                    for (int i = 0; i < allMagnetsListing.size(); i++) {
                        productItems.add(new ProductItem(allMagnetsListing.get(i).p_id, allMagnetsListing.get(i).getP_name(), allMagnetsListing.get(i).getP_real_magnetSdPath(), R.drawable.red, 0, 1));
                    }
                    mAdapter.notifyDataSetChanged();


                } else {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("response"));

                    JSONArray categories = jsonObject.getJSONArray("category");
                    JSONObject magnetsObject = categories.getJSONObject(pos);
                    magnetsArray = magnetsObject.getJSONArray("Magnets");
                    for (int i = 0; i < magnetsArray.length(); i++) {
                        JSONObject magnetsData = magnetsArray.getJSONObject(i);
                        productItems.add(new ProductItem(magnetsData.getString("p_id"), magnetsData.getString("p_name"), magnetsData.getString("p_real_magnet"), R.drawable.red, 0, 0));
                    }
                    mAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // The activity is passed as ItemClickListener, so taps on a row come back to onClick
        // below.
        mAdapter = new ProductListAdapter(this, productItems, this, mRecyclerView);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Final so the anonymous scroll and button listeners can query it. This is the manager
        // actually attached to the RecyclerView.
        final LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mAdapter);
        // Converts the margin dimension from pixels by dividing by density, then truncates. For
        // example, 48px at density 2.0 gives 24. That number is used as left padding in pixels
        // when the list has a single item.
        float scaled = getResources().getDimension(R.dimen.margin_recycler_view);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float px = scaled / displayMetrics.density;
        int dp = (int) px;
        if (productItems.size() == 1) {
            mRecyclerView.setPadding(dp, 0, 0, 0);
        }

        prev_btn = findViewById(R.id.prev_btn);
        next_btn = findViewById(R.id.next_btn);
        String jsonstring = sessionData.getObjectAsString(ApplicationConstants.JSON_FOR_JS);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = llm.getItemCount();
                int firstVisibleItemCount = llm.findFirstVisibleItemPosition();
                int lastVisibleItemCount = llm.findLastVisibleItemPosition();
                // Hides prev at the start. Otherwise it hides next at the end, and otherwise shows
                // both. With five items and items 2 to 4 visible, the last index 4 equals size-1,
                // so next is hidden.
                if (firstVisibleItemCount == 0) {
                    prev_btn.setVisibility(View.INVISIBLE);
                } else if (lastVisibleItemCount == productItems.size() - 1) {
                    next_btn.setVisibility(View.INVISIBLE);
                } else {
                    prev_btn.setVisibility(View.VISIBLE);
                    next_btn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving back always makes next reachable again. prev is hidden when the first
                // visible item is already index 0, and that test runs before the scroll.
                next_btn.setVisibility(View.VISIBLE);
                if (llm.findFirstVisibleItemPosition() == 0) {
                    prev_btn.setVisibility(View.INVISIBLE);
                }


                // Steps one item back from the first fully visible one. If items 3 to 5 are fully
                // visible, it scrolls to 2.
                mRecyclerView.getLayoutManager().scrollToPosition(llm.findFirstCompletelyVisibleItemPosition() - 1);

            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev_btn.setVisibility(View.VISIBLE);

                // Hides next when the last item is already visible. The check runs before the
                // scroll, like prev.
                if (llm.findLastVisibleItemPosition() == productItems.size() - 1) {
                    next_btn.setVisibility(View.INVISIBLE);
                }
                // Steps one past the last fully visible item. If items 3 to 5 are fully visible,
                // it scrolls to 6.
                mRecyclerView.getLayoutManager().scrollToPosition(llm.findLastCompletelyVisibleItemPosition() + 1);

            }
        });
    }


    @Override
    public void onClick(int position, String pid, boolean downloadClick) throws JSONException {
        if (!downloadClick) {
            // Marks later permission results as belonging to doTask rather than doTaskLaunch.
            task = 2;
            progressUpdate = 0;
            if (!sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE).equals(SessionData.ST_EMPTY)) {
                saveMagnetRelatedData = new Gson()
                        .fromJson(sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE), new TypeToken<ArrayList<String>>() {
                        }.getType());
                // A product already in the saved-ids list is opened from stored data through
                // ifNetworkIsUnAvailable, without any web call.
                if (saveMagnetRelatedData.contains(pid)) {
                    productID = pid;
                    magnetPos = position;
                    allMagnetsListing = new Gson().fromJson(magnetsArray != null ? magnetsArray.toString() : sessionData
                                    .getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                            new TypeToken<ArrayList<MagnetItem>>() {
                            }.getType());
                    // position indexes the freshly parsed list, so the adapter order must match
                    // the order of magnetsArray or of the session list.
                    magnetItemItem = allMagnetsListing.get(position);
                    ifNetworkIsUnAvailable(pid);


                } else {
                    // Known saved list, but this product is not in it: doTask decides between a
                    // download and an offline open.
                    productID = pid;
                    magnetPos = position;
                    allMagnetsListing = new Gson().fromJson(magnetsArray != null ? magnetsArray.toString() : sessionData
                                    .getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                            new TypeToken<ArrayList<MagnetItem>>() {
                            }.getType());
                    magnetItemItem = allMagnetsListing.get(position);
                    doTask();
                }
            } else {

                // Nothing saved yet, so doTask is always used.
                productID = pid;
                magnetPos = position;
                allMagnetsListing = new Gson().fromJson(magnetsArray != null ? magnetsArray.toString() : sessionData
                                .getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                        new TypeToken<ArrayList<MagnetItem>>() {
                        }.getType());
                magnetItemItem = allMagnetsListing.get(position);
                doTask();
            }
        }

    }


    /**
     * Receives ACTION_DOWNLOAD_PROGRESS broadcasts from the download services and from
     * ProgressOnly. It updates the active row and, on completion, records the product and opens
     * its details.
     */
    private BroadcastReceiver dBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress protocol of the magnet download channel: -1 means the download failed, 100 means it
            // completed, and a missing extra counts as 0. Any other value only moves the progress
            // shown on the row at PROGRESS_POSITION.
            progressUpdate = intent.getIntExtra("Progress", 0);

            // Updates a row only when PROGRESS_POSITION holds a row index.
            // storeMagnetDataUsingWebservice stores that index before the download service starts.
            if (!ProductListActivity.this.sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).isEmpty() && !ProductListActivity.this.sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).equals(SessionData.ST_EMPTY)) {
                ((ProductListAdapter) mAdapter).setProgress(Integer.parseInt(ProductListActivity.this.sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION)), progressUpdate);
            }
            System.out.println("Progress Broadcast : " + progressUpdate);
            // On failure, the row slot is freed so a new download may start, and the adapter
            // resets the tapped row's state.
            if (progressUpdate == -1) {
                downloadInProgress = false;
                Toast.makeText(context, getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                ProductListActivity.this.sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
                ((ProductListAdapter) mAdapter).setState(magnetPos);
            }
            // downloadInProgress is set and cleared at once here, so the inner block runs on each
            // broadcast of 100.
            if (progressUpdate == 100) {
                downloadInProgress = true;
                if (downloadInProgress) {
                    downloadInProgress = false;
                    // Re-reads the saved ids from session, adds productID once, and writes the
                    // list back, so the next tap on this product opens the stored data directly.
                    if (!sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE).equals(SessionData.ST_EMPTY)) {

                        saveMagnetRelatedData = new Gson()
                                .fromJson(sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE), new TypeToken<ArrayList<String>>() {
                                }.getType());
                        if (!saveMagnetRelatedData.contains(productID)) {
                            saveMagnetRelatedData.add(productID);
                        }
                        sessionData.setObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE, new Gson().toJson(saveMagnetRelatedData));
                        startActivity(new Intent(context, ProductDetailsActivity.class));
                        overridePendingTransition(R.anim.slide, R.anim.activity_open_enter);


                    } else {
                        // With nothing in session, the in-memory list, empty from the constructor
                        // or loaded earlier, becomes the first saved list.
                        if (!saveMagnetRelatedData.contains(productID)) {
                            saveMagnetRelatedData.add(productID);
                        }
                        sessionData.setObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE, new Gson().toJson(saveMagnetRelatedData));
                        startActivity(new Intent(context, ProductDetailsActivity.class));
                        overridePendingTransition(R.anim.slide, R.anim.activity_open_enter);

                    }

                }


            }

        }
    };


    /**
     * Simulates a download by broadcasting progress 1 to 100 at about 5 ms steps. The final 100
     * sets off the receiver's completion branch, which opens the details.
     */
    class ProgressOnly extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            int count;

            try {

                for (count = 0; count < 100; count++) {
                    Intent i = new Intent(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.ACTION_DOWNLOAD_PROGRESS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("Progress", count + 1);
                    // Uses the activity's context field, so it needs onCreate to have run. The
                    // broadcast carries the same action and category that the receiver filters on.
                    context.sendBroadcast(i);
                    Thread.sleep(5);

                }
            } catch (Exception e) {

            }

            return null;
        }


    }

    /**
     * Returns a random index from 0 to 3, not the drawable itself. The caller must look up
     * id[index].
     */
    public int anyItem() {
        Random randomGenerator = new Random();

        int index = randomGenerator.nextInt(id.length);

        return index;
    }

    /**
     * Opens the details screen from data already stored on the device. It needs magnetItemItem to
     * be set first, which onClick and doTask do.
     */
    public void ifNetworkIsUnAvailable(String productID) {
        if (!sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE).equals(SessionData.ST_EMPTY)) {
            saveMagnetRelatedData = new Gson()
                    .fromJson(sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE), new TypeToken<ArrayList<String>>() {
                    }.getType());
            // Runs only for a product in the stored saved-ids list. Other products fall through
            // silently here.
            if (saveMagnetRelatedData.contains(productID)) {
                PermissionCount = 0;
                // Without permission it asks and stops. onRequestPermissionsResult then resumes
                // doTask or doTaskLaunch according to task, not this method.
                if (ContextCompat.checkSelfPermission(ProductListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProductListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
                } else {
                    PermissionCount++;
                }
                if (PermissionCount >= 1) {
                    // "::" in names is turned back into an apostrophe for display.
                    sessionData.setObjectAsString(ApplicationConstants.MAGNET_NAME, magnetItemItem.p_name.replace("::", "'"));
                    sessionData.setObjectAsString(ApplicationConstants.MAGNET_DESCRIPTION, magnetItemItem.p_description);
                    sessionData.setObjectAsString(ApplicationConstants.SELECTED_MAGNET_ID, magnetItemItem.p_id);
                    // A local SD path wins and is tagged "SD-Card". Otherwise the remote
                    // p_real_magnet is stored and tagged "URL", so the details screen knows how to
                    // load the source.
                    if (magnetItemItem.p_real_magnetSdPath != null) {
                        sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, magnetItemItem.p_real_magnetSdPath);
                        sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "SD-Card");

                    } else {
                        sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, magnetItemItem.p_real_magnet);
                        sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "URL");

                    }

                    sessionData.setObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE, new Gson().toJson(saveMagnetRelatedData));
                    Log.e("------", sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE));
                    startActivity(new Intent(getApplicationContext(), ProductDetailsActivity.class));
                    overridePendingTransition(R.anim.slide, R.anim.activity_open_enter);
                }
            }
        } else {
            if (!saveMagnetRelatedData.contains(productID)) {
                commonCode.single_button_dialog(ProductListActivity.this, "Oops! There is no magnet details available locally. Please check device internet connection and try again", "OK");
            }
        }
    }

    /**
     * Resumes the step that asked for write storage. Any denial, including an empty result array
     * from a cancelled dialog, finishes this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                    int[] grantResults) {
        switch (requestCode) {
            case RC_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // task is 1 until the first item tap and 2 afterwards.
                    if (task == 1) {
                        doTaskLaunch();
                    } else {
                        try {
                            doTask();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    finish();
                }
                return;

            }

        }
    }

    /**
     * Stores the selected magnet in session once write storage is granted, then chooses among a
     * full download, a data check, and opening stored data, based on the SD path, connectivity and
     * the saved-ids list.
     */
    private void doTask() throws JSONException {
        // magnetsArray is null when the rows came from the session cache. The exception is
        // swallowed, and magnetsData1 keeps its previous value.
        try {
            magnetsData1 = magnetsArray.getJSONObject(magnetPos);


        } catch (Exception e) {

        }
        PermissionCount = 0;
        if (ContextCompat.checkSelfPermission(ProductListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ProductListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);


        } else {
            PermissionCount++;
        }
        if (PermissionCount >= 1) {
            sessionData.setObjectAsString(ApplicationConstants.MAGNET_NAME, magnetItemItem.p_name.replace("::", "'"));
            sessionData.setObjectAsString(ApplicationConstants.MAGNET_DESCRIPTION, magnetItemItem.p_description);
            sessionData.setObjectAsString(ApplicationConstants.SELECTED_MAGNET_ID, magnetItemItem.p_id);
            if (magnetItemItem.p_real_magnetSdPath != null) {
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, magnetItemItem.p_real_magnetSdPath);
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "SD-Card");

            } else {
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, magnetItemItem.p_real_magnet);
                sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "URL");

            }


            // Only a magnet with a local SD path goes online. Without a path, or offline, stored
            // data is used.
            if (magnetItemItem.p_real_magnetSdPath != null) {
                if (commonCode.checkInternet()) {
                    // A product with no saved record gets a full download. A saved one is checked
                    // against the service with the id from magnetsData1.
                    if (saveMagnetRelatedData.isEmpty()) {
                        productID = magnetItemItem.getP_id();
                        storeMagnetDataUsingWebservice(productID);
                    } else {
                        boolean magnetIsAvailableInSavedMagnets = false;
                        // Linear scan of the saved ids. A match anywhere sets the flag, and
                        // duplicates do not change the outcome.
                        for (String saveMagnetID : saveMagnetRelatedData) {
                            if (magnetItemItem.getP_id().equals(saveMagnetID)) {
                                magnetIsAvailableInSavedMagnets = true;
                            }
                        }
                        if (!magnetIsAvailableInSavedMagnets) {
                            productID = magnetItemItem.getP_id();
                            storeMagnetDataUsingWebservice(productID);
                        } else {
                            productID = magnetsData1.getString("p_id");
                            checkingMagnetAnimationDataWithWebservice(productID);
                        }
                    }

                } else {
                    ifNetworkIsUnAvailable(productID);
                }
            } else {
                ifNetworkIsUnAvailable(productID);
            }
        }
    }

    /**
     * Fetches the complete magnet by id. On a success status, hands it to
     * CompleteMagnetDownloadService, which reports progress back on the magnet download channel. A
     * failed call changes nothing and shows nothing.
     */
    public void storeMagnetDataUsingWebservice(final String productId) {
        parameters = new ArrayList<>();

        Retrofit retrofit = ApiClient.getClient();

        ApiInterface requestInterface = retrofit.create(ApiInterface.class);

        Call<CompleteMagnet> accessTokenCall = requestInterface.getMagnetById(productId);

        accessTokenCall.enqueue(new Callback<CompleteMagnet>() {

            @Override
            public void onResponse(Call<CompleteMagnet> call, Response<CompleteMagnet> response) {

                // A null body, for example from a non-2xx response, shows the server message and
                // frees the row slot.
                if (response.body() != null) {
                    try {
                        if (response.body().getStatus().equals(ApplicationConstants.WEBSERVICE_ST_SUCCESS)) {
                            Intent intentMagnetDownloadService = new Intent(ProductListActivity.this, CompleteMagnetDownloadService.class);
                            intentMagnetDownloadService.putExtra("MAGNET_OBJECT", response.body());
                            intentMagnetDownloadService.putExtra("PRODUCT_ID", productId);
                            // When the device went offline between the request and this response,
                            // nothing starts and no message is shown.
                            if (commonCode.checkInternet()) {
                                // Allows one tracked download at a time. If a row index is already
                                // stored, it only shows a toast. Otherwise it stores magnetPos as
                                // the row for progress and starts the service.
                                if (!sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).isEmpty() && !sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).equals(SessionData.ST_EMPTY)) {
                                    Toast.makeText(getApplication(), "A magnet already started",
                                            Toast.LENGTH_LONG).show();

                                } else {
                                    sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, magnetPos + "");
                                    startService(intentMagnetDownloadService);
                                }
                            }
                        } else if (response.body().getStatus().equals(ApplicationConstants.WEBSERVICE_ST_FAILED)) {
                            commonCode.single_button_dialog(context, response.body().getStatus()
                                    .toString(), "OK");
                            sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
                    sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
                }
            }

            @Override
            public void onFailure(Call<CompleteMagnet> call, Throwable t) {
                // A transport failure shows the internet or server dialog and frees the row slot,
                // so the user can tap again.
                commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
                sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
            }
        });
    }

    /**
     * Fetches the complete magnet by id and, on success, starts the progress-checking service for
     * a product already saved. Unlike storeMagnetDataUsingWebservice, it neither checks nor sets
     * PROGRESS_POSITION, so it does not block or claim the row slot.
     */
    public void checkingMagnetAnimationDataWithWebservice(final String productId) {
        parameters = new ArrayList<>();

        Retrofit retrofit = ApiClient.getClient();

        ApiInterface requestInterface = retrofit.create(ApiInterface.class);

        Call<CompleteMagnet> accessTokenCall = requestInterface.getMagnetById(productId);

        accessTokenCall.enqueue(new Callback<CompleteMagnet>() {

            @Override
            public void onResponse(Call<CompleteMagnet> call, Response<CompleteMagnet> response) {

                if (response.body() != null) {
                    try {
                        if (response.body().getStatus().equals(ApplicationConstants.WEBSERVICE_ST_SUCCESS)) {
                            Intent intentMagnetDownloadService = new Intent(ProductListActivity.this, ProgressCheckingMagnetDataDownloadedWithAvailableDataService.class);
                            intentMagnetDownloadService.putExtra("MAGNET_OBJECT", response.body());
                            intentMagnetDownloadService.putExtra("PRODUCT_ID", productId);
                            // Offline at response time means the service is not started and
                            // nothing is shown.
                            if (commonCode.checkInternet()) {
                                startService(intentMagnetDownloadService);
                            }
                        } else if (response.body().getStatus().equals(ApplicationConstants.WEBSERVICE_ST_FAILED)) {
                            commonCode.single_button_dialog(context, response.body().getStatus()
                                    .toString(), "OK");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
                }
            }

            @Override
            public void onFailure(Call<CompleteMagnet> call, Throwable t) {
                commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
            }
        });
    }

    /**
     * Replaces the logo with the image progress bar and sets it to the last received progress,
     * marking a download as in progress.
     */
    private void showImageProgressBar() {
        findViewById(R.id.imageViewLogo).setVisibility(View.INVISIBLE);
        downloadInProgress = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the container is centred in its parent. The new layout
        // params are applied only in landscape.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((RelativeLayout) findViewById(R.id.relayPW)).setLayoutParams(layoutParams);
        }
        tvSampleText.setVisibility(View.INVISIBLE);
        imageProgressBar = (ImageProgressBar) findViewById(R.id.imageProgressBar);
        imageProgressBar.setProgress(progressUpdate);
    }

    /**
     * After write storage is granted, it shows a pending notification popup, reloads the saved ids
     * and the cached magnet list, and wires the search box, the search button and the clear
     * button.
     */
    private void doTaskLaunch() {
        PermissionCount = 0;
        if (ContextCompat.checkSelfPermission(ProductListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ProductListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
        } else {
            PermissionCount++;
        }
        if (PermissionCount >= 1) {

			// A notification popup opens only when both extras exist and the message is not empty.
			// Otherwise the "" defaults of the fields keep it closed.
			if (getIntent() != null) {
                if (getIntent().hasExtra("NOTIFICATION_MESSAGE")) {
                    message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
                }

                if (getIntent().hasExtra("NOTIFICATION_STATUS")) {
                    Status = getIntent().getStringExtra("NOTIFICATION_STATUS");
                }
            }
            if (message != null && Status != null && !message.equals("")) {
                Intent intent = new Intent(ProductListActivity.this, NotificationPopUpActivity.class);
                intent.putExtra("NOTIFICATION_MESSAGE", message);
                intent.putExtra("NOTIFICATION_STATUS", Status);
                // NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses a running popup instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            
			}
            // Resets the script payload in session before any new selection.
            sessionData.setObjectAsString(ApplicationConstants.JSON_FOR_JS, SessionData.ST_EMPTY);

            if (!sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE).equals(SessionData.ST_EMPTY)) {
                saveMagnetRelatedData = new Gson()
                        .fromJson(sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE), new TypeToken<ArrayList<String>>() {
                        }.getType());
            }
            String allMagnetInString = sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST);
            // Compared case-insensitively with "Empty". When the cache matches, the list from the
            // constructor stays in place.
            if (!allMagnetInString.equalsIgnoreCase("Empty")) {
                allMagnetsListing = new Gson().fromJson(allMagnetInString,
                        new TypeToken<ArrayList<MagnetItem>>() {
                        }.getType());
            }
            if (allMagnetsListing != null) {
                for (int i = 0; i < allMagnetsListing.size(); i++) {
                    String p_name = allMagnetsListing.get(i).p_name.replace("::", "'");
                }
            }
            // Writes the parsed list back to session under the same key.
            if (!allMagnetInString.equalsIgnoreCase("Empty")) {
                sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsListing));
            }

            // The full list is kept for searching, and allMagnetsListing is swapped to the empty
            // temp list.
            allSearchMagnetsListing = allMagnetsListing;
            allMagnetsListing = allMagnetsListingTemp;

            ivSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only rejects an empty or blank query with a dialog.
                    if (etSearch.getText().toString().trim().length() == 0) {
                        commonCode.single_button_dialog(context, "Please enter product name", "OK");
                    }
                }
            });

            ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing empties the box and hides both the result list and the clear icon.
                    etSearch.setText("");
                    listMagnets.setVisibility(View.GONE);
                    ivClear.setVisibility(View.GONE);
                }
            });

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME search action is handled: it drops focus, hides the keyboard,
                    // and rejects a blank query.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        etSearch.clearFocus();
                        InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                        if (etSearch.getText().toString().trim().length() == 0) {
                            commonCode.single_button_dialog(context, "Please enter product name", "OK");
                        }
                        // Returning true consumes the search action, so the default editor
                        // behaviour does not also run.
                        handled = true;
                    }
                    return handled;
                }
            });
        }

    }

    /**
     * Notification extras read in doTaskLaunch. The "" defaults keep the popup closed when the
     * extras are missing.
     */
    String message = "";
    String Status = "";
}
