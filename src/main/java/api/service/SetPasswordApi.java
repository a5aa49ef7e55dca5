/*
 * Retrofit form POST to set_password; the key goes in the API-KEY header and the payload becomes
 * form field data.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SetPasswordApi {
    @FormUrlEncoded
    @POST("set_password")
    Call<ApiResponse> setPassword(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
