/*
 * Two Retrofit form POSTs, single_details and video_download, each sending the key as the API-KEY
 * header and the payload as field data and returning a Call of ApiResponse.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface VideoApi {
    @FormUrlEncoded
    @POST("single_details")
    Call<ApiResponse> fetchSingleDetails(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("video_download")
    Call<ApiResponse> downloadVideo(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
