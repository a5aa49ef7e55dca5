/*
 * Retrofit calls for user details and the restriction code: four form-encoded POSTs that each put
 * the key in the API-KEY header and the payload in form field data.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface UserApi {
    @FormUrlEncoded
    @POST("user_details_update")
    Call<ApiResponse> updateUserDetails(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Any user id has to be carried inside the data payload, as the method has no other field.
     */
    @FormUrlEncoded
    @POST("user_details_by_user_id")
    Call<ApiResponse> fetchUserDetailsByUserId(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("check_user_information")
    Call<ApiResponse> checkUserInformation(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("update_restriction_code")
    Call<ApiResponse> updateRestrictionCode(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
