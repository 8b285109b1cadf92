package com.mileza.androidliveapp.network;

import android.os.Handler;
import android.os.Looper;

import com.mileza.androidliveapp.jsonparser.ApplicationConstants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the content server's "api/" paths. Callbacks come on the main thread, where the
 * screens handle them.
 */
public class ApiClient {

    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(ApplicationConstants.WEBSERVICE_URL + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
