/*
 * Retrofit interface grouping five form-encoded POSTs: sending and listing new requests,
 * check_tmdb, home content and request_movies. Each takes the key for the API-KEY header and one
 * string sent as form field data.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RequestApi {
    @FormUrlEncoded
    @POST("request_new_send")
    Call<ApiResponse> sendNewRequest(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("request_new_all_requests")
    Call<ApiResponse> fetchAllRequests(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("check_tmdb")
    Call<ApiResponse> checkTmdb(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * The home content path sits in this interface but shares only the request shape with the
     * other four.
     */
    @FormUrlEncoded
    @POST("home_content_for_android")
    Call<ApiResponse> fetchHomeContent(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("request_movies")
    Call<ApiResponse> requestMovies(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
