/*
 * Hosts an augmented-reality ArchitectView inside an activity whose layout, license key, world
 * path and listeners come from a subclass, and forwards each lifecycle hook to that view. onCreate
 * builds the session store first, wires the toolbar buttons, then calls setUpArchitectureView.
 * That method picks the camera from the stored CAMERA_POSITION, creates the view and sends the
 * stored JSON into the world's JavaScript; onPostCreate then loads the world. Switching camera
 * stores the new position and restarts NewCamActivity, because the position is read only while the
 * view is being set up. Selfies are written either as a JPEG screen capture to external storage or
 * as a downloaded PNG in app-private storage, with the path passed on through SessionData.
 */
package com.mileza.androidliveapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.StartupConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Abstract base class for all Activity's that want's to have an instance of ArchitectView.
 * The encapsulated ArchitectView instance is managed according to the Activities life cycle.
 */
public abstract class AbstractArchitectCamActivity extends Activity implements ArchitectViewHolderInterface {

	/**
	 * Taken from the subclass in setUpArchitectureView and registered only when the view was
	 * created.
	 */
	protected ArchitectView.ArchitectUrlListener urlListener;
	/**
	 * Registered in onResume and unregistered in onPause, so events arrive only while the activity
	 * is in the foreground.
	 */
	protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
	/**
	 * Null after a failed ArchitectView.onCreate; every lifecycle hook below checks for null
	 * before using it.
	 */
	public ArchitectView architectView;
	/**
	 * Set on each screen capture and used only to build the capture file name.
	 */
	private String currentDateAndTime;

	public CommonCode commonCode;
	public SessionData sessionData;
	public Context context;
	public String spriteId;
	private TextView tvTitleBar;
	private ImageView ivBack, fabClose, ivRotateCamera;
	private RelativeLayout relayShowView;
	private String TAG = AbstractArchitectCamActivity.class.getSimpleName();
	/**
	 * Written by saveToInternalStorage on the AsyncTask worker thread and read in onPostExecute;
	 * onPreExecute resets it to false before each download.
	 */
	private boolean augSelfieTaken = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The subclass layout must be set before any findViewById call below, since every view
		// looked up here lives in it.
		this.setContentView(this.getContentViewId());
		this.setTitle(getActivityTitle());

		// set Java script debugging on for devel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {

			// Remote debugging of the WebView content is switched on only on API 19 (KITKAT) or
			// later, where this method exists, and only for debuggable builds.
			WebView.setWebContentsDebuggingEnabled( true );
		}

		// Assigned before CommonCode and SessionData are built; the click handlers, dialogs and
		// getDeviceResolution all use it.
		context = this;
		commonCode = new CommonCode(context);
		sessionData = new SessionData(context);
		fabClose = (ImageView) findViewById(R.id.fabClose);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivRotateCamera = (ImageView) findViewById(R.id.ivRotateCamera);
		relayShowView = (RelativeLayout) findViewById(R.id.relayShowView);
		tvTitleBar = (TextView) findViewById(R.id.tvTitleBar);
		// The title bar shows the stored magnet name in upper case.
		tvTitleBar.setText(sessionData.getObjectAsString(ApplicationConstants.MAGNET_NAME).toUpperCase());
		tvTitleBar.setSelected(true);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ivRotateCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored camera. An empty value or CAM_BACK becomes CAM_FRONT, and
				// anything else becomes CAM_BACK. NewCamActivity is then restarted so that
				// setUpArchitectureView reads the new value.
				if (sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION).equals(SessionData.ST_EMPTY)) {
					sessionData.setObjectAsString(ApplicationConstants.CAMERA_POSITION, ApplicationConstants.CAM_FRONT);
					startActivity(new Intent(context, NewCamActivity.class));
					finish();
				} else if (sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION).equals(ApplicationConstants.CAM_BACK)) {
					sessionData.setObjectAsString(ApplicationConstants.CAMERA_POSITION, ApplicationConstants.CAM_FRONT);
					startActivity(new Intent(context, NewCamActivity.class));
					finish();
				} else {
					sessionData.setObjectAsString(ApplicationConstants.CAMERA_POSITION, ApplicationConstants.CAM_BACK);
					startActivity(new Intent(context, NewCamActivity.class));
					finish();
				}
			}
		});

		fabClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the stored camera is empty or CAM_BACK, this switches to the front camera
				// and restarts, just as the rotate button does. Only when the front camera is
				// already in use does it capture the screen.
				if (sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION).equals(SessionData.ST_EMPTY)) {
					sessionData.setObjectAsString(ApplicationConstants.CAMERA_POSITION, ApplicationConstants.CAM_FRONT);
					startActivity(new Intent(context, NewCamActivity.class));
					finish();
				} else if (sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION).equals(ApplicationConstants.CAM_BACK)) {
					sessionData.setObjectAsString(ApplicationConstants.CAMERA_POSITION, ApplicationConstants.CAM_FRONT);
					startActivity(new Intent(context, NewCamActivity.class));
					finish();
				} else {
					architectView.captureScreen(1, new ArchitectView.CaptureScreenCallback() {
						@Override
						public void onScreenCaptured(final Bitmap screenCapture) {
							// The callback hands the captured bitmap to
							// saveScreenCaptureToExternalStorage, which saves it and opens the
							// next screen.
							saveScreenCaptureToExternalStorage(screenCapture);
						}
					});
				}
			}
		});

		// Stores the density label in a static field on ProductsActivity, where other screens can
		// read it.
		ProductsActivity.deviceSize = getDeviceResolution();

		// Runs last so that sessionData, context and the views already exist when the camera
		// choice and the JSON are read.
		this.setUpArchitectureView();
	}

	/**
	 * Finds the view, creates it from a StartupConfiguration, registers the URL listener and calls
	 * World.myDemoFunction with the stored JSON. It reads getWikitudeSDKLicenseKey,
	 * getSensorAccuracyListener and getUrlListener from the subclass.
	 */
	public void setUpArchitectureView() {
		this.architectView = (ArchitectView) this.findViewById(R.id.architectView);

		final StartupConfiguration.CameraPosition cameraPosition;

		// An empty stored position defaults to the back camera. Only a value other than empty or
		// CAM_BACK selects the front camera.
		if (sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION).equals(SessionData.ST_EMPTY)) {
			cameraPosition = StartupConfiguration.CameraPosition.BACK;
		} else if (sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION).equals(ApplicationConstants.CAM_BACK)) {
			cameraPosition = StartupConfiguration.CameraPosition.BACK;
		} else {
			cameraPosition = StartupConfiguration.CameraPosition.FRONT;
		}

		// The license key comes from the subclass, and the feature value comes from getFeatures.
		final StartupConfiguration config = new StartupConfiguration(this.getWikitudeSDKLicenseKey(), this.getFeatures(), cameraPosition);
		try {
			this.architectView.onCreate(config);
		} catch (RuntimeException rex) {
			// Nulling the field makes onPostCreate, onResume, onPause, onDestroy and onLowMemory
			// skip the view instead of calling into one that failed to start.
			this.architectView = null;
			Toast.makeText(getApplicationContext(), "can't create Architect View", Toast.LENGTH_SHORT).show();
			Log.e(this.getClass().getName(), "Exception in ArchitectView.onCreate()", rex);
		}
		this.sensorAccuracyListener = this.getSensorAccuracyListener();
		this.urlListener = this.getUrlListener();
		if (this.urlListener != null && this.architectView != null) {
			this.architectView.registerUrlListener(this.getUrlListener());
		}

		//----------------------------------------------------------------------------------------------//

		String functionName = "World.myDemoFunction";
		// The JSON string that setUpArchitectureView passes to the AR world, read from the session
		// store.
		String functionJsonValue = this.sessionData.getObjectAsString(ApplicationConstants.JSON_FOR_JS);
		// escape for use inside a single-quoted JavaScript string literal
		if (functionJsonValue != null) {
			// Backslashes are doubled first so that the backslashes added for quotes are not
			// doubled again. For example, a'b\c becomes a\'b\\c.
			functionJsonValue = functionJsonValue.replace("\\", "\\\\").replace("'", "\\'");
		}

		// For a stored value {"k":1} this builds World.myDemoFunction('{"k":1}'); and a null value
		// is concatenated by Java as the text null.
		String js = functionName + "(" + "'" + functionJsonValue + "'" + ")" + ";";

		Log.e(TAG, "Input Js == "+js);

		//----------------------------------------------------------------------------------------------//

		if (this.architectView != null) {
			// This runs before onPostCreate loads the world path.
			this.architectView.clearAppCache();
			this.architectView.callJavascript(js);
		}
	}


	/**
	 * Runs on the AsyncTask worker thread because it opens a network connection. It decodes the
	 * downloaded stream into a Bitmap and returns the app-private path from saveToInternalStorage,
	 * or null on failure.
	 */
	public String saveToSdCard(String btUrl) throws IOException {

		URL aURL = new URL(btUrl);
		URLConnection conn = aURL.openConnection();
		InputStream in = conn.getInputStream();
		Bitmap bm = BitmapFactory.decodeStream(in);
		in.close();
		return saveToInternalStorage(bm, "CS_Selfie.png");
	}

	/**
	 * Writes a PNG into the app-private CreateSmart directory, replacing any file of the same
	 * name. On success it records the path in three session keys and sets augSelfieTaken, which
	 * onPostExecute checks afterwards.
	 */
	private String saveToInternalStorage(Bitmap bitmapImage, String imageName) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("CreateSmart", Context.MODE_PRIVATE);
		// Create imageDir
		File mypath = new File(directory, imageName + ".png");

		String saveFilePath;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// The absolute path is what gets stored in the session and returned to the caller.
			saveFilePath = mypath.getAbsolutePath();
			augSelfieTaken = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null bitmap from a stream that could not be decoded, ends
			// here: the path is null, the flag is false and the stream is closed.
			saveFilePath = null;
			augSelfieTaken = false;
			try {
				if (fos != null)
					fos.close();
			} catch (IOException closing) {
				closing.printStackTrace();
			}
		}

		if (augSelfieTaken) {
			// The SD-Card marker makes the Yes button in single_button_dialog open SaveShareSelfie
			// directly instead of downloading again.
			sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG, "SD-Card");
			sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE, saveFilePath);
			sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL, saveFilePath);
		}
		return saveFilePath;
	}

	/**
	 * returns the currently required features for the ARchitect worlds.
	 * @return
	 */
	private int getFeatures() {
		return 2;
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Skipped entirely when the view failed to be created in setUpArchitectureView.
		if (this.architectView != null) {
			// call mandatory life-cycle hook
			this.architectView.onPostCreate();
			try {
				// An IOException while loading the world is only printed, and the view stays on
				// screen without content.
				this.architectView.load(this.getARchitectWorldPath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the stored sprite id and goes to ProductDetailsActivity, finishing this activity
		// instead of using the default back behaviour.
		sessionData.setObjectAsString(ApplicationConstants.DRAG_DROP_SHARE_SALFIE_SPRITE_ID, SessionData.ST_EMPTY);
		startActivity(new Intent(context, ProductDetailsActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.architectView != null) {

			// call mandatory life-cycle hook
			this.architectView.onResume();
			// Paired with the unregister call in onPause, so the listener is attached only while
			// the activity is resumed.
			if (this.sensorAccuracyListener != null) {
				this.architectView.registerSensorAccuracyChangeListener(this.sensorAccuracyListener);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (this.architectView != null) {
			// call mandatory life-cycle hook
			this.architectView.onPause();
			if (this.sensorAccuracyListener != null) {
				this.architectView.unregisterSensorAccuracyChangeListener(this.sensorAccuracyListener);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.architectView != null) {
			// call mandatory life-cycle hook
			this.architectView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (this.architectView != null) {
			// call mandatory life-cycle hook
			this.architectView.onLowMemory();
		}
	}

	/**
	 * Shows a non-cancelable dialog, so the user must choose a button. Yes acts on
	 * SAVE_AR_SELFIE_URL_FLAG: URL downloads the selfie if CommonCode reports a connection,
	 * SD-Card opens SaveShareSelfie, and any other value only closes the dialog.
	 */
	public void single_button_dialog(final Context context, String message_body) {

		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
		alertDialog2.setTitle("Create Smart Craft");
		alertDialog2.setCancelable(false);
		alertDialog2.setMessage(message_body);
		alertDialog2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {



				if (sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG).equals("URL")) {

					if (commonCode.checkInternet())
						new saveAugmentedSelfie().execute();
					else
						commonCode.single_button_dialog(context, "No Internet Connection", "OK");

				} else if (sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL_FLAG).equals("SD-Card")) {
					
					// Copies the stored file path into SAVE_AR_SELFIE, the key that
					// saveToInternalStorage also fills on a fresh download.
					sessionData.setObjectAsString(ApplicationConstants.SAVE_AR_SELFIE, sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL));
					startActivity(new Intent(context, SaveShareSelfie.class));
					finish();
				}
			}
		});
		alertDialog2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel brings the AR view back and hides relayShowView.
				architectView.setVisibility(View.VISIBLE);
				relayShowView.setVisibility(View.GONE);
			}
		});


		// Showing Alert Message
		alertDialog2.show();

	}

	/**
	 * Downloads the selfie at SAVE_AR_SELFIE_URL behind a non-cancelable progress dialog, then
	 * opens SaveShareSelfie or reports an error.
	 */
	public class saveAugmentedSelfie extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
		 * thread.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			ProductsActivity.deviceSize = getDeviceResolution();
			dialog = new Dialog(context);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.setCancelable(false);
			dialog.show();
			// Cleared before the download so that a true value left from an earlier save cannot
			// trigger navigation.
			augSelfieTaken = false;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// An IOException from connecting or reading is only printed, so augSelfieTaken
				// stays false and onPostExecute shows the error dialog.
				saveToSdCard(sessionData.getObjectAsString(ApplicationConstants.SAVE_AR_SELFIE_URL));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			dialog.dismiss();

			// The flag set by saveToInternalStorage during doInBackground decides between opening
			// SaveShareSelfie and showing the download error.
			if (augSelfieTaken) {
				startActivity(new Intent(context, SaveShareSelfie.class));
				finish();
			} else {
				commonCode.single_button_dialog(context, "File Downloading Error", "OK");
			}
		}
	}

	/**
	 * @return the ArchitectViews AR-urlListener, this can be overridden to get information on webWorldFormats
	 * loading / erroring and so on.
	 */
	public abstract ArchitectView.ArchitectUrlListener getUrlListener();

	/**
	 * @return the asset path (i.e. the file for the actual ar web-content) to be loaded in the ArchitectView
	 */
	public abstract String getARchitectWorldPath();

	/**
	 * @return the SDK license key provided for this application
	 */
	public abstract String getWikitudeSDKLicenseKey();

	/**
	 * @return the CameraPosition used by the ArchitectView
	 * @see StartupConfiguration
	 */
	protected abstract StartupConfiguration.CameraPosition getCameraPosition();

	/**
	 * @return a reference to the sensor-accuracy-listener for the camera to adjust accordingly after calibration changes. if this method returns null, no calibration events will be sent by wikitude
	 */
	public abstract ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

	/**
	 * @return the id of the ArchitectView (if it is to be searched via findViewById)
	 */
	public abstract int getArchitectViewId();

	/**
	 * @return the resourceId of the content-view the ArchitectView is embedded in and therefore searched in
	 */
	public abstract int getContentViewId();

	/**
	 * @return the corresponding Activity's Title
	 */
	public abstract String getActivityTitle();

	/**
	 * Maps densityDpi to a label. For example, DENSITY_XHIGH (320) gives XHDPI, the literal 213
	 * gives TV, and any value not listed gives Unknown.
	 */
	private String getDeviceResolution() {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		String deviceResolution;

		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				deviceResolution = "LDPI";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				deviceResolution = "MDPI";
				break;
			case 213:
				deviceResolution = "TV";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				deviceResolution = "HDPI";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				deviceResolution = "XHDPI";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				deviceResolution = "XXHDPI";
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				deviceResolution = "XXXHDPI";
				break;

			default:
				deviceResolution = "Unknown";
				break;
		}
		return deviceResolution;
	}

	/**
	 * Does nothing for a null capture. Otherwise it creates the folder with a single-level mkdir
	 * and writes a JPEG at quality 90 named CS_ followed by the time in the pattern
	 * yyyy-MM-dd_HH-mm-ss.
	 */
	protected void saveScreenCaptureToExternalStorage(final Bitmap screenCapture) {
		if (screenCapture != null) {


			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			currentDateAndTime = sdf.format(new Date());

			final File path = new File(Environment.getExternalStorageDirectory(), ApplicationConstants.SD_CARD_SELFIE_FOLDER_NAME);
			if (!path.exists()) {
				path.mkdir();
			}
			final File screenCaptureFile = new File(path, "CS_" + currentDateAndTime + ".jpg");


			// save bitmap to external sd-card
			try {
				final FileOutputStream out = new FileOutputStream(screenCaptureFile);
				// 90% jpg quality
				screenCapture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();

				// Only after a successful write is the path stored and SaveShareSelfieNew opened.
				// On any exception a dialog is shown and this screen stays open.
				sessionData.setObjectAsString(ApplicationConstants.AR_SELFIE_PATH, screenCaptureFile.getAbsolutePath());
				startActivity(new Intent(context, SaveShareSelfieNew.class));
				finish();

			} catch (Exception e) {
				commonCode.single_button_dialog(context, "Exception Occoured", "OK");
			}

		}
	}


}
