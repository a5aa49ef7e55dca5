/*
 * Retrofit call posting the data field to signup with the API-KEY header, returning a Call that
 * has not yet been executed.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SignupApi {
    @FormUrlEncoded
    @POST("signup")
    Call<ApiResponse> signup(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
