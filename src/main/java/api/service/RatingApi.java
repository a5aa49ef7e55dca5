/*
 * Two Retrofit form POSTs, one reading ratings and one reporting a rating, each with the key as
 * the API-KEY header and the payload as field data.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RatingApi {
    @FormUrlEncoded
    @POST("rating")
    Call<ApiResponse> fetchRating(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("report_rating")
    Call<ApiResponse> reportRating(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
