/*
 * Loads the selected magnet's stored data from SessionData, shows its name, description and AR
 * selfie image, and flattens that data into one JSON document for the next screens. onCreate turns
 * each Gson-serialized session string into a list field, then calls createJsonObjectForWebservice,
 * which reads those fields. That method joins the lists by story id (s_id) and sprite id
 * (p_img_id), and writes the result plus several derived values back to SessionData. The scan
 * button checks camera permission before opening NewCamActivity with the back camera and closing
 * this screen.
 */
package com.mileza.androidliveapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mileza.androidliveapp.custom_view.JustifiedTextView;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.model.MagnetItem;
import com.mileza.androidliveapp.model.MagnetItemAnimationAudioVideo;
import com.mileza.androidliveapp.model.MagnetItemAnimationDetails;
import com.mileza.androidliveapp.model.MagnetItemAnimationPoints;
import com.mileza.androidliveapp.model.MagnetItemGifts;
import com.mileza.androidliveapp.model.MagnetItemObject;
import com.mileza.androidliveapp.model.MagnetItemWTC;
import com.mileza.androidliveapp.model.MagnetsQuestionArrayList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends Activity {

	/**
	 * Set to this activity in onCreate and passed to the session, helper, image loader and
	 * intents.
	 */
	private Context context;
	private SessionData sessionData;
	private CommonCode commonCode;
	private TextView tvMainTitle;
	private RelativeLayout relativeLayoutTransparency;

	private JustifiedTextView viMagnetDescription;
	private TextView tvMagnetName, tvMagnetDescription;

	private ImageView ivBack, ivScan, ivDescription;
	/**
	 * Read from the session in onCreate before any per-magnet key is built, because every
	 * per-magnet key is this id followed by a constant.
	 */
	private String selectedMagnetId;
	private ProgressBar progressBar;

	/**
	 * The lists below start empty and onCreate replaces them from the session;
	 * createJsonObjectForWebservice reads them and relies on onCreate having run first.
	 */
	private ArrayList<MagnetItemObject> magnet_itemObjects = new ArrayList<MagnetItemObject>();
	private ArrayList<MagnetItemWTC> magnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
	
	private ArrayList<MagnetItemAnimationAudioVideo> magnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
	private ArrayList<MagnetItemAnimationDetails> magnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
	/**
	 * Animation rows whose catch_me is "1"; rebuilt in createJsonObjectForWebservice and read only
	 * there.
	 */
	private ArrayList<MagnetItemAnimationDetails> magnet_catchMe_Details_arrayLists = new ArrayList<MagnetItemAnimationDetails>();
	/**
	 * Gift ids of catch-me rows, made distinct before one CatchMEInfo entry is built per id.
	 */
	private ArrayList<String> magnet_catchMe_ArrayLists = new ArrayList<String>();

	private ArrayList<MagnetItemAnimationPoints> magnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
	private ArrayList<MagnetItemGifts> magnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();
	private ArrayList<MagnetItem> allMagnetsListing = new ArrayList<MagnetItem>();
	private ArrayList<MagnetsQuestionArrayList> allMagnetsQuestionArrayLists = new ArrayList<MagnetsQuestionArrayList>();

	/**
	 * randomNo is a sequential index into the stored question sets, not a random draw; it moves
	 * one step per visit and is persisted under ADD_UNIQUE_QUESTIONS_EVERYTIME.
	 */
	private int questionArrayListSize, randomNo = 0;

	private ImageLoader customImageLoader;
	private DisplayImageOptions options;

	/**
	 * Map keys for the entries in viewPagerArrayLists; the audio and video keys appear in a map
	 * only when a matching media row exists.
	 */
	private String imageSpHeight = "imageSpHeight", imageSpWidth = "imageSpWidth",
			animationDuration = "animationDuration", spriteAnimationSequence = "spriteAnimationSequence",
			spriteImagePath = "spriteImagePath", spriteImageId = "spriteImageId",
			audioType = "audioType", audioPath = "audioPath",
			videoType = "videoType", videoPath = "videoPath";

	/**
	 * One map per matching sprite and animation-row pair, stored as JSON under
	 * CHEAT_ANIMATION_ARRAYLIST.
	 */
	private ArrayList<HashMap<String, String>> viewPagerArrayLists = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetails_activity_1);
		context = this;
		sessionData = new SessionData(context);
		commonCode = new CommonCode(context);

		relativeLayoutTransparency = (RelativeLayout) findViewById(R.id.relativeLayoutTransparency);
		viMagnetDescription = (JustifiedTextView) findViewById(R.id.viMagnetDescription);

		tvMainTitle = (TextView) findViewById(R.id.tvMainTitle);
		// Selecting the title TextView lets a marquee ellipsize setting in the layout scroll long
		// titles.
		tvMainTitle.setSelected(true);

		selectedMagnetId = sessionData.getObjectAsString(ApplicationConstants.SELECTED_MAGNET_ID);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Each list defaults to empty and is replaced only when the session holds something other
		// than ST_EMPTY, so absent data gives an empty list rather than a parse of an empty value.
		allMagnetsQuestionArrayLists = new ArrayList<MagnetsQuestionArrayList>();
		if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_QUESTIONS).equals(SessionData.ST_EMPTY)) {
			allMagnetsQuestionArrayLists = new Gson().fromJson(
					sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_QUESTIONS),
					new TypeToken<ArrayList<MagnetsQuestionArrayList>>() {
					}.getType());
		}

		// Cycle through the questions, one further on each visit
		questionArrayListSize = allMagnetsQuestionArrayLists.size();
		// On the first visit the key is empty, so 0 is stored and used without advancing. Later
		// visits read the stored index and step it. With 3 sets the visits use 0, 1, 2, 0, and so
		// on. When the list is empty the index resets to 0 because 0 >= -1.
		if (sessionData.getObjectAsString(ApplicationConstants.ADD_UNIQUE_QUESTIONS_EVERYTIME)
				.equals(SessionData.ST_EMPTY)) {
			sessionData.setObjectAsString(ApplicationConstants.ADD_UNIQUE_QUESTIONS_EVERYTIME, randomNo + "");
		} else {
			// Integer.parseInt throws NumberFormatException if the stored text is not a whole
			// number; only this class's integer writes to the key are shown.
			randomNo = Integer.parseInt(
					sessionData.getObjectAsString(ApplicationConstants.ADD_UNIQUE_QUESTIONS_EVERYTIME));
			// Wraps at the last question, also when a shorter list has since been saved.
			if (randomNo >= questionArrayListSize - 1) {
				randomNo = 0;
			} else {
				randomNo++;
			}
		}

		allMagnetsListing = new ArrayList<MagnetItem>();
		// Holds every magnet; createJsonObjectForWebservice searches it for the one whose p_id
		// equals selectedMagnetId.
		if (!sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST).equals(SessionData.ST_EMPTY)) {
			allMagnetsListing = new Gson().fromJson(
					sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
					new TypeToken<ArrayList<MagnetItem>>() {
					}.getType());
		}

		magnet_itemObjects = new ArrayList<MagnetItemObject>();
		// Per-magnet sprite objects; createJsonObjectForWebservice matches them to animation rows
		// by p_img_id.
		if (!sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_MAGNET_OBJECTS).equals(SessionData.ST_EMPTY)) {
			magnet_itemObjects = new Gson().fromJson(
					sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_MAGNET_OBJECTS),
					new TypeToken<ArrayList<MagnetItemObject>>() {
					}.getType());
		}

		// Per-magnet WTC rows; only the first one is written to the JSON.
		magnet_Item_wtc_s = new ArrayList<MagnetItemWTC>();
		if (!sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_MAGNET_WTC)
				.equals(SessionData.ST_EMPTY)) {
			magnet_Item_wtc_s = new Gson().fromJson(
					sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_MAGNET_WTC),
					new TypeToken<ArrayList<MagnetItemWTC>>() {
			}.getType());
		}

		// Per-magnet audio and video rows, joined to animation rows by s_id and to catch-me
		// sprites by p_img_id.
		magnet_MagnetItem_animation_AudioVideo_s = new ArrayList<MagnetItemAnimationAudioVideo>();
		if (!sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO).equals(SessionData.ST_EMPTY)) {
			magnet_MagnetItem_animation_AudioVideo_s = new Gson().fromJson(
					sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO),
					new TypeToken<ArrayList<MagnetItemAnimationAudioVideo>>() {
					}.getType());
		}

		// Per-magnet animation rows; catch_me "0" rows feed AnimationDetails and catch_me "1" rows
		// feed CatchMEInfo.
		magnet_Item_animation_Details_s = new ArrayList<MagnetItemAnimationDetails>();
		if (!sessionData.getObjectAsString(selectedMagnetId+ ApplicationConstants.SAVE_ANIMATION_DETAILS).equals(SessionData.ST_EMPTY)) {
			magnet_Item_animation_Details_s= new Gson().fromJson(sessionData.getObjectAsString(selectedMagnetId+ ApplicationConstants.SAVE_ANIMATION_DETAILS), new TypeToken<ArrayList<MagnetItemAnimationDetails>>() {
			}.getType());
		}
		// Prints the raw stored string, which may be ST_EMPTY when nothing was saved.
		System.out.println("Print Animation_Details_arrayLists :- "+sessionData.getObjectAsString(selectedMagnetId+ ApplicationConstants.SAVE_ANIMATION_DETAILS));

		magnet_Item_animation_Points_s = new ArrayList<MagnetItemAnimationPoints>();
		// Per-magnet motion points, grouped under each animation row by s_id.
		if (!sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_ANIMATION_POINTS).equals(SessionData.ST_EMPTY)) {
			magnet_Item_animation_Points_s = new Gson().fromJson(
					sessionData.getObjectAsString(selectedMagnetId+ ApplicationConstants.SAVE_ANIMATION_POINTS), new TypeToken<ArrayList<MagnetItemAnimationPoints>>() {
			}.getType());
		}

		magnetItemMagnet_gifts_s = new ArrayList<MagnetItemGifts>();
		// Per-magnet gifts, grouped under each animation row by s_id.
		if (!sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_GIFTS)
				.equals(SessionData.ST_EMPTY)) {
			magnetItemMagnet_gifts_s = new Gson().fromJson(
					sessionData.getObjectAsString(selectedMagnetId + ApplicationConstants.SAVE_GIFTS),
					new TypeToken<ArrayList<MagnetItemGifts>>() {
			}.getType());
		}
		
		
		// Custom Image Loader
		customImageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton and is set up here with the default
		// configuration before the selfie image is shown.
		customImageLoader
				.init(ImageLoaderConfiguration.createDefault(context));
		// The loading drawable is used for loading, empty and failed states. Memory and disk
		// caching are off, so each display fetches again. RGB_565 uses two bytes per pixel and
		// stores no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(false)
				.cacheOnDisc(false).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tvMagnetName = (TextView) findViewById(R.id.tvMagnetName);
		tvMagnetDescription = (TextView) findViewById(R.id.tvMagnetDescription);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivScan = (ImageView) findViewById(R.id.ivScan);
		ivDescription = (ImageView) findViewById(R.id.ivDescription);

		// The stored name is upper-cased for both labels; the title adds " DETAILS", so "owl"
		// shows as "OWL DETAILS".
		String magnetNames = sessionData.getObjectAsString(ApplicationConstants.MAGNET_NAME);

		tvMagnetName.setText(magnetNames.toUpperCase());
		tvMainTitle.setText(magnetNames.toUpperCase() + " DETAILS");

		// The same description text goes to both the justified view and the plain TextView.
		viMagnetDescription.setText(sessionData.getObjectAsString(ApplicationConstants.MAGNET_DESCRIPTION));
		tvMagnetDescription.setText(sessionData.getObjectAsString(ApplicationConstants.MAGNET_DESCRIPTION));

		viMagnetDescription.setTextColor(Color.parseColor("#E6ffffff"));
		// The justified view is told to align left, with its text colour set from an ARGB string
		// just above.
		viMagnetDescription.setAlignment(Paint.Align.LEFT);

		// The on-screen back arrow takes the same path as the system back key.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Scanning goes through doTask, so the camera screen opens only after the permission
		// check.
		ivScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTask();
			}
		});

		// The flag picks the selfie source: "URL" loads from the network only when checkInternet
		// passes, and otherwise shows a dialog. "SD-Card" loads a local path. Any other value
		// leaves the image view unset.
		if (sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG).equals("URL")) {
			if (commonCode.checkInternet()) {
				String ar_image_url = sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL);

				// The URL is read from the session again here, not from ar_image_url.
				customImageLoader.displayImage(sessionData
						.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL),
						ivDescription, options,
						new SimpleImageLoadingListener() {

							// While loading, the progress bar shows and the image is hidden.
							// Failure and completion both reverse this, and on failure the options
							// show the loading drawable in the image view.
							@Override
							public void onLoadingStarted(String imageUri, View view) {

								progressBar.setVisibility(View.VISIBLE);
								ivDescription.setVisibility(View.INVISIBLE);

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								progressBar.setVisibility(View.INVISIBLE);
								ivDescription.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

								progressBar.setVisibility(View.INVISIBLE);
								ivDescription.setVisibility(View.VISIBLE);
							}
						});

			} else {
				commonCode.single_button_dialog(context, "No Internet Connection", "OK");
			}
		} else if (sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG).equals("SD-Card")) {
			String ar_image_sdCard = sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL);
			customImageLoader.displayImage("file://" + ar_image_sdCard,ivDescription);
		}

		// A JSONException stops the build partway, so JSON_FOR_JS and the later session values
		// keep whatever they held before. The activity still opens.
		try {
			createJsonObjectForWebservice();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reset at the start of every doTask; reaching 1 means the camera permission is already
	 * granted.
	 */
	int PermissionCount = 0;
	/**
	 * Request code that onRequestPermissionsResult matches to know this request came from doTask.
	 */
	final int RC_CAMERA_PERMISSION = 1234;

	/**
	 * If permission is missing, doTask only asks for it and returns. The result callback calls
	 * doTask again after a grant, and that second call passes the check. On a pass it selects the
	 * back camera in the session, starts NewCamActivity and finishes this activity.
	 */
	private void doTask() {
		PermissionCount = 0;

		int CAMERA_PERMISSION = ContextCompat.checkSelfPermission(ProductDetailsActivity.this, android.Manifest.permission.CAMERA);

		if (CAMERA_PERMISSION != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(ProductDetailsActivity.this, new String[]{android.Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
		} else {
			PermissionCount++;
		}

		if (PermissionCount >= 1) {
			sessionData.setObjectAsString(ApplicationConstants.CAMERA_POSITION, ApplicationConstants.CAM_BACK);
			startActivity(new Intent(context, NewCamActivity.class));
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial, or an empty result array from a cancelled request, does nothing, so the user
		// stays on this screen.
		switch (requestCode) {
			case RC_CAMERA_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
					doTask();
				}
				break;

		}
	}

	@Override
	public void onBackPressed() {
		// Finishing goes back to whatever activity is below in the task; no result is set.
		finish();
	}

	// Create Json Object for Webservice

	public void createJsonObjectForWebservice() throws JSONException {

		JSONObject p_JsonObject = new JSONObject();
		JSONObject wtc_JsonObject = new JSONObject();
		// Only index 0 of the WTC list is used. An empty list still adds WTC, as an empty object.
		if(!magnet_Item_wtc_s.isEmpty()) {
			wtc_JsonObject.put("MagnetID", magnet_Item_wtc_s.get(0).p_id);
			wtc_JsonObject.put("WTCID",magnet_Item_wtc_s.get(0).p_wimg_id);
			wtc_JsonObject.put("WTCTagetName",magnet_Item_wtc_s.get(0).p_wtc_img_name);
			wtc_JsonObject.put("WTCImgPath","file://"+magnet_Item_wtc_s.get(0).p_wtc_img);
		}
		p_JsonObject.put("WTC", wtc_JsonObject);

		// If several magnets share the selected p_id, the last one wins because put replaces the
		// key. If the list is non-empty but has no match, MagnetDetails is left out. Both image
		// path keys come from p_real_magnetSdPath.
		if (!allMagnetsListing.isEmpty()) {
			for (int i = 0; i < allMagnetsListing.size(); i++) {
				if (selectedMagnetId.equals(allMagnetsListing.get(i).p_id)) {
					JSONObject magnetDetailsJsonObject = new JSONObject();
					magnetDetailsJsonObject.put("MagnetCategory",allMagnetsListing.get(i).p_category);
					magnetDetailsJsonObject.put("magnetImgPath","file://"+allMagnetsListing.get(i).p_real_magnetSdPath);
					magnetDetailsJsonObject.put("MagnetID", selectedMagnetId);
					magnetDetailsJsonObject.put("MagnetName",allMagnetsListing.get(i).p_name);
					magnetDetailsJsonObject.put("MagnetRealImgPath","file://"+allMagnetsListing.get(i).p_real_magnetSdPath);
					magnetDetailsJsonObject.put("MagnetTips1",allMagnetsListing.get(i).p_tip1);
					magnetDetailsJsonObject.put("MagnetTips2",allMagnetsListing.get(i).p_tip2);
					magnetDetailsJsonObject.put("MagnetTips3",allMagnetsListing.get(i).p_tip3);
					magnetDetailsJsonObject.put("MagnetTips4",allMagnetsListing.get(i).p_tip4);
					magnetDetailsJsonObject.put("MagnetTips5",allMagnetsListing.get(i).p_tip5);
					p_JsonObject.put("MagnetDetails", magnetDetailsJsonObject);
				}
			}
		} else {
			JSONObject magnetDetailsJsonObject = new JSONObject();
			p_JsonObject.put("MagnetDetails", magnetDetailsJsonObject);
		}

		// Without stored question sets there is no question. The advanced index is written back to
		// the session only here, so it is kept only if the JSON build gets this far.
		if (!allMagnetsQuestionArrayLists.isEmpty()) {
			// The index is always in range here: onCreate resets it to 0 whenever it would reach
			// the last index or beyond, for example size 2 with a stored 1 gives 0.
			p_JsonObject.put("Magnets_Question", allMagnetsQuestionArrayLists.get(randomNo).questions);
		}
		sessionData.setObjectAsString(ApplicationConstants.ADD_UNIQUE_QUESTIONS_EVERYTIME, randomNo + "");


		JSONArray animationDetailsJsonArray = new JSONArray();
		// Only rows with catch_me "0" become AnimationDetails entries. Rows with "1" go to
		// CatchMEInfo, and rows with any other value appear in neither.
		for (int i = 0; i < magnet_Item_animation_Details_s.size(); i++) {

			JSONObject animationDetailsJsonObject = new JSONObject();
			if(magnet_Item_animation_Details_s.get(i).catch_me.equals("0")) {

				animationDetailsJsonObject.put("wimg_height",magnet_Item_animation_Details_s.get(i).wimg_height);
				animationDetailsJsonObject.put("s_id",magnet_Item_animation_Details_s.get(i).s_id);
				animationDetailsJsonObject.put("MagnetID",magnet_Item_animation_Details_s.get(i).p_id);
				animationDetailsJsonObject.put("wimg_keyframewidth",magnet_Item_animation_Details_s.get(i).wimg_keyframewidth);
				animationDetailsJsonObject.put("wimg_offset_x",magnet_Item_animation_Details_s.get(i).wimg_offset_x);
				animationDetailsJsonObject.put("story_name",magnet_Item_animation_Details_s.get(i).story_name);
				animationDetailsJsonObject.put("duration",magnet_Item_animation_Details_s.get(i).duration);
				animationDetailsJsonObject.put("sequence",magnet_Item_animation_Details_s.get(i).sequence);
				animationDetailsJsonObject.put("wimg_keyframeheight",magnet_Item_animation_Details_s.get(i).wimg_keyframeheight);
				animationDetailsJsonObject.put("wimg_offset_y",magnet_Item_animation_Details_s.get(i).wimg_offset_y);
				animationDetailsJsonObject.put("animation_repeat",magnet_Item_animation_Details_s.get(i).animation_repeat);

				// Every audio or video row with the same s_id is added, so one story can carry
				// several media entries.
				JSONArray AnimationAudVedInfoJsonArray = new JSONArray();
				for(int j=0 ; j<magnet_MagnetItem_animation_AudioVideo_s.size() ; j++)
				{
					if(magnet_Item_animation_Details_s.get(i).s_id.equals(magnet_MagnetItem_animation_AudioVideo_s.get(j).s_id)) {
						JSONObject AnimationAudVedInfoJsonObject = new JSONObject();
						AnimationAudVedInfoJsonObject.put("av_OffsetX",magnet_MagnetItem_animation_AudioVideo_s.get(j).s_av_offsetx);
						AnimationAudVedInfoJsonObject.put("audio_video_Path","file://"+magnet_MagnetItem_animation_AudioVideo_s.get(j).audio_video);
						AnimationAudVedInfoJsonObject.put("s_av_id",magnet_MagnetItem_animation_AudioVideo_s.get(j).s_av_id);
						AnimationAudVedInfoJsonObject.put("av_type",magnet_MagnetItem_animation_AudioVideo_s.get(j).av_type);
						AnimationAudVedInfoJsonObject.put("video_poster",magnet_MagnetItem_animation_AudioVideo_s.get(j).video_poster);
						AnimationAudVedInfoJsonObject.put("StoryID",magnet_MagnetItem_animation_AudioVideo_s.get(j).s_id);
						AnimationAudVedInfoJsonObject.put("av_Height",magnet_MagnetItem_animation_AudioVideo_s.get(j).s_av_height);
						AnimationAudVedInfoJsonObject.put("av_name",magnet_MagnetItem_animation_AudioVideo_s.get(j).av_name);
						AnimationAudVedInfoJsonObject.put("av_OffsetY",magnet_MagnetItem_animation_AudioVideo_s.get(j).s_av_offsety);
						AnimationAudVedInfoJsonArray.put(AnimationAudVedInfoJsonObject);
					}

				}

				animationDetailsJsonObject.put("AnimationAudVedInfo", AnimationAudVedInfoJsonArray);

				/*
				 * [ animamtion Sprite Info ]
				 */
				JSONObject SpriteInfoJsonObject = new JSONObject();
				// Sprite fields come from objects with the same p_img_id. If more than one
				// matches, the last one's values remain. If none matches, SpriteInfo is an empty
				// object.
				if (!magnet_itemObjects.isEmpty()) {
					for (int l = 0; l < magnet_itemObjects.size(); l++) {
						if(magnet_Item_animation_Details_s.get(i).p_img_id.equals(magnet_itemObjects.get(l).p_img_id)) {
							SpriteInfoJsonObject.put("SpriteName",magnet_itemObjects.get(l).p_img_name);
							SpriteInfoJsonObject.put("SpriteBackImgPath",magnet_itemObjects.get(l).p_img_bg);
							SpriteInfoJsonObject.put("SpriteId",magnet_itemObjects.get(l).p_img_id);
							SpriteInfoJsonObject.put("SpriteImgPath","file://"+magnet_itemObjects.get(l).p_img);
						}
					}
				}
				animationDetailsJsonObject.put("SpriteInfo", SpriteInfoJsonObject);


				/*
				 * [Animation Points Info ]
				 */
				JSONArray AnimationPointInfoJsonArray = new JSONArray();
				// All point rows sharing the row's s_id are collected in list order.
				for(int k=0 ; k<magnet_Item_animation_Points_s.size() ; k++)
				{
					if(magnet_Item_animation_Details_s.get(i).s_id.equals(magnet_Item_animation_Points_s.get(k).s_id)) {
						JSONObject AnimationPointInfoJsonObject = new JSONObject();
						AnimationPointInfoJsonObject.put("ar_end",magnet_Item_animation_Points_s.get(k).ar_end);
						AnimationPointInfoJsonObject.put("animation_type",magnet_Item_animation_Points_s.get(k).animation_type);
						AnimationPointInfoJsonObject.put("ar_id",magnet_Item_animation_Points_s.get(k).ar_id);
						AnimationPointInfoJsonObject.put("ar_offset",magnet_Item_animation_Points_s.get(k).ar_offset);
						AnimationPointInfoJsonObject.put("ar_start",magnet_Item_animation_Points_s.get(k).ar_start);
						AnimationPointInfoJsonObject.put("move_direction",magnet_Item_animation_Points_s.get(k).move_direction);
						AnimationPointInfoJsonObject.put("StoryID",magnet_Item_animation_Points_s.get(k).s_id);
						AnimationPointInfoJsonObject.put("ar_duration",magnet_Item_animation_Points_s.get(k).ar_duration);
						AnimationPointInfoJsonArray.put(AnimationPointInfoJsonObject);
					}
				}
				animationDetailsJsonObject.put("AnimationPointInfo", AnimationPointInfoJsonArray);

				/*
				 * [Animation Gift Info ]
				 */
				JSONArray AnimationGiftInfoJsonArray = new JSONArray();
				for(int m=0 ; m<magnetItemMagnet_gifts_s.size() ; m++)
				{
					if(magnet_Item_animation_Details_s.get(i).s_id.equals(magnetItemMagnet_gifts_s.get(m).s_id)) {

						JSONObject AnimationGiftInfoJsonObject = new JSONObject();
						AnimationGiftInfoJsonObject.put("pg_offset_y",magnetItemMagnet_gifts_s.get(m).pg_offset_y);
						AnimationGiftInfoJsonObject.put("pg_height",magnetItemMagnet_gifts_s.get(m).pg_height);
						AnimationGiftInfoJsonObject.put("s_gift_id",magnetItemMagnet_gifts_s.get(m).s_gift_id);
						AnimationGiftInfoJsonObject.put("pg_gift_name",magnetItemMagnet_gifts_s.get(m).pg_gift_name);
						AnimationGiftInfoJsonObject.put("pg_offset_x",magnetItemMagnet_gifts_s.get(m).pg_offset_x);
						AnimationGiftInfoJsonObject.put("pg_gift_imagePath",magnetItemMagnet_gifts_s.get(m).pg_gift_image);
						AnimationGiftInfoJsonObject.put("StoryID",magnetItemMagnet_gifts_s.get(m).s_id);
						AnimationGiftInfoJsonObject.put("pg_gift_Datetime",magnetItemMagnet_gifts_s.get(m).pg_gift_datetime);
						AnimationGiftInfoJsonArray.put(AnimationGiftInfoJsonObject);
					}
				}
				animationDetailsJsonObject.put("MagnetGiftInfo", AnimationGiftInfoJsonArray);
				animationDetailsJsonArray.put(animationDetailsJsonObject);

			}
		}
		p_JsonObject.put("AnimationDetails", animationDetailsJsonArray);


		/*
		 * [CatchMe ANimation Details/ Catch me ID]
		 */

		magnet_catchMe_Details_arrayLists = new ArrayList<>();
		// Collects the gift id and the full row of every catch_me "1" row; one gift id can occur
		// on several rows.
		for(int i = 0 ; i < magnet_Item_animation_Details_s.size() ; i++) {

			if(magnet_Item_animation_Details_s.get(i).catch_me.equals("1")) {
				magnet_catchMe_ArrayLists.add(magnet_Item_animation_Details_s.get(i).s_gift_id);
				magnet_catchMe_Details_arrayLists.add(magnet_Item_animation_Details_s.get(i));
			}
		}


		// Passing the ids through a HashSet removes duplicates. The list then follows the set's
		// iteration order, not the original row order.
		Set<String> hs = new HashSet<>();
		hs.addAll(magnet_catchMe_ArrayLists);
		magnet_catchMe_ArrayLists.clear();
		magnet_catchMe_ArrayLists.addAll(hs);

		/*
		 * [CatchMe ANimation Details/ Catch me ID -- Ends Here]
		 */
		JSONArray parentCatchMeDetailsJsonArray = new JSONArray();

		// One CatchMEInfo entry is built per distinct gift id.
		for(int i = 0 ; i < magnet_catchMe_ArrayLists.size() ; i++) {

			JSONObject catchMeDetailsJsonObject = new JSONObject();
			catchMeDetailsJsonObject.put("catchMe_id",magnet_catchMe_ArrayLists.get(i));


			// The first row with this gift id supplies the main image and the catch-me offsets and
			// height; break stops at that row.
			for(int j=0 ; j<magnet_catchMe_Details_arrayLists.size() ; j++) {
				if(magnet_catchMe_ArrayLists.get(i).equals(magnet_catchMe_Details_arrayLists.get(j).s_gift_id)) {
					System.out.println("CatchMe Details ArrayList :- "+ magnet_catchMe_Details_arrayLists.get(j).pg_gift_image);
					catchMeDetailsJsonObject.put("catchMe_Main_image","file://"+magnet_catchMe_Details_arrayLists.get(j).pg_gift_image);
					catchMeDetailsJsonObject.put("catchme_offsetx",magnet_catchMe_Details_arrayLists.get(j).catchme_offsetx);
					catchMeDetailsJsonObject.put("catchme_offsety",magnet_catchMe_Details_arrayLists.get(j).catchme_offsety);
					catchMeDetailsJsonObject.put("catchme_height",magnet_catchMe_Details_arrayLists.get(j).catchme_height);
					break;
				}
			}


			// Rows here are matched only by p_img_id against the item objects, not by the current
			// catchMe_id, so the same StoryInfo array is built for every catch-me entry.
			JSONArray catchMeSpriteInfoJsonArray = new JSONArray();
			if(!magnet_itemObjects.isEmpty()) {

				for(int l=0 ; l<magnet_itemObjects.size() ; l++) {

					for(int m=0 ; m<magnet_catchMe_Details_arrayLists.size() ; m++) {

						// Each matching pair of object and row gives one element, so an object
						// whose id is on two rows appears twice.
						String pImgId = magnet_itemObjects.get(l).p_img_id;
						if(magnet_catchMe_Details_arrayLists.get(m).p_img_id.equals(pImgId)) {
							JSONObject catchMeSpriteImagesJsonObject = new JSONObject();

							JSONObject catchMeSpriteInfoJsonObject = new JSONObject();
							catchMeSpriteInfoJsonObject.put("SpriteName",magnet_itemObjects.get(l).p_img_name);
							catchMeSpriteInfoJsonObject.put("SpriteBackImgPath",magnet_itemObjects.get(l).p_img_bg);
							catchMeSpriteInfoJsonObject.put("SpriteId",magnet_itemObjects.get(l).p_img_id);
							catchMeSpriteInfoJsonObject.put("SpriteImgPath","file://"+magnet_itemObjects.get(l).p_img);
							catchMeSpriteImagesJsonObject.put("SpriteInfo", catchMeSpriteInfoJsonObject);

							catchMeSpriteImagesJsonObject.put("wimg_height",magnet_catchMe_Details_arrayLists.get(m).wimg_height);
							catchMeSpriteImagesJsonObject.put("s_id",magnet_catchMe_Details_arrayLists.get(m).s_id);
							catchMeSpriteImagesJsonObject.put("MagnetID",magnet_catchMe_Details_arrayLists.get(m).p_id);
							catchMeSpriteImagesJsonObject.put("wimg_keyframewidth",magnet_catchMe_Details_arrayLists.get(m).wimg_keyframewidth);
							catchMeSpriteImagesJsonObject.put("wimg_offset_x",magnet_catchMe_Details_arrayLists.get(m).wimg_offset_x);
							catchMeSpriteImagesJsonObject.put("story_name",magnet_catchMe_Details_arrayLists.get(m).story_name);
							catchMeSpriteImagesJsonObject.put("duration",magnet_catchMe_Details_arrayLists.get(m).duration);
							catchMeSpriteImagesJsonObject.put("sequence",magnet_catchMe_Details_arrayLists.get(m).sequence);
							catchMeSpriteImagesJsonObject.put("wimg_keyframeheight",magnet_catchMe_Details_arrayLists.get(m).wimg_keyframeheight);
							catchMeSpriteImagesJsonObject.put("wimg_offset_y",magnet_catchMe_Details_arrayLists.get(m).wimg_offset_y);
							catchMeSpriteImagesJsonObject.put("animation_repeat",magnet_catchMe_Details_arrayLists.get(m).animation_repeat);

							JSONArray catchMeAudVedInfoJsonArray = new JSONArray();
							for(int p=0 ; p<magnet_MagnetItem_animation_AudioVideo_s.size() ; p++)
							{
								// Media for catch-me stories is joined by p_img_id, whereas
								// AnimationDetails joins media by s_id.
								if(pImgId.equals(magnet_MagnetItem_animation_AudioVideo_s.get(p).p_img_id)) {
									JSONObject AnimationAudVedInfoJsonObject = new JSONObject();
									AnimationAudVedInfoJsonObject.put("av_OffsetX",magnet_MagnetItem_animation_AudioVideo_s.get(p).s_av_offsetx);
									AnimationAudVedInfoJsonObject.put("audio_video_Path","file://"+magnet_MagnetItem_animation_AudioVideo_s.get(p).audio_video);
									AnimationAudVedInfoJsonObject.put("s_av_id",magnet_MagnetItem_animation_AudioVideo_s.get(p).s_av_id);
									AnimationAudVedInfoJsonObject.put("av_type",magnet_MagnetItem_animation_AudioVideo_s.get(p).av_type);
									AnimationAudVedInfoJsonObject.put("video_poster",magnet_MagnetItem_animation_AudioVideo_s.get(p).video_poster);
									AnimationAudVedInfoJsonObject.put("StoryID",magnet_MagnetItem_animation_AudioVideo_s.get(p).s_id);
									AnimationAudVedInfoJsonObject.put("av_Height",magnet_MagnetItem_animation_AudioVideo_s.get(p).s_av_height);
									AnimationAudVedInfoJsonObject.put("av_name",magnet_MagnetItem_animation_AudioVideo_s.get(p).av_name);
									AnimationAudVedInfoJsonObject.put("av_OffsetY",magnet_MagnetItem_animation_AudioVideo_s.get(p).s_av_offsety);
									catchMeAudVedInfoJsonArray.put(AnimationAudVedInfoJsonObject);
								}

							}

							catchMeSpriteImagesJsonObject.put("AnimationAudVedInfo", catchMeAudVedInfoJsonArray);
							catchMeSpriteInfoJsonArray.put(catchMeSpriteImagesJsonObject);
						}
					}
				}
				// StoryInfo is added only when item objects exist, so with none the entry holds
				// only catchMe_id and any fields found above.
				catchMeDetailsJsonObject.put("StoryInfo", catchMeSpriteInfoJsonArray);
			}
			parentCatchMeDetailsJsonArray.put(catchMeDetailsJsonObject);
		}
		p_JsonObject.put("CatchMEInfo", parentCatchMeDetailsJsonArray);

		// The serialized document is stored in the session, where later screens can read it under
		// JSON_FOR_JS.
		sessionData.setObjectAsString(ApplicationConstants.JSON_FOR_JS,
				p_JsonObject.toString());
		System.out.println("JSON For JS :- "+p_JsonObject.toString());
		Log.d("Whole Json ", p_JsonObject.toString());


		/*
		 * [Cheat Code ]
		 */
		if(!magnet_itemObjects.isEmpty()) {
			for(int l=0 ; l<magnet_itemObjects.size() ; l++)
			{
				for (int m = 0; m < magnet_Item_animation_Details_s.size(); m++) {
					String pImgId = magnet_itemObjects.get(l).p_img_id;
					if (magnet_Item_animation_Details_s.get(m).p_img_id.equals(pImgId)) {

						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put(imageSpHeight, magnet_Item_animation_Details_s.get(m).wimg_keyframeheight);
						hashMap.put(imageSpWidth, magnet_Item_animation_Details_s.get(m).wimg_keyframewidth);
						hashMap.put(spriteAnimationSequence, magnet_Item_animation_Details_s.get(m).sequence);
						hashMap.put(animationDuration, magnet_Item_animation_Details_s.get(m).duration);
						hashMap.put(spriteImagePath, magnet_itemObjects.get(l).p_img);
						hashMap.put(spriteImageId, magnet_itemObjects.get(l).p_img_id);

						// Media rows sharing the row's s_id fill the audio or video keys by
						// av_type. A later row of the same type replaces an earlier one, and other
						// types are ignored.
						for (int n = 0; n < magnet_MagnetItem_animation_AudioVideo_s.size(); n++) {
							if (magnet_Item_animation_Details_s.get(m).s_id.equals(magnet_MagnetItem_animation_AudioVideo_s.get(n).s_id)) {
								if (magnet_MagnetItem_animation_AudioVideo_s.get(n).av_type.equals("Audio")) {

									hashMap.put(audioType,magnet_MagnetItem_animation_AudioVideo_s.get(n).av_type);
									hashMap.put(audioPath,magnet_MagnetItem_animation_AudioVideo_s.get(n).audio_video);
								} else if (magnet_MagnetItem_animation_AudioVideo_s.get(n).av_type.equals("Video")) {

									hashMap.put(videoType,magnet_MagnetItem_animation_AudioVideo_s.get(n).av_type);
									hashMap.put(videoPath,magnet_MagnetItem_animation_AudioVideo_s.get(n).audio_video);
								}
							}
						}
						viewPagerArrayLists.add(hashMap);
					}
				}
			}
		}

		if(viewPagerArrayLists!=null) {
			// The list is stored as Gson JSON; an empty list stores "[]".
			sessionData.setObjectAsString(ApplicationConstants.CHEAT_ANIMATION_ARRAYLIST, new Gson().toJson(viewPagerArrayLists));
		}

		if(!viewPagerArrayLists.isEmpty()) {
			// The first map sets the selfie sprite id, frame image, width, height and duration.
			// With no maps these session values are not updated.
			sessionData.setObjectAsString(ApplicationConstants.DRAG_DROP_SHARE_SALFIE_SPRITE_ID, viewPagerArrayLists.get(0).get(spriteImageId));
			// The drag-drop selfie screen shows the first frame of this sprite.
			sessionData.setObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_IMAGE, viewPagerArrayLists.get(0).get(spriteImagePath));
			sessionData.setObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_WIDTH, viewPagerArrayLists.get(0).get(imageSpWidth));
			sessionData.setObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_HEIGHT, viewPagerArrayLists.get(0).get(imageSpHeight));
			sessionData.setObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_DURATION, viewPagerArrayLists.get(0).get(animationDuration));
		}

	}

	/**
	 * Shows a dialog with a fixed title that cannot be dismissed by touching outside or pressing
	 * back. Its single button opens NewCamActivity and finishes this activity.
	 */
	public void single_button_dialog(Context context, String message_body,
			String button_text) {
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.AppTheme));
		alertDialog2.setTitle("Create Smart Craft");
		alertDialog2.setCancelable(false);

		alertDialog2.setMessage(message_body);
		alertDialog2.setPositiveButton(button_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The context used here is the method parameter, captured by the listener,
						// not the activity's field.
						startActivity(new Intent(context,NewCamActivity.class));
						finish();
					}
				});

		alertDialog2.show();
	}
}
