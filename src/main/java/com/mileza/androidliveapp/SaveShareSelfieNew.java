/*
 * Shows a captured selfie behind a draggable overlay, saves a picture of the whole screen, and
 * hands that picture to one of three sharing apps. onCreate decodes the selfie from the path in
 * SessionData, rotates it by its EXIF orientation, and shows the first frame of a sprite sheet in
 * the overlay, which onTouch lets the user drag inside an inset box. Tapping shareImage runs
 * showLoading, which runs takeNewScreenShot; that task writes the JPEG, stores its path in
 * sharedImagePath and slides in the share panel. Each share button checks connectivity, starts
 * FloopSDKManager and shows its parental gate, and only a correct answer passes sharedImagePath to
 * the matching Share method.
 */
package com.mileza.androidliveapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * This screen is responsible for saving the image which the user has captured
 * after taking selfie and also share the image to Facebook G+ and Instagram
 *
 */
public class SaveShareSelfieNew extends Activity implements View.OnTouchListener {

    /**
     * Left edge of the drag box for the overlay; -1 means the box is not computed yet, and onTouch
     * fills all four bounds on the first touch.
     */
    private int x1 = -1;
    /**
     * Not read or written by any code shown here.
     */
    private int yCalculation;
    private int x2 = -1;
    private int y1 = -1;
    private int y2 = -1;
    /**
     * Set in onCreate to the stored screen width divided by 1.5, for example 1080 gives 720.
     */
    private double viewWidth;
    private int xCalcution;
    private Context context;
    private View viewUnClickable;
    private int layoutMarginLeft;
    /**
     * Fixed negative right margin given to the dragged view on every move; layoutMarginBottom
     * below plays the same role for the bottom margin.
     */
    private int layoutMarginRight = -200;
    private int layoutMarginTop;
    private int layoutMarginBottom = -200;
    private SessionData sessionData;
    private RelativeLayout root;
    private RelativeLayout relayShare;
    private ImageLoader customImageLoader;
    private DisplayImageOptions options;
    private String capturedImagePath;
    /**
     * Offset between the finger's raw position and the view's margins, taken on ACTION_DOWN so the
     * view keeps its place under the finger instead of jumping to it.
     */
    private int _xDelta;
    private int _yDelta;
    private ImageView ivBackgroundImageSelfie;
    private ImageView ivSelfieUpperView, ivBack;
    private ProgressDialog progressDialog;
    /**
     * sharedImagePath is set only after takeNewScreenShot has written the file, and the share
     * buttons pass it to the Share methods.
     */
    private String currentDateAndTime, sharedImagePath;
    private View capturedRootView;
    private FloatingActionButton fbShare, instaShare, googlePlusShare, closeShare, shareImage;
    private CommonCode commonCode;
    /**
     * Inset in pixels taken from each side of root to form the drag box used by onTouch.
     */
    private int layoutChangeView = 200;
    private ViewGroup mRrootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_selfie_new);
        context = this;
        sessionData = new SessionData(context);
        commonCode = new CommonCode(context);
        // The screen width is stored as a string; parseFloat throws if the value is missing or not
        // a number.
        float screenWidth = Float.parseFloat(sessionData.getObjectAsString(ApplicationConstants.SCREEN_WIDTH));
        viewWidth = screenWidth / 1.5;
        // capturedRootView, mRrootLayout and root below all refer to the same R.id.root view,
        // typed differently for capture, invalidation and bounds.
        capturedRootView = (View) findViewById(R.id.root);
        viewUnClickable = (View) findViewById(R.id.viewUnClickable);
        customImageLoader = ImageLoader.getInstance();
        customImageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.AppTheme));
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        mRrootLayout = (ViewGroup) findViewById(R.id.root);
        root = (RelativeLayout) findViewById(R.id.root);
        relayShare = (RelativeLayout) findViewById(R.id.relayShare);
        shareImage = (FloatingActionButton) findViewById(R.id.shareImage);
        fbShare = (FloatingActionButton) findViewById(R.id.fbShare);
        googlePlusShare = (FloatingActionButton) findViewById(R.id.googlePlusShare);
        instaShare = (FloatingActionButton) findViewById(R.id.instaShare);
        closeShare = (FloatingActionButton) findViewById(R.id.closeShare);

        // Capture runs in two steps: showLoading waits briefly and then starts takeNewScreenShot,
        // which shows the share panel only if the file was written.
        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new showLoading().execute();
            }

        });

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The three share handlers follow the same steps and differ only in which Share method the
        // parental gate's correct answer calls.
        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonCode.checkInternet()) {
                    FloopSDKListener floopSDKListener = new FloopSDKListener() {


                        @Override
                        public void onSuccessFloopClient() {


                        }

                        @Override
                        public void onFailureFloopClient(int error, String message) {


                        }

                        @Override
                        public void onInitializingFloopClient() {


                        }

                    };
                    // The SDK is started with the app key on every tap, before the parental gate
                    // is shown; a wrong answer only logs, and nothing is shared.
                    FloopSDKManager.sharedInstance().startWithAppKey(SaveShareSelfieNew.this, ApplicationConstants.FLOOPSDK_KEY, floopSDKListener);
                    FloopSDKManager.sharedInstance().showParentalGate(SaveShareSelfieNew.this, new ParentalGateListener() {
                        @Override
                        public void onSuccessAnswer() {
                            ShareOnFacebook(sharedImagePath);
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
                    // With no connection, no gate is shown and the user gets a dialog that only
                    // the OK button can close.
                    single_button_dialog(context, "Oops!  Please check device internet connection and try again", "OK");
                }
            }
        });

        googlePlusShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonCode.checkInternet()) {
                    FloopSDKListener floopSDKListener = new FloopSDKListener() {
                        @Override
                        public void onSuccessFloopClient() {
                        }

                        @Override
                        public void onFailureFloopClient(int error, String message) {
                        }

                        @Override
                        public void onInitializingFloopClient() {
                        }
                    };
                    FloopSDKManager.sharedInstance().startWithAppKey(SaveShareSelfieNew.this, ApplicationConstants.FLOOPSDK_KEY, floopSDKListener);
                    FloopSDKManager.sharedInstance().showParentalGate(SaveShareSelfieNew.this, new ParentalGateListener() {
                        @Override
                        public void onSuccessAnswer() {
                            ShareOnGooglePlus(sharedImagePath);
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
                    single_button_dialog(context, "Oops!  Please check device internet connection and try again", "OK");
                }
            }
        });

        instaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonCode.checkInternet()) {
                    FloopSDKListener floopSDKListener = new FloopSDKListener() {
                        @Override
                        public void onSuccessFloopClient() {
                        }

                        @Override
                        public void onFailureFloopClient(int error, String message) {
                        }

                        @Override
                        public void onInitializingFloopClient() {
                        }
                    };
                    FloopSDKManager.sharedInstance().startWithAppKey(SaveShareSelfieNew.this, ApplicationConstants.FLOOPSDK_KEY, floopSDKListener);
                    FloopSDKManager.sharedInstance().showParentalGate(SaveShareSelfieNew.this, new ParentalGateListener() {
                        @Override
                        public void onSuccessAnswer() {
                            ShareOnInstaGram(sharedImagePath);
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
                    single_button_dialog(context, "Oops!  Please check device internet connection and try again", "OK");
                }

            }
        });

        // Closing slides the share panel out to the right, brings the share button back in, and
        // hides viewUnClickable, reversing what takeNewScreenShot showed.
        closeShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                relayShare.startAnimation(outToRightAnimation());
                // GONE is set right after the animation starts; the view still draws the running
                // animation before it disappears.
                relayShare.setVisibility(View.GONE);
                shareImage.setVisibility(View.VISIBLE);
                shareImage.startAnimation(inFromRightAnimation());
                viewUnClickable.setVisibility(View.GONE);
            }
        });


        ivSelfieUpperView = (ImageView) findViewById(R.id.ivSelfieUpperView);
        ivSelfieUpperView.setOnTouchListener(this);
        ivBackgroundImageSelfie = (ImageView) findViewById(R.id.ivBackgroundImageSelfie);
        // The sprite's path, frame size and duration come from SessionData as strings; parseInt
        // throws if any value is missing or not numeric.
        LoadAnimationWithSpriteImage(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_IMAGE),
                Integer.parseInt(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_WIDTH)),
                Integer.parseInt(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_HEIGHT)),
                Integer.parseInt(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_DURATION)),
                ivSelfieUpperView);

        // Only the IOException from reading EXIF data is caught; in that case the selfie is not
        // shown.
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // inSampleSize 2 halves both dimensions, so a 3000x4000 photo decodes as 1500x2000, a
            // quarter of the pixels.
            o.inSampleSize = 2;
            Bitmap bm = BitmapFactory.decodeFile(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH), o);
            // rotateImage recycles the bitmap it is given, so bm is reassigned and the old
            // reference is not used again.
            bm = rotateImageIfRequired(bm, sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH));
            ivBackgroundImageSelfie.setImageBitmap(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method loads the upper view sprite image
     *
     * @param photoPath        - photoPath of the sprite image
     * @param Frame_W          - Width of a single frame in the sprite image
     * @param Frame_H          - Height of a single frame in the sprite image
     * @param Frame_DURATION   - Frame duration of the sprite imsage
     * @param ivAnimations     - findViewById instance of the animation imageview
     */
    @SuppressLint("NewApi")
    private void LoadAnimationWithSpriteImage(String photoPath, int Frame_W, int Frame_H, int Frame_DURATION, ImageView ivAnimations) {
        // ARGB_8888 keeps the alpha channel, so the transparent parts of the overlay frame stay
        // transparent over the selfie.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap spriteSheet = BitmapFactory.decodeFile(photoPath, opts);

        // A missing or undecodable sprite shows no animation.
        if (spriteSheet != null) {
            System.out.println("Print the Width :- " + spriteSheet.getWidth());
            System.out.println("Print the Height :- " + spriteSheet.getHeight());
            // Integer division counts only whole frames and drops leftover pixels: a 1000x450
            // sheet with 200x150 frames gives 5 columns, 3 rows and 15 frames. Frame_W and Frame_H
            // must be positive and no larger than the sheet, or there is no frame at index 0.
            int COUNT_X = spriteSheet.getWidth() / Frame_W;
            int COUNT_Y = spriteSheet.getHeight() / Frame_H;
            int Frame_NB = COUNT_X * COUNT_Y;
            int SCALE_FACTOR = 1;
            Bitmap[] bmps = new Bitmap[Frame_NB];
            int currentframe = 0;

            // Frames are cut row by row, left to right, so frame index equals row times COUNT_X
            // plus column.
            for (int i = 0; i < COUNT_Y; i++) {
                for (int j = 0; j < COUNT_X; j++) {
                    bmps[currentframe]
                            = Bitmap.createBitmap(spriteSheet, Frame_W * j, Frame_H * i,
                            Frame_W, Frame_H
                    );
                    // With SCALE_FACTOR 1 the scaled bitmap has the same size as the cut frame.
                    bmps[currentframe] = Bitmap.createScaledBitmap(bmps[currentframe],
                            Frame_W * SCALE_FACTOR, Frame_H * SCALE_FACTOR, true);
                    currentframe++;
                    if (currentframe > Frame_NB) break;
                }

            }
            // Only the first cut frame is put in the ImageView; Frame_DURATION is not used in this
            // method.
            ivAnimations.setImageBitmap(bmps[0]);
        }
    }

    /**
     * Sleeps 100 ms off the UI thread, then starts the capture from onPostExecute, which runs on
     * the UI thread where AsyncTask.execute must be called.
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new takeNewScreenShot().execute();
        }
    }

    /**
     * The view is drawn to a bitmap in onPreExecute on the UI thread, the JPEG is encoded and
     * written in doInBackground, and the UI is updated in onPostExecute on the UI thread.
     */
    public class takeNewScreenShot extends AsyncTask<Void, Void, Void> {

        private File fileImage;
        private Bitmap capturedBitmap;
        /**
         * Stays false unless the write and close both finish; onPostExecute uses it to decide
         * whether to show the share panel.
         */
        private boolean written;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The timestamp becomes the file name, such as
            // CS_<year>-<month>-<day>_<hour>-<minute>-<second>.jpg; two captures in the same
            // second reuse a name and the second overwrites the first.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            currentDateAndTime = sdf.format(new Date());

            capturedRootView.setDrawingCacheEnabled(true);
            // getBitmapFromView needs the view laid out, because a zero width or height makes
            // Bitmap.createBitmap throw.
            capturedBitmap = getBitmapFromView(getWindow().findViewById(R.id.root));
        }

        @Override
        protected Void doInBackground(Void... params) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole JPEG is encoded into memory at quality 100 before any file is opened.
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // mkdir creates only the last folder level and its result is ignored; if the folder
            // still does not exist, createNewFile throws and written stays false.
            File path = new File(Environment.getExternalStorageDirectory(), ApplicationConstants.SD_CARD_SELFIE_FOLDER_NAME);
            if (!path.exists()) {
                path.mkdir();
            }
            fileImage = new File(path, "CS_" + currentDateAndTime + ".jpg");

            FileOutputStream fo = null;
            try {
                // createNewFile returns false for an existing file, and the FileOutputStream then
                // truncates and overwrites it.
                fileImage.createNewFile();
                fo = new FileOutputStream(fileImage);
                fo.write(bytes.toByteArray());
                fo.close();
                written = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (fo != null) {
                        fo.close();
                    }
                } catch (IOException closing) {
                    closing.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A picture that could not be written is not offered for sharing.
            if (!written) {
                // The drawing cache is turned off on both paths so the enabled state does not
                // outlast the capture.
                capturedRootView.setDrawingCacheEnabled(false);
                return;
            }
            // Saved for the share buttons, which read this field when the parental gate is
            // answered correctly.
            sharedImagePath = fileImage.getAbsolutePath();
            capturedRootView.setDrawingCacheEnabled(false);
            relayShare.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.GONE);
            relayShare.startAnimation(inFromRightAnimation());
            // viewUnClickable is shown while the share panel is open, and closeShare hides it
            // again.
            viewUnClickable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method opens facebook app and share the image.
     *
     * @param imagePath - path of the image which needs to share
     */
    public void ShareOnFacebook(String imagePath) {

        String fbAppPackageName = "com.facebook.katana";
        // getLaunchIntentForPackage returns null when the app is not installed, and the else
        // branch then opens its store page instead.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(fbAppPackageName);
        if (launchIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(fbAppPackageName);
            try {
                // insertImage copies the file into the MediaStore and returns a content URI
                // string, which the target app receives as the stream.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, "", "")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            shareIntent.setType("image/jpeg");
            startActivity(shareIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK starts the store page in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + fbAppPackageName));
            startActivity(intent);

        }
    }

    /**
     * This method opens Google plus app and share the image.
     *
     * @param imagePath - path of the image which needs to share
     */

    public void ShareOnGooglePlus(String imagePath) {

        String gPlusAppPackageName = "com.google.android.apps.plus";
        // Same steps as ShareOnFacebook with a different package: send the image if the app is
        // installed, otherwise open its store page.
        Intent gPlusIntent = getPackageManager().getLaunchIntentForPackage(gPlusAppPackageName);
        if (gPlusIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(gPlusAppPackageName);
            try {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, "", "")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            shareIntent.setType("image/jpeg");
            startActivity(shareIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + gPlusAppPackageName));
            startActivity(intent);

        }
    }

    /**
     * This method opens Instagram app and share the image.
     *
     * @param imagePath - path of the image which needs to share
     */
    public void ShareOnInstaGram(String imagePath) {
        String instagramAppPackageName = "com.instagram.android";
        // Same steps as ShareOnFacebook with the Instagram package name.
        Intent instagramIntent = getPackageManager().getLaunchIntentForPackage(instagramAppPackageName);
        if (instagramIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(instagramAppPackageName);
            try {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, "", "")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            shareIntent.setType("image/jpeg");
            startActivity(shareIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + instagramAppPackageName));
            startActivity(intent);
        }
    }

    /**
     * This method checks whether the image needs to be rotated during decoding.
     * If needed, the image will be rotated depending upon the exif interface orientation.
     *
     * @param img           - input bitmap which needs to rotate
     * @param selectedImage - selected image path
     * @return - bitmap which is rotated depending upon exif data
     * @throws IOException - on exception
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, String selectedImage) throws IOException {
        ExifInterface ei = new ExifInterface(selectedImage);
        // A missing orientation tag counts as normal; flipped and transposed orientations also
        // reach the default branch and come back unrotated.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * This method rotates the input image by the rotation angle.
     *
     * @param img   - bitmap which needs to rotate
     * @param angle - angle value which is used to rotate the bitmap
     * @return - rotated bitmap
     */
    private static Bitmap rotateImage(Bitmap img, int angle) {
        Matrix matrix = new Matrix();
        // A 90 or 270 degree turn swaps the dimensions, so 1500x2000 becomes 2000x1500; the true
        // flag filters the result.
        matrix.postRotate(angle);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The input bitmap is recycled, so callers must use only the returned bitmap.
        img.recycle();
        return rotatedImg;
    }

    /**
     * Move the view on the touch event
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Bounds are computed on the first touch, when root has been laid out: for a root spanning
        // 0 to 1080 wide, x1 is 200 and x2 is 880.
        if (x1 == -1) {
            x1 = root.getLeft() + layoutChangeView;
            x2 = root.getRight() - layoutChangeView;
            y1 = root.getTop() + layoutChangeView;
            y2 = root.getBottom() - layoutChangeView;
        }

        // Raw coordinates are screen positions, so the drag follows the finger even while the view
        // itself moves.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // For example, X of 500 with a left margin of 300 gives 200, and a later move to X
                // 600 sets the left margin to 400.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();

                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                layoutParams.rightMargin = layoutMarginRight;
                layoutParams.bottomMargin = layoutMarginBottom;
                // Only a finger inside the inset box moves the view and records the new margins.
                // Outside it, the last recorded margins are applied again, which are 0 if no move
                // has yet been inside the box.
                if (X > x1 && X < x2
                        && Y > y1 && Y < y2) {
                    layoutMarginLeft = X - _xDelta;
                    layoutMarginTop = Y - _yDelta;
                    layoutParams.leftMargin = layoutMarginLeft;
                    layoutParams.topMargin = layoutMarginTop;
                    layoutParams.rightMargin = layoutMarginRight;
                    layoutParams.bottomMargin = layoutMarginBottom;
                    view.setLayoutParams(layoutParams);
                } else {
                    layoutParams.leftMargin = layoutMarginLeft;
                    layoutParams.topMargin = layoutMarginTop;
                    layoutParams.rightMargin = layoutMarginRight;
                    layoutParams.bottomMargin = layoutMarginBottom;
                    view.setLayoutParams(layoutParams);
                }
                break;
        }
        // Returning true consumes the touch, so the view keeps getting the MOVE and UP events of
        // the gesture.
        mRrootLayout.invalidate();
        return true;
    }

    /**
     * Set the in going animation in the right to left direction
     *
     * @return - instance of the animation
     */
    private Animation inFromRightAnimation() {

        // Starts one parent width to the right, just off screen, and slides to its laid-out
        // position over 500 ms, speeding up as it goes.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f
        );
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Set the out going animation in the left to right direction
     *
     * @return - instance of the animation
     */
    private Animation outToRightAnimation() {
        // The reverse of inFromRightAnimation: moves from the laid-out position to one parent
        // width to the right.
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f
        );
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Override the backpressed event
     */
    @Override
    public void onBackPressed() {
        // Back always opens NewCamActivity and finishes this screen, rather than returning to
        // whatever came before it.
        startActivity(new Intent(context, NewCamActivity.class));
        // finish removes this screen, so back from the new camera screen does not return to it.
        finish();
    }

    /**
     * This method will return the bitmap which is created from the view.
     *
     * @param view - view whose instance of bitmap we need
     * @return - created bitmap from the layout
     */
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // The background is drawn first, or white if there is none, so transparent areas of the
        // view come out white in the JPEG.
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(android.graphics.Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Started in onResume and stopped in onPause.
        FloopSDKManager.sharedInstance().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the SDK that onResume started, so it runs only while this screen is in the
        // foreground.
        FloopSDKManager.sharedInstance().stop();
    }

    /**
     * Shows a dialog built from R.layout.dialog_ok with the given message; button_text is not
     * applied to the button.
     */
    public void single_button_dialog(Context context, String message_body, String button_text) {
        final Dialog dialogCustom = new Dialog(context);
        dialogCustom.setContentView(R.layout.dialog_ok);
        // The transparent window background lets the shape drawn by the layout itself show instead
        // of the default dialog frame.
        dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside taps do not close the dialog; only the OK button dismisses it.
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
    }
}
