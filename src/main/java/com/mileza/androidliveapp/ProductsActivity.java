/*
 * Shows a searchable grid of magnet products read from session storage. When one is tapped, it
 * fetches that product's data from the web service, saves its media files under a folder on
 * external storage and opens ProductDetailsActivity. The first fetch for an id downloads
 * everything. A later online fetch for an id already in saveMagnetRelatedData compares each
 * entry's datetime with the list stored in session; when both lists have the same length, it
 * downloads only the entries that changed. Each downloaded file comes from its own small
 * AsyncTask, which writes the local path back into a shared activity-level list at its index; the
 * task for the last index stores that whole list in session under the product id plus a key.
 * Without a connection, only ids fetched before can open the details screen.
 */
package com.mileza.androidliveapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all the state that the nested tasks and the adapter read and write. They are inner
 * classes, so they reach these fields directly rather than taking them as arguments.
 */
public class ProductsActivity extends Activity {

	/**
	 * Request parameters for AsyncTaskUtility. The list is rebuilt empty before each call because
	 * the product id travels in the URL query instead.
	 */
	private List<NameValuePair> parameters;
	/**
	 * Set to this activity in onCreate before anything reads it; getDeviceResolution and the
	 * adapter both depend on it.
	 */
	private Context context;
	private CommonCode commonCode;
	/**
	 * String key-value store used to hand data to the next screen and to keep downloaded lists
	 * between launches. Throughout this class, a read that returns SessionData.ST_EMPTY is treated
	 * as nothing stored for that key.
	 */
	private SessionData sessionData;

	/**
	 * Shared progress dialog. It is shown right after a tap starts a web request, and it is
	 * dismissed either by the request callback on failure or by the fetch task when it ends.
	 */
	private Dialog dialog;

	private EditText etSearch;
	/**
	 * ivClear is hidden whenever the trimmed search text is empty and shown otherwise; ivSearch
	 * reruns the filter on demand.
	 */
	private ImageView ivSearch, ivClear;

	private GridView gridMagnets;
	/**
	 * The list currently shown in the grid. SearchingTask replaces it with a new filtered list on
	 * every run.
	 */
	private ArrayList<MagnetItem> allMagnetsListing = new ArrayList<MagnetItem>();
	/**
	 * The full product list that every search filters from; filtering never adds to it or removes
	 * from it.
	 */
	private ArrayList<MagnetItem> allSearchMagnetsListing = new ArrayList<MagnetItem>();

	/**
	 * Density bucket name such as "HDPI", set on every onCreate. It is public and static, so it
	 * outlives this activity and any class can read it.
	 */
	public static String deviceSize;

	private ImageLoader customImageLoader;
	/**
	 * Display options: the loading drawable is shown while loading, for an empty URI and on
	 * failure, and results are cached in memory and on disc.
	 */
	private DisplayImageOptions options;
	private GridViewAdapter gridViewAdapter;

	/**
	 * Ids of products whose data has been fetched, persisted as JSON under
	 * SAVE_MAGNET_ANIMATION_WEBSERVICE. The tap handler checks it to choose between a full
	 * download, a refresh, or offline access.
	 */
	private ArrayList<String> saveMagnetRelatedData = new ArrayList<String>();
	/**
	 * Fresh lists parsed from the latest web service reply for the product being fetched. The
	 * per-entry tasks replace remote addresses in them with local paths by index, and they write
	 * into whatever list the field holds when they finish.
	 */
	private ArrayList<MagnetItemObject> magnet_itemObjects = new ArrayList<MagnetItemObject>();
	/**
	 * The matching old lists, read back from session for the same product. A SavingOld task copies
	 * the stored local path from the old list at the same index into the fresh list.
	 */
	private ArrayList<MagnetItemObject> oldMagnet_itemObjects = new ArrayList<MagnetItemObject>();
	private ArrayList<MagnetItemWTC> magnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
	private ArrayList<MagnetItemWTC> oldMagnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
	private ArrayList<MagnetItemAnimationAudioVideo> magnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
	private ArrayList<MagnetItemAnimationAudioVideo> oldMagnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
	private ArrayList<MagnetItemAnimationDetails> magnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
	private ArrayList<MagnetItemAnimationDetails> oldMagnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
	private ArrayList<MagnetItemAnimationPoints> magnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
	/**
	 * Points from the reply whose is_deleted is "0". Only this filtered list is stored; the
	 * unfiltered one is not kept.
	 */
	private ArrayList<MagnetItemAnimationPoints> sortingMagnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
	private ArrayList<MagnetItemGifts> magnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();
	private ArrayList<MagnetItemGifts> oldMagnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();

	/**
	 * Sets up the window, the shared progress dialog, the cached id list and the image loader,
	 * then shows the full product list and wires up search. The context field is assigned before
	 * getDeviceResolution runs and before any adapter is built, because both read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the keyboard closed when the screen opens even though a search box has focus, and
		// keeps the screen on for as long as this window is visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;

		deviceSize = getDeviceResolution();

		setContentView(R.layout.products_activity);

		commonCode = new CommonCode(context);
		sessionData = new SessionData(context);

		// Clears the JSON_FOR_JS entry each time this screen is created, so nothing stored under
		// that key survives a return to the product list.
		sessionData.setObjectAsString(ApplicationConstants.JSON_FOR_JS, SessionData.ST_EMPTY);

		// One dialog is built here and reused for every tap. Because setCancelable(false) stops
		// the back key from closing it, every path that shows it needs its own dismiss.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.new_custom_progress_dialog);
		dialog.setCancelable(false);

		// Restores the ids of products fetched before. When nothing is stored, the field keeps its
		// empty initial list, which the tap handler treats as no product cached.
		if (!sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE).equals(SessionData.ST_EMPTY)) {
			Gson gson = new Gson();
			saveMagnetRelatedData = gson.fromJson(sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE),
					new TypeToken<ArrayList<String>>() {
					}.getType());
		}

		etSearch = (EditText) findViewById(R.id.etSearch);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivClear = (ImageView) findViewById(R.id.ivClear);

		customImageLoader = ImageLoader.getInstance();
		// init runs on every onCreate with the library's default configuration for this context.
		customImageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// RGB_565 uses two bytes per pixel instead of four, halving the memory each cached cover
		// takes; EXIF orientation is applied when decoding.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		gridMagnets = (GridView) findViewById(R.id.gridMagnets);

		Gson gson = new Gson();
		// The loop below calls size() on the result and replace() on each p_name, so a stored list
		// and a name on every item are required here.
		allMagnetsListing = gson.fromJson(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
				new TypeToken<ArrayList<MagnetItem>>() {
				}.getType());

		// Names come with "::" in place of apostrophes
		String stReplace = "";
		// Decodes each name in place; for example, "Kid::s Magnet" becomes "Kid's Magnet".
		for (int i = 0; i < allMagnetsListing.size(); i++) {
			stReplace = allMagnetsListing.get(i).p_name;
			stReplace = stReplace.replace("::", "\'");
			allMagnetsListing.get(i).p_name = stReplace;
		}

		// Writes the decoded list back to session, so later reads of ALL_MAGNETS_LIST already hold
		// apostrophes.
		sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, gson.toJson(allMagnetsListing));
		// Both fields point to one list at this point. SearchingTask assigns allMagnetsListing a
		// new list each time, so allSearchMagnetsListing goes on holding the full set.
		allSearchMagnetsListing = allMagnetsListing;

		// The adapter keeps a reference to this list rather than a copy.
		gridViewAdapter = new GridViewAdapter(allMagnetsListing);
		gridMagnets.setAdapter(gridViewAdapter);

		// Each edit, including one made through the clear icon, starts a new filter run.
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				new SearchingTask().execute();
			}
		});

		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a key-down event for the delete key and sends it to the search box, which
				// removes one character before the cursor, just like the soft keyboard's delete
				// key. The text watcher then refilters, so clearing a five-letter query takes five
				// taps.
				KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				etSearch.dispatchKeyEvent(event);
			}
		});

		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the same filter the text watcher runs, on the current text.
				new SearchingTask().execute();
			}
		});

		// Three columns in landscape and two otherwise. The adapter's background pattern is laid
		// out for these two counts.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridMagnets.setNumColumns(3);
		} else {
			gridMagnets.setNumColumns(2);
		}
	}

	/**
	 * Filters the full product list by the search text. All the work happens in onPreExecute on
	 * the UI thread and doInBackground does nothing, so the filtered list is ready before execute
	 * returns and onPostExecute only installs it.
	 */
	public class SearchingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new list on every run, so filtering never changes the full list in
			// allSearchMagnetsListing.
			allMagnetsListing = new ArrayList<MagnetItem>();
			// The blank check trims the text, but the match below uses it untrimmed. A query of
			// two spaces therefore shows everything, while " mag" matches only names with a space
			// before "mag".
			if (etSearch.getText().toString().trim().length() == 0) {
				ivClear.setVisibility(View.GONE);
				allMagnetsListing.addAll(allSearchMagnetsListing);
			} else {
				ivClear.setVisibility(View.VISIBLE);

				for (int i = 0; i < allSearchMagnetsListing.size(); i++) {
					// Case-insensitive substring match on the decoded name; for example, "MAG"
					// matches "Red Magnet". Items that appear twice in the full list appear twice
					// in the result.
					if (allSearchMagnetsListing.get(i).p_name.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
						allMagnetsListing.add(allSearchMagnetsListing.get(i));
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A fresh adapter wraps the filtered list; the previous adapter and its list are
			// dropped.
			gridViewAdapter = new GridViewAdapter(allMagnetsListing);
			gridMagnets.setAdapter(gridViewAdapter);
		}
	}

	/**
	 * Applies the column rule from onCreate when the configuration changes while the activity
	 * stays alive. An orientation that is neither landscape nor portrait leaves the column count
	 * unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridMagnets.setNumColumns(3);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridMagnets.setNumColumns(2);
		}
	}

	/**
	 * Grid adapter over a list it does not copy: mList is the very list passed in, so changes to
	 * that list appear on the next redraw.
	 */
	public class GridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<MagnetItem> mList = new ArrayList<MagnetItem>();

		public GridViewAdapter(ArrayList<MagnetItem> list) {
			mInflater = LayoutInflater.from(context);
			this.mList = list;
		}

		/**
		 * Empties mList in place, copies mListSearch into it and redraws the grid. Because mList
		 * is the caller's list, the caller sees the same contents afterwards.
		 */
		public void updateReceiptsList(ArrayList<MagnetItem> mListSearch) {
			this.mList.clear();
			this.mList.addAll(mListSearch);
			notifyDataSetChanged();
		}

		/**
		 * Child views of one grid cell, looked up once and stored as the cell's tag, so recycled
		 * cells skip findViewById.
		 */
		private class ViewHolder {
			ImageView ivCover;
			TextView tvP_id;
			TextView tvP_category;
			TextView tvP_name;
			TextView tvP_magnet;
			TextView tvP_description;
			TextView tvP_datetime;
			ProgressBar progressBar;
			RelativeLayout rel_grid, rlay_time;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// The grid passes a null convertView only when it has no cell to recycle. Otherwise
			// the holder comes back from the tag, and every field below is overwritten because the
			// cell may still show another product.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item_land, null);
				holder = new ViewHolder();

				holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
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

			// Each text view gets the matching raw field of the product at this position.
			holder.tvP_id.setText(mList.get(position).p_id);
			holder.tvP_category.setText(mList.get(position).p_category);
			// Names were already decoded in onCreate, and replacing again leaves a decoded name
			// unchanged.
			holder.tvP_name.setText(mList.get(position).p_name.replace("::", "\'"));
			holder.tvP_magnet.setText(mList.get(position).p_magnet);
			holder.tvP_description.setText(mList.get(position).p_description);
			holder.tvP_datetime.setText(mList.get(position).p_datetime);

			// A non-null local path means the cover is on storage, so it loads as a file URI with
			// the loader's default options. Otherwise p_magnet is fetched as a remote image with
			// the shared options, and the listener toggles the spinner.
			if (mList.get(position).p_magnetsdpath != null) {
				customImageLoader.displayImage("file://" + mList.get(position).p_magnetsdpath, holder.ivCover);
			} else {
				customImageLoader.displayImage(mList.get(position).p_magnet, holder.ivCover, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// While a remote cover loads, the image is hidden and the progress bar is
						// shown; both failure and completion reverse this.
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.ivCover.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.ivCover.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.ivCover.setVisibility(View.VISIBLE);
					}
				});
			}

			// Alternates two background colours so that neighbouring cells differ. With three
			// landscape columns, positions 0, 2 and 4 get the first colour and 1, 3 and 5 the
			// second, giving rows A B A then B A B. With two portrait columns, remainders 0 and 3
			// get the first colour, giving rows A B then B A. Both produce a checkerboard that
			// repeats every two rows.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (position % 6 == 0) {
					holder.rel_grid.setBackgroundColor(Color.parseColor("#273484"));
				} else {
					if (position % 6 == 1) {
						holder.rel_grid.setBackgroundColor(Color.parseColor("#e95b1d"));
					} else if (position % 6 == 2) {
						holder.rel_grid.setBackgroundColor(Color.parseColor("#273484"));
					} else if (position % 6 == 3) {
						holder.rel_grid.setBackgroundColor(Color.parseColor("#e95b1d"));
					} else if (position % 6 == 4) {
						holder.rel_grid.setBackgroundColor(Color.parseColor("#273484"));
					} else if (position % 6 == 5) {
						holder.rel_grid.setBackgroundColor(Color.parseColor("#e95b1d"));
					}
				}
			} else {
				if (position % 4 == 0) {
					holder.rel_grid.setBackgroundColor(Color.parseColor("#273484"));
				} else if (position % 4 == 1) {
					holder.rel_grid.setBackgroundColor(Color.parseColor("#e95b1d"));
				} else if (position % 4 == 2) {
					holder.rel_grid.setBackgroundColor(Color.parseColor("#e95b1d"));
				} else if (position % 4 == 3) {
					holder.rel_grid.setBackgroundColor(Color.parseColor("#273484"));
				}
			}
			// The listener is set again on every bind and captures this bind's position, so a
			// recycled cell acts for the product it currently shows. Before choosing a path, it
			// copies the product's name, description, id and AR selfie source into session for the
			// details screen.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String stReplace = mList.get(position).p_name;
					stReplace = stReplace.replace("::", "\'");

					sessionData.setObjectAsString(ApplicationConstants.MAGNET_NAME, stReplace);
					sessionData.setObjectAsString(ApplicationConstants.MAGNET_DESCRIPTION, mList.get(position).p_description);
					sessionData.setObjectAsString(ApplicationConstants.SELECTED_MAGNET_ID, mList.get(position).p_id);

					// The flag tells the next screen whether SAVE_AR_SELFIE_URL holds a local path
					// ("SD-Card") or a remote address ("URL"). The choice follows the same
					// p_magnetsdpath test the cover image uses.
					if (mList.get(position).p_magnetsdpath != null) {
						sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, mList.get(position).p_real_magnetSdPath);
						sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "SD-Card");
					} else {
						sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, mList.get(position).p_real_magnet);
						sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "URL");
					}

					// Online, an id not yet in saveMagnetRelatedData gets a full download, and a
					// known id gets a refresh that compares dates with the stored lists.
					// dialog.show() follows each request call; the request callbacks or the fetch
					// tasks dismiss it.
					if (commonCode.checkInternet()) {
						if (saveMagnetRelatedData.isEmpty()) {
							storeMagnetAnimationDataUsingWebservice(mList.get(position).p_id);
							dialog.show();
						} else {
							boolean check = false;
							// Linear membership scan. It keeps going after a match, so an id
							// listed twice gives the same result.
							for (int i = 0; i < saveMagnetRelatedData.size(); i++) {
								if (mList.get(position).p_id.equals(saveMagnetRelatedData.get(i))) {
									check = true;
								}
							}

							if (check) {
								checkingMagnetAnimationDataWithWebservice(mList.get(position).p_id);
								dialog.show();
							} else {
								storeMagnetAnimationDataUsingWebservice(mList.get(position).p_id);
								dialog.show();
							}
						}
					} else {
						// Offline, the details screen opens only for an id fetched before, using
						// whatever lists session already holds for it. Any other tap shows the
						// one-button message.
						if (saveMagnetRelatedData.isEmpty()) {
							single_button_dialog(context,
									"Oops! There is no magnet details available locally. Please check device internet connection and try again", "OK");
						} else {
							boolean check = false;
							for (int i = 0; i < saveMagnetRelatedData.size(); i++) {
								if (mList.get(position).p_id.equals(saveMagnetRelatedData.get(i))) {
									check = true;
								}
							}

							if (check) {
								// finish() removes the grid from the back stack, so leaving the
								// details screen does not return here.
								startActivity(new Intent(context, ProductDetailsActivity.class));
								finish();
							} else {
								single_button_dialog(context,
										"Oops! There is no magnet details available locally. Please check device internet connection and try again", "OK");
							}
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			// Counts the list this adapter wraps, which is the filtered list after a search.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so the same product gets a different id after a search filters
			// the list.
			return position;
		}
	}

	/**
	 * Requests the product by id and, on a success status, starts the refresh that compares the
	 * reply with the lists stored for that product. A failed status shows the server's message, a
	 * null reply shows the connection message, and a reply missing an expected field shows a
	 * generic error; each of these three cases dismisses the progress dialog.
	 */
	public void checkingMagnetAnimationDataWithWebservice(final String productId) {

		parameters = new ArrayList<NameValuePair>();

		new AsyncTaskUtility(context, parameters, ApplicationConstants.WEBSERVICE_URL + "api/getMagnetById/?p_id=" + productId, 1,
				new AsyncTaskInterface() {
					@Override
					public void getJSONObjectFromAsyncTask(JSONObject json) {
						if (json != null) {
							try {
								// getString throws JSONException when the status key is missing,
								// which lands in the catch block below.
								if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_SUCCESS)) {

									new CheckingDownloadedDataWithAvailable(json, productId).execute();
								} else if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_FAILED)) {
									commonCode.single_button_dialog(context, json.getString(ApplicationConstants.WEBSERVICE_MESSAGES), "OK");
									dialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();

								commonCode.single_button_dialog(context, "Web-Service Issue", "OK");
							}
						} else {
							commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
							dialog.dismiss();
						}
					}
				}).execute();
	}

	/**
	 * Sends the same request as the refresh path, but on success it downloads every entry without
	 * looking at stored lists. A JSONException here dismisses the dialog without showing a
	 * message.
	 */
	public void storeMagnetAnimationDataUsingWebservice(final String productId) {
		parameters = new ArrayList<NameValuePair>();

		new AsyncTaskUtility(context, parameters, ApplicationConstants.WEBSERVICE_URL + "api/getMagnetById/?p_id=" + productId, 1,
				new AsyncTaskInterface() {
					@Override
					public void getJSONObjectFromAsyncTask(JSONObject json) {
						if (json != null) {
							try {
								if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_SUCCESS)) {

									// The whole reply is handed to the task, which parses each
									// category from it by key.
									new DownloadAllWebserviceRelatedData(json, productId).execute();
								} else if (json.getString(ApplicationConstants.WEBSERVICE_STATUS).equals(ApplicationConstants.WEBSERVICE_ST_FAILED)) {
									commonCode.single_button_dialog(context, json.getString(ApplicationConstants.WEBSERVICE_MESSAGES), "OK");
									dialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();
							}
						} else {
							commonCode.single_button_dialog(context, getString(R.string.stInternetServerMessages), "OK");
							dialog.dismiss();
						}
					}
				}).execute();
	}

	/**
	 * Refreshes a product fetched before. onPreExecute, on the UI thread, handles each category in
	 * turn: it parses the reply's list, reads the stored list for productId, then launches one
	 * task per entry that either downloads the file or keeps the stored path. doInBackground only
	 * waits, and onPostExecute opens the details screen without waiting for the per-entry tasks,
	 * which keep writing to the shared lists and session afterwards.
	 */
	public class CheckingDownloadedDataWithAvailable extends AsyncTask<Void, Void, Void> {

		private JSONObject json;
		private String productId;

		public CheckingDownloadedDataWithAvailable(JSONObject json, final String productId) {
			this.json = json;
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A missing key in the reply throws JSONException, which skips every category after
			// it. onPostExecute still runs and opens the details screen with whatever was stored.
			try {
				magnet_itemObjects = new ArrayList<MagnetItemObject>();
				Gson gson = new Gson();
				magnet_itemObjects = gson.fromJson(json.getString(ApplicationConstants.SAVE_MAGNET_OBJECTS), new TypeToken<ArrayList<MagnetItemObject>>() {
				}.getType());

				// Reset before the read, so a missing stored entry means an empty old list, which
				// sends every entry to download.
				oldMagnet_itemObjects = new ArrayList<MagnetItemObject>();
				if (!sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_OBJECTS).equals(SessionData.ST_EMPTY)) {
					gson = new Gson();
					oldMagnet_itemObjects = gson.fromJson(sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_OBJECTS),
							new TypeToken<ArrayList<MagnetItemObject>>() {
							}.getType());
				}

				// There are three cases per category. No stored list: download all. Different
				// length: download all, since the indexes no longer line up. Same length: compare
				// dates index by index; for example, stored dates [t1, t2] and new dates [t1, t3]
				// copy the stored path for index 0 and download index 1.
				if (oldMagnet_itemObjects.isEmpty()) {
					for (int i = 0; i < magnet_itemObjects.size(); i++) {
						// The date is cleared now and handed to the task, which restores it only
						// if the download returns a path. A failed download leaves the date empty,
						// so the next refresh sees a difference and tries again.
						String p_img_datetime = magnet_itemObjects.get(i).p_img_datetime;
						magnet_itemObjects.get(i).p_img_datetime = "";
						// maxSize is the last index, and the task holding that index stores the
						// whole list; with two entries, the task for index 1 saves. An empty reply
						// list starts no task and leaves the stored list for this key as it was.
						new Magnet_Objects_ArrayList_AsyncTask(magnet_itemObjects.get(i).p_img, i, magnet_itemObjects.size() - 1, productId, p_img_datetime)
								.execute();
					}
				} else {
					if (oldMagnet_itemObjects.size() != magnet_itemObjects.size()) {
						for (int i = 0; i < magnet_itemObjects.size(); i++) {
							String p_img_datetime = magnet_itemObjects.get(i).p_img_datetime;
							magnet_itemObjects.get(i).p_img_datetime = "";
							new Magnet_Objects_ArrayList_AsyncTask(magnet_itemObjects.get(i).p_img, i, magnet_itemObjects.size() - 1, productId,
									p_img_datetime).execute();
						}
					} else {
						for (int i = 0; i < magnet_itemObjects.size(); i++) {
							// Calls equals on the stored date, so every stored entry must carry a
							// non-null date.
							if (!oldMagnet_itemObjects.get(i).p_img_datetime.equals(magnet_itemObjects.get(i).p_img_datetime)) {
								String p_img_datetime = magnet_itemObjects.get(i).p_img_datetime;
								magnet_itemObjects.get(i).p_img_datetime = "";
								new Magnet_Objects_ArrayList_AsyncTask(magnet_itemObjects.get(i).p_img, i, magnet_itemObjects.size() - 1, productId,
										p_img_datetime).execute();
							} else {
								// An unchanged entry needs no download, so this task copies the
								// stored local path back in, since the reply holds the remote
								// address. The date is not cleared on this path, so it stays equal
								// to the stored one.
								new SavingOldMagnet_Objects_ArrayList_AsyncTask(i, magnet_itemObjects.size() - 1, productId).execute();
							}
						}
					}
				}

				magnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
				gson = new Gson();
				magnet_Item_wtc_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_MAGNET_WTC), new TypeToken<ArrayList<MagnetItemWTC>>() {
				}.getType());

				oldMagnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
				if (!sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_WTC).equals(SessionData.ST_EMPTY)) {
					gson = new Gson();
					oldMagnet_Item_wtc_s = gson.fromJson(sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_WTC),
							new TypeToken<ArrayList<MagnetItemWTC>>() {
							}.getType());
				}

				// Same three-case comparison as for the objects above, keyed on p_wtc_datetime and
				// downloading p_wtc_img.
				if (oldMagnet_Item_wtc_s.isEmpty()) {
					for (int i = 0; i < magnet_Item_wtc_s.size(); i++) {
						String p_wtc_datetime = magnet_Item_wtc_s.get(i).p_wtc_datetime;
						magnet_Item_wtc_s.get(i).p_wtc_datetime = "";
						new Magnet_WTC_ArrayList_AsyncTask(magnet_Item_wtc_s.get(i).p_wtc_img, i, magnet_Item_wtc_s.size() - 1, productId, p_wtc_datetime)
								.execute();
					}
				} else {
					if (oldMagnet_Item_wtc_s.size() != magnet_Item_wtc_s.size()) {
						for (int i = 0; i < magnet_Item_wtc_s.size(); i++) {
							String p_wtc_datetime = magnet_Item_wtc_s.get(i).p_wtc_datetime;
							magnet_Item_wtc_s.get(i).p_wtc_datetime = "";
							new Magnet_WTC_ArrayList_AsyncTask(magnet_Item_wtc_s.get(i).p_wtc_img, i, magnet_Item_wtc_s.size() - 1, productId, p_wtc_datetime)
									.execute();
						}
					} else {
						for (int i = 0; i < magnet_Item_wtc_s.size(); i++) {
							if (!oldMagnet_Item_wtc_s.get(i).p_wtc_datetime.equals(magnet_Item_wtc_s.get(i).p_wtc_datetime)) {
								String p_wtc_datetime = magnet_Item_wtc_s.get(i).p_wtc_datetime;
								magnet_Item_wtc_s.get(i).p_wtc_datetime = "";
								new Magnet_WTC_ArrayList_AsyncTask(magnet_Item_wtc_s.get(i).p_wtc_img, i, magnet_Item_wtc_s.size() - 1, productId, p_wtc_datetime)
										.execute();
							} else {
								new SavingOldMagnet_WTC_ArrayList_AsyncTask(i, magnet_Item_wtc_s.size() - 1, productId).execute();
							}
						}
					}
				}

				magnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
				gson = new Gson();
				magnet_MagnetItem_animation_AudioVideo_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO),
						new TypeToken<ArrayList<MagnetItemAnimationAudioVideo>>() {
						}.getType());

				oldMagnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
				if (!sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO).equals(SessionData.ST_EMPTY)) {
					gson = new Gson();
					oldMagnet_MagnetItem_animation_AudioVideo_s = gson.fromJson(
							sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO),
							new TypeToken<ArrayList<MagnetItemAnimationAudioVideo>>() {
							}.getType());
				}

				// Same comparison for the audio and video files, keyed on av_datetime and
				// downloading audio_video.
				if (oldMagnet_MagnetItem_animation_AudioVideo_s.isEmpty()) {
					for (int i = 0; i < magnet_MagnetItem_animation_AudioVideo_s.size(); i++) {
						String av_datetime = magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime;
						magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime = "";
						new Magnet_Animation_AudioVideo_ArrayList_AsyncTask(magnet_MagnetItem_animation_AudioVideo_s.get(i).audio_video, i,
								magnet_MagnetItem_animation_AudioVideo_s.size() - 1, productId, av_datetime).execute();
					}
				} else {
					if (oldMagnet_MagnetItem_animation_AudioVideo_s.size() != magnet_MagnetItem_animation_AudioVideo_s.size()) {
						for (int i = 0; i < magnet_MagnetItem_animation_AudioVideo_s.size(); i++) {
							String av_datetime = magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime;
							magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime = "";
							new Magnet_Animation_AudioVideo_ArrayList_AsyncTask(magnet_MagnetItem_animation_AudioVideo_s.get(i).audio_video, i,
									magnet_MagnetItem_animation_AudioVideo_s.size() - 1, productId, av_datetime).execute();
						}
					} else {
						for (int i = 0; i < magnet_MagnetItem_animation_AudioVideo_s.size(); i++) {
							if (!oldMagnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime.equals(magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime)) {
								String av_datetime = magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime;
								magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime = "";
								new Magnet_Animation_AudioVideo_ArrayList_AsyncTask(magnet_MagnetItem_animation_AudioVideo_s.get(i).audio_video, i,
										magnet_MagnetItem_animation_AudioVideo_s.size() - 1, productId, av_datetime).execute();
							} else {
								new SavingOldMagnet_Animation_AudioVideo_ArrayList_AsyncTask(i, magnet_MagnetItem_animation_AudioVideo_s.size() - 1,
										productId).execute();
							}
						}
					}
				}

				magnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();
				gson = new Gson();
				magnetItemMagnet_gifts_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_GIFTS), new TypeToken<ArrayList<MagnetItemGifts>>() {
				}.getType());

				oldMagnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();
				if (!sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_GIFTS).equals(SessionData.ST_EMPTY)) {
					gson = new Gson();
					oldMagnetItemMagnet_gifts_s = gson.fromJson(sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_GIFTS),
							new TypeToken<ArrayList<MagnetItemGifts>>() {
							}.getType());
				}

				// Same comparison for gifts, keyed on pg_gift_datetime and downloading
				// pg_gift_image.
				if (oldMagnetItemMagnet_gifts_s.isEmpty()) {
					for (int i = 0; i < magnetItemMagnet_gifts_s.size(); i++) {
						String pg_gift_datetime = magnetItemMagnet_gifts_s.get(i).pg_gift_datetime;
						magnetItemMagnet_gifts_s.get(i).pg_gift_datetime = "";
						new Magnet_Gifts_ArrayList_AsyncTask(magnetItemMagnet_gifts_s.get(i).pg_gift_image, i, magnetItemMagnet_gifts_s.size() - 1, productId,
								pg_gift_datetime).execute();
					}
				} else {
					if (oldMagnetItemMagnet_gifts_s.size() != magnetItemMagnet_gifts_s.size()) {
						for (int i = 0; i < magnetItemMagnet_gifts_s.size(); i++) {
							String pg_gift_datetime = magnetItemMagnet_gifts_s.get(i).pg_gift_datetime;
							magnetItemMagnet_gifts_s.get(i).pg_gift_datetime = "";
							new Magnet_Gifts_ArrayList_AsyncTask(magnetItemMagnet_gifts_s.get(i).pg_gift_image, i, magnetItemMagnet_gifts_s.size() - 1,
									productId, pg_gift_datetime).execute();
						}
					} else {
						for (int i = 0; i < magnetItemMagnet_gifts_s.size(); i++) {
							if (!oldMagnetItemMagnet_gifts_s.get(i).pg_gift_datetime.equals(magnetItemMagnet_gifts_s.get(i).pg_gift_datetime)) {
								String pg_gift_datetime = magnetItemMagnet_gifts_s.get(i).pg_gift_datetime;
								magnetItemMagnet_gifts_s.get(i).pg_gift_datetime = "";
								new Magnet_Gifts_ArrayList_AsyncTask(magnetItemMagnet_gifts_s.get(i).pg_gift_image, i, magnetItemMagnet_gifts_s.size() - 1,
										productId, pg_gift_datetime).execute();
							} else {
								new SavingOldMagnet_Gifts_ArrayList_AsyncTask(i, magnetItemMagnet_gifts_s.size() - 1, productId).execute();
							}
						}
					}
				}

				magnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
				gson = new Gson();
				magnet_Item_animation_Details_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_ANIMATION_DETAILS),
						new TypeToken<ArrayList<MagnetItemAnimationDetails>>() {
						}.getType());

				oldMagnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
				if (!sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_ANIMATION_DETAILS).equals(SessionData.ST_EMPTY)) {
					gson = new Gson();
					oldMagnet_Item_animation_Details_s = gson.fromJson(
							sessionData.getObjectAsString(productId + ApplicationConstants.SAVE_ANIMATION_DETAILS),
							new TypeToken<ArrayList<MagnetItemAnimationDetails>>() {
							}.getType());
				}

				// Only entries with catch_me "1" have an image downloaded. Other entries keep the
				// server value as it was parsed. The last entry that gets a task saves the list.
				int lastCatchMe = lastTaskIndex(false);
				// With no stored list or a different length, every catch_me "1" entry is
				// downloaded, and lastCatchMe, the highest such index, is the one whose task
				// saves. When no entry has catch_me "1", lastCatchMe is -1, no task starts and
				// nothing is saved for this key.
				if (oldMagnet_Item_animation_Details_s.isEmpty()) {
					for (int i = 0; i < magnet_Item_animation_Details_s.size(); i++) {
						if (magnet_Item_animation_Details_s.get(i).catch_me.equals("1")) {
							String date_creation = magnet_Item_animation_Details_s.get(i).date_creation;
							magnet_Item_animation_Details_s.get(i).date_creation = "";
							new AnimationDetails_ArrayList_AsyncTask(magnet_Item_animation_Details_s.get(i).pg_gift_image, i,
									lastCatchMe, productId, date_creation).execute();
						}
					}
				} else {
					if (oldMagnet_Item_animation_Details_s.size() != magnet_Item_animation_Details_s.size()) {
						for (int i = 0; i < magnet_Item_animation_Details_s.size(); i++) {
							if (magnet_Item_animation_Details_s.get(i).catch_me.equals("1")) {
								String date_creation = magnet_Item_animation_Details_s.get(i).date_creation;
								magnet_Item_animation_Details_s.get(i).date_creation = "";
								new AnimationDetails_ArrayList_AsyncTask(magnet_Item_animation_Details_s.get(i).pg_gift_image, i,
										lastCatchMe, productId, date_creation).execute();
							}
						}
					} else {
						// When the lists have the same length, the saving index also counts
						// unchanged entries, because those get a SavingOld task too. Example:
						// catch_me [1, 0] with entry 1 unchanged gives 1, so the SavingOld task
						// for index 1 stores the list.
						int lastTask = lastTaskIndex(true);
						for (int i = 0; i < magnet_Item_animation_Details_s.size(); i++) {
							// A changed entry whose catch_me is not "1" starts no task, while an
							// unchanged entry gets a SavingOld task whatever its catch_me.
							if (!oldMagnet_Item_animation_Details_s.get(i).date_creation.equals(magnet_Item_animation_Details_s.get(i).date_creation)) {
								if (magnet_Item_animation_Details_s.get(i).catch_me.equals("1")) {
									String date_creation = magnet_Item_animation_Details_s.get(i).date_creation;
									magnet_Item_animation_Details_s.get(i).date_creation = "";
									new AnimationDetails_ArrayList_AsyncTask(magnet_Item_animation_Details_s.get(i).pg_gift_image, i,
											lastTask, productId, date_creation).execute();
								}
							} else {
								new SavingOldAnimationDetails_ArrayList_AsyncTask(i, lastTask, productId).execute();
							}
						}
					}
				}

				magnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
				sortingMagnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
				gson = new Gson();
				magnet_Item_animation_Points_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_ANIMATION_POINTS),
						new TypeToken<ArrayList<MagnetItemAnimationPoints>>() {
						}.getType());
				// Keep only the points that are not marked as deleted
				for (int i = 0; i < magnet_Item_animation_Points_s.size(); i++) {
					if (magnet_Item_animation_Points_s.get(i).is_deleted.equals("0")) {
						sortingMagnet_Item_animation_Points_s.add(magnet_Item_animation_Points_s.get(i));
					}
				}
				// Points have no files, so the filtered list is stored at once under productId
				// plus the points key; every entry whose is_deleted is anything but "0" is
				// dropped.
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_ANIMATION_POINTS, gson.toJson(sortingMagnet_Item_animation_Points_s));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits one second on a worker thread before onPostExecute; nothing here joins the
				// per-entry tasks.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Records the id and persists the list before leaving. The id is appended even when
			// already present, so the stored list can hold it more than once, and the membership
			// scans in the tap handler give the same result either way.
			dialog.dismiss();

			saveMagnetRelatedData.add(productId);
			Gson gson = new Gson();
			sessionData.setObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE, gson.toJson(saveMagnetRelatedData));

			// Opens the details screen and closes this one, whether or not the per-entry tasks
			// have finished.
			startActivity(new Intent(context, ProductDetailsActivity.class));
			finish();
		}
	}

	/**
	 * First fetch of a product: every entry in every category is downloaded with no comparison.
	 * Gifts and animation details are also stored raw before their downloads start, so session
	 * holds a list for those keys even if no task reaches the last index. It then waits 100 ms,
	 * records the id and opens the details screen.
	 */
	public class DownloadAllWebserviceRelatedData extends AsyncTask<Void, Void, Void> {

		private JSONObject json;
		private String productId;

		public DownloadAllWebserviceRelatedData(JSONObject json, final String productId) {
			this.json = json;
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				magnet_itemObjects = new ArrayList<MagnetItemObject>();
				Gson gson = new Gson();
				magnet_itemObjects = gson.fromJson(json.getString(ApplicationConstants.SAVE_MAGNET_OBJECTS), new TypeToken<ArrayList<MagnetItemObject>>() {
				}.getType());
				// Same clear-then-restore date handling as the refresh, so a failed download
				// leaves the date empty in the stored list.
				for (int i = 0; i < magnet_itemObjects.size(); i++) {
					String p_img_datetime = magnet_itemObjects.get(i).p_img_datetime;
					magnet_itemObjects.get(i).p_img_datetime = "";
					new Magnet_Objects_ArrayList_AsyncTask(magnet_itemObjects.get(i).p_img, i, magnet_itemObjects.size() - 1, productId, p_img_datetime)
							.execute();
				}

				magnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
				gson = new Gson();
				magnet_Item_wtc_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_MAGNET_WTC), new TypeToken<ArrayList<MagnetItemWTC>>() {
				}.getType());
				for (int i = 0; i < magnet_Item_wtc_s.size(); i++) {
					String p_wtc_datetime = magnet_Item_wtc_s.get(i).p_wtc_datetime;
					magnet_Item_wtc_s.get(i).p_wtc_datetime = "";
					new Magnet_WTC_ArrayList_AsyncTask(magnet_Item_wtc_s.get(i).p_wtc_img, i, magnet_Item_wtc_s.size() - 1, productId, p_wtc_datetime)
							.execute();
				}

				magnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
				gson = new Gson();
				magnet_MagnetItem_animation_AudioVideo_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO),
						new TypeToken<ArrayList<MagnetItemAnimationAudioVideo>>() {
						}.getType());
				for (int i = 0; i < magnet_MagnetItem_animation_AudioVideo_s.size(); i++) {
					String av_datetime = magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime;
					magnet_MagnetItem_animation_AudioVideo_s.get(i).av_datetime = "";
					new Magnet_Animation_AudioVideo_ArrayList_AsyncTask(magnet_MagnetItem_animation_AudioVideo_s.get(i).audio_video, i,
							magnet_MagnetItem_animation_AudioVideo_s.size() - 1, productId, av_datetime).execute();
				}

				magnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();
				gson = new Gson();
				magnetItemMagnet_gifts_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_GIFTS), new TypeToken<ArrayList<MagnetItemGifts>>() {
				}.getType());
				// Stored raw first; the task for the last index later overwrites this with local
				// paths.
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_GIFTS, gson.toJson(magnetItemMagnet_gifts_s));
				for (int i = 0; i < magnetItemMagnet_gifts_s.size(); i++) {
					String pg_gift_datetime = magnetItemMagnet_gifts_s.get(i).pg_gift_datetime;
					magnetItemMagnet_gifts_s.get(i).pg_gift_datetime = "";
					new Magnet_Gifts_ArrayList_AsyncTask(magnetItemMagnet_gifts_s.get(i).pg_gift_image, i, magnetItemMagnet_gifts_s.size() - 1, productId,
							pg_gift_datetime).execute();
				}

				magnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
				gson = new Gson();
				magnet_Item_animation_Details_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_ANIMATION_DETAILS),
						new TypeToken<ArrayList<MagnetItemAnimationDetails>>() {
						}.getType());
				// Serialised with server values before the loop below clears any dates, so a list
				// is stored even when no entry has catch_me "1".
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_ANIMATION_DETAILS, gson.toJson(magnet_Item_animation_Details_s));
				// The last entry that gets a download task saves the list with the local paths.
				int lastCatchMe = lastTaskIndex(false);
				for (int i = 0; i < magnet_Item_animation_Details_s.size(); i++) {
					if (magnet_Item_animation_Details_s.get(i).catch_me.equals("1")) {
						String date_creation = magnet_Item_animation_Details_s.get(i).date_creation;
						magnet_Item_animation_Details_s.get(i).date_creation = "";
						new AnimationDetails_ArrayList_AsyncTask(magnet_Item_animation_Details_s.get(i).pg_gift_image, i,
								lastCatchMe, productId, date_creation).execute();
					}
				}

				magnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
				sortingMagnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
				gson = new Gson();
				magnet_Item_animation_Points_s = gson.fromJson(json.getString(ApplicationConstants.SAVE_ANIMATION_POINTS),
						new TypeToken<ArrayList<MagnetItemAnimationPoints>>() {
						}.getType());
				// Keep only the points that are not marked as deleted
				for (int i = 0; i < magnet_Item_animation_Points_s.size(); i++) {
					if (magnet_Item_animation_Points_s.get(i).is_deleted.equals("0")) {
						sortingMagnet_Item_animation_Points_s.add(magnet_Item_animation_Points_s.get(i));
					}
				}
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_ANIMATION_POINTS, gson.toJson(sortingMagnet_Item_animation_Points_s));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The per-entry tasks are not awaited here either; this only delays onPostExecute
				// by 100 ms.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dialog.dismiss();

			// Adding the id sends the next online tap for this product down the refresh path and
			// lets an offline tap open details.
			saveMagnetRelatedData.add(productId);
			Gson gson = new Gson();
			sessionData.setObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE, gson.toJson(saveMagnetRelatedData));

			startActivity(new Intent(context, ProductDetailsActivity.class));
			finish();
		}
	}

	/**
	 * Downloads one object image for one index. doInBackground writes the file, and onPostExecute,
	 * on the UI thread, writes the result by index into whatever list magnet_itemObjects holds at
	 * that moment.
	 */
	public class Magnet_Objects_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String imageUrl, imageSavePath, productId, magnetDateTime;
		private int position, maxSize;

		public Magnet_Objects_ArrayList_AsyncTask(String uploadImageUrl, int position, int maxSize, final String productId, final String stMagnetDateTime) {
			this.imageUrl = uploadImageUrl;
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
			this.magnetDateTime = stMagnetDateTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Gets the local path, or SessionData.ST_EMPTY when the URL is null or the download
			// throws.
			imageSavePath = saveToSdCard(imageUrl);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The remote address is replaced with the local result even when that result is the
			// empty value; the date is restored only when a real path came back.
			magnet_itemObjects.get(position).p_img = imageSavePath;
			magnet_itemObjects.get(position).p_img_datetime = imageSavePath.equals(SessionData.ST_EMPTY) ? "" : magnetDateTime;
			// Only the task for the last index saves, and it stores the whole list as it stands at
			// that moment.
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_OBJECTS, gson.toJson(magnet_itemObjects));

				System.out.println("Print magnet_itemObjects:-  " + gson.toJson(magnet_itemObjects));
			}
		}
	}

	/**
	 * Used for an entry whose date matches the stored list. It does no background work: it copies
	 * the stored local path at the same index into the fresh list, and the last-index task saves.
	 * Reading the old list by index relies on both lists having the same length, which is the only
	 * case that starts this task.
	 */
	public class SavingOldMagnet_Objects_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String productId;
		private int position, maxSize;

		public SavingOldMagnet_Objects_ArrayList_AsyncTask(int position, int maxSize, final String productId) {
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Only the path is copied; the date already equals the stored one because it was never
			// cleared for this entry.
			magnet_itemObjects.get(position).p_img = oldMagnet_itemObjects.get(position).p_img;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_OBJECTS, gson.toJson(magnet_itemObjects));

				System.out.println("Print magnet_itemObjects:-  " + gson.toJson(magnet_itemObjects));
			}
		}
	}

	/**
	 * Same download-and-store steps as the object task, applied to p_wtc_img and p_wtc_datetime
	 * and stored under productId plus SAVE_MAGNET_WTC.
	 */
	public class Magnet_WTC_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String imageUrl, imageSavePath, productId, p_wtc_datetime;
		private int position, maxSize;

		public Magnet_WTC_ArrayList_AsyncTask(String uploadImageUrl, int position, int maxSize, final String productId, final String stP_wtcDateTime) {
			this.imageUrl = uploadImageUrl;
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
			this.p_wtc_datetime = stP_wtcDateTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			imageSavePath = saveToSdCard(imageUrl);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// An empty path from a failed download also empties the date, so the next refresh
			// downloads this entry again.
			magnet_Item_wtc_s.get(position).p_wtc_img = imageSavePath;
			magnet_Item_wtc_s.get(position).p_wtc_datetime = imageSavePath.equals(SessionData.ST_EMPTY) ? "" : p_wtc_datetime;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_WTC, gson.toJson(magnet_Item_wtc_s));

				System.out.println("Print magnet_Item_wtc_s:-  " + gson.toJson(magnet_Item_wtc_s));
			}
		}
	}

	/**
	 * Same-length case for WTC entries: copies the stored p_wtc_img at this index, and the
	 * last-index task stores the list.
	 */
	public class SavingOldMagnet_WTC_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String productId;
		private int position, maxSize;

		public SavingOldMagnet_WTC_ArrayList_AsyncTask(int position, int maxSize, final String productId) {
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			magnet_Item_wtc_s.get(position).p_wtc_img = oldMagnet_Item_wtc_s.get(position).p_wtc_img;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_WTC, gson.toJson(magnet_Item_wtc_s));

				System.out.println("Print magnet_Item_wtc_s:-  " + gson.toJson(magnet_Item_wtc_s));
			}
		}
	}

	/**
	 * Downloads one audio or video file and puts its local path into audio_video at this index.
	 */
	public class Magnet_Animation_AudioVideo_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String imageUrl, audioVideoSavePath, productId, av_datetime;
		private int position, maxSize;

		public Magnet_Animation_AudioVideo_ArrayList_AsyncTask(String uploadImageUrl, int position, int maxSize, final String productId, final String stAvDateTime) {
			this.imageUrl = uploadImageUrl;
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
			this.av_datetime = stAvDateTime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			audioVideoSavePath = saveToSdCard(imageUrl);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			magnet_MagnetItem_animation_AudioVideo_s.get(position).audio_video = audioVideoSavePath;
			// The date is kept only when a file was saved, so the next refresh retries any entry
			// that failed.
			magnet_MagnetItem_animation_AudioVideo_s.get(position).av_datetime = audioVideoSavePath.equals(SessionData.ST_EMPTY) ? "" : av_datetime;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO, gson.toJson(magnet_MagnetItem_animation_AudioVideo_s));

				System.out.println("Print magnet_MagnetItem_animation_AudioVideo_s:-  " + gson.toJson(magnet_MagnetItem_animation_AudioVideo_s));
			}
		}
	}

	/**
	 * Same-length case for audio and video entries: copies the stored audio_video path at this
	 * index.
	 */
	public class SavingOldMagnet_Animation_AudioVideo_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String productId;
		private int position, maxSize;

		public SavingOldMagnet_Animation_AudioVideo_ArrayList_AsyncTask(int position, int maxSize, final String productId) {
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			magnet_MagnetItem_animation_AudioVideo_s.get(position).audio_video = oldMagnet_MagnetItem_animation_AudioVideo_s.get(position).audio_video;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO, gson.toJson(magnet_MagnetItem_animation_AudioVideo_s));

				System.out.println("Print magnet_MagnetItem_animation_AudioVideo_s:-  " + gson.toJson(magnet_MagnetItem_animation_AudioVideo_s));
			}
		}
	}

	/**
	 * Downloads one gift image and puts its local path into pg_gift_image at this index.
	 */
	public class Magnet_Gifts_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String imageUrl, audioVideoSavePath, productId, pg_gift_datetime;
		private int position, maxSize;

		public Magnet_Gifts_ArrayList_AsyncTask(String uploadImageUrl, int position, int maxSize, final String productId, final String stPg_gift_datetime) {
			this.imageUrl = uploadImageUrl;
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
			this.pg_gift_datetime = stPg_gift_datetime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			audioVideoSavePath = saveToSdCard(imageUrl);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			magnetItemMagnet_gifts_s.get(position).pg_gift_image = audioVideoSavePath;
			// The date is kept only when a file was saved, so the next refresh retries any entry
			// that failed.
			magnetItemMagnet_gifts_s.get(position).pg_gift_datetime = audioVideoSavePath.equals(SessionData.ST_EMPTY) ? "" : pg_gift_datetime;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_GIFTS, gson.toJson(magnetItemMagnet_gifts_s));

				System.out.println("Print magnetItemMagnet_gifts_s:-  " + gson.toJson(magnetItemMagnet_gifts_s));
			}
		}
	}

	/**
	 * Same-length case for gift entries: copies the stored pg_gift_image path at this index.
	 */
	public class SavingOldMagnet_Gifts_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String productId;
		private int position, maxSize;

		public SavingOldMagnet_Gifts_ArrayList_AsyncTask(int position, int maxSize, final String productId) {
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			magnetItemMagnet_gifts_s.get(position).pg_gift_image = oldMagnetItemMagnet_gifts_s.get(position).pg_gift_image;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_GIFTS, gson.toJson(magnetItemMagnet_gifts_s));

				System.out.println("Print magnetItemMagnet_gifts_s:-  " + gson.toJson(magnetItemMagnet_gifts_s));
			}
		}
	}

	/**
	 * maxSize here is the index from lastTaskIndex rather than the size minus one, because only
	 * some detail entries get a task. That index always belongs to an entry that does get one.
	 */
	public class AnimationDetails_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String imageUrl, pgGiftImage, productId, date_creation;
		private int position, maxSize;

		public AnimationDetails_ArrayList_AsyncTask(String uploadImageUrl, int position, int maxSize, final String productId, final String stDateCreation) {
			this.imageUrl = uploadImageUrl;
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
			this.date_creation = stDateCreation;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			pgGiftImage = saveToSdCard(imageUrl);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			magnet_Item_animation_Details_s.get(position).pg_gift_image = pgGiftImage;
			// An empty path also empties date_creation, so the next refresh sees a changed date
			// for this entry.
			magnet_Item_animation_Details_s.get(position).date_creation = pgGiftImage.equals(SessionData.ST_EMPTY) ? "" : date_creation;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_ANIMATION_DETAILS, gson.toJson(magnet_Item_animation_Details_s));

				System.out.println("Print magnet_Item_animation_Details_s:-  " + gson.toJson(magnet_Item_animation_Details_s));
			}
		}
	}

	/**
	 * Same-length case for animation details: copies the stored pg_gift_image at this index,
	 * whatever the entry's catch_me.
	 */
	public class SavingOldAnimationDetails_ArrayList_AsyncTask extends AsyncTask<Void, Void, Void> {

		private String productId;
		private int position, maxSize;

		public SavingOldAnimationDetails_ArrayList_AsyncTask(int position, int maxSize, final String productId) {
			this.position = position;
			this.maxSize = maxSize;
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			magnet_Item_animation_Details_s.get(position).pg_gift_image = oldMagnet_Item_animation_Details_s.get(position).pg_gift_image;
			if (position == maxSize) {
				Gson gson = new Gson();
				sessionData.setObjectAsString(productId + ApplicationConstants.SAVE_ANIMATION_DETAILS, gson.toJson(magnet_Item_animation_Details_s));

				System.out.println("Print magnet_Item_animation_Details_s:-  " + gson.toJson(magnet_Item_animation_Details_s));
			}
		}
	}

	/**
	 * The index of the last animation detail that gets a task: a catch_me "1" entry or, with
	 * unchangedToo, one whose date matches the stored list. -1 when there is none.
	 */
	private int lastTaskIndex(boolean unchangedToo) {
		int last = -1;
		// Example with unchangedToo false: catch_me [1, 0, 1, 0] gives 2; with it true, an
		// unchanged entry at index 3 makes it 3. Passing true reads the stored list by index, and
		// the only such call is made when both lists have the same length.
		for (int i = 0; i < magnet_Item_animation_Details_s.size(); i++) {
			if (magnet_Item_animation_Details_s.get(i).catch_me.equals("1") || (unchangedToo
					&& oldMagnet_Item_animation_Details_s.get(i).date_creation.equals(magnet_Item_animation_Details_s.get(i).date_creation))) {
				last = i;
			}
		}
		return last;
	}

	/**
	 * Downloads one URL into the app folder on external storage and returns the file path, or
	 * SessionData.ST_EMPTY when the URL is null or any step throws. It is called from
	 * doInBackground, so it blocks a worker thread for the whole transfer.
	 */
	public String saveToSdCard(String mdownloadFileUrl) {
		String imagePath = SessionData.ST_EMPTY;
		if (mdownloadFileUrl != null) {
			// Folder named by SD_CARD_FOLDER_NAME directly under external storage; mkdir creates
			// only that one level.
			File file = new File(Environment.getExternalStorageDirectory(), ApplicationConstants.SD_CARD_FOLDER_NAME);
			// The file name is the text after the last "/"; for example, "a/b/pic.png" gives
			// "pic.png". Two URLs ending in the same name write to the same file, and any query
			// string stays part of the name.
			String[] stringObjectPath = mdownloadFileUrl.split("/");
			String fileName = stringObjectPath[stringObjectPath.length - 1];

			// The path is built before the download. A download that throws returns the empty
			// session value instead, so the file is fetched again on the next refresh.
			imagePath = file + "/" + fileName;

			InputStream input = null;
			OutputStream output = null;
			try {
				if (!file.exists())
					file.mkdir();
				URL url = new URL(mdownloadFileUrl);
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();

				// Streams the body in 1 KB chunks through an 8 KB buffer until read returns -1.
				// FileOutputStream replaces any existing file with the same name.
				input = new BufferedInputStream(url.openStream(), 8192);
				output = new FileOutputStream(imagePath);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				// Callers store this empty value as the path and clear the date; whichever streams
				// were opened are then closed.
				imagePath = SessionData.ST_EMPTY;
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException closing) {
					closing.printStackTrace();
				}
			}
		}

		return imagePath;
	}

	// Device Resolution
	private String getDeviceResolution() {
		// Maps the exact densityDpi to a bucket name; any density without its own case, such as
		// 420, stays "Unknown".
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		String size = "Unknown";

		int density = metrics.densityDpi;

		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			size = "LDPI";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			size = "MDPI";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			size = "HDPI";
			break;
		case DisplayMetrics.DENSITY_TV:
			size = "TV";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			size = "XHDPI";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			size = "XXHDPI";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			size = "XXXHDPI";
			break;
		}

		return size;
	}

	/**
	 * Shows a message in a new dialog on each call, with one button that only closes it; the back
	 * key cannot cancel it. Used for the offline messages in the tap handler.
	 */
	public void single_button_dialog(Context context, String stMessage, String stButtonText) {
		final Dialog dialogCustom = new Dialog(context);
		dialogCustom.setContentView(R.layout.dialog_ok);

		dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogCustom.setCancelable(false);

		final TextView textViewDialogMessage = (TextView) dialogCustom.findViewById(R.id.text_view_dialog_message);
		textViewDialogMessage.setText(stMessage);

		final Button buttonDialogOk = (Button) dialogCustom.findViewById(R.id.button_ok);
		buttonDialogOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCustom.dismiss();
			}
		});

		dialogCustom.show();
	}
}
