/*
 * Two Retrofit form POSTs, auto_report and report, with the same request shape; only their
 * relative paths, resolved against the Retrofit base URL, tell them apart.
 */
package api.service;

import app.api.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ReportApi {
    @FormUrlEncoded
    @POST("auto_report")
    Call<ApiResponse> autoReport(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );

    @FormUrlEncoded
    @POST("report")
    Call<ApiResponse> report(
            @Header("API-KEY") String apiKey,
            @Field("data") String payload
    );
}
