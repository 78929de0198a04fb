/*
 * Declares the two Retrofit GET endpoints the sync uses. Each delivers its parsed body to the
 * given Callback instead of returning it.
 */
package br.com.torbefen.api;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ApiRoutes {
    @GET("/games_categories") void categories(@Query("platform") String platform, Callback<Categories> response);
    @GET("/games") void games(@Query("platform") String platform, @Query("os") String os, Callback<Games> response);
}
