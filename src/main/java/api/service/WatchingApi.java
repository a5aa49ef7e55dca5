/*
 * Retrofit calls that save, clear and remove watching entries through three form-encoded POSTs.
 * Each carries the API-KEY header and a single data field, and nothing is sent until the returned
 * Call is executed or enqueued.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WatchingApi {
    @FormUrlEncoded
    @POST("save_watching")
    Call<ApiResponse> saveWatching(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("clear_watching")
    Call<ApiResponse> clearWatching(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("remove_watching")
    Call<ApiResponse> removeWatching(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
