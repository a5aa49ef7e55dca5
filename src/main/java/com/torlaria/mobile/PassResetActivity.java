/*
 * Lets the user ask for a password reset by e-mail. The button handler checks the typed address
 * with isValidEmail and only then calls sendResetEmail, which wraps the address in JSON, encrypts
 * it, sends it and shows the server's answer as a toast. A progress dialog the user cannot dismiss
 * stays up from the start of the request until one of the outcomes closes it: an encryption or
 * decryption error, a server success or error, an HTTP error or a network failure.
 */
package com.torlaria.mobile;

import network.ApiClient;
import api.service.PasswordResetApi;

import app.api.model.ApiResponse;
import app.api.model.SimpleResponse;

import app.ui.ApiResult;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassResetActivity extends AppCompatActivity {

    private RelativeLayout rootLayout;
    private EditText emailField;
    private Button resetButton;
    private ImageButton backButton;
    /**
     * Shown by sendResetEmail and not cancellable by the user, so it covers the screen until a
     * result handler cancels it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the layout inflated below.
        setTheme(R.style.Theme_BaseApp);
        super.onCreate(savedInstanceState);

        // Enable edge-to-edge (status/nav bars)
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_pass_reset);

        // Log Firebase Event
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "pass_reset_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        rootLayout = findViewById(R.id.root_layout);
        emailField = findViewById(R.id.emailField);
        resetButton = findViewById(R.id.resetButton);
        backButton = findViewById(R.id.backBtnEc);

        // Edge-to-edge insets handling
        WindowInsetsHelper.applyAllInsets(rootLayout);

        // ProgressDialog for loading
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Por favor aguarde...");
        progressDialog.setCancelable(false);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an address accepted by isValidEmail is sent; otherwise an error toast
                // appears and no request is made.
                if (isValidEmail(emailField.getText().toString())) {
                    sendResetEmail(emailField.getText().toString());
                } else {
                    new ToastHelper(PassResetActivity.this).showErrorToast("Por favor insira um e-mail válido");
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void sendResetEmail(String email) {
        // The dialog goes up first, so it also covers the encryption step.
        progressDialog.show();

        PasswordResetApi apiInterface = ApiClient.getInstance(this).create(PasswordResetApi.class);
        // Encrypt payload
        JSONObject jsonObject;
        String encryptedPayload = "";
        try {
            jsonObject = new JSONObject();
            jsonObject.put("email", email);
            ApiResult encryptResult = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());
            // An encryption error closes the dialog and sends nothing, without a message to the
            // user.
            if (encryptResult.isError()) {
                progressDialog.cancel();
                return;
            }
            encryptedPayload = encryptResult.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        apiInterface.resetPassword(AppConfig.apiKey, encryptedPayload).enqueue(new Callback()
        {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Three layers are checked in turn: the HTTP code must be 200, the plain body's
                // status must be success, and then the decrypted SimpleResponse carries its own
                // status and message, which choose between a success toast and an error toast.
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult decryptResult = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptResult.isError()) {
                            new ToastHelper(PassResetActivity.this).showErrorToast(decryptResult.getMessage());
                            progressDialog.cancel();
                            return;
                        }

                        SimpleResponse res = new Gson().fromJson(decryptResult.getData(), SimpleResponse.class);
                        if (res.getStatus().equalsIgnoreCase("success")) {
                            new ToastHelper(PassResetActivity.this).showSuccessToast(res.getMessage());
                            progressDialog.cancel();
                        } else {
                            new ToastHelper(PassResetActivity.this).showErrorToast(res.getMessage());
                            progressDialog.cancel();
                        }
                    } else {
                        // A non-success status in the plain body shows that body's message.
                        new ToastHelper(PassResetActivity.this).showErrorToast(((ApiResponse) response.body()).getMessage());
                        progressDialog.cancel();
                    }
                } else {
                    // Any HTTP code other than 200, for example 500, is shown as its number.
                    new ToastHelper(PassResetActivity.this).showErrorToast("Erro Código: " + response.code());
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                // A network or conversion failure shows the exception's message.
                new ToastHelper(PassResetActivity.this).showErrorToast("Something went wrong. " + t.getMessage());
                progressDialog.cancel();
                t.printStackTrace();
            }
        });
    }

    public boolean isValidEmail(String email) {
        String eMailPattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(eMailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home/up item closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
