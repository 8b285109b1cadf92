/*
 * Binds product items to grid or list rows showing a thumbnail, a title, a download button, a
 * progress bar and a see-through overlay. Each row's state comes from the item's download progress
 * and from a list of product ids kept as JSON in SessionData. A scroll listener records when the
 * user drags, and visibility changes wait until scrolling stops. Clicks reach the
 * ItemClickListener only while the PROGRESS_POSITION session value is empty, so only one download
 * can run at a time. setProgress and the inner AsyncTask push new progress into the items and
 * redraw every row.
 */
package com.mileza.androidliveapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mileza.androidliveapp.R;
import com.mileza.androidliveapp.custom_view.Wicked_Mouse_Demo_TextView;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.listeners.ItemClickListener;
import com.mileza.androidliveapp.model.ProductItem;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {

    ArrayList<ProductItem> productItems;

    private Context context;

    ItemClickListener itemClickListener;

    public static int data;
    int lastPosition = -1;

    /**
     * True only during a finger drag. While it is true, onBindViewHolder leaves the button,
     * progress bar and overlay visibility unchanged.
     */
    private boolean isScrolling = false;

    private SessionData sessionData;
    private CommonCode commonCode;

    private ArrayList<String> saveMagnetRelatedData=new ArrayList<String>();

    int pos;

    /**
     * Reference to the adapter itself, used from the inner listener, holder and task classes.
     */
    private ProductListAdapter productListAdapter=ProductListAdapter.this;

    /**
     * The scroll listener is added only when the layout manager is a LinearLayoutManager, and
     * GridLayoutManager counts because it extends it. With any other manager isScrolling stays
     * false, so every bind updates visibility.
     */
    public ProductListAdapter(Context applicationContext, ArrayList<ProductItem> productItems, ItemClickListener itemClickListener,
                              RecyclerView recyclerView) {
        context = applicationContext;
        this.productItems = productItems;
        this.itemClickListener = itemClickListener;

        // track whether the list is being dragged
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener () {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            isScrolling = false;
                            // rows bound during the drag get their states now
                            productListAdapter.notifyDataSetChanged();
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            isScrolling = true;
                            break;
                        default:
                            // Settling after a fling counts as not scrolling, so binds during a
                            // fling still update visibility.
                            isScrolling = false;
                            break;
                    }

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_product, viewGroup, false);
        // These are created when a holder is created. setProgress and the click handlers use them,
        // so at least one holder must have been created before those are called.
        sessionData = new SessionData(context);
        commonCode = new CommonCode(context);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    String encoded;

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        pos=position;

        try {
            encoded= URLEncoder.encode("'", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Any product whose name contains "Noah" shows the R.string.title text instead of its own
        // name.
        if(productItems.get(position).getProductName().contains("Noah"))
            viewHolder.tvSpecies.setText(context.getString(R.string.title));
        else
            viewHolder.tvSpecies.setText(productItems.get(position).getProductName());

        viewHolder.tvSpecies.setBackgroundResource(productItems.get(position).getProductButtonBackgroundImage());

        // Status 0 loads the image through Glide with full disk caching. Any other status treats
        // getProductImage() as a local file path, and cancels a load the holder had pending. If
        // that file is missing, the view is cleared.
        if(productItems.get(position).getStatus()==0)
        {
            Glide.with(context)
                    .load(productItems.get(position).getProductImage())
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.teddy_loading_gif)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.imgThumbnail);
        }
        else
        {
            Glide.clear(viewHolder.imgThumbnail);
            File mFile=new File(productItems.get(position).getProductImage());
            if(mFile.exists())
            {
                Bitmap imgThumbToSet = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                viewHolder.imgThumbnail.setImageBitmap(imgThumbToSet);
            }
            else
            {
                viewHolder.imgThumbnail.setImageBitmap(null);
            }
        }

        // show tvDownload button only if progress respective to it is zero,
        // show progress bar if progress is between 0 and 100, otherwise hide both views
        viewHolder.progressBar.setProgress(productItems.get(position).getDownloadProgress());

        // While the user drags, the button, progress bar and overlay keep whatever visibility the
        // recycled holder last had until the list rebinds once the scrolling stops.
        if (!isScrolling) {

            // The saved id list is read again from its JSON on every bind that is not during a
            // scroll. If the session value is empty, the list from an earlier bind, or the empty
            // starting list, stays in use.
            if (!sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE).equals(SessionData.ST_EMPTY))
            {
                saveMagnetRelatedData = (new Gson()).fromJson(sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE), new TypeToken<ArrayList<String>>() {
                }.getType());
            }

            // A product whose id is in the saved list hides all three download views, whatever its
            // progress is.
            if(saveMagnetRelatedData.contains(productItems.get(position).getP_id()))
            {
                viewHolder.button.setVisibility(View.INVISIBLE);
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.textViewThumbnailTrasparent.setVisibility(View.INVISIBLE);
            }
            else if (productItems.get(position).getDownloadProgress() <= 0) {
                viewHolder.button.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.textViewThumbnailTrasparent.setVisibility(View.VISIBLE);
            } else {
                // For example, progress 45 shows the bar and the overlay. Progress 100 or more
                // falls to the else branch and hides all three views.
                if (productItems.get(position).getDownloadProgress() > 0 && productItems.get(position).getDownloadProgress() < 100) {
                    viewHolder.button.setVisibility(View.INVISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.textViewThumbnailTrasparent.setVisibility(View.VISIBLE);
                } else {
                    Log.i("CROSS 100 -->", " " + productItems.get(position).getDownloadProgress());
                    viewHolder.button.setVisibility(View.INVISIBLE);
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.textViewThumbnailTrasparent.setVisibility(View.INVISIBLE);
                }

            }
        }

        // lastPosition only grows, ending at the highest position bound so far.
        if (position > lastPosition) {
            lastPosition = position;
        }

        // The listener is set again on each bind, because recycled holders move between items.
        viewHolder.setClickListener(itemClickListener);

    }

    @Override
    public int getItemCount() {
        return productItems.size();
    }



    /**
     * Stores the progress on the item at this index and redraws every row, and the index must be
     * valid or get throws. At 100 it clears PROGRESS_POSITION, so the click handlers accept
     * another download.
     */
    public void setProgress(int position, int progress) {

        if (progress == 100) {
            sessionData.setObjectAsString(ApplicationConstants.PROGRESS_POSITION, SessionData.ST_EMPTY);
        }

        ProductItem mProductItem = productItems.get(position);
        mProductItem.setDownloadProgress(progress);

        productListAdapter.notifyDataSetChanged();

    }

    /**
     * Only redraws every row. The item it fetches is not changed.
     */
    public void setState(int position) {

        ProductItem mProductItem = productItems.get(position);

        notifyDataSetChanged();

    }

    /**
     * A ViewHolder for holding view items in the grid.
     * Also setup their own onclick listeners.
     */

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public ImageView imgThumbnail;
        public Wicked_Mouse_Demo_TextView tvSpecies;
        public Wicked_Mouse_Demo_TextView button;
        public ProgressBar progressBar;
        public TextView textViewThumbnailTrasparent;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView
                    .findViewById(R.id.img_thumbnail);

            textViewThumbnailTrasparent=(TextView)itemView
                    .findViewById(R.id.textView_thumbnail_transparent);

            tvSpecies = (Wicked_Mouse_Demo_TextView) itemView
                    .findViewById(R.id.tv_species);

            button = (Wicked_Mouse_Demo_TextView) itemView.findViewById(R.id.tv_download);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            //click listener applied to thumbnail and title
            if (itemView.getVisibility() == button.getVisibility()) {
                imgThumbnail.setOnClickListener(this);
                tvSpecies.setOnClickListener(this);
            }

            //click listener applied to tvDownload button
            button.setOnClickListener(this);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {

            // Thumbnail and title clicks go to the holder's listener, which is set on each bind.
            // Download clicks go to the adapter's itemClickListener field. All three pass the
            // adapter position, the product id and false.
            switch (v.getId()) {
                case R.id.img_thumbnail:

                    try {
                        // A non-empty PROGRESS_POSITION means a download is running, so the click
                        // is refused with a toast. getObjectAsString can throw JSONException here,
                        // which is printed and the click dropped.
                        if (sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).equals(SessionData.ST_EMPTY)) {
                            clickListener.onClick(getAdapterPosition(), productItems.get(getAdapterPosition()).getP_id(), false);
                        } else {
                            Toast.makeText(context.getApplicationContext(), "A product download is already going on...", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case R.id.tv_species:
                    try {
                        if (sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).equals(SessionData.ST_EMPTY)) {
                            clickListener.onClick(getAdapterPosition(), productItems.get(getAdapterPosition()).getP_id(), false);
                        } else {
                            Toast.makeText(context.getApplicationContext(), "A product download is already going on...", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case R.id.tv_download:

                    // Without internet a one-button dialog is shown and nothing is started.
                    if(productListAdapter.commonCode.checkInternet()) {

                        try {
                            if (sessionData.getObjectAsString(ApplicationConstants.PROGRESS_POSITION).equals(SessionData.ST_EMPTY)) {
                                // The button is swapped for the progress bar straight away, before
                                // the listener starts the download. The next bind that is not
                                // during a scroll then sets visibility from the item's progress.
                                button.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                itemClickListener.onClick(getAdapterPosition(), productItems.get(getAdapterPosition()).getP_id(), false);
                            } else {
                                Toast.makeText(context.getApplicationContext(), "A product download is already going on...", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        productListAdapter.commonCode.single_button_dialog(context,"Oops!Please check device internet connection and try again","OK");
                    }

                    break;

                default:

                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    }


    /**
     * Fakes a download for one position by publishing progress 1 through 100, one step every 100
     * ms, which takes about ten seconds. Unlike setProgress, reaching 100 here does not clear
     * PROGRESS_POSITION.
     */
    public class ShowCustomProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {

        private int myProgress;

        private int position;

        public ShowCustomProgressBarAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onPreExecute() {
            // The counter is reset on the UI thread before doInBackground runs.
            myProgress = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {

            while (myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
                // The sleep runs on the background thread, so it paces the updates without
                // blocking the UI.
                SystemClock.sleep(100);
            }

            return null;
        }

        /**
         * Runs on the UI thread for each published value, so the item and the adapter are only
         * changed there.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            ProductItem mProductItem = productItems.get(position);
            mProductItem.setDownloadProgress(values[0]);

            productListAdapter.notifyDataSetChanged();
        }

    }


}
