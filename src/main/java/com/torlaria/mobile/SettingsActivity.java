/*
 * Runs the settings screen, where most switches mirror entries of the private "push"
 * SharedPreferences file: onCreate reads each value to set the initial state and then attaches a
 * listener that writes the new state back. The adult-content switch instead goes through
 * updateRemoteConfig, which encrypts the user id, token and the changed key, posts them through
 * ProfileApi and, on success, updates the local DatabaseHelper record and offers a restart. The
 * notification switch can't change system state itself, so it requests the runtime permission or
 * opens system settings depending on the API level. The debug switch flips the static
 * AppConfig.premiumEnabled flag after a confirmation dialog, and the DNS and episode-layout rows
 * store an index under "dns_id" and "episode_layout".
 */
package com.torlaria.mobile;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.database.DatabaseHelper;
import app.api.model.ApiResponse;
import app.api.model.ConfigResponse;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import api.service.ProfileApi;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

public class SettingsActivity extends AppCompatActivity {
    private TextView emailText;
    private TextView sizeText;
    private TextView dnsText;
    private TextView layoutText;
    private ImageView layoutImage;
    private RelativeLayout rootLayout;
    private SwitchCompat notificationSwitch;
    private SwitchCompat adultContentSwitch;
    private SwitchCompat ffmpegSwitch;
    private SwitchCompat codecSwitch;
    private SwitchCompat subtitlesSwitch;
    private SwitchCompat visibleSwitch;
    private SwitchCompat pipSwitch;
    private SwitchCompat copyrightSwitch;
    private SwitchCompat debugSwitch;
    private LinearLayout termsLayout;
    private LinearLayout cacheLayout;
    private LinearLayout dmcaLayout;
    private LinearLayout emailLayout;
    private LinearLayout dnsLayout;
    private LinearLayout layoutLayout;
    private LinearLayout developerLayout;
    /**
     * Index into R.array.dns_options, loaded from "dns_id" in onCreate. Radio taps in the dialog
     * change it immediately, but it is only written to preferences on Confirm, so a dismissed
     * dialog leaves the in-memory value changed and preselected next time.
     */
    int selectedDnsId = 0;
    private DatabaseHelper userSession;
    /**
     * Reports whether the app's notifications are enabled as a whole; the callers only use it
     * behind their API 26 checks.
     */
    private boolean areNotificationsEnabled() {
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * From API 33 POST_NOTIFICATIONS is a runtime permission, so the system prompt appears only on
     * those versions and only while it isn't granted; 22 is the request code.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        22);
            }
        }
    }

    /**
     * An app can't turn its own notifications off, so on API 26+ the user is sent to the system
     * notification page, or just told they are already off. Older versions fall back to the app
     * details page.
     */
    private void toggleNotificationsOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!areNotificationsEnabled()) {
                Toast.makeText(this,
                        "Notificações já estão DESATIVADAS ❌",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this,
                        "Redirecionando para desativar notificações...",
                        Toast.LENGTH_SHORT).show();
                openNotificationSettings();
            }
        } else {
            openAppSettings();
        }
    }

    /**
     * On API 33+ without the permission it only asks for it and returns. The settings redirect
     * below runs only once the permission is held or on older versions.
     */
    private void toggleNotificationsOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Solicitando permissão...", Toast.LENGTH_SHORT).show();
                requestNotificationPermission();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (areNotificationsEnabled()) {
                Toast.makeText(this,
                        "Notificações já estão ATIVAS ✅",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this,
                        "Redirecionando para ativar notificações...",
                        Toast.LENGTH_SHORT).show();
                openNotificationSettings();
            }
        } else {
            openAppSettings();
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page instead of the general app list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    private void showDnsOptions() {
        // selectedDnsId must be a valid index into this array; the Confirm handler and onCreate
        // both index it directly.
        final CharSequence[] dnsOptions = getResources().getTextArray(R.array.dns_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("DNS Sobre HTTPS");
        // Preselects the stored choice; the listener only updates the field and saves nothing.
        builder.setSingleChoiceItems(dnsOptions, selectedDnsId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        selectedDnsId = item;
                    }
                });
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Persists the confirmed index so onCreate restores it next time.
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putInt("dns_id", selectedDnsId);
                editor.apply();
                editor.commit();
                Toast.makeText(SettingsActivity.this, "DNS Selecionado: " + dnsOptions[selectedDnsId], Toast.LENGTH_SHORT).show();
                // Refreshes the row label so it matches the saved choice without reopening the
                // screen.
                dnsText.setText("DNS Atual: " + getResources().getStringArray(R.array.dns_options)[selectedDnsId]);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void openNotificationSettings() {
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26, which is why both toggle
        // methods check for O before calling here.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    /**
     * Sends one setting change to the server, for example key "adult_content" with value 1. A
     * non-cancelable progress dialog blocks the screen while the request runs, and each branch of
     * the callback dismisses it.
     */
    private void updateRemoteConfig(String key,int value) {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Por favor aguarde...");
        progress.setCancelable(false);
        progress.show();
        ProfileApi profileApi = ApiClient.getInstance(this).create(ProfileApi.class);
        String payloadEnc = "";
        try {
            JSONObject payloadPlain = new JSONObject();
            payloadPlain.put("user_id", userSession.getUser().getId());
            payloadPlain.put("user_token", userSession.getUser().getToken());
            // The setting name becomes a JSON key next to the credentials, so the server sees a
            // single flat object.
            payloadPlain.put(key,value);
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, payloadPlain.toString());
            // If encryption reports an error, the dialog is dismissed and no request is sent.
            if (encrypted.isError()) {
                progress.dismiss();
                return;
            }
            payloadEnc = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
        }
        profileApi.updateUserSettings(AppConfig.apiKey,payloadEnc).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                Log.e("Erro in update config",throwable.getMessage());
                progress.dismiss();
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Non-200 replies are reported with their HTTP code, and a 200 whose body status
                // isn't "success" shows the server's message.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        // The reply's data field is encrypted with the same key as the request and
                        // must be decrypted before Gson can parse it.
                        ApiResult decrypted = ApiResult.decrypt(
                                AppConfig.ivKey,
                                response.body().getData());
                        if (decrypted.isError()) {
                            ToastHelper ts=new ToastHelper(SettingsActivity.this);
                            ts.showErrorToast(decrypted.getError());
                            progress.dismiss();
                            return;
                        }
                        Gson gson = new Gson();
                        ConfigResponse configResponse = gson.fromJson(decrypted.getData(),
                                ConfigResponse.class);
                        if (configResponse.getStatus().equalsIgnoreCase("success")) {
                            ToastHelper ts=new ToastHelper(SettingsActivity.this);
                            ts.showWarningToast(configResponse.getMessage());
                            // For any key other than "extra_content", including "adult_content",
                            // the value is written to the local user record by its id parsed as a
                            // long; for example, switching on stores 1.
                            if(!key.equalsIgnoreCase("extra_content")){
                                userSession.updateUserAdultContent(value, Long.parseLong(userSession.getUser().getId()));
                            }
                            progress.dismiss();
                            // Shown after the dialog is dismissed, since the new value only takes
                            // effect once the app restarts.
                            AppUtils.showRestartDialog(SettingsActivity.this,"");
                        } else {
                            ToastHelper ts=new ToastHelper(SettingsActivity.this);
                            ts.showErrorToast(configResponse.getMessage());
                            progress.dismiss();
                        }

                    }else{
                        ToastHelper ts=new ToastHelper(SettingsActivity.this);
                        ts.showErrorToast(response.body().getMessage());
                        progress.dismiss();
                    }
                }else{
                    ToastHelper ts=new ToastHelper(SettingsActivity.this);
                    ts.showErrorToast("Erro Código: "+response.code());
                    progress.dismiss();
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created first because nearly every row below reads user, profile or settings data from
        // it.
        userSession = new DatabaseHelper(this);
        AppUtils.applyPlanTheme(this);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_settings);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.menu_config_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Logs a SELECT_CONTENT analytics event named "settings_activity" each time the screen is
        // created.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "settings_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        rootLayout = findViewById(R.id.content);
        notificationSwitch = findViewById(R.id.notification);
        adultContentSwitch = findViewById(R.id.adult_content);
        ffmpegSwitch = findViewById(R.id.ffmpeg);
        codecSwitch = findViewById(R.id.codec);
        subtitlesSwitch = findViewById(R.id.subtitles);
        visibleSwitch = findViewById(R.id.visible);
        pipSwitch = findViewById(R.id.pip);
        copyrightSwitch = findViewById(R.id.copyright);
        debugSwitch = findViewById(R.id.debug);
        termsLayout = findViewById(R.id.terms_layout);
        cacheLayout = findViewById(R.id.clear_cache_layout);
        emailLayout = findViewById(R.id.email_layout);
        emailText = findViewById(R.id.email_location);
        sizeText = findViewById(R.id.size_location);
        dmcaLayout = findViewById(R.id.dmca_layout);
        dnsText = findViewById(R.id.dns_location);
        layoutText = findViewById(R.id.layout_location);
        developerLayout = findViewById(R.id.developer_layout);
        dnsLayout = findViewById(R.id.dns_layout);
        layoutLayout = findViewById(R.id.layout_layout);
        layoutImage = findViewById(R.id.layout_image);
        WindowInsetsHelper.applyAllInsets(rootLayout);
        // The size label holds a fixed text; the null check lets layouts that lack this view still
        // load.
        if(sizeText != null){
            sizeText.setText("13.8 m");
        }
        // The developer row is hidden when ads are disabled and also when the profile's restricted
        // flag is "1"; either check alone is enough to hide it.
        if(!AppConfig.adsEnabled){
            developerLayout.setVisibility(View.GONE);
        }

        if("1".equalsIgnoreCase(userSession.getProfile().getRestricted())){
            developerLayout.setVisibility(View.GONE);
        }
        emailText.setText(userSession.getSettings().getContact().getEmail());
        SharedPreferences sharedPrefs = getSharedPreferences("push", Context.MODE_PRIVATE);
        // "status" stores the inverted switch state
        boolean switchState = sharedPrefs.getBoolean("status", false);
        // With the default false the switch starts checked; storing true is what shows it as off.
        notificationSwitch.setChecked(!switchState);

        // Every change calls a toggle, then saves the switch's own state. The stored flag follows
        // the switch, not the real system permission, which the user may leave unchanged.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    toggleNotificationsOn();
                }else{
                    toggleNotificationsOff();
                }

                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putBoolean("status", !isChecked);
                editor.apply();
                editor.commit();
            }
        });
        // Each initial state is set before its listener is attached, so restoring state doesn't
        // write preferences or fire a server request.
        adultContentSwitch.setChecked(userSession.getUser().isAdultContent());
        adultContentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every flip makes a round trip and may end in a restart prompt; true is sent as 1
                // and false as 0.
                updateRemoteConfig("adult_content",isChecked?1:0);
            }
        });
        SharedPreferences sharedPrefs_ffmpeg = getSharedPreferences("push", Context.MODE_PRIVATE);
        ffmpegSwitch.setChecked(sharedPrefs_ffmpeg.getBoolean("ffmpeg",true));
        ffmpegSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putBoolean("ffmpeg",isChecked);
                editor.apply();
                editor.commit();
            }
        });
        SharedPreferences sharedPrefs_codec = getSharedPreferences("push", Context.MODE_PRIVATE);
        codecSwitch.setChecked(sharedPrefs_codec.getBoolean("codec",true));
        codecSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putBoolean("codec",isChecked);
                editor.apply();
                editor.commit();
            }
        });
        SharedPreferences sharedPrefs_subtitles = getSharedPreferences("push", Context.MODE_PRIVATE);
        subtitlesSwitch.setChecked(sharedPrefs_subtitles.getBoolean("subtitles",false));
        subtitlesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putBoolean("subtitles",isChecked);
                editor.apply();
                editor.commit();
            }
        });
        SharedPreferences sharedPrefs_visible = getSharedPreferences("push", Context.MODE_PRIVATE);
        visibleSwitch.setChecked(sharedPrefs_visible.getBoolean("visible",false));
        visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putBoolean("visible",isChecked);
                editor.apply();
                editor.commit();
            }
        });
        SharedPreferences sharedPrefs_pip = getSharedPreferences("push", Context.MODE_PRIVATE);
        pipSwitch.setChecked(sharedPrefs_pip.getBoolean("pip",false));
        pipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putBoolean("pip",isChecked);
                editor.apply();
                editor.commit();
            }
        });
        SharedPreferences sharedPrefs_copyright = getSharedPreferences("push", Context.MODE_PRIVATE);
        copyrightSwitch.setChecked(sharedPrefs_copyright.getBoolean("copyright",false));
        copyrightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putBoolean("copyright",isChecked);
                editor.apply();
                editor.commit();
            }
        });
        // Reflects the static AppConfig.premiumEnabled, which this screen changes directly and
        // never writes to preferences.
        debugSwitch.setChecked(AppConfig.premiumEnabled);
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is already checked while the dialog is open. A wrong entry or Cancel
                // calls setChecked(false), which runs this listener again through the else branch
                // and sets the flag to false a second time, with the same result.
                if(isChecked){
                    // Debug mode is only enabled when the entered text matches the user's id
                    AlertDialog.Builder builder =   new AlertDialog.Builder(SettingsActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    // Because the dialog can't be dismissed by tapping outside, one of the two
                    // buttons always decides the final state.
                    builder.setCancelable(false);
                    View dialogView = inflater.inflate(R.layout.activity_prompt, null);
                    EditText text = dialogView.findViewById(R.id.prompt_password);
                    builder.setView(dialogView).setPositiveButton("Confirmar",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (text.getText().toString().equals(userSession.getUser().getId())) {
                                AppConfig.premiumEnabled = true;
                                // The switch is already checked at this point, so setChecked(true)
                                // doesn't call the listener again.
                                debugSwitch.setChecked(true);
                                Toast.makeText(SettingsActivity.this, "Modo de Depuração Ativado", Toast.LENGTH_SHORT).show();
                            }else{
                                AppConfig.premiumEnabled = false;
                                debugSwitch.setChecked(false);
                                Toast.makeText(SettingsActivity.this, "Modo de Depuração Desativado", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    debugSwitch.setChecked(false);
                                    AppConfig.premiumEnabled = false;
                                    Toast.makeText(SettingsActivity.this, "Modo de Depuração Desativado", Toast.LENGTH_SHORT).show();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else{
                    AppConfig.premiumEnabled = isChecked;
                }
            }
        });
        SharedPreferences push = getSharedPreferences("push", Context.MODE_PRIVATE);
        // Defaults to 0, the first DNS option, when nothing has been saved.
        selectedDnsId = push.getInt("dns_id", 0);
        dnsText.setText("DNS Atual: "+getResources().getStringArray(R.array.dns_options)[selectedDnsId]);
        dnsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDnsOptions();
            }
        });
        SharedPreferences sharedPrefs_layout = getSharedPreferences("push", Context.MODE_PRIVATE);
        // 2 means Horizontal and any other stored value means Vertical; unset defaults to 2.
        int type = sharedPrefs_layout.getInt("episode_layout",2);
        layoutImage.setImageResource(type == 2 ? R.drawable.lb_ic_play : R.drawable.lb_ic_guide);
        layoutText.setText("Layout Atual: "+(type == 2 ? "Horizontal" : "Vertical"));
        layoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value flips on each tap: 2 becomes 1, while 1 or any other value becomes 2.
                // apply updates the in-memory preferences at once, so the next tap reads the value
                // written here.
                int newType = sharedPrefs_layout.getInt("episode_layout",2) == 2 ? 1 : 2;
                SharedPreferences.Editor editor = getSharedPreferences("push", MODE_PRIVATE).edit();
                editor.putInt("episode_layout",newType);
                editor.apply();
                editor.commit();
                layoutImage.setImageResource(newType == 2 ? R.drawable.lb_ic_play : R.drawable.lb_ic_guide);
                Toast.makeText(SettingsActivity.this,"Layout Alterado para: "+(newType == 2 ? "Horizontal" : "Vertical"), Toast.LENGTH_SHORT).show();
                layoutText.setText("Layout Atual: "+(newType == 2 ? "Horizontal" : "Vertical"));
            }
        });
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, TermsActivity.class);
                startActivity(i);
            }
        });
        dmcaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same screen serves terms and DMCA; with no extras it shows terms, while the
                // DMCA row passes its own title and the URL from the stored contact settings.
                Intent i = new Intent(SettingsActivity.this, TermsActivity.class);
                i.putExtra("title","Politica DMCA");
                i.putExtra("url",userSession.getSettings().getContact().getDmcaUrl());
                startActivity(i);
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The mailto: URI limits the chooser to email apps, and the resolveActivity check
                // keeps startActivity from throwing when none is installed.
                intent.setData(Uri.parse("mailto:")); // somente mail
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{userSession.getSettings().getContact().getEmail()});

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareAppText(SettingsActivity.this, "");
            }
        });
        // Any value for "open_dns_https" opens the DNS dialog straight away. This runs after
        // selectedDnsId is loaded, so the dialog preselects the saved option.
        if(getIntent() != null && getIntent().getStringExtra("open_dns_https") != null){
            showDnsOptions();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
