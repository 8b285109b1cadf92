/*
 * Shows a selfie loaded from a path kept in session data as a full-screen background, with an
 * overlay image the user can drag within an inset area of the root layout. A floating share button
 * slides a panel of share buttons in and out. Each share button checks connectivity, starts
 * FloopSDKManager, passes a parental gate, and then sends the selfie file to one specific app or
 * opens that app's store page. Two AsyncTask classes capture the root view as a JPEG in an
 * external-storage folder, then open the share panel and freeze the overlay. The SDK is started
 * and stopped with the activity's resume and pause.
 */
package com.mileza.androidliveapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alnevia.android.sdk.FloopSDKListener;
import com.alnevia.android.sdk.FloopSDKManager;
import com.alnevia.android.sdk.ParentalGateListener;
import com.github.clans.fab.FloatingActionButton;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own touch listener so that onTouch can move ivSelfieUpperView by rewriting its
 * RelativeLayout margins.
 */
public class SaveShareSelfie extends Activity implements OnTouchListener {

    private CommonCode commonCode;
    private Context context;
    private SessionData sessionData;
    /**
     * Built in onCreate as non-cancelable, so once shown it can only be closed from code.
     */
    private ProgressDialog progressDialog;
    /**
     * Written in takeNewScreenShot.onPreExecute and read in doInBackground to name the saved JPEG,
     * so the two steps must run in that order for each capture.
     */
    private String currentDateAndTime;
    /**
     * Holds the absolute path of the last screenshot written by takeNewScreenShot; it stays null
     * until a capture finishes.
     */
    private String sharedImagePath, capturedImagePath;
    private ImageLoader customImageLoader;
    private DisplayImageOptions options;
    /**
     * Made visible after a capture; the layout resource decides how it blocks touches.
     */
    private View viewUnClickable;
    private RelativeLayout root, relayShare;
    private FloatingActionButton shareImage, fbShare, googlePlusShare, instaShare, closeShare;
    private ImageView ivBack, ivSelfieUpperView, ivBackgroundImageSelfie;
    /**
     * Points at R.id.root, the same view as root and mRrootLayout, and is the view whose drawing
     * cache is toggled around a capture.
     */
    private View capturedRootView;
    private ViewGroup mRrootLayout;
    /**
     * Offsets between the raw touch point and the overlay's left and top margins, recorded on
     * ACTION_DOWN so later moves keep the grab point under the finger.
     */
    private int _xDelta;
    private int _yDelta;
    /**
     * Overlay width in pixels: two thirds of the stored screen width.
     */
    private double viewWidth;
    /**
     * Drag bounds in raw screen coordinates; -1 marks them as not yet computed, and onTouch fills
     * them on the first touch, after layout has given root real bounds.
     */
    private int x1 = -1, x2 = -1, y1 = -1, y2 = -1, xCalcution, yCalculation;
    /**
     * layoutMarginLeft and layoutMarginTop keep the last in-bounds position. The negative right
     * and bottom margins let the overlay extend past the parent's edges. layoutChangeView is the
     * inset in pixels between the root's edges and the drag bounds.
     */
    private int layoutMarginLeft, layoutMarginTop, layoutMarginRight = -200, layoutMarginBottom = -200, layoutChangeView = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_selfie);
        context = this;
        sessionData = new SessionData(context);
        commonCode = new CommonCode(context);
        // The screen width is stored as a string elsewhere in session data; a missing or
        // non-numeric value makes parseFloat throw here and stops onCreate.
        float width = Float.parseFloat(sessionData.getObjectAsString(ApplicationConstants.SCREEN_WIDTH));
        // For example, a stored width of 1080 gives 1080 / 1.5 = 720 pixels.
        viewWidth = width / 1.5;

        capturedRootView = (View) findViewById(R.id.root);
        viewUnClickable = (View) findViewById(R.id.viewUnClickable);

        // Initiate all images loader
        customImageLoader = ImageLoader.getInstance();
        // The image loader singleton must be initialised with a configuration before any display
        // call.
        customImageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // option for show while loading and while image is blank and while error
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The theme wrapper styles the dialog with AppTheme instead of the activity's own theme.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.AppTheme));
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // mRrootLayout and root both resolve R.id.root; onTouch reads bounds from root and
        // invalidates mRrootLayout.
        mRrootLayout = (ViewGroup) findViewById(R.id.root);
        root = (RelativeLayout) findViewById(R.id.root);
        relayShare = (RelativeLayout) findViewById(R.id.relayShare);

        shareImage = (FloatingActionButton) findViewById(R.id.shareImage);
        fbShare = (FloatingActionButton) findViewById(R.id.fbShare);
        googlePlusShare = (FloatingActionButton) findViewById(R.id.googlePlusShare);
        instaShare = (FloatingActionButton) findViewById(R.id.instaShare);
        closeShare = (FloatingActionButton) findViewById(R.id.closeShare);
        ivSelfieUpperView = (ImageView) findViewById(R.id.ivSelfieUpperView);
        ivBackgroundImageSelfie = (ImageView) findViewById(R.id.ivBackgroundImageSelfie);

        // The overlay width is fixed to viewWidth and its height wraps content; CENTER_CROP
        // together with adjustViewBounds keeps the image's proportions.
        LayoutParams layoutParams = new LayoutParams((int) viewWidth, LayoutParams.WRAP_CONTENT);
        ivSelfieUpperView.setLayoutParams(layoutParams);
        ivSelfieUpperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivSelfieUpperView.setAdjustViewBounds(true);
        ivSelfieUpperView.setOnTouchListener(this);
        // The overlay starts hidden, so dragging is possible only after something makes it
        // visible.
        ivSelfieUpperView.setVisibility(View.GONE);

        try {
            // This local BitmapFactory.Options shadows the DisplayImageOptions field of the same
            // name inside this block.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension: a 4000x3000 photo decodes to 2000x1500, a
            // quarter of the pixels and memory.
            options.inSampleSize = 2;
            Bitmap bitmapImage = BitmapFactory.decodeFile(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH), options);
            // The decoder does not apply EXIF orientation, so the bitmap is rotated by hand. Only
            // the ExifInterface read throws the IOException caught below.
            bitmapImage = rotateImageIfRequired(bitmapImage, sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH));
            ivBackgroundImageSelfie.setImageBitmap(bitmapImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Hides the share button and slides the panel of share targets in from the right;
        // closeShare reverses this.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareImage.startAnimation(outToRightAnimation());
                shareImage.setVisibility(View.GONE);
                relayShare.setVisibility(View.VISIBLE);
                relayShare.startAnimation(inFromRightAnimation());
            }
        });

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        // Each share button follows the same order: internet check, SDK start with the app key,
        // parental gate, then the share call. The share call runs only when the gate's question is
        // answered correctly.
        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (commonCode.checkInternet()) {
                    FloopSDKListener listener = new FloopSDKListener() {
                        @Override
                        public void onInitializingFloopClient() {

                        }

                        @Override
                        public void onSuccessFloopClient() {

                        }

                        @Override
                        public void onFailureFloopClient(int i, String s) {

                        }
                    };
                    // The SDK is started with the app key on every tap, before the parental gate
                    // is requested; the listener's callbacks do nothing.
                    FloopSDKManager.sharedInstance().startWithAppKey(SaveShareSelfie.this, ApplicationConstants.FLOOPSDK_KEY, listener);
                    FloopSDKManager.sharedInstance().showParentalGate(SaveShareSelfie.this, new ParentalGateListener() {

                        @Override
                        public void onSuccessAnswer() {
                            // Shares the original selfie file from session data, not the
                            // screenshot path held in sharedImagePath.
                            ShareOnFacebook(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH));
                        }

                        @Override
                        public void onFailureAnswer() {
                            Log.d("TAG", "wrong answer!");
                        }

                        @Override
                        public void onError() {

                        }
                    });

                } else {
                    // Without connectivity the SDK is not touched and only the non-cancelable
                    // dialog is shown.
                    single_button_dialog(context,"Oops!  Please check device internet connection and try again", "OK");
                }
            }
        });

        // Same flow as fbShare, ending in ShareOnGooglePlus.
        googlePlusShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (commonCode.checkInternet()) {
                    FloopSDKListener listener = new FloopSDKListener() {
                        @Override
                        public void onInitializingFloopClient() {

                        }

                        @Override
                        public void onSuccessFloopClient() {

                        }

                        @Override
                        public void onFailureFloopClient(int i, String s) {

                        }
                    };
                    FloopSDKManager.sharedInstance().startWithAppKey(SaveShareSelfie.this, ApplicationConstants.FLOOPSDK_KEY, listener);
                    FloopSDKManager.sharedInstance().showParentalGate(SaveShareSelfie.this, new ParentalGateListener() {

                        @Override
                        public void onSuccessAnswer() {
                            ShareOnGooglePlus(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH));
                        }

                        @Override
                        public void onFailureAnswer() {
                            Log.d("TAG", "wrong answer!");
                        }

                        @Override
                        public void onError() {

                        }
                    });

                } else {
                    single_button_dialog(context,"Oops!  Please check device internet connection and try again", "OK");
                }
            }
        });

        // Same flow as fbShare, ending in ShareOnInstaGram.
        instaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (commonCode.checkInternet()) {
                    FloopSDKListener listener = new FloopSDKListener() {
                        @Override
                        public void onInitializingFloopClient() {

                        }

                        @Override
                        public void onSuccessFloopClient() {

                        }

                        @Override
                        public void onFailureFloopClient(int i, String s) {

                        }
                    };

                    FloopSDKManager.sharedInstance().startWithAppKey(SaveShareSelfie.this, ApplicationConstants.FLOOPSDK_KEY, listener);
                    FloopSDKManager.sharedInstance().showParentalGate(SaveShareSelfie.this, new ParentalGateListener() {

                        @Override
                        public void onSuccessAnswer() {
                            ShareOnInstaGram(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH));
                        }

                        @Override
                        public void onFailureAnswer() {
                            Log.d("TAG", "wrong answer!");
                        }

                        @Override
                        public void onError() {
                        }
                    });

                } else {
                    single_button_dialog(context,"Oops!  Please check device internet connection and try again", "OK");
                }
            }
        });

        // Slides the panel out and brings the single share button back, undoing the shareImage
        // click.
        closeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                relayShare.startAnimation(outToRightAnimation());
                relayShare.setVisibility(View.GONE);
                shareImage.setVisibility(View.VISIBLE);
                shareImage.startAnimation(inFromRightAnimation());
            }
        });
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed, which picks
     * between a direct ACTION_SEND share and a store listing.
     */
    public void ShareOnFacebook(String imageFilePath) {
        PackageManager pm = getPackageManager();
        String fbAppPackageName = "com.facebook.katana";
        // we are checking that application is installed or not if not then redirect to google play store page
        Intent appFacebook = pm.getLaunchIntentForPackage(fbAppPackageName);
        if (null != appFacebook) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(fbAppPackageName);// Add your package name to intent in order to resolve the ambiguity problem
            try {
                // insertImage copies the file into the MediaStore images collection and returns
                // its content URI as a string, which the receiving app reads through EXTRA_STREAM.
                // A missing file lands in the catch, and the intent is then sent without a stream.
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageFilePath, "", "")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            share.setType("image/jpeg");
            startActivity(share);
        } else {
            // The market scheme opens the store listing for the package; FLAG_ACTIVITY_NEW_TASK
            // starts it in its own task.
            Intent googlePlayStoreIntent = new Intent(Intent.ACTION_VIEW);
            googlePlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            googlePlayStoreIntent.setData(Uri.parse("market://details?id=" + fbAppPackageName));
            startActivity(googlePlayStoreIntent);
        }
    }

    /**
     * Same steps as ShareOnFacebook with a different target package.
     */
    public void ShareOnGooglePlus(String imageFilePath) {
        PackageManager pm = getPackageManager();
        String gPlusAppPackageName = "com.google.android.apps.plus";
        // we are checking that application is installed or not if not then redirect to google play store page
        Intent gPlusIntent = pm.getLaunchIntentForPackage(gPlusAppPackageName);
        if (gPlusIntent != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(gPlusAppPackageName);// Add your package name to intent in order to resolve the ambiguity problem
            try {
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageFilePath, "", "")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            share.setType("image/jpeg");
            startActivity(share);
        } else {
            Intent googlePlayStoreIntent = new Intent(Intent.ACTION_VIEW);
            googlePlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            googlePlayStoreIntent.setData(Uri.parse("market://details?id=" + gPlusAppPackageName));
            startActivity(googlePlayStoreIntent);
        }
    }

    /**
     * Same steps as ShareOnFacebook with a different target package.
     */
    public void ShareOnInstaGram(String imageFilePath) {
        PackageManager pm = getPackageManager();
        String instagramAppPackageName = "com.instagram.android";
        // we are checking that application is installed or not if not then redirect to google play store page
        Intent instagramAppIntent = pm.getLaunchIntentForPackage(instagramAppPackageName);
        if (instagramAppIntent != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(instagramAppPackageName);// Add your package name to intent in order to resolve the ambiguity problem
            try {
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageFilePath, "", "")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            share.setType("image/jpeg");
            startActivity(share);
        } else {
            Intent googlePlayStoreIntent = new Intent(Intent.ACTION_VIEW);
            googlePlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            googlePlayStoreIntent.setData(Uri.parse("market://details?id=" + instagramAppPackageName));
            startActivity(googlePlayStoreIntent);
        }
    }

    private static Bitmap rotateImageIfRequired(Bitmap img, String path) throws IOException {
        ExifInterface ei = new ExifInterface(path);
        // A file without an orientation tag reads as ORIENTATION_NORMAL and is returned unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            // Flip and transpose orientations also fall through here and are left as decoded.
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps the dimensions: a 2000x1500 input becomes 1500x2000.
        // Filtering smooths the resampling.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The input is recycled, so callers must use only the returned bitmap afterwards.
        img.recycle();
        return rotatedImg;
    }

    // OnTouchListener Override method called by system and override method onTouch(View view,MotionEvent event)
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The bounds are computed once and never refreshed. With root spanning 0 to 1080
        // horizontally and an inset of 200, x1 = 200 and x2 = 880, so moves are accepted only
        // while the finger's raw X is between those values.
        if (x1 == -1) {
            x1 = root.getLeft() + layoutChangeView;
            x2 = root.getRight() - layoutChangeView;
            y1 = root.getTop() + layoutChangeView;
            y2 = root.getBottom() - layoutChangeView;
        }

        // Raw coordinates are screen-relative, so they stay stable while the view under the finger
        // moves.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // Masking strips the pointer index so that secondary-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                LayoutParams lParams = (LayoutParams) view.getLayoutParams();
                // Example: a touch at raw X 500 on an overlay with leftMargin 100 gives _xDelta =
                // 400.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Continuing the example, a move to raw X 600 gives leftMargin 600 - 400 = 200,
                // keeping the same grab point.
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                layoutParams.rightMargin = layoutMarginRight;
                layoutParams.bottomMargin = layoutMarginBottom;
                // Only a touch point strictly inside the inset rectangle moves the view and
                // records the new position in layoutMarginLeft and layoutMarginTop.
                if ((X > x1 && X < x2) && (Y > y1 && Y < y2)) {
                    layoutMarginLeft = X - _xDelta;
                    layoutMarginTop = Y - _yDelta;
                    layoutParams.leftMargin = layoutMarginLeft;
                    layoutParams.topMargin = layoutMarginTop;
                    layoutParams.rightMargin = layoutMarginRight;
                    layoutParams.bottomMargin = layoutMarginBottom;
                    view.setLayoutParams(layoutParams);
                } else {
                    // Outside the bounds, the view snaps back to the last accepted position.
                    // Before any accepted move those fields are 0, which puts the overlay at the
                    // parent's top-left.
                    layoutParams.leftMargin = layoutMarginLeft;
                    layoutParams.topMargin = layoutMarginTop;
                    layoutParams.rightMargin = layoutMarginRight;
                    layoutParams.bottomMargin = layoutMarginBottom;
                    view.setLayoutParams(layoutParams);
                }
                break;
        }
        // Invalidating the root redraws it after the margin change.
        mRrootLayout.invalidate();
        // Returning true consumes the event, which is what keeps MOVE and UP events for this
        // gesture coming to this listener.
        return true;
    }

    // A widget object or class that performs simple animations, such as causing a view to fade out, rotate, move, or change color.
    // Animation involving movement. It returns TranslateAnimation instance use for image or view animation
    private Animation inFromRightAnimation() {
        // The view starts one parent width to the right of its place and slides to its layout
        // position over 500 ms, speeding up as it goes.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }


    // Animation involving movement. It returns TranslateAnimation instance use for image or view animation
    private Animation outToRightAnimation() {
        // The mirror of inFromRightAnimation: from the layout position to one parent width to the
        // right.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    // Starts NewCamActivity and closes this screen
    @Override
    public void onBackPressed() {
        // Back always opens a new NewCamActivity and closes this screen, instead of returning to
        // whatever was on the stack before.
        Intent intent = new Intent(context, NewCamActivity.class);
        startActivity(intent);
        finish();
    }

    //Create bitmap by using view and return bitmap
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();

        // The bitmap is sized to the view, so this must run after layout; a zero width or height
        // makes Bitmap.createBitmap throw.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }

        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Captures and saves a screenshot in three steps: the view is drawn on the UI thread,
     * compressed and written on a worker thread, and the UI is then updated back on the UI thread.
     */
    public class takeNewScreenShot extends AsyncTask<Void, Void, Void> {

        private Bitmap capturedBitmap;
        private File fileImage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The timestamp has one-second resolution, so two captures in the same second get the
            // same file name, and the later write replaces the earlier file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            currentDateAndTime = sdf.format(new Date());

            // The capture happens here rather than in doInBackground because views may only be
            // drawn on the UI thread.
            capturedRootView.setDrawingCacheEnabled(true);
            capturedBitmap = getBitmapFromView(getWindow().findViewById(R.id.root));
            capturedRootView.setDrawingCacheEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the whole image is compressed into memory
            // before any file is opened.
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File path = new File(Environment.getExternalStorageDirectory(), ApplicationConstants.SD_CARD_SELFIE_FOLDER_NAME);
            // mkdir creates only the last folder level, so the external storage root must already
            // exist.
            if (!path.exists()) {
                path.mkdir();
            }
            // File names take the form CS_ followed by the yyyy-MM-dd_HH-mm-ss timestamp and .jpg.
            fileImage = new File(path, "CS_" + currentDateAndTime + ".jpg");
            try {
                fileImage.createNewFile();
                // Write errors are only printed; fileImage is still set, so onPostExecute reports
                // its path even if nothing was written.
                FileOutputStream fo = new FileOutputStream(fileImage);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread, so the share panel and overlay can be changed here directly.
            sharedImagePath = fileImage.getAbsolutePath();
            relayShare.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.GONE);
            relayShare.startAnimation(inFromRightAnimation());
            viewUnClickable.setVisibility(View.VISIBLE);
            // Removing the listener freezes the overlay where it was captured.
            ivSelfieUpperView.setOnTouchListener(null);
        }
    }


    /**
     * Waits 100 ms on a worker thread and then starts takeNewScreenShot, so the capture begins
     * after a short pause.
     */
    public class showLoading extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, which is where AsyncTask.execute has to be
            // called.
            new takeNewScreenShot().execute();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starting the SDK on every resume and stopping it on every pause ties its activity to the
        // foreground screen.
        FloopSDKManager.sharedInstance().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloopSDKManager.sharedInstance().stop();
    }

    /**
     * Shows message_body in a custom dialog with a transparent window background.
     */
    public void single_button_dialog(Context context, String message_body, String button_text) {

        final Dialog dialogCustom = new Dialog(context);

        dialogCustom.setContentView(R.layout.dialog_ok);
        dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelling turned off, back and outside taps do nothing, so the OK button is the
        // only way to close the dialog.
        dialogCustom.setCancelable(false);

        TextView text = (TextView) dialogCustom.findViewById(R.id.text_view_dialog_message);
        text.setText(message_body);

        Button dialogButton = (Button) dialogCustom.findViewById(R.id.button_ok);


        // Dismissing is the button's only action; the caller gets no callback.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialogCustom.dismiss();
            }
        });

        dialogCustom.show();
    }
}
