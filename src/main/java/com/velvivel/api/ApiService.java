/*
 * Retrofit endpoints resolved against the base URL that ApiClient sets. Each returns the
 * Gson-parsed body as a raw Object, and three of them pass a key query parameter.
 */
package com.velvivel.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("song.json")
    Call<Object> getSong();

    @GET("applist.json")
    Call<Object> getAppList();

    @GET("gratingcard.php")
    Call<Object> getGratingCard(@Query("key") String key);

    @GET("wallpaper.php")
    Call<Object> getWallpaper(@Query("key") String key);

    @GET("frame.php")
    Call<Object> getFrame(@Query("key") String key);

}
