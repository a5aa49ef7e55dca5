/*
 * Two form-encoded Retrofit POSTs, update_my_list and favorite; whatever identifies the item has
 * to be packed into the single data field.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FavoriteApi {
    @FormUrlEncoded
    @POST("update_my_list")
    Call<ApiResponse> updateMyList(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("favorite")
    Call<ApiResponse> favorite(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
