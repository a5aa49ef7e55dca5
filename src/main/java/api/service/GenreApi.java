/*
 * Retrofit call fetching all genres via a form POST to all_genre, with the key in the API-KEY
 * header.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface GenreApi {
    @FormUrlEncoded
    @POST("all_genre")
    Call<ApiResponse> fetchAllGenres(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
