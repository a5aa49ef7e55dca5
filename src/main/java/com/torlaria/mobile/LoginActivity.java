/*
 * Runs the sign-in screen. It shows the login options that the stored app configuration enables
 * and runs one of five flows: email and password, typed token, phone, Facebook profile, or Google.
 * Each flow builds a JSON payload, encrypts it with ApiResult.encrypt, posts it through Retrofit,
 * then decrypts the reply into a UserProfile and branches on its status. A "success" status
 * replaces the stored user, sets the login_status flag and calls loadSubscriptionPlan, which
 * stores the active package and opens the main screen. A "verification" status makes
 * verifyIntegrityThenLogin fetch a Play Integrity token into securityToken and re-enter the same
 * flow, so the retry carries that token.
 */
package com.torlaria.mobile;

import api.service.FirebaseAuthApi;
import api.service.LoginApi;
import api.service.SubscriptionApi;

import app.api.model.ApiResponse;
import app.api.model.PackageInfo2;
import app.api.model.UserProfile;

import app.ui.WindowInsetsHelper;
import app.ui.ToastHelper;
import app.ui.AppUtils;
import app.ui.ApiResult;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;

import app.database.DatabaseHelper;

import network.ApiClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult compares against them to decide
     * which backend flow follows the FirebaseUI picker, so each value must stay distinct.
     */
    private static final int RC_SIGN_IN_PHONE = 123;
    /**
     * Used by startFacebookLogin; onActivityResult answers this code by sending the Firebase
     * profile to loginWithProfile.
     */
    private static final int RC_SIGN_IN_DEFAULT = 124;
    /**
     * Used by startGoogleSignIn; onActivityResult answers this code with loginWithGoogleAccount,
     * or with the fallback dialog on most errors.
     */
    private static final int RC_SIGN_IN_GOOGLE = 125;

    /**
     * Assigned in onCreate. The start methods check its current user to skip the picker when a
     * Firebase session already exists, which is how a verification retry re-enters a flow without
     * asking the user again.
     */
    FirebaseAuth auth;

    private ProgressBar progressBar;

    /**
     * Every provider has both a button and a card that start the same flow. Code that blocks a
     * repeated Google launch disables googleButton and googleCard together and re-enables them
     * together.
     */
    private ImageButton phoneButton, facebookButton, googleButton, secondaryButton, tokenButton;
    /**
     * Local store for configuration, the logged-in user and active packages. It is created first
     * in onCreate because every visibility check there reads configuration through it.
     */
    private DatabaseHelper sessionManager;
    private TextView welcomeText, dividerText, forgotPasswordText;
    private LinearLayout emailLayout, socialLayout;
    private ImageView logoImage, profileImage;
    private CardView phoneCard, facebookCard, googleCard, secondaryCard, tokenCard;
    private RelativeLayout rootLayout;
    /**
     * FCM registration token, filled asynchronously by the task started in onCreate. It stays null
     * if that task fails or has not finished when a payload is built, and it is sent as
     * token_firebase in every login payload.
     */
    private String firebaseToken;
    /**
     * Play Integrity token, written only by the success handler in verifyIntegrityThenLogin. It is
     * null until the server first answers "verification", and every later payload in this activity
     * sends it as security_token.
     */
    private String securityToken;
    /**
     * Starts true, so Google sign-in is attempted before the availability check in onCreate
     * completes. It becomes false when that check fails, and startGoogleSignIn then shows the
     * fallback dialog instead of the picker.
     */
    private Boolean playServicesAvailable = true;
    /**
     * The last token confirmed in the token dialog. It is kept so the "token" branch of
     * verifyIntegrityThenLogin can resend it without a dialog.
     */
    private String pendingToken;

    private ImageButton backButton;
    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private Button signUpButton;
    /**
     * A modal that cannot be cancelled, created in onCreate. The credential and token flows show
     * it, and their end branches or loadSubscriptionPlan dismiss or cancel it.
     */
    private ProgressDialog progressDialog;

    /**
     * Offers token login when Google sign-in cannot proceed. If configuration has token login
     * turned off, it only shows a toast. The dialog cannot be cancelled, so only the close button
     * or continue button removes it. Continue opens the token dialog before dismissing this one,
     * so the user never sees an empty screen between them.
     */
    private void showFallbackDialog() {
        if (!sessionManager.getConfigurationData().getAppConfig().isTokenLoginEnabled()) {
            new ToastHelper(this).showToast("Erro ao efetuar o login com o google, entre em contato com o suporte!");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_popup, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparency_bg);
        ImageButton closeButton = dialogView.findViewById(R.id.img_btn_close);
        Button continueButton = dialogView.findViewById(R.id.btn_continue);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTokenDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * With an existing Firebase user, it sends that user's profile straight to loginWithProfile
     * and leaves the progress bar showing for the network call. Otherwise it hides the bar and
     * opens the FirebaseUI picker with only the Facebook provider, asking for the email
     * permission. The result returns to onActivityResult under RC_SIGN_IN_DEFAULT.
     */
    private void startFacebookLogin() {
        progressBar.setVisibility(View.VISIBLE);
        if (auth.getCurrentUser() != null) {
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().isEmpty()) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // String.valueOf turns a missing photo URL into the text "null", so
                // loginWithProfile always receives a non-null string to parse.
                loginWithProfile(user.getDisplayName(), String.valueOf(user.getPhotoUrl()), user.getEmail());
            }
            return;
        }
        progressBar.setVisibility(View.GONE);
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.FacebookBuilder().setPermissions(Arrays.asList("email")).build()
        );
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setIsSmartLockEnabled(false).build(), RC_SIGN_IN_DEFAULT);
    }

    /**
     * Builds a 50-character nonce for the Play Integrity request. SecureRandom picks each
     * character uniformly from the 62 letters and digits in chars; for example, index 0 gives 'A'
     * and index 61 gives '9'. A new nonce is made on every call, so no two integrity requests from
     * this activity share one.
     */
    private String generateNonce() {
        String nonce = "";
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        int length = chars.length();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 50; i++) {
            int index = random.nextInt(length);
            nonce += chars.charAt(index);
        }
        return nonce;
    }

    /**
     * If Play services was flagged unavailable, it goes straight to showFallbackDialog. With a
     * signed-in Firebase user, it calls loginWithGoogleAccount directly. Otherwise it disables the
     * Google button and card until onActivityResult or a failure handler re-enables them, which
     * blocks a second picker launch. It then starts FirebaseUI with Google options that request an
     * ID token, email and profile.
     */
    private void startGoogleSignIn() {
        if (playServicesAvailable) {
            progressBar.setVisibility(View.VISIBLE);
            if (auth.getCurrentUser() != null) {
                loginWithGoogleAccount();
                return;
            }
            progressBar.setVisibility(View.GONE);
            googleButton.setClickable(false);
            googleCard.setClickable(false);
            sessionManager.getConfigurationData().getAppConfig().getGoogleLoginConfig();
            // The ID token requested for the default web client id is what FirebaseUI exchanges
            // for the Firebase credential. Without it, the picker cannot finish a Firebase
            // sign-in.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .requestProfile()
                    .build();
            List<AuthUI.IdpConfig> providers = Collections.singletonList(
                    new AuthUI.IdpConfig.GoogleBuilder().setSignInOptions(gso).build()
            );
            Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setIsSmartLockEnabled(false).build();
            startActivityForResult(signInIntent, RC_SIGN_IN_GOOGLE);
            return;
        }
        showFallbackDialog();
    }

    /**
     * Disables the login button and shows the progress dialog before anything else, so repeated
     * taps cannot send a second request; every failure branch restores both. The payload carries
     * email, password, the FCM token and any integrity token. A "success" reply hands off to
     * loadSubscriptionPlan, which closes the dialog itself.
     */
    private void loginWithCredentials(String email, String password) {
        loginButton.setClickable(false);
        progressDialog.show();

        Gson gson = new Gson();
        LoginApi loginApi = ApiClient.getClient(this).create(LoginApi.class);

        // Stays empty if building the JSON throws, because the catch below only logs and the
        // request is still sent.
        String encryptedPayloadBase64 = "";
        try {
            JSONObject payload = new JSONObject();
            payload.put("email", email);
            payload.put("password", password);
            payload.put("token_firebase", firebaseToken);
            payload.put("security_token", securityToken);

            // An encryption error stops the flow before any request, after restoring the dialog
            // and button.
            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            if (result.hasError()) {
                progressDialog.dismiss();
                loginButton.setClickable(true);
                return;
            }
            encryptedPayloadBase64 = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every call in this class passes AppConfig.apiKey first and the Base64 encrypted payload
        // second.
        Call<ApiResponse> call = loginApi.login(AppConfig.apiKey, encryptedPayloadBase64);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Two status checks apply. A non-200 HTTP code shows the code in a toast. A 200
                // whose envelope status is not "success" shows the wrong-credentials text.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apiResult.hasError()) {
                            new ToastHelper(LoginActivity.this).showToast("Erro: " + apiResult.getErrorMessage());
                            progressDialog.dismiss();
                            loginButton.setClickable(true);
                            return;
                        }
                        String decrypted = apiResult.getData();
                        UserProfile userProfile = gson.fromJson(decrypted, UserProfile.class);
                        // The decrypted profile has its own status, separate from the envelope.
                        // "success" logs in, "verification" asks for an integrity token, and
                        // anything else shows the server's message.
                        if (userProfile.getStatus().equalsIgnoreCase("success")) {
                            // Deleting before inserting leaves exactly one stored user, the one
                            // who just logged in.
                            sessionManager.deleteUserData();
                            sessionManager.insertUserData(userProfile);
                            // The login_status flag lives in its own preferences file under a key
                            // of the same name.
                            SharedPreferences.Editor editor = getSharedPreferences("login_status", MODE_PRIVATE).edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();
                            editor.commit();
                            // Reads the user id back from the store after inserting it. The
                            // progress dialog stays up because loadSubscriptionPlan cancels it on
                            // every outcome.
                            loadSubscriptionPlan(sessionManager.getUserData().getUserId());
                        } else if (userProfile.getStatus().equalsIgnoreCase("verification")) {
                            // Keeps the dialog up while the integrity token is fetched. "email"
                            // matches none of the named branches in verifyIntegrityThenLogin, so
                            // the retry reads the email and password fields again.
                            verifyIntegrityThenLogin("email");
                        } else {
                            new ToastHelper(LoginActivity.this).showToast(userProfile.getMessage());
                            progressDialog.dismiss();
                            loginButton.setClickable(true);
                        }
                    } else {
                        progressDialog.cancel();
                        new ToastHelper(LoginActivity.this).showToast(LoginActivity.this.getString(R.string.wrong_credentials));
                        loginButton.setClickable(true);
                    }
                } else {
                    progressDialog.cancel();
                    new ToastHelper(LoginActivity.this).showToast("Erro: " + response.code());
                    loginButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable error) {
                progressDialog.cancel();
                new ToastHelper(LoginActivity.this).showToast(LoginActivity.this.getString(R.string.wrong_credentials));
                loginButton.setClickable(true);
            }
        });
    }

    /**
     * Builds a token-entry dialog that cannot be cancelled. The field uses a monospace font and an
     * AllCaps filter, so typed letters arrive uppercase. The link below points to the site's login
     * page. Confirm only calls loginWithToken after the length checks pass, and the dialog is
     * passed along so a successful login can close it.
     */
    private void showTokenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_popup_token, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparency_bg);
        ImageButton closeButton = dialogView.findViewById(R.id.img_btn_close);
        Button confirmButton = dialogView.findViewById(R.id.btn_confirm);
        EditText tokenField = dialogView.findViewById(R.id.edit_token);
        tokenField.setTypeface(ResourcesCompat.getFont(LoginActivity.this, R.font.consolas_pro));
        tokenField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        TextView linkText = dialogView.findViewById(R.id.txt_links);
        // The link text and both click targets all build the same address: the configured site URL
        // plus "/login".
        linkText.setText(sessionManager.getConfigurationData().getAppConfig().getSiteUrl() + "/" + "login");
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page in an external app. If starting that intent throws, for example
                // because no app handles the URL, the catch opens the same address inside
                // TermsActivity.
                try {
                    String url = sessionManager.getConfigurationData().getAppConfig().getSiteUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url + "/" + "login"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(LoginActivity.this, TermsActivity.class);
                    intent.putExtra("url", sessionManager.getConfigurationData().getAppConfig().getSiteUrl() + "/" + "login");
                    intent.putExtra("title", getResources().getString(R.string.menu_offer));
                    startActivity(intent);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length rules: empty prompts for a token, 1 to 5 characters is rejected, and 6 or
                // more is sent. For example, "ABC12" is rejected and "ABC123" is accepted.
                if (tokenField.length() == 0) {
                    new ToastHelper(LoginActivity.this).showToast("Digite seu token");
                } else if (tokenField.length() <= 5) {
                    new ToastHelper(LoginActivity.this).showToast("Token invalido");
                } else {
                    // Saved before the request so a "verification" reply can resend the same token
                    // from verifyIntegrityThenLogin.
                    pendingToken = tokenField.getText().toString();
                    loginWithToken(tokenField.getText().toString(), dialog);
                }
            }
        });
        dialog.show();
    }

    /**
     * Same encrypted request pattern as the credential flow, but it posts the token to loginToken.
     * tokenDialog is null when the integrity retry calls this method, so only the first attempt
     * can close the dialog on success. Error branches leave the token dialog open so the user can
     * correct the token.
     */
    private void loginWithToken(String token, AlertDialog tokenDialog) {
        progressDialog.show();
        Gson gson = new Gson();
        LoginApi loginApi = ApiClient.getClient(this).create(LoginApi.class);

        String encryptedPayloadBase64 = "";
        try {
            JSONObject payload = new JSONObject();
            payload.put("token", token);
            payload.put("token_firebase", firebaseToken);
            payload.put("security_token", securityToken);

            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            // Unlike the credential flow, there is no button to restore here; only the progress
            // dialog is closed.
            if (result.hasError()) {
                progressDialog.dismiss();
                return;
            }
            encryptedPayloadBase64 = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = loginApi.loginToken(AppConfig.apiKey, encryptedPayloadBase64);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apiResult.hasError()) {
                            new ToastHelper(LoginActivity.this).showToast("Erro: " + apiResult.getErrorMessage());
                            progressDialog.dismiss();
                            return;
                        }
                        String decrypted = apiResult.getData();
                        UserProfile userProfile = gson.fromJson(decrypted, UserProfile.class);
                        if (userProfile.getStatus().equalsIgnoreCase("success")) {
                            sessionManager.deleteUserData();
                            sessionManager.insertUserData(userProfile);
                            SharedPreferences.Editor editor = getSharedPreferences("login_status", MODE_PRIVATE).edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();
                            editor.commit();
                            loadSubscriptionPlan(sessionManager.getUserData().getUserId());
                            // Closes the progress dialog as soon as the subscription request is
                            // queued; loadSubscriptionPlan cancels it again when that request
                            // ends, which has no further effect.
                            progressDialog.dismiss();
                            if (tokenDialog != null) {
                                tokenDialog.dismiss();
                            }
                        } else if (userProfile.getStatus().equalsIgnoreCase("verification")) {
                            verifyIntegrityThenLogin("token");
                        } else {
                            new ToastHelper(LoginActivity.this).showToast(userProfile.getMessage());
                            progressDialog.dismiss();
                        }
                    } else {
                        // For a non-success envelope status, the toast shows the envelope's own
                        // message.
                        new ToastHelper(LoginActivity.this).showToast("Erro: " + response.body().getMessage());
                        progressDialog.dismiss();
                    }
                } else {
                    new ToastHelper(LoginActivity.this).showToast("Erro: " + response.code());
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable error) {
                new ToastHelper(LoginActivity.this).showToast(error.getMessage());
                progressDialog.dismiss();
            }
        });
    }

    /**
     * With a signed-in Firebase user who has a phone number, it calls loginWithPhone directly, and
     * only when the uid and phone are non-empty. Otherwise it hides the bar and opens the
     * FirebaseUI phone picker under RC_SIGN_IN_PHONE. Smart Lock is left at the builder default
     * here, unlike the Google and Facebook pickers.
     */
    private void startPhoneSignIn() {
        progressBar.setVisibility(View.VISIBLE);
        // The null check on the phone number must come first, because the isEmpty call on the next
        // line would throw on null.
        if (auth.getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() != null) {
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().isEmpty() && !FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().isEmpty()) {
                loginWithPhone();
            }
            return;
        }
        progressBar.setVisibility(View.GONE);
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );
        Intent signInIntent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build();
        startActivityForResult(signInIntent, RC_SIGN_IN_PHONE);
    }

    /**
     * Requests a Play Integrity token with a fresh nonce and the configured cloud project number.
     * Long.parseLong throws NumberFormatException if that value is not numeric. On success it
     * stores the token and restarts the flow named by loginType (matched ignoring case), so the
     * retry payload carries security_token. On failure it restores every control any flow may have
     * disabled.
     */
    private void verifyIntegrityThenLogin(String loginType) {
        String generatedNonce = generateNonce();
        IntegrityManager integrityManager = IntegrityManagerFactory.create(getApplicationContext());
        Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder()
                        .setNonce(generatedNonce)
                        .setCloudProjectNumber(Long.parseLong(sessionManager.getConfigurationData().getAppConfig().getCloudProjectNumber()))
                        .build());
        integrityTokenResponse.addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
            @Override
            public void onSuccess(IntegrityTokenResponse response) {
                // Must be stored before any restart below, because each restarted flow reads
                // securityToken when it builds its payload.
                securityToken = response.token();
                if (loginType.equalsIgnoreCase("google")) {
                    // The verification branch in loginWithGoogleAccount does not sign out.
                    // startGoogleSignIn therefore finds the current user and calls
                    // loginWithGoogleAccount again instead of opening the picker. The "facebook"
                    // and "phone" branches rely on the same kept session.
                    LoginActivity.this.startGoogleSignIn();
                } else if (loginType.equalsIgnoreCase("token")) {
                    loginWithToken(pendingToken, null);
                } else if (loginType.equalsIgnoreCase("facebook")) {
                    startFacebookLogin();
                } else if (loginType.equalsIgnoreCase("phone")) {
                    startPhoneSignIn();
                } else {
                    // Any other value, including "email", resends the credentials currently in the
                    // two fields.
                    loginWithCredentials(emailField.getText().toString(), passwordField.getText().toString());
                }
                Log.e("integrityToken Success", "Integrity token received");
            }
        });
        // This handler cannot know which flow asked for the token, so it resets the dialog, login
        // button, progress bar and Google controls together.
        integrityTokenResponse.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                new ToastHelper(LoginActivity.this).showToast("Ocorreu um erro: " + e.getMessage());
                progressDialog.dismiss();
                loginButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
                googleButton.setClickable(true);
                googleCard.setClickable(true);
                Log.e("integrityToken ERROR", e.getMessage());
            }
        });
    }

    /**
     * Sends the current Firebase user's uid and phone number to firebaseAuthPhone. Callers reach
     * it only after confirming that a Firebase user exists. On success or rejection it signs out
     * of Firebase, so the next phone attempt starts from the picker. On "verification" it keeps
     * the session for the integrity retry.
     */
    private void loginWithPhone() {
        progressBar.setVisibility(View.VISIBLE);
        String phoneNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuthApi firebaseAuthApi = ApiClient.getClient(this).create(FirebaseAuthApi.class);

        String encryptedPayloadBase64 = "";
        try {
            JSONObject payload = new JSONObject();
            payload.put("uid", uid);
            payload.put("phone", phoneNumber);
            payload.put("token_firebase", firebaseToken);
            payload.put("security_token", securityToken);

            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            if (result.hasError()) {
                return;
            }
            encryptedPayloadBase64 = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = firebaseAuthApi.firebaseAuthPhone(AppConfig.apiKey, encryptedPayloadBase64);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apiResult.hasError()) {
                            progressBar.setVisibility(View.GONE);
                            // Signing out clears the session, so the shortcut in startPhoneSignIn
                            // cannot reuse it on the next tap.
                            FirebaseAuth.getInstance().signOut();
                            new ToastHelper(LoginActivity.this).showToast(apiResult.getErrorMessage());
                            return;
                        }
                        String decrypted = apiResult.getData();
                        UserProfile userProfile = new Gson().fromJson(decrypted, UserProfile.class);
                        if (userProfile.getStatus().equalsIgnoreCase("success")) {
                            // After a successful backend login, the app relies on its own stored
                            // user, so it signs out of both Firebase and FirebaseUI. The
                            // completion listener takes no action.
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().signOut();
                                AuthUI.getInstance().signOut(LoginActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                    }
                                });
                            }
                            sessionManager.deleteUserData();
                            sessionManager.insertUserData(userProfile);
                            SharedPreferences.Editor editor = getSharedPreferences("login_status", MODE_PRIVATE).edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();
                            editor.commit();
                            // Uses the id from the parsed profile directly instead of reading it
                            // back from the store.
                            loadSubscriptionPlan(userProfile.getUserId());
                        } else if (userProfile.getStatus().equalsIgnoreCase("verification")) {
                            verifyIntegrityThenLogin("phone");
                        } else {
                            progressBar.setVisibility(View.GONE);
                            FirebaseAuth.getInstance().signOut();
                            new ToastHelper(LoginActivity.this).showToast(userProfile.getMessage());
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        FirebaseAuth.getInstance().signOut();
                        new ToastHelper(LoginActivity.this).showToast(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // Signed out, the restart opens the picker instead of resending this request.
                FirebaseAuth.getInstance().signOut();
                startPhoneSignIn();
            }
        });
    }

    /**
     * Sends the current Firebase user's uid, name, email and photo URL to firebaseAuthFacebook.
     * startFacebookLogin and the RC_SIGN_IN_DEFAULT result both call it. A "verification" reply
     * keeps the Firebase session so the retry through startFacebookLogin reaches this method again
     * with the integrity token.
     */
    private void loginWithProfile(String displayName, String photoUrl, String email) {
        progressBar.setVisibility(View.VISIBLE);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Parsing succeeds even for the text "null" produced upstream. The Uri is stored in the
        // JSON as an object and written out using its string form.
        Uri parsedUri = Uri.parse(photoUrl);
        FirebaseAuthApi firebaseAuthApi = ApiClient.getClient(this).create(FirebaseAuthApi.class);

        String encryptedPayloadBase64 = "";
        try {
            JSONObject payload = new JSONObject();
            payload.put("uid", uid);
            payload.put("name", displayName);
            payload.put("email", email);
            payload.put("image_url", parsedUri);
            payload.put("token_firebase", firebaseToken);
            payload.put("security_token", securityToken);

            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            if (result.hasError()) {
                return;
            }
            encryptedPayloadBase64 = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = firebaseAuthApi.firebaseAuthFacebook(AppConfig.apiKey, encryptedPayloadBase64);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apiResult.hasError()) {
                            new ToastHelper(LoginActivity.this).showToast(apiResult.getErrorMessage());
                            return;
                        }
                        String decrypted = apiResult.getData();
                        UserProfile userProfile = new Gson().fromJson(decrypted, UserProfile.class);
                        if (userProfile.getStatus().equalsIgnoreCase("success")) {
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().signOut();
                                AuthUI.getInstance().signOut(LoginActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                    }
                                });
                            }
                            sessionManager.deleteUserData();
                            sessionManager.insertUserData(userProfile);
                            SharedPreferences.Editor editor = getSharedPreferences("login_status", MODE_PRIVATE).edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();
                            editor.commit();
                            loadSubscriptionPlan(userProfile.getUserId());
                        } else if (userProfile.getStatus().equalsIgnoreCase("verification")) {
                            verifyIntegrityThenLogin("facebook");
                        } else {
                            progressBar.setVisibility(View.GONE);
                            FirebaseAuth.getInstance().signOut();
                            // A rejected login signs out of both Firebase and FirebaseUI, so the
                            // next attempt opens the provider picker instead of resending the same
                            // profile.
                            AuthUI.getInstance().signOut(LoginActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                }
                            });
                            new ToastHelper(LoginActivity.this).showToast(userProfile.getMessage());
                        }
                    } else {
                        new ToastHelper(LoginActivity.this).showToast(response.body().getMessage());
                    }
                } else {
                    new ToastHelper(LoginActivity.this).showToast("Erro Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // With the session cleared, the startFacebookLogin call below finds no user and
                // opens the picker.
                FirebaseAuth.getInstance().signOut();
                startFacebookLogin();
            }
        });
    }

    /**
     * Disables the Google controls and sends the Firebase user's uid, email, verification flag,
     * name, photo and phone number to firebaseAuthGoogle. It assumes a signed-in Firebase user,
     * because it reads the user's fields without a null check. Success signs out and hands off to
     * loadSubscriptionPlan. A rejected login or HTTP error re-enables the controls. A transport
     * failure signs out and restarts the sign-in.
     */
    private void loginWithGoogleAccount() {
        googleButton.setClickable(false);
        googleCard.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String displayName = user.getDisplayName();
        String email = user.getEmail();
        boolean emailVerified = user.isEmailVerified();
        Uri photoUrl = user.getPhotoUrl();

        String uid = user.getUid();
        String phoneNumber = user.getPhoneNumber();
        // A missing phone number becomes an empty string so the phone key is always present;
        // JSONObject.put with a null value would remove the key instead.
        if (phoneNumber != null) {
            phoneNumber = user.getPhoneNumber();
        } else {
            phoneNumber = "";
        }

        FirebaseAuthApi firebaseAuthApi = ApiClient.getClient(this).create(FirebaseAuthApi.class);

        String encryptedPayloadBase64 = "";
        try {
            JSONObject payload = new JSONObject();
            payload.put("uid", uid);
            payload.put("email", email);
            // The key name is sent exactly as written here; any change to it changes what the
            // server receives.
            payload.put("email_verifield", emailVerified);
            payload.put("name", displayName);
            // A Uri is written out using its string form, while a null photo leaves the image_url
            // key out entirely.
            payload.put("image_url", photoUrl);
            payload.put("phone", phoneNumber);
            payload.put("token_firebase", firebaseToken);
            payload.put("security_token", securityToken);

            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            if (result.hasError()) {
                return;
            }
            encryptedPayloadBase64 = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = firebaseAuthApi.firebaseAuthGoogle(AppConfig.apiKey, encryptedPayloadBase64);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apiResult.hasError()) {
                            new ToastHelper(LoginActivity.this).showToast(apiResult.getErrorMessage());
                            return;
                        }
                        String decrypted = apiResult.getData();
                        UserProfile userProfile = new Gson().fromJson(decrypted, UserProfile.class);
                        if (userProfile.getStatus().equalsIgnoreCase("success")) {
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().signOut();
                                AuthUI.getInstance().signOut(LoginActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                    }
                                });
                            }
                            sessionManager.deleteUserData();
                            sessionManager.insertUserData(userProfile);
                            SharedPreferences.Editor editor = getSharedPreferences("login_status", MODE_PRIVATE).edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();
                            editor.commit();
                            loadSubscriptionPlan(userProfile.getUserId());
                        } else if (userProfile.getStatus().equalsIgnoreCase("verification")) {
                            // The Firebase session is not signed out here, so after the integrity
                            // token arrives, startGoogleSignIn goes straight back to this method.
                            verifyIntegrityThenLogin("google");
                        } else {
                            googleButton.setClickable(true);
                            googleCard.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                            new ToastHelper(LoginActivity.this).showToast(userProfile.getMessage());
                        }
                    } else {
                        new ToastHelper(LoginActivity.this).showToast(response.body().getMessage());
                    }
                } else {
                    // A non-200 code re-enables the Google controls without showing a message.
                    progressBar.setVisibility(View.GONE);
                    googleButton.setClickable(true);
                    googleCard.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable error) {
                googleButton.setClickable(true);
                googleCard.setClickable(true);
                progressBar.setVisibility(View.GONE);
                // After sign-out, startGoogleSignIn finds no user and opens the picker, or shows
                // the fallback dialog if Play services was flagged unavailable.
                FirebaseAuth.getInstance().signOut();
                startGoogleSignIn();
            }
        });
    }

    public boolean isValidEmail(String email) {
        return Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$").matcher(email).matches();
    }

    /**
     * All three request codes follow the same shape. RESULT_OK leads to the matching backend flow.
     * A null response means the user left the picker. Otherwise the error code selects the toast.
     * For Google, errors other than NO_NETWORK also open the fallback dialog. Any other request
     * code only goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IdpResponse response;
        if (requestCode == RC_SIGN_IN_PHONE) {
            response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                // A RESULT_OK from the picker implies a signed-in Firebase user, whose phone
                // number is read here without a null check.
                if (!FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().isEmpty()) {
                    loginWithPhone();
                } else {
                    startPhoneSignIn();
                }
            } else if (response == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Cancelado", Toast.LENGTH_SHORT).show();
            } else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            } else if (response.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                Toast.makeText(this, "Error :" + response.getError(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, LoginActivity.this.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        } else if (requestCode == RC_SIGN_IN_DEFAULT) {
            response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Only a non-empty uid goes on to the backend; an empty one restarts
                // startFacebookLogin.
                if (!user.getUid().isEmpty()) {
                    loginWithProfile(user.getDisplayName(), String.valueOf(user.getPhotoUrl()), user.getEmail());
                } else {
                    startFacebookLogin();
                }
            } else if (response == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Cancelado", Toast.LENGTH_SHORT).show();
            } else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                Toast.makeText(this, "Sem Internet", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            } else if (response.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                Toast.makeText(this, "Error :" + response.getError(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, LoginActivity.this.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        } else if (requestCode == RC_SIGN_IN_GOOGLE) {
            response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                if (!FirebaseAuth.getInstance().getCurrentUser().getUid().isEmpty()) {
                    loginWithGoogleAccount();
                } else {
                    startGoogleSignIn();
                }
            } else if (response == null) {
                progressBar.setVisibility(View.GONE);
                // The Google controls were disabled before the picker opened, so every non-OK
                // branch here must re-enable them, or the buttons stay dead.
                googleButton.setClickable(true);
                googleCard.setClickable(true);
                Toast.makeText(this, "Cancelado", Toast.LENGTH_SHORT).show();
            } else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                Toast.makeText(this, "Sem internet", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                googleButton.setClickable(true);
                googleCard.setClickable(true);
            } else if (response.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                Toast.makeText(this, "Error: " + response.getError(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                googleButton.setClickable(true);
                googleCard.setClickable(true);
                showFallbackDialog();
            } else {
                Toast.makeText(this, LoginActivity.this.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                googleButton.setClickable(true);
                googleCard.setClickable(true);
                showFallbackDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Sets the theme before super.onCreate so it applies before the layout is inflated, and draws
     * edge to edge with insets applied to the root. It then shows only the login options enabled
     * in stored configuration. It starts the asynchronous Play services check and the FCM token
     * fetch, which fill playServicesAvailable and firebaseToken. Finally it wires every button to
     * its flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_login);

        // Must come before the configuration checks below, which read through sessionManager.
        sessionManager = new DatabaseHelper(this);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "login_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Por favor aguarde...");
        progressDialog.setCancelable(false);

        rootLayout = findViewById(R.id.root_layout);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        loginButton = findViewById(R.id.signin);
        signUpButton = findViewById(R.id.signup);
        forgotPasswordText = findViewById(R.id.reset_pass);
        progressBar = findViewById(R.id.progress_bar);
        profileImage = findViewById(R.id.profile_image);
        welcomeText = findViewById(R.id.txt_welcome);
        logoImage = findViewById(R.id.logo);
        backButton = findViewById(R.id.back_button);
        tokenButton = findViewById(R.id.token_auth_button);
        phoneButton = findViewById(R.id.phone_auth_button);
        facebookButton = findViewById(R.id.facebook_auth_button);
        googleButton = findViewById(R.id.google_auth_button);
        secondaryButton = findViewById(R.id.secondary_auth_button);
        dividerText = findViewById(R.id.txt_or);
        emailLayout = findViewById(R.id.login_layout);
        socialLayout = findViewById(R.id.social_layout);
        facebookCard = findViewById(R.id.facebook_card);
        googleCard = findViewById(R.id.google_card);
        secondaryCard = findViewById(R.id.secondary_card);
        phoneCard = findViewById(R.id.phone_card);
        tokenCard = findViewById(R.id.token_card);
        WindowInsetsHelper.applyInsets(rootLayout);

        // Hides the divider text only when all five login options are turned off.
        if (!sessionManager.getConfigurationData().getAppConfig().isGoogleLoginEnabled() && !sessionManager.getConfigurationData().getAppConfig().isPhoneLoginEnabled() && !sessionManager.getConfigurationData().getAppConfig().isFacebookLoginEnabled() && !sessionManager.getConfigurationData().getAppConfig().isSecondaryLoginEnabled() && !sessionManager.getConfigurationData().getAppConfig().isTokenLoginEnabled()) {
            dividerText.setVisibility(View.GONE);
        }
        // With social login off, the email layout is shown and the whole social layout is hidden,
        // whatever the per-provider flags say.
        if (!sessionManager.getConfigurationData().getAppConfig().isSocialLoginEnabled()) {
            emailLayout.setVisibility(View.VISIBLE);
            socialLayout.setVisibility(View.GONE);
        }
        if (sessionManager.getConfigurationData().getAppConfig().isFacebookLoginEnabled()) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookCard.setVisibility(View.VISIBLE);
        }
        if (sessionManager.getConfigurationData().getAppConfig().isGoogleLoginEnabled()) {
            googleButton.setVisibility(View.VISIBLE);
            googleCard.setVisibility(View.VISIBLE);
        }
        if (sessionManager.getConfigurationData().getAppConfig().isSecondaryLoginEnabled()) {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryCard.setVisibility(View.VISIBLE);
        }
        if (sessionManager.getConfigurationData().getAppConfig().isPhoneLoginEnabled()) {
            phoneButton.setVisibility(View.VISIBLE);
            phoneCard.setVisibility(View.VISIBLE);
        }
        if (sessionManager.getConfigurationData().getAppConfig().isTokenLoginEnabled()) {
            tokenButton.setVisibility(View.VISIBLE);
            tokenCard.setVisibility(View.VISIBLE);
        }

        auth = FirebaseAuth.getInstance();

        // The three Play services and messaging calls share one try, so an exception in any of
        // them only logs and onCreate continues.
        try {
            // Passing the activity to addOnCompleteListener scopes the listener to this activity's
            // lifecycle, so it is dropped when the activity stops.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this).addOnCompleteListener(this, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        Log.d("LoginActivity", "onComplete: Play Services OKAY");
                        LoginActivity.this.playServicesAvailable = true;
                    } else {
                        LoginActivity.this.playServicesAvailable = false;
                    }
                }
            });
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (!task.isSuccessful()) {
                        Log.w("LoginActivity", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Any login payload built before this point sends a null FCM token.
                    LoginActivity.this.firebaseToken = (String) task.getResult();
                }
            });
            // Subscribes to a fixed FCM topic; the outcome is only logged.
            FirebaseMessaging.getInstance().subscribeToTopic("CineVS").addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    Log.d("LoginActivity", !task.isSuccessful() ? "Subscribe failed" : "Subscribed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, PassResetActivity.class));
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.toString().contains(".com")) {
                    Gson gson = new Gson();
                    LoginApi loginApi = ApiClient.getClient(LoginActivity.this).create(LoginApi.class);

                    String encryptedPayloadBase64 = "";
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("email", charSequence.toString());

                        ApiResult result = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
                        if (result.hasError()) {
                            return;
                        }
                        encryptedPayloadBase64 = result.getData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Call<ApiResponse> call = loginApi.requestInfo(AppConfig.apiKey, encryptedPayloadBase64);
                    call.enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            if (response.code() == 200) {
                                if (response.body().getStatus().equalsIgnoreCase("success")) {
                                    ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                                    if (apiResult.hasError()) {
                                        new ToastHelper(LoginActivity.this).showToast(apiResult.getErrorMessage());
                                        return;
                                    }
                                    String decrypted = apiResult.getData();
                                    UserProfile userProfile = gson.fromJson(decrypted, UserProfile.class);
                                    welcomeText.setText("Bem vindo(a) de volta " + userProfile.getName());
                                    logoImage.setVisibility(View.GONE);
                                    profileImage.setVisibility(View.VISIBLE);
                                    // Glide shows ic_account while the image loads and also if
                                    // loading fails, so the view always has a picture.
                                    Glide.with(LoginActivity.this).load(Uri.parse(userProfile.getImageUrl())).placeholder(R.drawable.ic_account).error(R.drawable.ic_account).into(profileImage);
                                } else {
                                    new ToastHelper(LoginActivity.this).showToast(response.body().getMessage());
                                }
                            } else {
                                new ToastHelper(LoginActivity.this).showToast("Erro: " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable error) {
                            new ToastHelper(LoginActivity.this).showToast("Ocorreu um erro");
                        }
                    });
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the email format first, then a non-empty password; only when both pass
                // does it call loginWithCredentials.
                if (!isValidEmail(emailField.getText().toString())) {
                    new ToastHelper(LoginActivity.this).showToast("Por favor insira um e-mail válido");
                } else if (passwordField.getText().toString().equals("")) {
                    new ToastHelper(LoginActivity.this).showToast("Por favor insira a senha");
                } else {
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    loginWithCredentials(email, password);
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signUpIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(signUpIntent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        secondaryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The phone button and phone card both start the same flow; the token, Facebook and Google
        // pairs below follow the same rule.
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPhoneSignIn();
            }
        });

        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPhoneSignIn();
            }
        });

        tokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTokenDialog();
            }
        });

        tokenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTokenDialog();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFacebookLogin();
            }
        });

        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFacebookLogin();
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });

        googleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
    }

    /**
     * Only the toolbar home item is handled here, by closing the activity; other items go to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * The last step of every successful login. It posts the user id with an empty shared_id to
     * checkSubscriptionStatus. On success it replaces the stored active packages with the one
     * returned and opens the main screen. On any failure it restores the login button, progress
     * bar and dialog, and the user record already stored stays in place.
     */
    public void loadSubscriptionPlan(String userId) {
        SubscriptionApi subscriptionApi = ApiClient.getClient(this).create(SubscriptionApi.class);

        String encryptedPayloadBase64 = "";
        try {
            JSONObject payload = new JSONObject();
            payload.put("user_id", userId);
            payload.put("shared_id", "");

            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            if (result.hasError()) {
                progressDialog.cancel();
                loginButton.setClickable(true);
                return;
            }
            encryptedPayloadBase64 = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = subscriptionApi.checkSubscriptionStatus(AppConfig.apiKey, encryptedPayloadBase64);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The status check only reads the body when the code is 200, so a non-200 reply
                // never reaches getStatus.
                if (response.code() == 200 && response.body().getStatus().equalsIgnoreCase("success")) {
                    ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                    if (apiResult.hasError()) {
                        new ToastHelper(LoginActivity.this).showToast("Erro: " + apiResult.getErrorMessage());
                        progressDialog.cancel();
                        loginButton.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    String decryptedData = apiResult.getData();
                    PackageInfo2 packageInfo = new Gson().fromJson(decryptedData, PackageInfo2.class);
                    // Clearing before inserting leaves exactly the returned package active.
                    sessionManager.deleteAllActivePackages();
                    sessionManager.insertActivePackage(packageInfo);
                    AppUtils.openMainScreen(LoginActivity.this);
                    progressDialog.cancel();
                } else {
                    // Shows the body's message when a body exists, and falls back to the HTTP code
                    // otherwise; for example, a 500 with no body shows "Erro: 500".
                    new ToastHelper(LoginActivity.this).showToast("Erro: " + (response.body() != null ? response.body().getMessage() : response.code()));
                    progressDialog.cancel();
                    loginButton.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable error) {
                error.printStackTrace();
                new ToastHelper(LoginActivity.this).showToast("Erro: " + error.getMessage());
                progressDialog.cancel();
                loginButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
