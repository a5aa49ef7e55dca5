/*
 * Retrofit calls for episode download and pin updates; each relative path is resolved against the
 * base URL of the Retrofit instance that creates the proxy.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface EpisodeApi {
    @FormUrlEncoded
    @POST("episode_download")
    Call<ApiResponse> downloadEpisode(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("episode_update_pin")
    Call<ApiResponse> updateEpisodePin(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
