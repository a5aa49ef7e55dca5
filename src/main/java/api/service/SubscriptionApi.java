/*
 * Three Retrofit form POSTs for cancelling a subscription, checking subscription status and
 * reading subscription history. Each returns a Call that must be executed or enqueued, and one
 * Call instance can run only once.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SubscriptionApi {
    @FormUrlEncoded
    @POST("cancel_subscription")
    Call<ApiResponse> cancelSubscription(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("check_user_subscription_status")
    Call<ApiResponse> checkSubscriptionStatus(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("subscription_history")
    Call<ApiResponse> fetchSubscriptionHistory(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
