/*
 * Downloads the real image of each magnet in a list passed by intent, saves each one as a PNG in a
 * private app directory, and stores the updated list as JSON in SessionData. onHandleIntent walks
 * the list and calls downloadFileAndSaveToInternalStorage for each item, then records the saved
 * path and the updated datetime. Progress is a percentage of the FILE_SIZE extra that counts every
 * file downloaded so far, and it is broadcast only when the whole-number value changes. If the
 * connection is lost, progress -1 is broadcast and the loop ends. When the task is removed, the
 * service is restarted one second later.
 */
package com.mileza.androidliveapp.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.CommonCode;
import com.mileza.androidliveapp.jsonparser.SessionData;
import com.mileza.androidliveapp.model.MagnetItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AllMagnetListDownloadService extends IntentService {
    private CommonCode commonCode;
    private SessionData sessionData;
    /**
     * Replaced by the list from the intent; becomes null if the intent has no ALL_MAGNETS extra,
     * and the stored list is then left as it is.
     */
    private ArrayList<MagnetItem> allMagnetsList = new ArrayList<>();
    /**
     * Holds the FILE_SIZE extra, or -1 when that extra is absent. It is the divisor for every
     * progress percentage.
     */
    private int allMagnetsListingTotalSize = 0;
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.mileza.androidliveapp.DOWNLOAD_PROGRESS";
    /**
     * Content lengths of the files already finished by this instance. Each new download starts its
     * byte count from their sum, so progress spans the whole list.
     */
    ArrayList<Integer> downloadedFiles = new ArrayList<>();
    /**
     * Last percentage broadcast, kept so the same value is not sent again.
     */
    int sendBroadcast = 0;

    public AllMagnetListDownloadService() {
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
        if (intent != null) {
            allMagnetsList = intent.getParcelableArrayListExtra("ALL_MAGNETS");
            allMagnetsListingTotalSize = intent.getIntExtra("FILE_SIZE", -1);
        }
        if (allMagnetsList != null && allMagnetsList.size() > 0) {
            for (int i = 0; i < allMagnetsList.size(); i++) {
                MagnetItem magnetItem = allMagnetsList.get(i);
                // Now Downloading Real Magnet Images :-
                if (commonCode.checkInternet()) {
                    String savedMagnetImagePath = downloadFileAndSaveToInternalStorage(magnetItem.getP_real_magnet(), magnetItem.getP_id());
                    // An empty path means the download failed or the name was rejected. Clearing
                    // p_updated_datetime leaves that item unmatched, while success copies
                    // p_datetime into it.
                    if (savedMagnetImagePath.equals("")) {
                        magnetItem.setP_updated_datetime("");
                    } else {
                        magnetItem.setP_real_magnetSdPath(savedMagnetImagePath);
                        magnetItem.setP_updated_datetime(magnetItem.getP_datetime());
                    }
                } else {
                    // Without internet the loop stops after one -1 broadcast. The list is still
                    // saved below, with earlier items updated and later ones unchanged.
                    Intent intentUpdate = new Intent();
                    intentUpdate.setAction(ACTION_DOWNLOAD_PROGRESS);
                    intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
                    intentUpdate.putExtra("Progress", -1);
                    sendBroadcast(intentUpdate);
                    break;
                }
            }
        } else {
            // A null or empty list stops the service without writing anything to SessionData.
            stopSelf();
            return;
        }
        // Saves the whole list, partial results included, under ALL_MAGNETS_LIST.
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, new Gson().toJson(allMagnetsList));
        stopSelf();
    }

    /**
     * Returns the absolute path of imageName.png in the CreateSmart directory, or "" when the name
     * is rejected or any IOException occurs.
     */
    public String downloadFileAndSaveToInternalStorage(String imageUrl, String imageName) {
        String saveFilePath = "";
        try {
            int totalSize;
            ContextWrapper cw = new ContextWrapper(this);
            File directory = cw.getDir("CreateSmart", Context.MODE_PRIVATE);
            File filePath = new File(directory, imageName + ".png");
            // Rejects names that resolve outside the directory after canonicalisation; for
            // example, "../x" would land beside the directory, so "" is returned.
            if (!filePath.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                return saveFilePath;
            }
            URL url = new URL(imageUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Asks the server for an uncompressed body, so the content length matches the bytes
            // actually read.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            totalSize = urlConnection.getContentLength();
            InputStream inputStream = urlConnection.getInputStream();
            System.out.println("File Size : " + totalSize);
            urlConnection.connect();

            FileOutputStream fileOutput = new FileOutputStream(filePath);
            // Progress starts from the bytes of earlier files. For example, with 50000 bytes done
            // out of a total of 200000, one 1024-byte read gives 51024 * 100 / 200000 = 25.
            int size = 0;
            for (Integer item : downloadedFiles) {
                size = size + item;
            }

            byte[] buffer = new byte[1024];
            while (true) {
                int bufferLength = inputStream.read(buffer);
                if (bufferLength == -1) {
                    break;
                }
                fileOutput.write(buffer, 0, bufferLength);
                size = size + bufferLength;
                // The multiplication uses 100L, so size * 100 is done in long and cannot overflow
                // int.
                int progress = (int) ((size * 100L) / allMagnetsListingTotalSize);
                if (progress != sendBroadcast) {
                    System.out.println("Progress : " + progress);
                    sendBroadcast = progress;
                    Intent intentUpdate = new Intent();
                    intentUpdate.setAction(ACTION_DOWNLOAD_PROGRESS);
                    intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
                    intentUpdate.putExtra("Progress", progress);
                    sendBroadcast(intentUpdate);
                }
            }
            // Records the declared content length, not the count of bytes read, for later offsets.
            downloadedFiles.add(totalSize);
            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();
            saveFilePath = filePath.getAbsolutePath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saveFilePath;
    }

    /**
     * Schedules a one-shot restart of this service 1000 ms of elapsed realtime after the task is
     * removed. The restart intent carries no extras, so the new run finds a null list and stops.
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
