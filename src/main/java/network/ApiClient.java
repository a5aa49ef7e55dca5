package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torlaria.mobile.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app, on AppConfig.apiServerUrl with Gson; its callbacks run on the main
 * thread, as the callers expect. The factory names are the ones its callers use.
 */
public class ApiClient {

    private static OkHttpClient httpClient;
    private static Retrofit retrofit;

    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.apiServerUrl)
                    .client(getHttpClient(context))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getInstance(Context context) {
        return getClient(context);
    }

    public static Retrofit getRetrofit(Context context) {
        return getClient(context);
    }

    public static Retrofit create(Context context) {
        return getClient(context);
    }
}
