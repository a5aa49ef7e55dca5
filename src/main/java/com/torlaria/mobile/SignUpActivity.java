/*
 * Runs account creation and its alternative sign-ins, each ending in the same local session setup
 * on success. Every path builds a JSON body, encrypts it with ApiResult, posts it through a
 * Retrofit service, decrypts the reply and reads a UserProfile whose status chooses success,
 * verification or error. On success the stored user is replaced, the login_status preference is
 * set, and loadSubscriptionPlan stores the plan and calls AppUtils.syncUser. Firebase UI pickers
 * come back through onActivityResult by request code. The fields firebaseToken, securityToken,
 * verificationToken, pendingSignUp and gender carry state between these asynchronous steps.
 */
package com.torlaria.mobile;

import network.ApiClient;
import api.service.FirebaseAuthApi;
import api.service.LoginApi;
import api.service.SignupApi;
import api.service.SubscriptionApi;

import app.api.model.ApiResponse;
import app.api.model.PackageInfo2;
import app.api.model.UserProfile;

import app.database.DatabaseHelper;

import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.MaskWatcherFactory;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up screen. The main form collects name, username and email, then opens a dialog for phone,
 * birth date, gender and password before registering. Phone, Facebook, Google and token logins are
 * offered as alternatives. Every request sends JSON encrypted with AppConfig.ivKey. When the
 * server answers "verification", a Play Integrity token is fetched and the same flow runs again.
 */
public class SignUpActivity extends AppCompatActivity {

    /**
     * Starts true, so a Google tap made before the availability check in onCreate finishes still
     * tries the picker. Only a failed check sets it false, which sends startGoogleLogin to the
     * retry dialog.
     */
    private Boolean playServicesAvailable = true;
    /**
     * Shared by the sign-up request and the plan request that follows it, so it stays up across
     * both calls. verifyIntegrityThenLogin also cancels it on failure, even in login flows where
     * it was never shown.
     */
    private ProgressDialog progressDialog;
    private TextInputEditText nameInput;
    private TextInputEditText usernameInput;
    private TextInputEditText emailInput;
    private ProgressBar progressBar;
    private ImageView phoneImage;
    private ImageView facebookImage;
    private ImageView googleImage;
    private ImageView tokenImage;
    private ImageView extraImage;
    private Button submitButton;
    private ImageButton backButton;
    private RelativeLayout rootLayout;
    private TextView infoText;
    /**
     * Assigned in onCreate. The start*Login methods check its current user to decide between
     * reusing an existing Firebase sign-in and opening a picker.
     */
    FirebaseAuth firebaseAuth;
    private GoogleApiClient googleApi;
    /**
     * Holds the last token the token dialog accepted, meaning more than five characters. The
     * integrity retry reads it because that retry has no dialog input to read from.
     */
    private String verificationToken;
    /**
     * The sign-up request of the form, kept when the server answers "verification", so the retry
     * can send it again with the integrity token.
     */
    private Runnable pendingSignUp;
    /**
     * FCM registration token, filled asynchronously in onCreate and null until that task succeeds.
     * JSONObject.put with a null value removes the key, so a request built earlier carries no
     * token_firebase entry.
     */
    private String firebaseToken;
    /**
     * Null until a Play Integrity request succeeds. After that it is never cleared, so every later
     * request built by this activity includes it, not only the retried one.
     */
    private String securityToken;
    /**
     * Local database holding the server config, the signed-in user and the plan. It is created
     * first in onCreate because most of the setup there reads config from it.
     */
    private DatabaseHelper session;
    /**
     * A new dialog is built on each tap of the date field's end icon, opening on the current date.
     */
    DatePickerDialog datePicker;
    private LinearLayout primaryLayout;
    private LinearLayout secondaryLayout;
    private CardView phoneCard;
    private CardView facebookCard;
    private CardView googleCard;
    private CardView tokenCard;
    private CardView extraCard;

    /**
     * Holds "0", "1" or "2" from the three gender cards, and the empty string until one is tapped.
     * As an activity field it keeps an earlier choice when the extra-info dialog is opened again.
     */
    String gender = "";

    /**
     * Second step of sign-up: collects phone, birth date, gender and password for the name,
     * username and email already checked on the main form. Only when every field passes its check
     * is registerUser called, with all seven values.
     */
    private void showExtraInfoDialog(String name, String username, String email) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(SignUpActivity.this);
        View mView = LayoutInflater.from(this).inflate(R.layout.extra_dialog, null);
        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

        final EditText phone = mView.findViewById(R.id.inputTelefone);
        // Prefilled with the +55 country code. PhoneNumberFormattingTextWatcher then inserts
        // separators as digits are typed.
        phone.setText("+55");
        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // When the field is emptied it is reset to "+" and the cursor moves past it. That
                // setText fires this watcher again with length 1, so the reset does not repeat.
                if (charSequence.length() < 1) {
                    phone.setText("+");
                    phone.setSelection(phone.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextInputLayout date = mView.findViewById(R.id.dateBirth);

        final EditText dateInput = mView.findViewById(R.id.inputDate);
        // Gives exactly 10 characters for a full date. The submit check below relies on that
        // length before it splits on slashes.
        dateInput.addTextChangedListener(MaskWatcherFactory.create(dateInput, "##/##/####"));

        date.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date. The chosen date overwrites whatever was typed
                // into the masked field.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                datePicker = new DatePickerDialog(SignUpActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based. Picking the fifth day of March 1990
                        // gives monthOfYear 2, realMonth 3 and the text "05/03/1990", with zero
                        // padding on day and month.
                        int realMonth = monthOfYear + 1;
                        dateInput.setText((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "/" + (realMonth < 10 ? "0" + realMonth: realMonth)  + "/" + year);
                    }
                }, year, month, day);
                datePicker.show();
            }
        });

        CardView masculino = mView.findViewById(R.id.cardMasc);
        CardView feminino = mView.findViewById(R.id.cardFemin);
        CardView outro = mView.findViewById(R.id.cardOutro);

        masculino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card writes its code into gender and recolours all three, so only the
                // tapped card shows the primary colour.
                gender = "0";
                masculino.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                feminino.setCardBackgroundColor(getResources().getColor(R.color.colorWhiteMaterial));
                outro.setCardBackgroundColor(getResources().getColor(R.color.colorWhiteMaterial));
            }
        });

        feminino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = "1";
                masculino.setCardBackgroundColor(getResources().getColor(R.color.colorWhiteMaterial));
                feminino.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                outro.setCardBackgroundColor(getResources().getColor(R.color.colorWhiteMaterial));
            }
        });

        outro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = "2";
                masculino.setCardBackgroundColor(getResources().getColor(R.color.colorWhiteMaterial));
                feminino.setCardBackgroundColor(getResources().getColor(R.color.colorWhiteMaterial));
                outro.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        EditText password = mView.findViewById(R.id.inputPassword);
        EditText rePassword = mView.findViewById(R.id.inputRePassword);

        ImageButton closeButton = mView.findViewById(R.id.closeBtn);
        Button submitButton = mView.findViewById(R.id.btnDialogSubmit);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.hide();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and the first failure shows its toast. A length
                // under 10 fails before any parse. "15/07/1990" then splits into 15, 7 and 1990,
                // which pass the day 1–31, month 1–12 and year range checks.
                if (dateInput.getText().length() >= 10) {
                    if (Integer.parseInt(dateInput.getText().toString().split("/")[0]) > 0 && Integer.parseInt(dateInput.getText().toString().split("/")[0]) <= 31) {
                        if (Integer.parseInt(dateInput.getText().toString().split("/")[1]) > 0 && Integer.parseInt(dateInput.getText().toString().split("/")[1]) <= 12) {
                            if (Integer.parseInt(dateInput.getText().toString().split("/")[2]) >= 1900 && Integer.parseInt(dateInput.getText().toString().split("/")[2]) <= 2023) {
                                if (!gender.equalsIgnoreCase("")) {
                                    // Both password fields must be non-empty, both at least six
                                    // characters, and equal. For example "abc123" and "abc124"
                                    // pass the length check but fail the equality check.
                                    if (password.getText().length() > 0 && rePassword.getText().length() > 0) {
                                        if (password.getText().length() >= 6 && rePassword.getText().length() >= 6) {
                                            if (password.getText().toString().equals(rePassword.getText().toString())) {
                                                // The phone goes as the formatted text from the
                                                // field, separators and leading plus included.
                                                // gender is the activity field, not a local copy.
                                                registerUser(name, username, email, phone.getText().toString(), dateInput.getText().toString(), gender, password.getText().toString());
                                            } else {
                                                new ToastHelper(SignUpActivity.this).showErrorToast("As senhas informadas não são iguais");
                                            }
                                        } else {
                                            new ToastHelper(SignUpActivity.this).showErrorToast("A senha deve ter no minimo 6 caracteres");
                                        }
                                    } else {
                                        new ToastHelper(SignUpActivity.this).showErrorToast("Preencha o campo de senha");
                                    }
                                } else {
                                    new ToastHelper(SignUpActivity.this).showErrorToast("Selecione um Gênero");
                                }
                            } else {
                                new ToastHelper(SignUpActivity.this).showErrorToast("Ano de nascimento invalido, você deve ter no minimo 6 anos");
                            }
                        } else {
                            new ToastHelper(SignUpActivity.this).showErrorToast("Mês de nascimento deve ser entre 1 a 12");
                        }
                    } else {
                        new ToastHelper(SignUpActivity.this).showErrorToast("Dia de nascimento deve ser entre 1 a 31");
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Data de nascimento invalida");
                }
            }
        });
        dialog.show();
    }

    private void showGoogleLoginRetryDialog() {
        // The retry dialog only offers token login, so it appears only when the server config
        // enables tokens. Otherwise a support-error toast is all the user gets.
        if (session.getSettings().getConfig().isTokenEnabled()) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(SignUpActivity.this);
            View mView = LayoutInflater.from(this).inflate(R.layout.google_retry_dialog, null);
            mBuilder.setView(mView);
            AlertDialog dialog = mBuilder.create();
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

            ImageButton closeButton = mView.findViewById(R.id.closeBtn);
            Button retryButton = mView.findViewById(R.id.retryButton);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the token dialog first, then closes this one, so the user moves
                    // straight from the Google failure to token entry.
                    showTokenDialog();
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            new ToastHelper(this).showErrorToast("Erro ao efetuar o login com o google, entre em contato com o suporte!");
        }
    }

    /**
     * Reuses an existing Firebase sign-in when there is one. Otherwise it opens the Facebook
     * picker, whose result returns through onActivityResult under code 1241.
     */
    private void startFacebookLogin() {
        progressBar.setVisibility(View.VISIBLE);

        if (firebaseAuth.getCurrentUser() != null) {
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().isEmpty()) {
                FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
                // String.valueOf on a null photo URL yields the text "null". loginWithFacebook
                // then parses that text as a Uri.
                loginWithFacebook(authUser.getDisplayName(), String.valueOf(authUser.getPhotoUrl()), authUser.getEmail());
            }
        } else {
            progressBar.setVisibility(View.GONE);
            // The spinner is hidden before the picker opens. onActivityResult shows no spinner for
            // the picker's result path; loginWithFacebook turns it on again.
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.FacebookBuilder().setPermissions(Arrays.asList("email")).build()
            );

            // Smart Lock is turned off, so the picker does not offer saved credentials.
            Intent intent = AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setIsSmartLockEnabled(false)
                    .build();

            // Request code 1241 must match the Facebook branch in onActivityResult.
            startActivityForResult(intent, 1241);
        }
    }

    // Random alphanumeric nonce for the Play Integrity request
    private String generateRandomNonce() {
        // 50 characters, each drawn uniformly by SecureRandom from the 62 letters and digits
        // below.
        int length = 50;
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder nonce = new StringBuilder();
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            int randomIndex = random.nextInt(characters.length());
            char randomChar = characters.charAt(randomIndex);
            nonce.append(randomChar);
        }

        return nonce.toString();
    }

    /**
     * Depends on playServicesAvailable, which onCreate sets asynchronously. With a current
     * Firebase user it skips the picker and posts that user's data straight away.
     */
    private void startGoogleLogin() {
        if (playServicesAvailable) {
            progressBar.setVisibility(View.VISIBLE);


            // The integrity retry relies on this branch. The "verification" reply leaves the
            // Firebase user signed in, so calling this method again reposts the data, now with
            // securityToken set.
            if (firebaseAuth.getCurrentUser() != null) {
                loadGoogleUserData();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Email and profile scopes are requested so the Firebase user carries the name,
                // email and photo that loadGoogleUserData sends.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestProfile()
                        .build();

                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.GoogleBuilder().setSignInOptions(gso).build());

                Intent intent = AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setIsSmartLockEnabled(false)
                        .build();

                // Request code 1251 must match the Google branch in onActivityResult.
                startActivityForResult(intent, 1251);
            }

        } else {
            // Without Play Services the Google picker is not attempted at all.
            showGoogleLoginRetryDialog();
        }
    }

    /**
     * Reuses the current Firebase user only when it has a phone number. Any other case opens the
     * phone picker, whose result returns under code 1231.
     */
    private void startPhoneLogin() {
        progressBar.setVisibility(View.VISIBLE);

        if (firebaseAuth.getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() != null) {
            // Both the uid and the phone number must be non-empty before the server call is made.
            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().isEmpty() && !FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().isEmpty()) {
                loginWithFirebasePhone();
            }
        } else {
            progressBar.setVisibility(View.GONE);

            List<AuthUI.IdpConfig> providers = Arrays.asList(

                new AuthUI.IdpConfig.PhoneBuilder().build());
            Intent intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build();

            // Request code 1231 must match the phone branch in onActivityResult.
            startActivityForResult(intent, 1231);
        }
    }

    // Fetches a Play Integrity token, then resumes the requested login flow
    private void verifyIntegrityThenLogin(String loginType) {
        // Each request gets a fresh nonce.
        String nonce = generateRandomNonce();
        Task<IntegrityTokenResponse> integrityTokenResponse;
        IntegrityManager integrityManager = IntegrityManagerFactory.create(getApplicationContext());

        // The cloud project number comes from the server config as a string. Long.parseLong throws
        // NumberFormatException if it is not numeric, and nothing in this method catches that.
        integrityTokenResponse = integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).setCloudProjectNumber(Long.parseLong(session.getSettings().getConfig().getProjectNumber())).build());
        integrityTokenResponse.addOnSuccessListener(
                new OnSuccessListener<IntegrityTokenResponse>() {
                    @Override
                    public void onSuccess(IntegrityTokenResponse response) {
                        // Stored before dispatch so the rerun flow's JSON picks it up under
                        // security_token.
                        securityToken = response.token();

                        // loginType must be one of the strings passed by the "verification"
                        // branches: google, token, facebook, phone or signup. Any other value
                        // stores the token and runs nothing.
                        if (loginType.equalsIgnoreCase("google")) {
                            // The "verification" branches do not sign out of Firebase. So
                            // startGoogleLogin, startFacebookLogin and startPhoneLogin each find
                            // the current user and resend directly instead of opening a picker.
                            startGoogleLogin();
                        } else if (loginType.equalsIgnoreCase("token")) {
                            // Reads the token saved by the token dialog. It passes no dialog, so a
                            // successful retry dismisses nothing itself.
                            loginWithToken(verificationToken, null);
                        } else if (loginType.equalsIgnoreCase("facebook")) {
                            startFacebookLogin();
                        } else if (loginType.equalsIgnoreCase("phone")) {
                            startPhoneLogin();
                        } else if (loginType.equalsIgnoreCase("signup")) {
                            // Runs the closure registerUser stored just before asking for the
                            // token, so the sign-up is sent with identical field values.
                            pendingSignUp.run();
                        }

                        Log.e("integrityToken Success", "Integrity token received");
                    }
                });

        // On failure the user sees the error, the spinners stop and no flow resumes. The user has
        // to start the login again.
        integrityTokenResponse.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                new ToastHelper(SignUpActivity.this).showErrorToast("Ocorreu um erro: " + e.getMessage());
                progressDialog.cancel();
                progressBar.setVisibility(View.GONE);
                Log.e("integrityToken ERROR", e.getMessage());
            }
        });
    }

    /**
     * Token-based login. Its register link and the retry dialog from Google failures both lead
     * here. The dialog cannot be cancelled by touch or back and closes only through its close
     * button or a successful login.
     */
    private void showTokenDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(SignUpActivity.this);
        View mView = LayoutInflater.from(this).inflate(R.layout.token_dialog, null);
        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);

        ImageButton closeButton = mView.findViewById(R.id.closeBtn);
        Button tokenSubmit = mView.findViewById(R.id.dialogSubmitButton);
        EditText tokenText = mView.findViewById(R.id.inputToken);
        // Input is shown in the Bebas Neue font, and the AllCaps filter uppercases each character
        // as it is entered.
        tokenText.setTypeface(ResourcesCompat.getFont(this, R.font.bebasneue_regular));
        tokenText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        TextView registerInfo = mView.findViewById(R.id.registerText);
        // The link text is the configured server URL followed by /register.
        registerInfo.setText(session.getSettings().getConfig().getServerUrl() + "/register");

        registerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the register page in an external app. If starting that intent throws, for
                // example because no app handles the URL, it falls back to TermsActivity with the
                // same URL and the register title.
                try {
                    String url = session.getSettings().getConfig().getServerUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url + "/register"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(SignUpActivity.this, TermsActivity.class);
                    intent.putExtra("url", session.getSettings().getConfig().getServerUrl() + "/register");
                    intent.putExtra("title", getResources().getString(R.string.register));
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

        tokenSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field and a field of one to five characters get different messages. Six
                // or more characters are accepted, and the token is saved for a possible integrity
                // retry.
                if (tokenText.length() != 0) {
                    if (tokenText.length() > 5) {
                        verificationToken = tokenText.getText().toString();
                        // The dialog is passed so that loginWithToken can dismiss it once login
                        // succeeds.
                        loginWithToken(tokenText.getText().toString(), dialog);
                    } else {
                        new ToastHelper(SignUpActivity.this).showErrorToast("Token invalido");
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Digite seu token");
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends the token with the FCM and integrity tokens and handles the reply in the shared way.
     * loginDialog is dismissed on success when it is not null.
     */
    private void loginWithToken(String token, AlertDialog loginDialog) {
        LoginApi loginApi = ApiClient.getClient(SignUpActivity.this).create(LoginApi.class);

        String data = "";

        try {
            // A null firebaseToken or securityToken removes its key, as JSONObject.put does with
            // null values.
            JSONObject jo = new JSONObject();
            jo.put("token", token);
            jo.put("token_firebase", firebaseToken);
            jo.put("security_token", securityToken);

            String jsonInput = jo.toString();

            ApiResult encryptedToken = ApiResult.encrypt(AppConfig.ivKey, jsonInput);
            // An encryption error returns without a toast or network call.
            if (encryptedToken.isError()) return;
            data = encryptedToken.getData();
        } catch (Exception e) {
            // If building the JSON throws, data keeps its empty value and the call below still
            // goes out.
            e.printStackTrace();
        }

        Call<ApiResponse> call = loginApi.loginToken(AppConfig.apiKey, data);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The reply has two layers. HTTP 200 and an envelope status of "success" only mean
                // the encrypted data can be read. The decrypted UserProfile has its own status
                // that decides the outcome.
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult decryptedResponse = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptedResponse.isError()) {
                            new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + decryptedResponse.getError());
                            return;
                        }
                        UserProfile loginData = new Gson().fromJson(decryptedResponse.getData(), UserProfile.class);

                        if (loginData.getStatus().equalsIgnoreCase("success")) {
                            // Clearing before inserting keeps exactly one user row, the one just
                            // logged in.
                            session.clearUsers();
                            session.insertUser(loginData);

                            // The login_status flag is set on every successful login path.
                            SharedPreferences loginPref = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor loginPrefEditor = loginPref.edit();
                            loginPrefEditor.putBoolean("login_status", true);
                            loginPrefEditor.apply();
                            loginPrefEditor.commit();

                            // Reads the id back from the session just written, where the other
                            // login paths use loginData directly.
                            loadSubscriptionPlan(session.getUser().getUserId());

                            if (loginDialog != null)
                                loginDialog.dismiss();
                        } else if (loginData.getStatus().equalsIgnoreCase("verification")) {
                            // The token dialog stays open while the integrity token is fetched and
                            // the login is retried.
                            verifyIntegrityThenLogin("token");
                        } else {
                            new ToastHelper(SignUpActivity.this).showErrorToast(loginData.getMessage());
                        }
                    } else {
                        new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + ((ApiResponse) response.body()).getMessage());
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                new ToastHelper(SignUpActivity.this).showErrorToast(t.getMessage());
            }
        });
    }

    /**
     * Exchanges the current Firebase phone sign-in for a server session. Callers check that a
     * Firebase user with a phone number exists; getCurrentUser is dereferenced here without a
     * check.
     */
    private void loginWithFirebasePhone() {
        progressBar.setVisibility(View.VISIBLE);
        String phone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirebaseAuthApi firebaseAuthApi = ApiClient.getClient(this).create(FirebaseAuthApi.class);

        String data = "";

        try {
            JSONObject jo = new JSONObject();

            jo.put("uid", uid);
            jo.put("phone", phone);
            jo.put("token_firebase", firebaseToken);
            jo.put("security_token", securityToken);

            String jsonInput = jo.toString();

            ApiResult encryptedToken = ApiResult.encrypt(AppConfig.ivKey, jsonInput);
            if (encryptedToken.isError()) return;
            data = encryptedToken.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same encrypted request and two-layer reply as loginWithToken, against the Firebase phone
        // endpoint.
        Call<ApiResponse> call = firebaseAuthApi.firebaseAuthPhone(AppConfig.apiKey, data);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult decryptedResponse = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptedResponse.isError()) {
                            progressBar.setVisibility(View.GONE);

                            new ToastHelper(SignUpActivity.this).showErrorToast(decryptedResponse.getError());
                            return;
                        }

                        UserProfile loginData = new Gson().fromJson(decryptedResponse.getData(), UserProfile.class);

                        if (loginData.getStatus().equalsIgnoreCase("success")) {
                            // After a server login the Firebase and AuthUI sessions are ended, so
                            // the next phone tap opens the picker instead of reusing this account.
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().signOut();
                                AuthUI.getInstance().signOut(SignUpActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                    }
                                });
                            }
                            session.clearUsers();
                            session.insertUser(loginData);

                            SharedPreferences loginPref = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor loginPrefEditor = loginPref.edit();
                            loginPrefEditor.putBoolean("login_status", true);
                            loginPrefEditor.apply();
                            loginPrefEditor.commit();

                            loadSubscriptionPlan(loginData.getUserId());
                        } else if (loginData.getStatus().equalsIgnoreCase("verification")) {
                            // Firebase stays signed in here, which lets startPhoneLogin resend
                            // directly after the integrity token arrives.
                            verifyIntegrityThenLogin("phone");
                        } else {
                            // A rejected login also signs out of Firebase, so trying again starts
                            // with the picker.
                            progressBar.setVisibility(View.GONE);

                            FirebaseAuth.getInstance().signOut();
                            AuthUI.getInstance().signOut(SignUpActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {

                                }
                            });
                            new ToastHelper(SignUpActivity.this).showErrorToast(loginData.getMessage());
                        }
                    } else {
                        // Shows a generic message; the envelope message is not displayed on this
                        // path.
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(SignUpActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Erro Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                // Signing out first makes startPhoneLogin open the picker again instead of
                // resending this request at once, over and over while there is no network.
                FirebaseAuth.getInstance().signOut();
                startPhoneLogin();
            }
        });
    }

    /**
     * Exchanges the current Firebase Facebook sign-in for a server session. The uid comes from
     * FirebaseAuth, while name, picture and email come from the caller.
     */
    private void loginWithFacebook(String name, String picture, String email) {
        progressBar.setVisibility(View.VISIBLE);

        String id = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirebaseAuthApi firebaseAuthApi = ApiClient.getClient(this).create(FirebaseAuthApi.class);

        String data = "";

        try {
            JSONObject jo = new JSONObject();

            jo.put("uid", id);
            jo.put("name", name);
            jo.put("email", email);
            // Stores a Uri object, not a string, in the JSON.
            jo.put("image_url", Uri.parse(picture));
            jo.put("token_firebase", firebaseToken);
            jo.put("security_token", securityToken);

            String jsonInput = jo.toString();

            ApiResult encryptedToken = ApiResult.encrypt(AppConfig.ivKey, jsonInput);
            if (encryptedToken.isError()) return;
            data = encryptedToken.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = firebaseAuthApi.firebaseAuthFacebook(AppConfig.apiKey, data);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult decryptedResponse = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptedResponse.isError()) {
                            new ToastHelper(SignUpActivity.this).showErrorToast(decryptedResponse.getError());
                            return;
                        }

                        UserProfile loginData = new Gson().fromJson(decryptedResponse.getData(), UserProfile.class);

                        // As in the phone flow, success ends the Firebase and AuthUI sessions
                        // before storing the server user.
                        if (loginData.getStatus().equalsIgnoreCase("success")) {
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().signOut();
                                AuthUI.getInstance().signOut(SignUpActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                    }
                                });
                            }

                            session.clearUsers();
                            session.insertUser(loginData);

                            SharedPreferences loginPref = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor loginPrefEditor = loginPref.edit();
                            loginPrefEditor.putBoolean("login_status", true);
                            loginPrefEditor.apply();
                            loginPrefEditor.commit();

                            loadSubscriptionPlan(loginData.getUserId());
                        } else if (loginData.getStatus().equalsIgnoreCase("verification")) {
                            // Firebase stays signed in so startFacebookLogin goes straight back to
                            // this method with the integrity token.
                            verifyIntegrityThenLogin("facebook");
                        } else {
                            progressBar.setVisibility(View.GONE);

                            FirebaseAuth.getInstance().signOut();
                            AuthUI.getInstance().signOut(SignUpActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {

                                }
                            });
                            new ToastHelper(SignUpActivity.this).showErrorToast(loginData.getMessage());
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(SignUpActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Erro Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                // As with phone, signing out first makes this open the picker instead of
                // resending the Facebook request.
                FirebaseAuth.getInstance().signOut();
                startFacebookLogin();

            }
        });
    }

    /**
     * Reads everything from the current Firebase user, which the callers have checked is present,
     * and posts it to the Google endpoint. The reply is handled like the phone and Facebook flows.
     */
    private void loadGoogleUserData() {
        progressBar.setVisibility(View.VISIBLE);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String name = firebaseUser.getDisplayName();
        String email = firebaseUser.getEmail();
        boolean emailVerified = firebaseUser.isEmailVerified();
        Uri pictureUrl = firebaseUser.getPhotoUrl();
        String id = firebaseUser.getUid();
        // A missing phone number is sent as an empty string rather than an omitted key. A null
        // photo Uri, by contrast, drops image_url.
        String phone = firebaseUser.getPhoneNumber() != null ? firebaseUser.getPhoneNumber() : "";
        FirebaseAuthApi firebaseAuthApi = ApiClient.getClient(this).create(FirebaseAuthApi.class);

        String data = "";

        try {
            JSONObject jo = new JSONObject();

            jo.put("uid", id);
            jo.put("email", email);
            // The key is spelled email_verifield and must match what the server reads.
            jo.put("email_verifield", emailVerified);
            jo.put("name", name);
            jo.put("image_url", pictureUrl);
            jo.put("phone", phone);
            jo.put("token_firebase", firebaseToken);
            jo.put("security_token", securityToken);

            String jsonInput = jo.toString();

            ApiResult encryptedToken = ApiResult.encrypt(AppConfig.ivKey, jsonInput);
            if (encryptedToken.isError()) return;
            data = encryptedToken.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = firebaseAuthApi.firebaseAuthGoogle(AppConfig.apiKey, data);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult decryptedResponse = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptedResponse.isError()) {
                            new ToastHelper(SignUpActivity.this).showErrorToast(decryptedResponse.getError());
                            return;
                        }

                        UserProfile loginData = new Gson().fromJson(decryptedResponse.getData(), UserProfile.class);
                        // Success ends the Firebase session as in the other flows, so the next
                        // Google tap opens the picker.
                        if (loginData.getStatus().equalsIgnoreCase("success")) {
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                FirebaseAuth.getInstance().signOut();
                                AuthUI.getInstance().signOut(SignUpActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(@NonNull Task task) {

                                    }
                                });
                            }
                            session.clearUsers();
                            session.insertUser(loginData);

                            SharedPreferences loginPref = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor loginPrefEditor = loginPref.edit();
                            loginPrefEditor.putBoolean("login_status", true);
                            loginPrefEditor.apply();
                            loginPrefEditor.commit();

                            loadSubscriptionPlan(loginData.getUserId());
                        } else if (loginData.getStatus().equalsIgnoreCase("verification")) {
                            // The Firebase user stays signed in, so startGoogleLogin takes its
                            // reuse branch after the integrity token arrives.
                            verifyIntegrityThenLogin("google");
                        } else {
                            progressBar.setVisibility(View.GONE);

                            FirebaseAuth.getInstance().signOut();
                            AuthUI.getInstance().signOut(SignUpActivity.this).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {

                                }
                            });
                            new ToastHelper(SignUpActivity.this).showErrorToast(loginData.getMessage());
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);

                        // Unlike the phone and Facebook flows, this shows the envelope's own
                        // message.
                        new ToastHelper(SignUpActivity.this).showErrorToast(((ApiResponse) response.body()).getMessage());
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Erro Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);

                // Restarts the Google flow; signing out first makes it open the picker instead of
                // resending this request.
                FirebaseAuth.getInstance().signOut();
                startGoogleLogin();
            }
        });
    }

    /**
     * Posts the full sign-up form. A "verification" reply stores a closure with the same arguments
     * in pendingSignUp before fetching the integrity token, so the rerun sends the same values
     * with securityToken added.
     */
    private void registerUser(final String name, final String username, final String email, final String phone, final String datebirth, final String gender, final String password) {
        // Every failure branch below cancels this dialog. On success it stays open until
        // loadSubscriptionPlan has stored the plan.
        progressDialog.show();
        SignupApi signupApi = ApiClient.getClient(SignUpActivity.this).create(SignupApi.class);

        String data = "";

        try {
            JSONObject jo = new JSONObject();

            jo.put("name", name);
            jo.put("username", username);
            jo.put("email", email);
            jo.put("phone", phone);
            jo.put("datebirth", datebirth);
            // The gender code ("0", "1" or "2") is sent under the key genre.
            jo.put("genre", gender);
            jo.put("password", password);
            jo.put("security_token", securityToken);

            String jsonInput = jo.toString();

            ApiResult encryptedToken = ApiResult.encrypt(AppConfig.ivKey, jsonInput);
            if (encryptedToken.isError()) {
                progressDialog.cancel();
                return;
            }
            data = encryptedToken.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = signupApi.signup(AppConfig.apiKey, data);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {

                        ApiResult decryptedResponse = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptedResponse.isError()) {
                            new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + decryptedResponse.getError());
                            progressDialog.cancel();
                            return;
                        }
                        UserProfile loginData = new Gson().fromJson(decryptedResponse.getData(), UserProfile.class);

                        if (loginData.getStatus().equalsIgnoreCase("success")) {
                            new ToastHelper(SignUpActivity.this).showWarningToast("Registrado com sucesso!");
                            // Passes the phone from the server reply and the email read again from
                            // the main form's field, not the email argument of this method.
                            saveLoginSession(loginData, loginData.getPhone(), emailInput.getText().toString(), loginData.getUserId());
                        } else if (loginData.getStatus().equalsIgnoreCase("verification")) {
                            // As in the login flows, the sign-up is sent again with an integrity
                            // token; the dialog stays up until that ends.
                            pendingSignUp = () -> registerUser(name, username, email, phone, datebirth, gender, password);
                            // verifyIntegrityThenLogin runs pendingSignUp, which calls
                            // progressDialog.show again on an already showing dialog.
                            verifyIntegrityThenLogin("signup");
                        } else {
                            // A failed sign-up shows the reply's data field, not its message.
                            new ToastHelper(SignUpActivity.this).showErrorToast(loginData.getData());
                            progressDialog.cancel();
                        }

                    } else {
                        new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + ((ApiResponse) response.body()).getMessage());
                        progressDialog.cancel();
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Erro Código: " + response.code());
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                new ToastHelper(SignUpActivity.this).showErrorToast("Something went wrong." + t.getMessage());
                t.printStackTrace();
                progressDialog.cancel();
            }
        });
    }

    /**
     * Fetches the user's subscription and replaces the stored plan. Every branch that gets a reply
     * or an error ends by cancelling progressDialog, which closes the dialog registerUser opened.
     */
    private void loadSubscriptionPlan(String userId) {
        SubscriptionApi subscriptionApi = ApiClient.getClient(this).create(SubscriptionApi.class);

        String data = "";

        try {
            JSONObject jo = new JSONObject();
            jo.put("user_id", userId);
            // shared_id is always sent as an empty string.
            jo.put("shared_id", "");

            String jsonInput = jo.toString();

            ApiResult encryptedToken = ApiResult.encrypt(AppConfig.ivKey, jsonInput);
            if (encryptedToken.isError()) {
                progressDialog.cancel();
                return;
            }
            data = encryptedToken.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = subscriptionApi.checkSubscriptionStatus(AppConfig.apiKey, data);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult decryptedResponse = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());

                        if (decryptedResponse.isError()) {
                            new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + decryptedResponse.getError());
                            progressDialog.cancel();
                            return;
                        }

                        PackageInfo2 packageInfo = new Gson().fromJson(decryptedResponse.getData(), PackageInfo2.class);
                        // Clearing before inserting keeps a single plan row for the current user.
                        session.clearPlans();
                        session.insertPlan(packageInfo);

                        // Runs only after the plan is stored. The dialog is cancelled only after
                        // this call returns.
                        AppUtils.syncUser(SignUpActivity.this);

                        progressDialog.cancel();
                    } else {
                        new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + ((ApiResponse) response.body()).getMessage());
                        progressDialog.cancel();
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("Erro Código: " + response.code());
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                new ToastHelper(SignUpActivity.this).showErrorToast("Erro: " + t.getMessage());
                progressDialog.cancel();
            }
        });
    }

    /**
     * The local part allows letters, digits and common symbols. The domain is either four
     * dot-separated groups of one to three digits in square brackets, or one or more labels each
     * followed by a dot plus a final label of two or more letters. So a domain with no dot fails,
     * and an empty string fails.
     */
    public boolean isValidEmail(String email) {
        String emailPattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Routes each Firebase UI picker result by request code: 1231 phone, 1241 Facebook, 1251
     * Google. RESULT_OK resumes the matching login, and anything else shows a message and hides
     * the spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1231) {
            // A null IdpResponse is how Firebase UI reports that the user backed out of the
            // picker. So the first else branch treats it as a cancel.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                // A successful phone sign-in without a phone number opens the phone picker again.
                if (!FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().isEmpty()) {
                    loginWithFirebasePhone();
                } else {
                    startPhoneLogin();
                }

            } else {
                if (response == null) {
                    Toast.makeText(SignUpActivity.this, "Cancelado", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(SignUpActivity.this, "Sem internet", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } else if (response.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                    Toast.makeText(SignUpActivity.this, "Error :" + response.getError(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(SignUpActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 1241) {
            IdpResponse idpresponse = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();

                // An empty uid reopens the Facebook flow. Otherwise the Firebase user's name,
                // photo and email are posted.
                if (!authUser.getUid().isEmpty()) {
                    loginWithFacebook(authUser.getDisplayName(), String.valueOf(authUser.getPhotoUrl()), authUser.getEmail());
                } else {
                    startFacebookLogin();
                }
            } else {
                if (idpresponse == null) {
                    Toast.makeText(SignUpActivity.this, "Cancelado", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } else if (idpresponse.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(SignUpActivity.this, "Sem internet", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } else if (idpresponse.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                    Toast.makeText(SignUpActivity.this, "Error :" + idpresponse.getError(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(SignUpActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 1251) {
            IdpResponse googleResponse = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                if (!FirebaseAuth.getInstance().getCurrentUser().getUid().isEmpty()) {
                    loadGoogleUserData();
                } else {
                    startGoogleLogin();
                }
            } else {
                if (googleResponse == null) {
                    Toast.makeText(SignUpActivity.this, "Cancelado", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } else if (googleResponse.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(SignUpActivity.this, "Sem internet", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } else if (googleResponse.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                    Toast.makeText(SignUpActivity.this, "Error :" + googleResponse.getError(), Toast.LENGTH_LONG).show();
                    // Only the Google branch offers the token retry dialog after a failure; a
                    // plain cancel or a network error does not.
                    showGoogleLoginRetryDialog();
                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(SignUpActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    showGoogleLoginRetryDialog();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish after super makes sure the activity closes even when the back press is consumed
        // elsewhere.
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before anything else because the settings it holds drive most of the setup
        // below.
        session = new DatabaseHelper(this);
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Draws behind the system bars. WindowInsetsHelper.applyAllInsets on the root layout
        // handles the insets.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        setContentView(R.layout.activity_sign_up);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "sign_up_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        try {
            googleApi.connect();
        }catch (Exception e){
            Log.e("ERRO IN GOOGLE API", e.getMessage());
        }

        // Non-cancelable, so only code closes it. See registerUser and loadSubscriptionPlan.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Por favor aguarde...");
        progressDialog.setCancelable(false);

        rootLayout = findViewById(R.id.root);

        nameInput = findViewById(R.id.inputNome);
        emailInput = findViewById(R.id.inputEmail);
        usernameInput = findViewById(R.id.inputUsername);

        submitButton = findViewById(R.id.btnSubmit);
        backButton = findViewById(R.id.backbtn);

        progressBar = findViewById(R.id.progress);

        phoneImage = findViewById(R.id.ivPhone);
        facebookImage = findViewById(R.id.ivfacebook);
        googleImage = findViewById(R.id.ivGoogle);
        tokenImage = findViewById(R.id.ivtoken);
        extraImage = findViewById(R.id.ivextra);

        infoText = findViewById(R.id.verifyInfo);

        primaryLayout = findViewById(R.id.terPrimary);
        secondaryLayout = findViewById(R.id.terSecondary);

        facebookCard = findViewById(R.id.cardFacebook);
        googleCard = findViewById(R.id.cardGoogle);
        tokenCard = findViewById(R.id.cardToken);
        extraCard = findViewById(R.id.cardExtra);
        phoneCard = findViewById(R.id.cardPhone);

        WindowInsetsHelper.applyAllInsets(rootLayout);

        // The line inviting alternative sign-in is hidden when all five providers are disabled in
        // the config.
        if (!session.getSettings().getConfig().isGoogleEnabled() &&
                !session.getSettings().getConfig().isPhoneEnabled() &&
                !session.getSettings().getConfig().isFacebookEnabled() &&
                !session.getSettings().getConfig().isExtraEnabled() &&
                !session.getSettings().getConfig().isTokenEnabled()) {
            infoText.setVisibility(View.GONE);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks in order: valid email, non-empty name of 2 to 32 characters, then
                // non-empty username of 2 to 18 characters with no spaces. The first failure shows
                // its toast, and only a full pass opens the extra-info dialog.
                if (isValidEmail(emailInput.getText().toString())) {
                    if (!nameInput.getText().toString().equals("")) {
                        if (nameInput.getText().length() >= 2 && nameInput.getText().length() <= 32) {
                            if (!usernameInput.getText().toString().equals("")) {
                                if (usernameInput.getText().length() >= 2 && usernameInput.getText().length() <= 18) {
                                    // Only the space character is rejected; other characters are
                                    // left to the server.
                                    if (!usernameInput.getText().toString().contains(" ")) {
                                        showExtraInfoDialog(nameInput.getText().toString(), usernameInput.getText().toString(), emailInput.getText().toString());
                                    } else {
                                        new ToastHelper(SignUpActivity.this).showErrorToast("Nome de Usuário não deve conter espaço");
                                    }
                                } else {
                                    new ToastHelper(SignUpActivity.this).showErrorToast("Nome de Usuário muito longo ou muito curto, tente outro");
                                }
                            } else {
                                new ToastHelper(SignUpActivity.this).showErrorToast("Você deve informar um nome de usuário");
                            }
                        } else {
                            new ToastHelper(SignUpActivity.this).showErrorToast("Nome muito longo ou muito curto, tente outro");
                        }
                    } else {
                        new ToastHelper(SignUpActivity.this).showErrorToast("Você deve informar um nome");
                    }
                } else {
                    new ToastHelper(SignUpActivity.this).showErrorToast("E-mail Invalido, tente novamente");
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // When isPrimaryLayout is false the primary layout is shown and the secondary one hidden.
        // When it is true the visibilities are left as the layout file sets them.
        if (!session.getSettings().getConfig().isPrimaryLayout()) {
            primaryLayout.setVisibility(View.VISIBLE);
            secondaryLayout.setVisibility(View.GONE);
        }

        // Each enabled provider shows both its icon and its card. This code only shows views and
        // never hides them.
        if (session.getSettings().getConfig().isFacebookEnabled()) {
            facebookImage.setVisibility(View.VISIBLE);
            facebookCard.setVisibility(View.VISIBLE);
        }

        if (session.getSettings().getConfig().isGoogleEnabled()) {
            googleImage.setVisibility(View.VISIBLE);
            googleCard.setVisibility(View.VISIBLE);
        }

        if (session.getSettings().getConfig().isTokenEnabled()) {
            tokenImage.setVisibility(View.VISIBLE);
            tokenCard.setVisibility(View.VISIBLE);
        }

        if (session.getSettings().getConfig().isPhoneEnabled()) {
            phoneImage.setVisibility(View.VISIBLE);
            phoneCard.setVisibility(View.VISIBLE);
        }

        if (session.getSettings().getConfig().isExtraEnabled()) {
            extraImage.setVisibility(View.VISIBLE);
            extraCard.setVisibility(View.VISIBLE);
        }

        // Assigned before the click listeners below, which read its current user when tapped.
        firebaseAuth = FirebaseAuth.getInstance();
        try {
            // Tied to this activity, so the callback runs only while it is active. Its result
            // decides whether startGoogleLogin opens the picker or the retry dialog.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d("SignUpActivity", "onComplete: Play Services OKAY");
                        playServicesAvailable = true;
                    } else {
                        playServicesAvailable = false;
                    }
                }
            });
            // Fills firebaseToken asynchronously. A failure only logs a warning, so later requests
            // go without token_firebase.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("SignUpActivity", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            firebaseToken = task.getResult();
                        }
                    });
            // Subscribes this device to a fixed messaging topic. The outcome is only logged.
            FirebaseMessaging.getInstance().subscribeToTopic("CineVS")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "Subscribed";
                            if (!task.isSuccessful()) {
                                msg = "Subscribe failed";
                            }
                            Log.d("SignUpActivity", msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Icon and card share one handler per provider, so both start the same flow.
        phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhoneLogin();
            }
        });

        phoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhoneLogin();
            }
        });

        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFacebookLogin();
            }
        });

        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFacebookLogin();
            }
        });

        googleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleLogin();
            }
        });

        googleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleLogin();
            }
        });

        extraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        extraCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Both token views open the token dialog, as does the retry dialog after a Google failure.
        tokenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTokenDialog();
            }
        });

        tokenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTokenDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen without going through onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the new account after sign-up, then loads its plan. Through loadSubscriptionPlan this
     * call closes the progress dialog that registerUser opened.
     */
    public void saveLoginSession (UserProfile profileInfo, String phone, String email, String id) {
        SharedPreferences loginPref = getSharedPreferences("login_status", MODE_PRIVATE);
        SharedPreferences.Editor loginPrefEditor = loginPref.edit();
        // The phone argument is stored under the key "name", with email and id under their own
        // keys.
        loginPrefEditor.putString("name", phone);
        loginPrefEditor.putString("email", email);
        loginPrefEditor.putString("id",id);
        loginPrefEditor.putBoolean("status", true);
        // Both "status" and "login_status" are set true, where the login flows write only
        // "login_status".
        loginPrefEditor.putBoolean("login_status", true);
        loginPrefEditor.apply();

        // Replaces any stored user with the profile from the sign-up reply, as the login flows do.
        session.clearUsers();
        session.insertUser(profileInfo);

        // loadSubscriptionPlan cancels the progress dialog opened by registerUser.
        loadSubscriptionPlan(profileInfo.getUserId());
    }
}
