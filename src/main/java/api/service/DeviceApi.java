/*
 * Two Retrofit form POSTs for device logout and device listing, both sending the key as the
 * API-KEY header and the payload as form field data.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface DeviceApi {
    @FormUrlEncoded
    @POST("device_logout")
    Call<ApiResponse> logoutDevice(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("device_list")
    Call<ApiResponse> listDevices(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
