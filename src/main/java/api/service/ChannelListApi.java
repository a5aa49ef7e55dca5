/*
 * Retrofit declaration of one form-encoded POST to list_channels, carrying the key as the API-KEY
 * header and the payload as field data.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ChannelListApi {
    @FormUrlEncoded
    @POST("list_channels")
    Call<ApiResponse> listChannels(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
