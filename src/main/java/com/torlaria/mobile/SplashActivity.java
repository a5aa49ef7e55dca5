/*
 * Launcher activity that fetches the remote configuration before anything else. An empty JSON
 * object is encrypted with AppConfig.ivKey and sent through ConfigApi. The reply is decrypted,
 * parsed into a RemoteConfig and stored through DatabaseHelper. It is inserted on the first start
 * and updated after that. next() then routes by the login_status preference.
 */
package com.torlaria.mobile;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import api.service.ConfigApi;
import app.api.model.ApiResponse;
import app.config.RemoteConfig;
import app.database.DatabaseHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: fetches the app's configuration from the API and stores it, then opens the intro
 * screen, or hands a signed-in user to AppUtils.syncUser. A failed fetch shows the error and goes
 * on only when a configuration is stored from an earlier start.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadConfig();
    }

    private void loadConfig() {
        ApiResult payload = ApiResult.encrypt(AppConfig.ivKey, "{}");
        ConfigApi api = ApiClient.getClient(this).create(ConfigApi.class);
        api.fetchConfig(AppConfig.apiKey, payload.getData()).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The message includes the HTTP code, so a 500 shows the generic text followed by
                // " (500)".
                if (response.code() != 200 || !"success".equalsIgnoreCase(response.body().getStatus())) {
                    failed(getString(R.string.something_went_wrong) + " (" + response.code() + ")");
                    return;
                }
                ApiResult result = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                if (result.hasError()) {
                    failed(result.getError());
                    return;
                }
                RemoteConfig config = new Gson().fromJson(result.getData(), RemoteConfig.class);
                DatabaseHelper db = new DatabaseHelper(SplashActivity.this);
                // With no stored row the configuration is inserted; otherwise the stored one is
                // updated, along with the reply's status.
                if (db.getConfigurationsCount() == 0) {
                    db.insertConfigurations(config);
                } else {
                    db.updateConfigurations(config, config.getStatus());
                }
                next();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                failed(getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Every failure shows its message. Only a configuration stored on an earlier start lets the
     * app go on; on a first start it stays on this screen.
     */
    private void failed(String message) {
        new ToastHelper(this).showErrorToast(message);
        if (new DatabaseHelper(this).getConfigurationsCount() > 0) {
            next();
        }
    }

    private void next() {
        // login_status is read from the private preferences file of the same name. It defaults to
        // false, so a fresh install goes to the intro.
        if (getSharedPreferences("login_status", MODE_PRIVATE).getBoolean("login_status", false)) {
            AppUtils.syncUser(this);
        } else {
            startActivity(new Intent(this, IntroActivity.class));
            // The splash is finished so that back from the intro does not return here. The
            // signed-in path leaves that step to AppUtils.syncUser.
            finish();
        }
    }
}
