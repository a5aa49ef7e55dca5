/*
 * Shows the signed-in user's profiles in a two-column grid and lets the user switch between
 * picking a profile and managing one. onCreate builds the views, logs a screen event, wires the
 * logout, refresh and manage buttons, may open a PIN dialog from the launching intent, and then
 * calls loadProfiles with the stored user's id. loadProfiles encrypts that id and sends it, then
 * decrypts the reply. On success it refills the profiles list that the adapter shares, and adds
 * one extra entry while the configured limit is not reached. editMode is public, and the only code
 * here that changes it is the manage button.
 */
package com.torlaria.mobile;

import adapters.ProfileAdapter;
import api.service.ProfileApi;
import com.firebase.ui.auth.AuthUI;
import app.database.DatabaseHelper;
import app.api.model.ApiResponse;
import app.api.model.ConfigResponse;
import app.api.model.ProfilesResponse;
import network.ApiClient;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.GridSpacingDecoration;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileSelectActivity extends AppCompatActivity {

    private LinearLayout contentLayout;
    private ImageButton logoutButton, refreshButton;
    private ProfileAdapter profileAdapter;
    private DatabaseHelper session;
    /**
     * The adapter is built on this same list instance in onCreate, so the list is final and
     * changed in place with clear and addAll. Swapping in a new list would leave the grid showing
     * the old one.
     */
    private final List<ConfigResponse> profiles = new ArrayList<>();
    private Button manageButton;
    private TextView titleText;
    private ImageView logoView;

    private RecyclerView profileList;
    /**
     * Holds seconds since the epoch of the last refresh the button accepted. Because it starts at
     * 0, the first tap always passes the five-second check.
     */
    long lastRefreshTime = 0;
    /**
     * The manage button flips this between select and edit mode, and the title and button labels
     * follow its value.
     */
    public Boolean editMode = false;

    private void initViews() {
        contentLayout = findViewById(R.id.contentLayout);

        logoutButton = findViewById(R.id.btn_logout);
        refreshButton = findViewById(R.id.btn_refresh);
        manageButton = findViewById(R.id.btn_manage);
        titleText = findViewById(R.id.title_text);

        logoView = findViewById(R.id.vcine_menu_logo);
    }

    private void requestNotificationPermission() {
        // Posting notifications needs a runtime grant only on Android 13 (TIRAMISU) and later, so
        // older versions skip the request. On those versions it is asked for on each onCreate
        // while the grant is missing, with 22 as the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The database helper is created first so that session is ready for the click handlers and
        // the profile load set up further down.
        session = new DatabaseHelper(this);
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout already uses it.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Content draws behind the system bars, and WindowInsetsHelper then handles the insets on
        // contentLayout.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_profiles);
        // Must come after setContentView, because findViewById only searches the inflated layout.
        initViews();

        WindowInsetsHelper.applyInsets(contentLayout);
        AppUtils.setPlanIcon(logoView, this);

        requestNotificationPermission();

        // Logs a select_content event that names this screen.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "profile_select_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        profileList = findViewById(R.id.profileList);
        // Two columns. The spacing decoration gets the same span count and a 2 dp gap converted to
        // pixels.
        profileList.setLayoutManager(new GridLayoutManager(this, 2));
        profileList.addItemDecoration(new GridSpacingDecoration(2, AppUtils.dpToPx(this, 2), true));
        // The adapter holds the profiles list itself, so loadProfiles only has to edit the list
        // and call notifyDataSetChanged.
        profileAdapter = new ProfileAdapter(this, profiles);
        profileList.setAdapter(profileAdapter);

        // Logout signs out of Firebase and AuthUI only when a user is signed in. It then always
        // resets the saved flags, deletes the local users and profiles, clears the account session
        // and opens LoginActivity. finish() takes this screen off the back stack.
        logoutButton.setOnClickListener(v -> {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                FirebaseAuth.getInstance().signOut();
                // The AuthUI sign-out result is not waited for; the handler moves on at once.
                AuthUI.getInstance().signOut(this).addOnCompleteListener(task -> {});
            }

            SharedPreferences sharedPreferences = getSharedPreferences("login_status", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("login_status", false);
            editor.apply();
            editor.commit();
            // The profile flag goes with the profile, or the next sign-in would skip this screen.
            getSharedPreferences("profile_status", Context.MODE_PRIVATE).edit().putBoolean("profile_status", false).apply();

            // Local user and profile rows are removed together with the preference flags, before
            // LoginActivity opens.
            session.clearUsers();
            session.clearProfiles();
            AccountHelper.clearSession(this);

            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
        });

        refreshButton.setOnClickListener(v -> {
            // Time is counted in whole seconds, and a tap is accepted only when more than 5 have
            // passed. Example: last refresh at 1000 and a tap at 1005 gives 5, which is not over
            // 5, so the error shows. A tap at 1006 reloads and stores 1006.
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime - lastRefreshTime > 5) {
                loadProfiles(session.getUser().getId());
                // The success toast shows as soon as the request is queued, before any reply
                // arrives.
                new ToastHelper(ProfileSelectActivity.this).showSuccess("Perfis Atualizado");
                lastRefreshTime = currentTime;
            } else {
                new ToastHelper(ProfileSelectActivity.this).showError("Aguarde 5 segundos para atualizar novamente.");
            }
        });

        manageButton.setOnClickListener(view -> {
            // Each tap flips editMode and changes the title, the button label and the hint toast
            // to match the new mode.
            editMode = !editMode;
            titleText.setText(editMode ? "Quem você quer editar?" : "Quem está assistindo?");
            manageButton.setText(editMode ? "Voltar e acessar perfil" : "Gerenciar Perfil");
            new ToastHelper(ProfileSelectActivity.this).showInfo(editMode ? "Selecione o Perfil que deseja Gerenciar" : "Selecione o Perfil que deseja Acessar");
        });

        AppUtils.initScreen(this);
        AppUtils.initServices(this);

        // If the launching intent carries show_pin set to true, the PIN dialog opens with the pin
        // extra as its text. The profile load below runs in both cases.
        Intent it = getIntent();
        if (it.getBooleanExtra("show_pin", false)) {
            showPinDialog(it.getStringExtra("pin"));
        }

        // The first load uses the stored user's id, so session.getUser() must return a user at
        // this point.
        loadProfiles(session.getUser().getId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Account sync runs every time the screen becomes visible, not only when it is created.
        AccountHelper.syncAccount(this);
    }

    /**
     * Empties the list and the grid at once, then fetches again. A successful, decrypted, status
     * "success" reply replaces what the list holds by then, so two loads in flight don't add up.
     */
    public void loadProfiles(String user) {
        // Clearing before the request leaves the grid empty while loading. It stays empty if the
        // request fails or any check below rejects the reply.
        profiles.clear();
        profileAdapter.notifyDataSetChanged();
        ProfileApi service = ApiClient.getInstance(this).create(ProfileApi.class);

        // If building the JSON throws, data stays empty and the request is still sent. If
        // encryption reports an error, the method returns with no request and no toast, and the
        // grid stays cleared.
        String data = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user);

            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (result.hasError()) return;

            data = result.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The API key and the encrypted payload are the two arguments. enqueue runs the call in
        // the background, and Retrofit on Android delivers the callbacks on the main thread.
        Call<ApiResponse> call = service.fetchAllProfiles(AppConfig.apiKey, data);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only HTTP 200 is processed; any other code shows an error toast with that code.
                // A 200 whose outer status is not exactly success shows nothing.
                if (response.code() == 200) {
                    if (response.body().getStatus().equals("success")) {
                        ApiResult result = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (result.hasError()) {
                            new ToastHelper(ProfileSelectActivity.this).showError(result.getError());
                            return;
                        }
                        // The decrypted text is parsed into ProfilesResponse. Its status is
                        // compared ignoring case, while the outer status above is compared
                        // exactly.
                        ProfilesResponse resp = new Gson().fromJson(result.getValue(), ProfilesResponse.class);
                        if (resp.getStatus().equalsIgnoreCase("success")) {
                            profiles.clear();
                            profiles.addAll(resp.getProfiles());

                            // If the setting is missing or not a number, maxProfiles stays 1.
                            // Example: a range of 4 with 3 profiles adds the extra entry, giving 4
                            // grid items; with 4 profiles nothing is added.
                            int maxProfiles = 1;
                            try { maxProfiles = Integer.parseInt(session.getSettings().getAppConfig().getProfileRange()); } catch (Exception ignored) {}
                            // Extra slot while the profile limit is not reached
                            if (profiles.size() < maxProfiles) {
                                // The entry built with true is the extra slot handed to the
                                // adapter next to the real profiles.
                                profiles.add(new ConfigResponse(true));
                            }
                            profileAdapter.notifyDataSetChanged();
                        } else {
                            new ToastHelper(ProfileSelectActivity.this).showError(resp.getMessage());
                        }
                    }
                } else {
                    new ToastHelper(ProfileSelectActivity.this).showError("Erro Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Called for network or conversion failures. It shows and logs the message, and
                // the grid stays empty from the clear at the start.
                new ToastHelper(ProfileSelectActivity.this).showError("Ocorreu um erro: " + t.getMessage());
                Log.e("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Shows a dialog with the given pin as its label text. Since it is not cancelable, back
     * presses and outside taps leave it open; only the confirm and close views dismiss it.
     */
    public void showPinDialog(String pin) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ProfileSelectActivity.this);
        final View view = LayoutInflater.from(ProfileSelectActivity.this).inflate(R.layout.dialog_admin_pin, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // The window exists only after create(), so the bordered background is set between
        // create() and show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_bordered);

        ImageView close = view.findViewById(R.id.close_dialog);
        TextView label = view.findViewById(R.id.pinLabel);
        Button ok = view.findViewById(R.id.confirm_button);

        label.setText(pin);

        ok.setOnClickListener(v -> dialog.dismiss());
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
