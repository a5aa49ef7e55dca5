/*
 * Retrofit declarations for packages, coupon checks, payment settings and payment value checks.
 * Each is a form-encoded POST with an API-KEY header and one data field.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PaymentApi {
    @FormUrlEncoded
    @POST("all_package")
    Call<ApiResponse> fetchAllPackages(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * The coupon to check has to be inside the data payload, since the request has no other field.
     */
    @FormUrlEncoded
    @POST("check_coupon")
    Call<ApiResponse> checkCoupon(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("payment_settings")
    Call<ApiResponse> fetchPaymentSettings(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("check_value_payment")
    Call<ApiResponse> checkPaymentValue(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
