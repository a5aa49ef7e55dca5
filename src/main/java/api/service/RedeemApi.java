/*
 * Retrofit calls to read redeem information and to make a redeem purchase. Both are form-encoded
 * POSTs that send one data field plus the API-KEY header.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RedeemApi {
    @FormUrlEncoded
    @POST("redeem_info")
    Call<ApiResponse> fetchRedeemInfo(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("redeem_purchase")
    Call<ApiResponse> redeemPurchase(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
