/*
 * Retrofit interface for profile, email, phone, share and settings endpoints. Each of its twelve
 * methods is a form-encoded POST whose arguments map the same way: the first goes into the API-KEY
 * header and the second becomes the form field data. So every per-request value, such as which
 * profile to read or delete, must be encoded inside that one string. Calling a method only builds
 * a Call, and the request goes out on execute or enqueue.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ProfileApi {
    @FormUrlEncoded
    @POST("update_profile_settings")
    Call<ApiResponse> updateProfileSettings(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("create_profile")
    Call<ApiResponse> createProfile(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Posts to get_profile_public, a different path from get_profile, which getProfile uses below.
     */
    @FormUrlEncoded
    @POST("get_profile_public")
    Call<ApiResponse> getPublicProfile(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * confirm_email here and verify_email further down are distinct paths with identical request
     * shapes.
     */
    @FormUrlEncoded
    @POST("confirm_email")
    Call<ApiResponse> confirmEmail(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Posts to update_settings_user, which is separate from update_profile_settings above.
     */
    @FormUrlEncoded
    @POST("update_settings_user")
    Call<ApiResponse> updateUserSettings(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("update_phone_verify")
    Call<ApiResponse> updatePhoneVerify(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("get_profile")
    Call<ApiResponse> getProfile(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("all_profiles")
    Call<ApiResponse> fetchAllProfiles(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("photos")
    Call<ApiResponse> fetchPhotos(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("delete_profile")
    Call<ApiResponse> deleteProfile(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("verify_email")
    Call<ApiResponse> verifyEmail(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("update_share")
    Call<ApiResponse> updateShare(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
