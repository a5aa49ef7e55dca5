/*
 * Robolectric tests of the app's startup path against the stub server from TestSupport. The splash
 * activity must fetch the configuration into the local database, and a second launch must update
 * that row rather than add another. The config endpoint must answer 401, 400 or 200 depending on
 * the key and payload it gets. The web view activity must load the URL passed in its intent.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import api.service.ConfigApi;
import app.api.model.ApiResponse;
import app.database.DatabaseHelper;
import app.ui.ApiResult;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherFetchesStoresAndUpdatesTheConfig() throws Exception {
        DatabaseHelper db = new DatabaseHelper(context);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The fetch is asynchronous, so the test polls until exactly one configuration row exists.
        waitUntil(() -> db.getConfigurationsCount() == 1);
        assertEquals("Filmes, séries e TV ao vivo", db.getSettings().getAppConfig().getIntroTitleText());
        assertEquals(server.base + "/site/termos", db.getSettings().getAppConfig().getTermsUrl());

        // Editing the server's seed means the second launch receives a different title. The count
        // check below then shows that the row was replaced in place.
        server.seed.getAsJsonObject("config").getAsJsonObject("app_config").addProperty("intro_title_text", "Novo título");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> "Novo título".equals(db.getSettings().getAppConfig().getIntroTitleText()));
        assertEquals(1, db.getConfigurationsCount());
    }

    @Test
    public void backendRefusesAWrongKeyAndUndecryptableData() throws Exception {
        // A valid encrypted payload of "{}", so that only the key differs between the first and
        // third calls.
        String payload = ApiResult.encrypt(AppConfig.ivKey, "{}").getData();
        assertEquals(401, fetchConfig("not-the-key", payload).code());
        // The test expects 400 when the key is right but the data is not something the backend can
        // decrypt.
        assertEquals(400, fetchConfig(AppConfig.apiKey, "bm55WUThB4C1mDMcDP==").code());
        assertEquals(200, fetchConfig(AppConfig.apiKey, payload).code());
    }

    /**
     * Returns whatever HTTP status the server gives, including 401 and 400, because Retrofit
     * delivers those through onResponse. Only a transport failure reaches onFailure. The response
     * arrives on another thread, so it is kept in an AtomicReference that the caller polls.
     */
    private Response<ApiResponse> fetchConfig(String key, String data) throws Exception {
        AtomicReference<Response<ApiResponse>> answer = new AtomicReference<>();
        ApiClient.getClient(context).create(ConfigApi.class).fetchConfig(key, data).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void webViewActivityLoadsItsUrl() {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", server.base + "/site/termos");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(server.base + "/site/termos", shadowOf(webView).getLastLoadedUrl());
    }
}
