/*
 * Declares one Retrofit GET call to getMagnetById/ that sends the id as the p_id query parameter
 * and returns a CompleteMagnet.
 */
package com.mileza.androidliveapp.network;

import com.mileza.androidliveapp.model.CompleteMagnet;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("getMagnetById/")
    Call<CompleteMagnet> getMagnetById(@Query("p_id") String magnetId);
}
