/*
 * Three Retrofit form POSTs for login, request_info and login_token. All three use the same
 * request shape: the API-KEY header and a single data field.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginApi {
    @FormUrlEncoded
    @POST("login")
    Call<ApiResponse> login(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("request_info")
    Call<ApiResponse> requestInfo(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Separate endpoint from login, and only the path tells the two apart on the wire.
     */
    @FormUrlEncoded
    @POST("login_token")
    Call<ApiResponse> loginToken(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
