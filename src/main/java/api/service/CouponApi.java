/*
 * Retrofit form POST to active_coupon; the returned Call does nothing until executed or enqueued,
 * and each Call instance runs only once.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CouponApi {
    @FormUrlEncoded
    @POST("active_coupon")
    Call<ApiResponse> fetchActiveCoupon(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
