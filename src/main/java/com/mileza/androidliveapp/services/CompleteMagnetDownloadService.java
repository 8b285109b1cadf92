/*
 * Downloads every media file used by one CompleteMagnet into a folder on external storage, swaps
 * each item's URL for its local path and file size, and saves each group as JSON in SessionData
 * under keys that start with the product id. onHandleIntent gets the magnet from a parcel or from
 * JSON, then handles the groups in this order: objects, WTC images, animation details (only gift
 * images whose catch_me is "1"), animation points (nothing downloaded) and audio/video. The
 * download method shares state with these loops through fields. singleFileSize hands each file's
 * content length back to the caller, and toStop, set on any failure, ends the current loop.
 * Progress is a percentage of the magnet's getFilesize, broadcast on MAGNET_PROGRESS, with -1
 * meaning failure.
 */
package com.mileza.androidliveapp.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.model.CompleteMagnet;
import com.mileza.androidliveapp.model.MagnetItemAnimationAudioVideo;
import com.mileza.androidliveapp.model.MagnetItemAnimationDetails;
import com.mileza.androidliveapp.model.MagnetItemAnimationPoints;
import com.mileza.androidliveapp.model.MagnetItemObject;
import com.mileza.androidliveapp.model.MagnetItemWTC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CompleteMagnetDownloadService extends IntentService {
    private String magnetJsonString, productID;
    private CompleteMagnet completeMagnet;
    private CommonCode commonCode;
    private SessionData sessionData;
    /**
     * Starts true and becomes false only once a magnet object is available. It decides whether any
     * download runs.
     */
    private boolean gotNullValues = true;
    /**
     * An instance field here, unlike the static constant in the list service.
     */
    public final String ACTION_DOWNLOAD_PROGRESS = "com.mileza.androidliveapp.MAGNET_PROGRESS";
    /**
     * Content lengths of this magnet's finished files, summed to offset progress for the next
     * file.
     */
    ArrayList<Integer> downloadedFiles = new ArrayList<>();
    /**
     * Content length of the latest download. Each caller copies it into its item right after the
     * call.
     */
    double singleFileSize = 0;
    /**
     * Last percentage broadcast, so a value is only sent when it changes.
     */
    int sendBroadcast = 0;

    public CompleteMagnetDownloadService() {
        super("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        commonCode = new CommonCode(this);
        sessionData = new SessionData(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A parcelled magnet is used as is. JSON is parsed only when both the JSON and the product
        // id are non-empty. A missing string throws NullPointerException, which is swallowed and
        // leaves gotNullValues true, so the service stops. Progress counts this magnet's files only.
        downloadedFiles.clear();
        if (intent != null) {
            magnetJsonString = intent.getStringExtra("MAGNET_JSON");
            completeMagnet = intent.getParcelableExtra("MAGNET_OBJECT");
            productID = intent.getStringExtra("PRODUCT_ID");
        }
        try {
            if (completeMagnet == null) {
                // Both strings must be present because productID prefixes every key saved below.
                if (!magnetJsonString.isEmpty() && !productID.isEmpty()) {
                    completeMagnet = new Gson().fromJson(magnetJsonString, CompleteMagnet.class);
                    gotNullValues = false;
                }
            } else {
                gotNullValues = false;
            }
        } catch (NullPointerException e) {
        }

        if (gotNullValues) {
            stopSelf();
        } else {
            if (completeMagnet != null) {
                // Now Downloading All Objects for Magnet :-
                if (completeMagnet.getMagnet_Objects() != null && completeMagnet.getMagnet_Objects().size() > 0) {
                    for (MagnetItemObject magnetItemObject : completeMagnet.getMagnet_Objects()) {
                        String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemObject.getP_img());
                        magnetItemObject.setP_img(savedMagnetImagePath);
                        magnetItemObject.setFileSize(singleFileSize);
                        // Once a download fails, the rest of this group is skipped. toStop is
                        // never cleared during this run, so each later group downloads its first
                        // item and then breaks.
                        if (toStop) {
                            stopSelf();
                            break;
                        }
                    }
                    // Failed items are saved with an empty path.
                    sessionData.setObjectAsString(productID + ApplicationConstants.SAVE_MAGNET_OBJECTS, new Gson().toJson(completeMagnet.getMagnet_Objects()));
                    System.out.println("Print magnet_itemObjects:-  " + new Gson().toJson(completeMagnet.getMagnet_Objects()));
                }

                // Now Downloading All WTC(Point) Images for Magnet :-
                if (completeMagnet.getMagnet_WTC() != null && completeMagnet.getMagnet_WTC().size() > 0) {
                    for (MagnetItemWTC magnetItemWTC : completeMagnet.getMagnet_WTC()) {
                        String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemWTC.getP_wtc_img());
                        magnetItemWTC.setP_wtc_img(savedMagnetImagePath);
                        magnetItemWTC.setFileSize(singleFileSize);
                        if (toStop) {
                            stopSelf();
                            break;
                        }
                    }
                    sessionData.setObjectAsString(productID + ApplicationConstants.SAVE_MAGNET_WTC, new Gson().toJson(completeMagnet.getMagnet_WTC()));
                    System.out.println("Print Magnet_WTC:-  " + new Gson().toJson(completeMagnet.getMagnet_WTC()));
                }

                // Now Downloading All Animation Details for Magnet :-
                String mySavedImageURL = "", mySavedMagnetImagePath = "";
                if (completeMagnet.getAnimation_Details() != null && completeMagnet.getAnimation_Details().size() > 0) {
                    // Stores the details with their remote URLs first. The save after the loop
                    // overwrites them with local paths.
                    sessionData.setObjectAsString(productID + ApplicationConstants.SAVE_ANIMATION_DETAILS, new Gson().toJson(completeMagnet.getAnimation_Details()));
                    for (MagnetItemAnimationDetails magnetItemAnimationDetails : completeMagnet.getAnimation_Details()) {
                        // Only catch_me "1" entries download a gift image. The others keep their
                        // remote URL and file size.
                        if (magnetItemAnimationDetails.getCatch_me().equals("1")) {
                            // Reuses the path and size only when the URL matches the most recent
                            // gift download, ignoring case. URLs A, A, B, A cause three downloads.
                            // If that previous download failed, its empty path is reused.
                            if (mySavedImageURL.equalsIgnoreCase(magnetItemAnimationDetails.getPg_gift_image())) {
                                magnetItemAnimationDetails.setPg_gift_image(mySavedMagnetImagePath);
                                magnetItemAnimationDetails.setFileSize(singleFileSize);
                            } else {
                                String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemAnimationDetails.getPg_gift_image());
                                mySavedImageURL = magnetItemAnimationDetails.getPg_gift_image();
                                mySavedMagnetImagePath = savedMagnetImagePath;
                                magnetItemAnimationDetails.setPg_gift_image(savedMagnetImagePath);
                                magnetItemAnimationDetails.setFileSize(singleFileSize);
                                if (toStop) {
                                    stopSelf();
                                    break;
                                }
                            }
                        }
                    }
                    sessionData.setObjectAsString(productID + ApplicationConstants.SAVE_ANIMATION_DETAILS, new Gson().toJson(completeMagnet.getAnimation_Details()));
                    System.out.println("Print magnet_MagnetItem_animation_Details:-  " + new Gson().toJson(completeMagnet.getAnimation_Details()));
                }

                if (completeMagnet.getAnimation_Points() != null && completeMagnet.getAnimation_Points().size() > 0) {
                    // Animation points are saved unchanged. The loop below downloads nothing and
                    // only checks toStop.
                    sessionData.setObjectAsString(productID + ApplicationConstants.SAVE_ANIMATION_POINTS, new Gson().toJson(completeMagnet.getAnimation_Points()));
                    for (MagnetItemAnimationPoints magnetItemAnimationPoints : completeMagnet.getAnimation_Points()) {
                        if (toStop) {
                            stopSelf();
                            break;
                        }
                    }
                }

                // Audio and video files follow the same download, replace and save pattern as
                // objects and WTC images.
                if (completeMagnet.getAnimation_AudioVideo() != null && completeMagnet.getAnimation_AudioVideo().size() > 0) {
                    for (MagnetItemAnimationAudioVideo magnetItemAnimationAudioVideo : completeMagnet.getAnimation_AudioVideo()) {
                        String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemAnimationAudioVideo.getAudio_video());
                        magnetItemAnimationAudioVideo.setAudio_video(savedMagnetImagePath);
                        magnetItemAnimationAudioVideo.setFileSize(singleFileSize);
                        if (toStop) {
                            stopSelf();
                            break;
                        }
                    }
                    sessionData.setObjectAsString(productID + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO, new Gson().toJson(completeMagnet.getAnimation_AudioVideo()));
                    System.out.println("Print magnet_MagnetItem_animation_AudioVideo_s:-  " + new Gson().toJson(completeMagnet.getAnimation_AudioVideo()));
                }
            } else {
                // Reached when the JSON text parses to null.
                stopSelf();
            }
        }
    }

    boolean toStop = false;

    /**
     * Saves the file under its last URL segment in the SD_CARD_FOLDER_NAME folder, so URLs ending
     * in the same name overwrite each other, e.g. a/pic.png and b/pic.png. The folder must already
     * exist, or the FileOutputStream throws and the call counts as a failure.
     */
    public String downloadFileAndSaveToInternalStorage(String imageUrl) {
        String saveFilePath = SessionData.ST_EMPTY;

        if (commonCode.checkInternet()) {
            try {
                int totalSize;
                ContextWrapper cw = new ContextWrapper(this);
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                File directory = new File(externalStorageDirectory, ApplicationConstants.SD_CARD_FOLDER_NAME);

                String[] separated = imageUrl.split("/");
                String fileName = separated[separated.length - 1];
                File filePath = new File(directory, fileName);

                URL url = new URL(imageUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                totalSize = urlConnection.getContentLength();
                // Set before the stream opens. It is -1 when the server sends no length.
                singleFileSize = totalSize;
                InputStream inputStream = urlConnection.getInputStream();
                System.out.println("File Size : " + totalSize);
                urlConnection.connect();

                FileOutputStream fileOutput = new FileOutputStream(filePath);
                // Starts from the bytes of this magnet's earlier files, so the percentage covers
                // all of them.
                BigDecimal size = new BigDecimal("0");
                for (Integer item : downloadedFiles) {
                    String value = String.valueOf(item);
                    size = size.add(new BigDecimal(value));
                }

                byte[] buffer = new byte[1024];
                // One intent is reused for every update in this file, and its Progress extra is
                // overwritten each time.
                Intent intentUpdate = new Intent();
                intentUpdate.setAction(ACTION_DOWNLOAD_PROGRESS);
                intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);

                while (true) {
                    int bufferLength = inputStream.read(buffer);
                    if (bufferLength == -1) {
                        break;
                    }
                    fileOutput.write(buffer, 0, bufferLength);
                    String value = String.valueOf(bufferLength);
                    size = size.add(new BigDecimal(value));

                    BigDecimal multiply = size.multiply(new BigDecimal("100"));
                    // Worked case: 51200 bytes done of a getFilesize of 204800 gives 5120000 /
                    // 204800 = 25.00, and intValue gives 25.
                    long fileSize = completeMagnet.getFilesize();
                    BigDecimal divide = new BigDecimal(fileSize);

                    Integer progress = multiply.divide(divide, 2, RoundingMode.HALF_UP).intValue();
                    // Values above 100 are not broadcast, so progress never goes beyond 100 when
                    // the content lengths add up to more than getFilesize.
                    if (progress != sendBroadcast && progress <= 100) {
                        sendBroadcast = progress;
                        intentUpdate.putExtra("Progress", progress);
                        sendBroadcast(intentUpdate);
                    }
                }
                // Records the declared content length, not the bytes read, for the next file's
                // offset.
                downloadedFiles.add(totalSize);
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();
                saveFilePath = filePath.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                saveFilePath = "";
                Intent intentUpdate = new Intent();
                intentUpdate.setAction(ACTION_DOWNLOAD_PROGRESS);
                intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
                intentUpdate.putExtra("Progress", -1);
                sendBroadcast(intentUpdate);
                toStop = true;
            }
        } else {
            // Without internet, -1 is broadcast, toStop is set and the service is asked to stop.
            // The caller receives ST_EMPTY.
            Intent intentUpdate = new Intent();
            intentUpdate.setAction(ACTION_DOWNLOAD_PROGRESS);
            intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
            intentUpdate.putExtra("Progress", -1);
            sendBroadcast(intentUpdate);
            toStop = true;
            stopSelf();
        }
        return saveFilePath;
    }

    /**
     * Schedules a one-shot restart 1000 ms of elapsed realtime after the task is removed. The
     * restart intent has no extras, so its run ends through the caught NullPointerException and
     * stops.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }
}
