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
    Call<ApiResponse> firebaseAuth(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Sends exactly the same request as firebaseAuth, with the same path, header and field.
     */
    @FormUrlEncoded
    @POST("firebase_auth")
    Call<ApiResponse> firebaseAuthSecondary(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    /**
     * Also identical on the wire to firebaseAuth.
     */
    @FormUrlEncoded
    @POST("firebase_auth")
    Call<ApiResponse> firebaseAuthTertiary(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
