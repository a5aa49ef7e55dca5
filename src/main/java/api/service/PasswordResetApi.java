/*
 * Retrofit form POST to password_reset, sending the payload as field data and the key as the
 * API-KEY header.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PasswordResetApi {
    @FormUrlEncoded
    @POST("password_reset")
    Call<ApiResponse> resetPassword(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
