/*
 * Shows a two-column grid of plans the user can buy, fetched from the server. onCreate secures the
 * window, applies the plan theme before the layout is inflated, binds the views and only then
 * calls loadPlans, because the network callback writes to progressBar and recyclerView. loadPlans
 * builds a JSON request from the stored user id and token, encrypts it with ApiResult and enqueues
 * fetchAllPackages. The reply's data field is decrypted with the same key, parsed by Gson into a
 * PackageListResponse and handed to PlansAdapter together with the id of the plan the session
 * already holds.
 */
package com.torlaria.mobile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONObject;

import app.adapters.PlansAdapter;
import app.database.DatabaseHelper;
import app.api.model.ApiResponse;
import app.api.model.PackageListResponse;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import api.service.PaymentApi;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

public class PurchasePlanActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    /**
     * Must run after setContentView, otherwise every findViewById here returns null and later
     * calls on these fields fail.
     */
    private void bindViews() {
        contentLayout = findViewById(R.id.content);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerPayment);
    }
    /**
     * Created first in onCreate; it supplies the user id and token for the request and the current
     * plan id passed to the adapter.
     */
    private DatabaseHelper userSession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userSession = new DatabaseHelper(this);
        // FLAG_SECURE stops screenshots and display on non-secure outputs for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        AppUtils.applyPlanTheme(this);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_purchase_plan);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Escolha seu Plano");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bindViews();
        WindowInsetsHelper.applyAllInsets(contentLayout);
        // Two columns, so plans are laid out in pairs row by row.
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this, 2));
        loadPlans();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes this screen and returns to whatever opened it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPlans() {
        PaymentApi api = ApiClient.getInstance(this).create(PaymentApi.class);
        String payload = "";
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userSession.getUser().getId());
            data.put("user_token", userSession.getUser().getToken());
            // When the caller passes a "packages" extra it is sent as "only" to narrow the list;
            // without it the key is left out of the request.
            if (getIntent().getStringExtra("packages") != null) {
                data.put("only", getIntent().getStringExtra("packages").toString());
            }
            String ivKey = AppConfig.ivKey;
            String jsonData = data.toString();
            ApiResult encrypted = ApiResult.encrypt(ivKey, jsonData);

            // On an encryption error the method returns before any request is queued, so nothing
            // here hides the progress bar.
            if (encrypted.isError()) {
                return;
            }
            payload = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The call runs asynchronously; Retrofit on Android delivers both callbacks on the main
        // thread, which lets them touch views directly.
        api.fetchAllPackages(AppConfig.apiKey, payload).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only HTTP 200 is handled; any other code leaves the progress bar as it is and
                // shows no message.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult decrypted = ApiResult.decrypt(AppConfig.ivKey,
                                response.body().getData());

                        if (decrypted.isError()) {
                            ToastHelper ts = new ToastHelper(PurchasePlanActivity.this);
                            ts.showErrorToast(decrypted.getError());
                            return;
                        }
                        Gson gson = new Gson();
                        PackageListResponse packageListResponse = gson.fromJson(decrypted.getData(), PackageListResponse.class);
                        if (packageListResponse.getStatus().equalsIgnoreCase("success")) {
                            // An empty list leaves the grid without an adapter and shows no
                            // message.
                            if (!packageListResponse.getPackages().isEmpty()) {
                                PlansAdapter adapter = new PlansAdapter(PurchasePlanActivity.this,
                                        packageListResponse.getPackages(), userSession.getPlan().getId());
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(false);
                                recyclerView.setNestedScrollingEnabled(false);
                            }
                        } else {
                            ToastHelper ts = new ToastHelper(PurchasePlanActivity.this);
                            ts.showErrorToast(packageListResponse.getMessage());
                        }
                    }
                    // Reached for every 200 reply except the decrypt-error return above, so the
                    // bar is hidden whether or not the status was "success".
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

}
