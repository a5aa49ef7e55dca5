/*
 * Declares three Retrofit form-encoded POST calls for channel data. Each one sends the key in the
 * API-KEY header and the request body as a single form field named data.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ChannelApi {
    @FormUrlEncoded
    @POST("featured_tv_channel")
    Call<ApiResponse> fetchFeaturedTvChannel(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("channel_view")
    Call<ApiResponse> fetchChannelView(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Only the path differs from the other two methods, so any category filter has to travel
     * inside the data payload.
     */
    @FormUrlEncoded
    @POST("all_tv_channel_by_category")
    Call<ApiResponse> fetchAllTvChannelsByCategory(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
