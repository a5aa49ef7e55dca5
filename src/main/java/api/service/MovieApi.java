package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MovieApi {
    /**
     * Returns a Call; execute or enqueue it to actually send the request.
     */
    @FormUrlEncoded
    @POST("movies")
    Call<ApiResponse> fetchMovies(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * The same "movies" request as fetchMovies, under the name the category screen uses.
     */
    @FormUrlEncoded
    @POST("movies")
    Call<ApiResponse> getItems(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
