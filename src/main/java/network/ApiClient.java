/*
 * Builds and caches one OkHttp client and one Retrofit on top of it, both shared across the app
 * and guarded by the class lock. Every call rereads the DNS choice from the push preferences. When
 * that choice differs from the one the cache was built with, the client is rebuilt and the
 * Retrofit is dropped, so the next getClient builds a new one on the new client.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.R;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app, on AppConfig.apiServerUrl with Gson; its callbacks run on the main
 * thread, as the callers expect. The factory names are the ones its callers use.
 */
public class ApiClient {

    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    /** The DNS choice (Settings' dns_id) the client was built with. */
    private static int dnsId;

    /**
     * The client, built again when the DNS choice changes: with a choice other than 0 it resolves
     * host names through that option's DNS-over-HTTPS server, else through the system's DNS.
     */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        int chosen = context.getSharedPreferences("push", Context.MODE_PRIVATE).getInt("dns_id", 0);
        if (httpClient == null || chosen != dnsId) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            // Choice 0 sets no resolver, which leaves OkHttp's default system DNS; any other value
            // must be a valid index into dns_urls.
            if (chosen != 0) {
                String url = context.getResources().getStringArray(R.array.dns_urls)[chosen];
                // The resolver's own client is built from the builder before dns() is set, so
                // lookups of the DNS server's host go through system DNS instead of looping back
                // into the resolver; it also shares the 30-second timeouts.
                builder.dns(new DnsOverHttps.Builder().client(builder.build()).url(HttpUrl.get(url)).build());
            }
            httpClient = builder.build();
            dnsId = chosen;
            // Clearing retrofit here is what makes getClient rebuild it around the new client.
            retrofit = null;
        }
        return httpClient;
    }

    public static synchronized Retrofit getClient(Context context) {
        OkHttpClient client = getHttpClient(context);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.apiServerUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    /**
     * Each alias goes through getClient, so it also sees a changed DNS choice.
     */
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
