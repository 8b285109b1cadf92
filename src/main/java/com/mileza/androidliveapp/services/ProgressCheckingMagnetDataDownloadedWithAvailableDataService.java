/*
 * Downloads the media files a magnet lists into a folder on external storage: object images, WTC
 * images, gift images of animation details whose catch_me is "1", and audio/video files. Files
 * stored under the same product ID in SessionData are reused when their timestamps match.
 * onHandleIntent reads the magnet from the intent and compares each list with its stored JSON,
 * taking the size of every reused file off the magnet's reported total. It then either counts
 * progress straight to 100 or calls startDownload, which fetches each item still marked with size
 * 0 and writes every list back to SessionData. Progress goes out as ACTION_DOWNLOAD_PROGRESS
 * broadcasts with an int "Progress" extra, where -1 marks a failure.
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
import com.google.gson.reflect.TypeToken;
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
import java.util.List;

import static com.mileza.androidliveapp.jsonparser.ApplicationConstants.SAVE_ANIMATION_DETAILS;
import static com.mileza.androidliveapp.jsonparser.ApplicationConstants.SAVE_ANIMATION_POINTS;
import static com.mileza.androidliveapp.jsonparser.ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO;
import static com.mileza.androidliveapp.jsonparser.ApplicationConstants.SAVE_MAGNET_OBJECTS;
import static com.mileza.androidliveapp.jsonparser.ApplicationConstants.SAVE_MAGNET_WTC;

/**
 * As an IntentService, onHandleIntent runs queued intents one at a time on a single worker thread.
 * The fields below therefore carry state between the methods working on one intent, and into the
 * next intent unless onHandleIntent resets them.
 */
public class ProgressCheckingMagnetDataDownloadedWithAvailableDataService extends IntentService {
    /**
     * Receivers must match this action together with CATEGORY_DEFAULT, because every progress
     * intent adds that category.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.mileza.androidliveapp.MAGNET_PROGRESS";
    private SessionData sessionData;
    private CommonCode commonCode;
    private String productID;
    private String magnetJsonString;
    private CompleteMagnet completeMagnet;
    /**
     * Starts true and is only ever set to false, once a magnet has been taken from the intent or
     * parsed from its JSON.
     */
    private boolean gotNullValues = true;
    /**
     * Set by downloadFileAndSaveToInternalStorage when a download throws an IOException or there
     * is no connection, and cleared at the start of each intent.
     */
    boolean toStop = false;
    /**
     * Starts as the magnet's reported total and loses the size of each file reused from storage,
     * so it holds the bytes still to fetch; it is the divisor of every download percentage.
     */
    private BigDecimal totalSizeOfFilesFromWS = new BigDecimal("0");
    /**
     * Byte count of the most recent successful download, read by startDownload straight after each
     * call; a failed call leaves it at 0.
     */
    double singleFileSize = 0;

    /**
     * The size as a whole byte count, e.g. 2048.0 gives 2048 and 1.05E7 gives 10500000.
     */
    private BigDecimal getFileSizeInBigDecimal(Double fileSize) {
        // Going through longValue drops any fraction toward zero, e.g. 2048.7 becomes 2048, and
        // avoids the long binary expansion new BigDecimal(double) would keep.
        String replace = String.valueOf(fileSize.longValue());
        BigDecimal bigDecimalFileSize = new BigDecimal(replace);
        return bigDecimalFileSize;
    }


    public ProgressCheckingMagnetDataDownloadedWithAvailableDataService() {
        // IntentService uses this string only to name its worker thread.
        super("");
    }

    /**
     * Content lengths of the files finished for the current intent, summed as the base of the
     * cumulative percentage.
     */
    ArrayList<Integer> downloadedFiles = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();

        // Both helpers are built once per service instance; commonCode supplies the connection
        // check and sessionData the stored JSON lists.
        commonCode = new CommonCode(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.this);
        sessionData = new SessionData(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.this);

    }

    /**
     * Last percentage broadcast from the download loop, used to skip repeats; a field and a method
     * may share the name sendBroadcast in Java. It is not reset between intents.
     */
    int sendBroadcast = 0;

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each queued magnet starts afresh, whatever an earlier one left behind.
        toStop = false;
        downloadedFiles.clear();

        if (intent != null) {
            // With a null intent these three fields keep whatever an earlier intent set.
            magnetJsonString = intent.getStringExtra("MAGNET_JSON");

            // A parcelled magnet takes priority; the JSON string is parsed only when this extra is
            // missing.
            completeMagnet = intent.getParcelableExtra("MAGNET_OBJECT");

            productID = intent.getStringExtra("PRODUCT_ID");

        }

        // If the magnet is missing and either string extra is null, isEmpty throws a
        // NullPointerException that is caught here, so gotNullValues stays as it was and the
        // service stops below.
        try {
            if (completeMagnet == null) {
                if (!magnetJsonString.isEmpty() && !productID.isEmpty()) {
                    completeMagnet = new Gson().fromJson(magnetJsonString, CompleteMagnet.class);
                    gotNullValues = false;
                }
            } else
                gotNullValues = false;
        } catch (NullPointerException ex) {
        }


        if (gotNullValues) {
            stopSelf();
        } else {

            if (completeMagnet != null) {

                // Progress 1 goes out before any comparison or network work, so a listener sees
                // the download begin at once.
                Intent firstProgressIntent = new Intent();
                firstProgressIntent.setAction(ACTION_DOWNLOAD_PROGRESS);
                firstProgressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                int downloadPercentage = 1;
                firstProgressIntent.putExtra("Progress", downloadPercentage);
                sendBroadcast(firstProgressIntent);

                // The magnet's reported total size is the starting point that reused files are
                // subtracted from.
                totalSizeOfFilesFromWS = new BigDecimal(completeMagnet.getFilesize());

                List<MagnetItemObject> oldMagnet_itemObjects = new ArrayList<>();
                // Each list is stored under productID plus its own key, and ST_EMPTY means nothing
                // has been stored for it yet.
                if (!sessionData.getObjectAsString(productID + SAVE_MAGNET_OBJECTS).equals(sessionData.ST_EMPTY)) {
                    oldMagnet_itemObjects = new Gson().fromJson(sessionData.getObjectAsString(productID + SAVE_MAGNET_OBJECTS), new TypeToken<ArrayList<MagnetItemObject>>() {
                    }.getType());
                }

                // Size 0 is the mark startDownload uses to choose what to fetch, so with no stored
                // list, or a stored list of another length, every object is downloaded again.
                if (oldMagnet_itemObjects.isEmpty()) {
                    for (MagnetItemObject magnetItemObject : completeMagnet.getMagnet_Objects()) {
                        magnetItemObject.setFileSize(0);
                    }
                } else {

                    if (oldMagnet_itemObjects.size() != completeMagnet.getMagnet_Objects().size()) {
                        for (MagnetItemObject magnetItemObject : completeMagnet.getMagnet_Objects()) {
                            magnetItemObject.setFileSize(0);
                        }
                    } else {
                        // Old and new lists are matched by position, so an item is only reused
                        // when it sits at the same index with the same timestamp. When the stored
                        // timestamp is null neither branch runs and the item keeps the size it
                        // arrived with. Example: reported total 5000, three objects, the first two
                        // matching with stored sizes 1000 and 1500, the third changed; the total
                        // drops to 2500 and only the third is fetched.
                        for (int j = 0; j < completeMagnet.getMagnet_Objects().size(); j++) {
                            MagnetItemObject magnetItemObjectOld = oldMagnet_itemObjects.get(j);
                            MagnetItemObject magnetItemObject = completeMagnet.getMagnet_Objects().get(j);

                            if (magnetItemObjectOld.getP_img_datetime() != null) {

                                if (!magnetItemObjectOld.getP_img_datetime().equals(magnetItemObject.getP_img_datetime())) {
                                    magnetItemObject.setFileSize(0);
                                } else {
                                    magnetItemObject.setP_img(magnetItemObjectOld.getP_img());
                                    magnetItemObject.setFileSize(magnetItemObjectOld.getFileSize());
                                    totalSizeOfFilesFromWS = totalSizeOfFilesFromWS.subtract(getFileSizeInBigDecimal(magnetItemObjectOld.getFileSize()));

                                }

                            }
                        }
                    }

                }


                List<MagnetItemWTC> magnetItemWTCListOld = new ArrayList<>();
                if (!sessionData.getObjectAsString(productID + SAVE_MAGNET_WTC).equals(sessionData.ST_EMPTY)) {
                    magnetItemWTCListOld = new Gson().fromJson(sessionData.getObjectAsString(productID + SAVE_MAGNET_WTC), new TypeToken<ArrayList<MagnetItemWTC>>() {
                    }.getType());
                }
                if (magnetItemWTCListOld.isEmpty()) {
                    for (MagnetItemWTC magnetItemWTC : completeMagnet.getMagnet_WTC()) {
                        magnetItemWTC.setFileSize(0);
                    }
                } else {
                    if (magnetItemWTCListOld.size() != completeMagnet.getMagnet_WTC().size()) {
                        for (MagnetItemWTC magnetItemWTC : completeMagnet.getMagnet_WTC()) {
                            magnetItemWTC.setFileSize(0);
                        }
                    } else {

                        for (int k = 0; k < completeMagnet.getMagnet_WTC().size(); k++) {
                            MagnetItemWTC magnetItemWTCOld = magnetItemWTCListOld.get(k);
                            MagnetItemWTC magnetItemWTC = completeMagnet.getMagnet_WTC().get(k);
                            // WTC items are matched like the objects above, by index and
                            // timestamp, with the stored local path and size copied over when they
                            // match.
                            if (!magnetItemWTCOld.getP_wtc_datetime().equals(magnetItemWTC.getP_wtc_datetime())) {
                                magnetItemWTC.setFileSize(0);
                            } else {
                                totalSizeOfFilesFromWS = totalSizeOfFilesFromWS.subtract(getFileSizeInBigDecimal(magnetItemWTCOld.getFileSize()));
                                magnetItemWTC.setP_wtc_img(magnetItemWTCOld.getP_wtc_img());
                                magnetItemWTC.setFileSize(magnetItemWTCOld.getFileSize());

                            }
                        }

                    }
                }

                List<MagnetItemAnimationDetails> magnetItemAnimationDetailsListOld = new ArrayList<>();
                if (!sessionData.getObjectAsString(productID + SAVE_ANIMATION_DETAILS).equals(sessionData.ST_EMPTY)) {
                    magnetItemAnimationDetailsListOld = new Gson().fromJson(sessionData.getObjectAsString(productID + SAVE_ANIMATION_DETAILS), new TypeToken<ArrayList<MagnetItemAnimationDetails>>() {
                    }.getType());
                }
                if (magnetItemAnimationDetailsListOld.isEmpty()) {
                    for (MagnetItemAnimationDetails magnetItemAnimationDetails : completeMagnet.getAnimation_Details()) {
                        magnetItemAnimationDetails.setFileSize(0);
                    }
                } else {
                    if (magnetItemAnimationDetailsListOld.size() != completeMagnet.getAnimation_Details().size()) {
                        for (MagnetItemAnimationDetails magnetItemAnimationDetails : completeMagnet.getAnimation_Details()) {
                            magnetItemAnimationDetails.setFileSize(0);
                        }
                    } else {
                        // Remembers the stored local gift image of the last reused item, so that
                        // neighbouring items sharing one file on disk take its size off the total
                        // only once.
                        String mySavedMagnetImagePath = "";
                        for (int m = 0; m < completeMagnet.getAnimation_Details().size(); m++) {
                            MagnetItemAnimationDetails magnetItemAnimationDetailsOld = magnetItemAnimationDetailsListOld.get(m);
                            MagnetItemAnimationDetails magnetItemAnimationDetails = completeMagnet.getAnimation_Details().get(m);

                            // Only items with catch_me "1" are compared; others keep the size they
                            // arrived with and are also skipped by startDownload.
                            if (magnetItemAnimationDetails.getCatch_me().equals("1")) {
                                if (!magnetItemAnimationDetailsOld.date_creation.equals(magnetItemAnimationDetails.date_creation)) {
                                    magnetItemAnimationDetails.setFileSize(0);
                                } else {

                                    // Example: items 0 and 1 both stored with the same local image
                                    // of 800 bytes; item 0 takes 800 off the total, item 1 copies
                                    // path and size but subtracts nothing.
                                    if (!mySavedMagnetImagePath.equalsIgnoreCase(magnetItemAnimationDetailsOld.getPg_gift_image())) {
                                        mySavedMagnetImagePath = magnetItemAnimationDetailsOld.getPg_gift_image();
                                        magnetItemAnimationDetails.setPg_gift_image(magnetItemAnimationDetailsOld.getPg_gift_image());
                                        magnetItemAnimationDetails.setFileSize(magnetItemAnimationDetailsOld.getFileSize());
                                        totalSizeOfFilesFromWS = totalSizeOfFilesFromWS.subtract(getFileSizeInBigDecimal(magnetItemAnimationDetailsOld.getFileSize()));
                                    } else {
                                        mySavedMagnetImagePath = magnetItemAnimationDetailsOld.getPg_gift_image();
                                        magnetItemAnimationDetails.setPg_gift_image(magnetItemAnimationDetailsOld.getPg_gift_image());
                                        magnetItemAnimationDetails.setFileSize(magnetItemAnimationDetailsOld.getFileSize());
                                    }


                                }
                            }


                        }
                    }
                }

                List<MagnetItemAnimationAudioVideo> magnetItemAnimationAudioVideoListOld = new ArrayList<>();
                if (!sessionData.getObjectAsString(productID + SAVE_MAGNET_ANIMATION_AUDIO_VIDEO).equals(sessionData.ST_EMPTY)) {
                    magnetItemAnimationAudioVideoListOld = new Gson().fromJson(sessionData.getObjectAsString(productID + SAVE_MAGNET_ANIMATION_AUDIO_VIDEO), new TypeToken<ArrayList<MagnetItemAnimationAudioVideo>>() {
                    }.getType());
                }
                // The audio/video list may be absent from the magnet, so each branch checks it for
                // null first; with a stored list but no new list nothing is changed.
                if (magnetItemAnimationAudioVideoListOld.isEmpty()) {
                    if (completeMagnet.getAnimation_AudioVideo() != null) {
                        if (completeMagnet.getAnimation_AudioVideo().size() > 0) {
                            for (MagnetItemAnimationAudioVideo magnetItemAnimationAudioVideo : completeMagnet.getAnimation_AudioVideo()) {
                                magnetItemAnimationAudioVideo.setFileSize(0);
                            }
                        }
                    }


                } else if (completeMagnet.getAnimation_AudioVideo() != null) {
                    if (magnetItemAnimationAudioVideoListOld.size() != completeMagnet.getAnimation_AudioVideo().size()) {
                        for (MagnetItemAnimationAudioVideo magnetItemAnimationAudioVideo : completeMagnet.getAnimation_AudioVideo()) {
                            magnetItemAnimationAudioVideo.setFileSize(0);
                        }
                    } else {

                        for (int l = 0; l < completeMagnet.getAnimation_AudioVideo().size(); l++) {
                            MagnetItemAnimationAudioVideo magnetItemAnimationAudioVideoOld = magnetItemAnimationAudioVideoListOld.get(l);
                            MagnetItemAnimationAudioVideo magnetItemAnimationAudioVideo = completeMagnet.getAnimation_AudioVideo().get(l);

                            if (!magnetItemAnimationAudioVideoOld.getAv_datetime().equals(magnetItemAnimationAudioVideo.getAv_datetime())) {
                                magnetItemAnimationAudioVideo.setFileSize(0);
                            } else {
                                magnetItemAnimationAudioVideo.setAudio_video(magnetItemAnimationAudioVideoOld.getAudio_video());
                                magnetItemAnimationAudioVideo.setFileSize(magnetItemAnimationAudioVideoOld.getFileSize());
                                totalSizeOfFilesFromWS = totalSizeOfFilesFromWS.subtract(getFileSizeInBigDecimal(magnetItemAnimationAudioVideoOld.getFileSize()));
                            }


                        }

                    }
                }

                // compareTo ignores scale, so a zero written as 0.00 also counts as nothing left
                // to fetch, and the download loop never divides by zero.
                if (totalSizeOfFilesFromWS.compareTo(BigDecimal.ZERO) == 0) {

                    // Everything is already stored, so just run the progress up to 100
                    Intent progressIntent = new Intent();
                    progressIntent.setAction(ACTION_DOWNLOAD_PROGRESS);
                    progressIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // One hundred broadcasts five milliseconds apart take about half a second,
                    // reusing one Intent whose extra is overwritten each time. An interrupted
                    // sleep ends the count early without any error being reported.
                    int downloadPercentagenegative = 0;
                    try
                    {
                        while (downloadPercentagenegative < 100)
                        {
                            downloadPercentagenegative ++;
                            progressIntent.putExtra("Progress", downloadPercentagenegative);
                            sendBroadcast(progressIntent);
                            Thread.sleep(5);
                        }
                    }
                    catch (Exception e)
                    {}
                    stopSelf();

                }
                else
                {
                    // Reached only with a non-zero remaining size, which the percentage division
                    // in the download method relies on.
                    startDownload();
                }

            }
            else
            {
                stopSelf();
            }

        }

    }

    /**
     * Works through objects, WTC images, animation details, animation points and audio/video in
     * that order. Each list is written back to SessionData after its loop even when the loop broke
     * early, so finished items keep their local path and size while unfinished ones stay at 0 and
     * are fetched on the next run.
     */
    private void startDownload() {



        if (completeMagnet.getMagnet_Objects() != null) {

            if (completeMagnet.getMagnet_Objects().size() > 0) {

                for (MagnetItemObject magnetItemObject : completeMagnet.getMagnet_Objects()) {
                    // After a failed call the item's path becomes an empty string and its size
                    // stays 0, because the download resets singleFileSize before trying.
                    if (magnetItemObject.getFileSize() == 0) {
                        String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemObject.getP_img());
                        magnetItemObject.setP_img(savedMagnetImagePath);
                        // singleFileSize was just set by the call above and stays valid only until
                        // the next download.
                        magnetItemObject.setFileSize(singleFileSize);

                        // stopSelf does not end this method; the break leaves only this loop, and
                        // the partial list is still saved below.
                        if (toStop) {
                            stopSelf();
                            break;
                        }
                    }
                }


                sessionData.setObjectAsString(productID + SAVE_MAGNET_OBJECTS, new Gson().toJson(completeMagnet.getMagnet_Objects()));
                System.out.println("Print magnet_itemObjects:-  " + new Gson().toJson(completeMagnet.getMagnet_Objects()));
            }
        }


        if (completeMagnet.getMagnet_WTC() != null) {

            if (completeMagnet.getMagnet_WTC().size() > 0) {

                for (MagnetItemWTC magnetItemWTC : completeMagnet.getMagnet_WTC()) {
                    if (magnetItemWTC.getFileSize() == 0) {
                        String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemWTC.getP_wtc_img());
                        magnetItemWTC.setP_wtc_img(savedMagnetImagePath);
                        magnetItemWTC.setFileSize(singleFileSize);

                        if (toStop) {
                            stopSelf();
                            break;
                        }
                    }
                }

                sessionData.setObjectAsString(productID + SAVE_MAGNET_WTC, new Gson().toJson(completeMagnet.getMagnet_WTC()));
                System.out.println("Print Magnet_WTC:-  " + new Gson().toJson(completeMagnet.getMagnet_WTC()));
            }
        }

        // mySavedImage holds the remote address of the last gift image downloaded in this loop and
        // mySavedMagnetImagePath its local path. Only that one download is remembered, so an
        // address that comes back after a different one was fetched is downloaded again.
        String mySavedImage = "";
        String mySavedMagnetImagePath = "";

        if (completeMagnet.getAnimation_Details() != null) {
            if (completeMagnet.getAnimation_Details().size() > 0) {

                // The list is stored before the loop and stored again after it with the new local
                // paths and sizes.
                sessionData.setObjectAsString(productID + SAVE_ANIMATION_DETAILS, new Gson().toJson(completeMagnet.getAnimation_Details()));

                for (MagnetItemAnimationDetails magnetItemAnimationDetails : completeMagnet.getAnimation_Details()) {


                    if (magnetItemAnimationDetails.getCatch_me().equals("1")) {

                        if (magnetItemAnimationDetails.getFileSize() == 0) {


                            // Same image as the previous one: reuse the file already downloaded
                            if (mySavedImage.equalsIgnoreCase(magnetItemAnimationDetails.getPg_gift_image())) {
                                magnetItemAnimationDetails.setPg_gift_image(mySavedMagnetImagePath);
                                // singleFileSize still holds the size of the previous download in
                                // this loop, so the duplicate item gets the same size as the file
                                // it shares.
                                magnetItemAnimationDetails.setFileSize(singleFileSize);
                            } else {


                                String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemAnimationDetails.getPg_gift_image());
                                mySavedImage = magnetItemAnimationDetails.getPg_gift_image();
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

                }


                String magnetAnimationDetailsArraylistData = new Gson().toJson(completeMagnet.getAnimation_Details());
                sessionData.setObjectAsString(productID + SAVE_ANIMATION_DETAILS, magnetAnimationDetailsArraylistData);
                System.out.println("Print magnet_Item_animation_Details_s:-  " + magnetAnimationDetailsArraylistData);
            }
        }

        // Only points whose is_deleted is "0" are kept; the full list is written first and then
        // replaced by the filtered one.
        List<MagnetItemAnimationPoints> magnetItemAnimationPointsListSorting = new ArrayList<>();
        if (completeMagnet.getAnimation_Points() != null) {
            if (completeMagnet.getAnimation_Points().size() > 0) {
                sessionData.setObjectAsString(productID + SAVE_ANIMATION_POINTS, new Gson().toJson(completeMagnet.getAnimation_Points()));
                for (MagnetItemAnimationPoints magnetItemAnimationPoints : completeMagnet.getAnimation_Points()) {

                    if (magnetItemAnimationPoints.getIs_deleted().equals("0")) {
                        magnetItemAnimationPointsListSorting.add(magnetItemAnimationPoints);
                    }
                }
            }
        }

        // Runs even when the magnet has no points, in which case an empty JSON array is stored.
        sessionData.setObjectAsString(productID + SAVE_ANIMATION_POINTS, new Gson().toJson(magnetItemAnimationPointsListSorting));


        // Audio/video files follow the same pattern as the object images: fetch only size-0 items,
        // stop on toStop, then save the list.
        if (completeMagnet.getAnimation_AudioVideo() != null) {
            if (completeMagnet.getAnimation_AudioVideo().size() > 0) {

                for (MagnetItemAnimationAudioVideo magnetItemAnimationAudioVideo : completeMagnet.getAnimation_AudioVideo()) {
                    if (magnetItemAnimationAudioVideo.getFileSize() == 0) {
                        String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItemAnimationAudioVideo.getAudio_video());
                        magnetItemAnimationAudioVideo.setAudio_video(savedMagnetImagePath);
                        magnetItemAnimationAudioVideo.setFileSize(singleFileSize);

                        if (toStop) {
                            stopSelf();
                            break;
                        }
                    }

                }

                sessionData.setObjectAsString(productID + SAVE_MAGNET_ANIMATION_AUDIO_VIDEO, new Gson().toJson(completeMagnet.getAnimation_AudioVideo()));

                System.out.println("Print magnet_MagnetItem_animation_AudioVideo_s:-  " + new Gson().toJson(completeMagnet.getAnimation_AudioVideo()));
            }
        }
    }
    /**
     * Returns the absolute path of the saved file, or an empty string after any failure. Besides
     * its return value it sets singleFileSize, may set toStop, and sends progress broadcasts.
     */
    public String downloadFileAndSaveToInternalStorage(String url) {

        String saveFilePath = SessionData.ST_EMPTY;
        // A failed download leaves no size behind, so the item is fetched again later.
        singleFileSize = 0;

        // The connection check comes first, so no file is opened when the device is offline.
        if (commonCode.checkInternet()) {
            try {
                ContextWrapper cw = new ContextWrapper(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.this);

                // The file name is the last path segment of the address, e.g. one ending in
                // /media/pic.png gives pic.png. Two addresses ending in the same name therefore
                // map to the same file in this folder.
                File dir2 = new File(Environment.getExternalStorageDirectory(), ApplicationConstants.SD_CARD_FOLDER_NAME);
                String[] separated = url.split("/");
                String filename = separated[separated.length - 1];

                File imgFile = new File(dir2, filename);


                /*
                 * Used for File Size
                 * */

                URL imageUrl = new URL(url);
                HttpURLConnection ucon = (HttpURLConnection) imageUrl.openConnection();
                //Here, we specify that we do not need compression so we get the exact length
                ucon.setRequestProperty("Accept-Encoding", "identity");

                // getContentLength returns -1 when the server sends no length; that value is what
                // this method adds to downloadedFiles and stores as the item's size.
                int totalSize = ucon.getContentLength();
                InputStream inputStream = ucon.getInputStream();
                System.out.println("File Size : " + totalSize);
                ucon.connect();


                FileOutputStream fileOutput = new FileOutputStream(imgFile);

                // Starting from the sum of files already finished for this intent makes the
                // percentage cumulative across all files rather than per file.
                BigDecimal downloadedSize = new BigDecimal("0");
                for (Integer integer : downloadedFiles) {
                    String replace = String.valueOf(integer);

                    downloadedSize = downloadedSize.add(
                            new BigDecimal(replace)
                    );
                }
                Integer downloadPercentage = 0;
                int bufferLength = 0;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);

                    String replace = String.valueOf(bufferLength);

                    downloadedSize = downloadedSize.add(
                            new BigDecimal(replace)
                    );

                    // The percentage is rounded HALF_UP to two decimals and then truncated by
                    // intValue. Example: remaining total 2500 and 1337 bytes so far give 133700 /
                    // 2500 = 53.48, broadcast as 53.
                    BigDecimal multiply = downloadedSize.multiply(new BigDecimal("100"));
                    BigDecimal divide = multiply.divide(totalSizeOfFilesFromWS, 2, RoundingMode.HALF_UP);
                    downloadPercentage = divide.intValue();

                    // Broadcasts only when the whole percentage changes, and drops values above
                    // 100, which arise when more bytes arrive than the reported total allows.
                    if (downloadPercentage != sendBroadcast && downloadPercentage <= 100) {
                        sendBroadcast = downloadPercentage;
                        Intent intent = new Intent();
                        intent.setAction(ACTION_DOWNLOAD_PROGRESS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("Progress", downloadPercentage);
                        sendBroadcast(intent);
                    }


                }
                // Adds the reported content length, not the count of bytes actually read, to the
                // running base for later files.
                downloadedFiles.add(totalSize);


                //close the output stream when complete //

                fileOutput.close();
                inputStream.close();
                ucon.disconnect();
                // Set only after the stream has been fully copied and closed; any earlier
                // exception leaves it at the 0 set above.
                singleFileSize = totalSize;
                saveFilePath = imgFile.getAbsolutePath();

                return saveFilePath;


            } catch (final IOException e) {
                e.printStackTrace();

                saveFilePath = "";
                // One failure stops the loops in every later section of startDownload.
                toStop = true;
                Intent intent = new Intent();
                intent.setAction(ACTION_DOWNLOAD_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("Progress", -1);
                sendBroadcast(intent);


            }

        } else {
            // Offline: stop the later loops, report -1 and ask the service to stop, returning the
            // empty path.
            toStop = true;

            Intent intent = new Intent();
            intent.setAction(ACTION_DOWNLOAD_PROGRESS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("Progress", -1);
            sendBroadcast(intent);
            stopSelf();

        }
        return saveFilePath;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, the service is scheduled to start again one second
        // later. ELAPSED_REALTIME does not wake a sleeping device, and FLAG_ONE_SHOT lets the
        // pending intent be used only once. The restart intent carries no extras.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }


}
