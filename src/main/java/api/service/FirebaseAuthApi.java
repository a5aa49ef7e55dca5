package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FirebaseAuthApi {
    @FormUrlEncoded
    @POST("firebase_auth")
    Call<ApiResponse> firebaseAuthPhone(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Sends exactly the same request as firebaseAuthPhone, with the same path, header and field.
     */
    @FormUrlEncoded
    @POST("firebase_auth")
    Call<ApiResponse> firebaseAuthFacebook(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Also identical on the wire to firebaseAuthPhone.
     */
    @FormUrlEncoded
    @POST("firebase_auth")
    Call<ApiResponse> firebaseAuthGoogle(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
