/*
 * Retrofit form POST to search_new, with the API-KEY header and one form field data holding the
 * whole payload.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SearchApi {
    @FormUrlEncoded
    @POST("search_new")
    Call<ApiResponse> searchNew(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
