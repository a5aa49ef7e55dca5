/*
 * Shows the signed-in user's account details and lets them change one field at a time through
 * modal dialogs, each of which needs the current password. onCreate binds the views, wires the row
 * listeners and calls loadProfile. loadProfile sends the encrypted user id and token, decrypts the
 * reply, fills the text views and sets hasPassword. Each edit dialog checks its input locally and
 * then hands a type, a value and the password to updateField. updateField sends them encrypted,
 * reloads the profile on success, or logs out and restarts the task when the reply marks a
 * disabled account. Accounts without a password instead go through showCreatePasswordDialog and
 * sendNewPassword, and the shared hasPassword flag decides which of these paths a click may open.
 */
package com.torlaria.mobile;

import network.ApiClient;

import api.service.SetPasswordApi;
import api.service.UserApi;

import app.api.model.ApiResponse;
import app.api.model.UserProfile;

import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.MaskWatcherFactory;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import app.database.DatabaseHelper;

import com.firebase.ui.auth.AuthUI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds the screen's state between callbacks: view references filled by bindViews, the hasPassword
 * gate read by every row listener, and the gender code chosen in the open gender dialog.
 */
public class AccountActivity extends AppCompatActivity {

    /**
     * Starting value for the encrypted payload strings and for selectedGender; the gender dialog
     * treats a zero-length selectedGender as no choice made.
     */
    private final String emptyValue = "";
    /**
     * Kept as a field so the picker built inside the end-icon listener can be shown after that
     * listener's locals are gone; each icon click replaces it with a new picker.
     */
    DatePickerDialog datePickerDialog;
    private RelativeLayout rootLayout;
    private ProgressDialog progressDialog;

    private LinearLayout usernameLayout, emailLayout, phoneLayout, passwordLayout, birthDateLayout, createPasswordLayout, genderLayout;
    private TextView nameText, usernameText, emailText, emailConfirmText, phoneText, phoneConfirmText;
    private TextView passwordText, birthDateText, genderText;
    private ProgressBar loadingBar;
    private ImageView profileImage;

    private Button disableAccountButton;
    private DatabaseHelper session;
    /**
     * Starts as true, so until loadProfile's reply arrives every edit row opens its dialog and the
     * create-password row refuses; loadProfile and sendNewPassword are the places that change it.
     */
    private Boolean hasPassword = true;
    /**
     * A field rather than a local because the three card listeners and the confirm listener, all
     * anonymous classes, must share and assign it.
     */
    String selectedGender = emptyValue;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database helper is created before anything else so session is ready for the later
        // loadProfile call.
        session = new DatabaseHelper(this);
        // Called before super.onCreate and setContentView, so any theme it sets is already in
        // place when the layout is inflated.
        AppUtils.applyPlanTheme(this);

        super.onCreate(savedInstanceState);
        // Lets the content draw behind the system bars; WindowInsetsHelper.applyAllInsets on
        // rootLayout further down is what keeps the views from sitting under them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_my_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just given the
        // layout's toolbar.
        getSupportActionBar().setTitle(getString(R.string.myAccount));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Logs one SELECT_CONTENT analytics event per creation, naming this screen as the item.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "my_account_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Set up as non-cancelable so a back press cannot close it while it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Por favor aguarde...");
        progressDialog.setCancelable(false);

        // bindViews has to come first: applyAllInsets uses rootLayout, setupClickListeners uses
        // the row layouts, and loadProfile writes into the text views, so any of them run earlier
        // would hit null fields.
        bindViews();
        WindowInsetsHelper.applyAllInsets(rootLayout);
        setupClickListeners();
        loadProfile();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, reports android.R.id.home; finishing and
        // returning true consumes it so the superclass does not handle it again.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isValidEmail(String email) {
        String regex = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(email).matches();
    }

    /**
     * Clears local user and plan data, signs out of both Firebase Auth and FirebaseUI, then writes
     * false into the profile_status and login_status flags. The FirebaseUI sign-out runs
     * asynchronously and its completion listener does nothing, so the flags are written without
     * waiting for it.
     */
    public void logout() {
        session.clearUsers();
        session.clearPlans();
        FirebaseAuth.getInstance().signOut();
        AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) { }
        });

        SharedPreferences profileStatus = getSharedPreferences("profile_status", MODE_PRIVATE);
        SharedPreferences.Editor editor = profileStatus.edit();
        editor.putBoolean("profile_status", false);
        // apply queues an asynchronous write; the commit right after writes synchronously, so the
        // flag is on disk by the time logout returns.
        editor.apply();
        editor.commit();

        SharedPreferences loginStatus = getSharedPreferences("login_status", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = loginStatus.edit();
        editor2.putBoolean("login_status", false);
        editor2.apply();
        editor2.commit();
    }

    /**
     * Looks every view up by id in activity_my_account; it only works after setContentView, since
     * before that findViewById finds nothing.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.rootLayout);
        loadingBar = findViewById(R.id.loadingBar);
        profileImage = findViewById(R.id.profileImage);

        usernameLayout = findViewById(R.id.layoutUsername);
        emailLayout = findViewById(R.id.layoutEmail);
        phoneLayout = findViewById(R.id.layoutPhone);
        birthDateLayout = findViewById(R.id.layoutDate);
        passwordLayout = findViewById(R.id.layoutPassword);
        createPasswordLayout = findViewById(R.id.layoutCreatePassword);
        nameText = findViewById(R.id.viewName);
        usernameText = findViewById(R.id.viewUsername);
        emailText = findViewById(R.id.viewEmail);
        emailConfirmText = findViewById(R.id.viewEmailConfirm);

        genderText = findViewById(R.id.viewGender);
        phoneText = findViewById(R.id.viewPhone);
        phoneConfirmText = findViewById(R.id.viewPhoneConfirm);
        birthDateText = findViewById(R.id.viewDate);

        passwordText = findViewById(R.id.viewPassword);
        disableAccountButton = findViewById(R.id.buttonDisableAccount);
        genderLayout = findViewById(R.id.layoutGender);
    }

    // Every edit requires an existing password; only the create-password option works without one
    private void setupClickListeners() {
        // Each listener reads hasPassword at click time, not when it is registered, so the gate
        // follows whatever the latest loadProfile or sendNewPassword set.
        usernameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Defina uma senha antes.");
                } else {
                    showUsernameDialog();
                }
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Defina uma senha antes.");
                } else {
                    showEmailDialog();
                }
            }
        });
        birthDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Defina uma senha antes.");
                } else {
                    showBirthDateDialog();
                }
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Defina uma senha antes.");
                } else {
                    showPhoneDialog();
                }
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Defina uma senha antes.");
                } else {
                    showPasswordDialog();
                }
            }
        });
        // The reverse of the other rows: this dialog may open only while hasPassword is false, and
        // loadProfile also hides this row whenever a password exists.
        createPasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Não é possivel definir outra senha");
                } else {
                    showCreatePasswordDialog();
                }
            }
        });
        genderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Defina uma senha antes.");
                } else {
                    showGenderDialog();
                }
            }
        });
        // The account-disable button goes through the same password gate as the edit rows.
        disableAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!hasPassword) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Defina uma senha antes.");
                } else {
                    showDisableDialog();
                }
            }
        });
    }

    /**
     * Builds the birth-date dialog, where the date is either typed into a masked field or chosen
     * with a date picker, and sends it through updateField once the password and the three date
     * parts pass their checks.
     */
    private void showBirthDateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View myView = LayoutInflater.from(this).inflate(R.layout.edit_dialog_date, null);
        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final TextInputLayout dateLayout = myView.findViewById(R.id.layoutDateEdit);
        final EditText dateEdit = myView.findViewById(R.id.editDate);

        // The mask pattern has ten positions, dd/MM/yyyy with two slashes, matching the
        // ten-character length check on confirm and the split on "/" that follows it.
        dateEdit.addTextChangedListener(MaskWatcherFactory.create(dateEdit, "##/##/####"));
        dateLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's date; Calendar.MONTH is zero-based, which is also
                // what DatePickerDialog expects for its month argument.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(AccountActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so one is added before padding.
                                // Example: picking 5 March 2001 gives dayOfMonth 5 and monthOfYear
                                // 2, and the field gets "05/03/2001".
                                int month = monthOfYear + 1;
                                String day = (dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
                                String monthF = (month < 10 ? "0" + month : String.valueOf(month));

                                dateEdit.setText(day
                                        + "/" + monthF
                                        + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        final EditText editPassword = myView.findViewById(R.id.editPassword);
        ImageButton closeButton = myView.findViewById(R.id.closeButton);
        Button confirmButton = myView.findViewById(R.id.confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty password first, then a date shorter than ten
                // characters, then the day, month and year ranges, each with its own error toast.
                if (editPassword.length() <= 0) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha todos os campos");
                } else if (dateEdit.getText().length() < 10) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Data de nascimento invalida");
                } else {
                    // Each part is taken by splitting the text on "/" and parsed as an integer.
                    // The day must be 1-31, the month 1-12 and the year 1900-2023. Example:
                    // "15/08/1990" gives 15, 8 and 1990 and passes all three.
                    if ((Integer.parseInt(dateEdit.getText().toString().split("/")[0]) > 0) && (Integer.parseInt(dateEdit.getText().toString().split("/")[0]) <= 31)) {

                        if ((Integer.parseInt(dateEdit.getText().toString().split("/")[1]) > 0) && (Integer.parseInt(dateEdit.getText().toString().split("/")[1]) <= 12)) {
                            if ((Integer.parseInt(dateEdit.getText().toString().split("/")[2]) >= 1900) && (Integer.parseInt(dateEdit.getText().toString().split("/")[2]) <= 2023)) {
                                // The date goes to the server exactly as typed, dd/MM/yyyy, with
                                // type "date".
                                AccountActivity.this.updateField("date", dateEdit.getText().toString(), editPassword.getText().toString(), dialog);
                            } else {
                                ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                                toastHelper.showErrorToast("Ano de nascimento invalido, você deve ter no minimo 6 anos");
                            }
                        } else {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast("Mês de nascimento deve ser entre 1 a 12");
                        }
                    } else {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast("Dia de nascimento deve ser entre 1 a 31");
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds the email dialog: both fields must be filled and the address must pass isValidEmail
     * before updateField is called with type "email".
     */
    private void showEmailDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View myView = LayoutInflater.from(this).inflate(R.layout.edit_dialog_email, null);
        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final EditText editEmail = myView.findViewById(R.id.editEmail);
        final EditText editPassword = myView.findViewById(R.id.editPassword);
        ImageButton closeButton = myView.findViewById(R.id.closeButton);
        Button confirmButton = myView.findViewById(R.id.confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check comes before the format check, so an empty address gets the
                // fill-all-fields toast rather than the invalid-email one.
                if ((editPassword.getText().length() > 0) && (editEmail.getText().length() > 0)) {
                    if (!isValidEmail(editEmail.getText().toString())) {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast("E-mail Invalido, tente novamente");
                    } else {
                        AccountActivity.this.updateField("email", editEmail.getText().toString(), editPassword.getText().toString(), dialog);
                    }
                } else {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha todos os campos");
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds the gender dialog, where three cards act as a single-choice selector writing into
     * selectedGender, and confirm sends that code through updateField.
     */
    private void showGenderDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View myView = LayoutInflater.from(this).inflate(R.layout.edit_dialog_gender, null);
        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final CardView maleCard = myView.findViewById(R.id.MaleButton);
        final CardView femaleCard = myView.findViewById(R.id.FemaleButton);
        final CardView nosayCard = myView.findViewById(R.id.NosayButton);

        final EditText editPassword = myView.findViewById(R.id.editPassword);
        ImageButton closeButton = myView.findViewById(R.id.closeButton);
        Button confirmButton = myView.findViewById(R.id.confirm);

        // "0", "1" and "2" are the gender codes sent to the API
        maleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card stores its code, shows itself in the accent colour and resets the
                // other two to the default colour, so only the last card tapped looks selected.
                selectedGender = "0";
                maleCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                femaleCard.setCardBackgroundColor(getResources().getColor(R.color.DialogDefaultColor));
                nosayCard.setCardBackgroundColor(getResources().getColor(R.color.DialogDefaultColor));
            }
        });
        femaleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = "1";
                maleCard.setCardBackgroundColor(getResources().getColor(R.color.DialogDefaultColor));
                femaleCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                nosayCard.setCardBackgroundColor(getResources().getColor(R.color.DialogDefaultColor));
            }
        });
        nosayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = "2";
                maleCard.setCardBackgroundColor(getResources().getColor(R.color.DialogDefaultColor));
                femaleCard.setCardBackgroundColor(getResources().getColor(R.color.DialogDefaultColor));
                nosayCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs both a password and a chosen code; with no card tapped,
                // selectedGender still has zero length and is rejected.
                if ((editPassword.length() <= 0) || selectedGender.length() <= 0) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha todos os campos");
                } else {
                    AccountActivity.this.updateField("gender", selectedGender, editPassword.getText().toString(), dialog);
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds the username dialog, prefilled with the name currently on screen, and sends the
     * edited value as type "username".
     */
    private void showUsernameDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View myView = LayoutInflater.from(this).inflate(R.layout.edit_dialog_username, null);
        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final EditText editUsername = myView.findViewById(R.id.editUsername);
        editUsername.setText(usernameText.getText());
        final EditText editPassword = myView.findViewById(R.id.editPassword);
        ImageButton closeButton = myView.findViewById(R.id.closeButton);
        Button confirmButton = myView.findViewById(R.id.confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((editUsername.getText().length() > 0) && (editPassword.getText().length() > 0)) {
                    // Only the plain space character is checked; any other text passes to
                    // updateField.
                    if (editUsername.getText().toString().contains(" ")) {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast("O Nome de Usuário não pode ter espaços em branco");
                    } else {
                        AccountActivity.this.updateField("username", editUsername.getText().toString(), editPassword.getText().toString(), dialog);
                    }
                } else {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha todos os campos");
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds the phone dialog, which prefills a country prefix, formats as the user types and
     * sends the raw text as type "phone".
     */
    private void showPhoneDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View myView = LayoutInflater.from(this).inflate(R.layout.edit_dialog_phone, null);
        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final EditText editPhone = myView.findViewById(R.id.phoneEdit);
        // The prefix is set before either watcher is attached, so setting it does not run them.
        editPhone.setText("+55");
        // Android's formatting watcher reformats the digits as they are typed.
        editPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the leading "+" when the field is cleared
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText here fires the watchers again; in that nested call the length is
                // 1, so the branch is skipped and the recursion ends. The cursor is then moved to
                // the end, after the "+".
                if (s.length() < 1) {
                    editPhone.setText("+");
                    editPhone.setSelection(editPhone.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final EditText editPassword = myView.findViewById(R.id.editPassword);
        ImageButton closeButton = myView.findViewById(R.id.closeButton);
        Button confirmButton = myView.findViewById(R.id.confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone value is sent as shown, including the prefix and any separators the
                // formatter added.
                if ((editPhone.getText().length() > 0) && (editPassword.getText().length() > 0)) {
                    AccountActivity.this.updateField("phone", editPhone.getText().toString(), editPassword.getText().toString(), dialog);
                } else {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha todos os campos");
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds the change-password dialog: the new password, its confirmation and the current
     * password are all required and must each be at least six characters.
     */
    private void showPasswordDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View myView = LayoutInflater.from(this).inflate(R.layout.edit_dialog_password_change, null);
        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final EditText editNewPassword = myView.findViewById(R.id.editNewPassword);
        final EditText editConfirmPassword = myView.findViewById(R.id.editConfirmPassword);
        final EditText editPassword = myView.findViewById(R.id.editPassword);
        ImageButton closeButton = myView.findViewById(R.id.closeButton);
        Button confirmButton = myView.findViewById(R.id.confirm);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: all three filled, then the new and confirmation entries equal,
                // then the length rule, so a mismatch is reported before a short password.
                if ((editNewPassword.getText().length() > 0) && (editConfirmPassword.getText().length() > 0) && (editPassword.getText().length() > 0)) {
                    if (!editNewPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast("As senhas informadas não são iguais");
                    } else {
                        // The current password is held to the same six-character minimum as the
                        // new one. Example: a five-character current password is refused here and
                        // never reaches the server.
                        if (editPassword.getText().length() < 6 || editNewPassword.getText().length() < 6 || editConfirmPassword.getText().length() < 6) {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast("A senha deve ter no minimo 6 caracteres");
                        } else {
                            // The new password goes as the data value and the current one as the
                            // password used to authorise the change.
                            AccountActivity.this.updateField("password", editNewPassword.getText().toString(), editPassword.getText().toString(), dialog);
                        }
                    }
                } else {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha o campo de senha");
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the disable-account dialog; both the password and a comment are required, and the
     * comment is sent as the data of a "disable" update.
     */
    private void showDisableDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View myView = LayoutInflater.from(this).inflate(R.layout.edit_disable_dialog, null);
        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final EditText editPassword = myView.findViewById(R.id.editPassword);
        final EditText editComment = myView.findViewById(R.id.editComment);
        final Button removeButton = myView.findViewById(R.id.buttonDisable);
        final ImageButton closeButton = myView.findViewById(R.id.closeButton);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((editPassword.getText().length() <= 0) || (editComment.getText().length() <= 0)) {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha todos os campos");
                } else {
                    // A successful "disable" reply takes updateField's logout path instead of
                    // reloading the profile.
                    AccountActivity.this.updateField("disable", editComment.getText().toString(), editPassword.getText().toString(), dialog);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shared sender for every edit dialog: type tells the server which field data replaces, and
     * password authorises the change. The JSON payload also carries the session user's id and
     * token, and is encrypted with AppConfig.ivKey before being posted with AppConfig.apiKey. If
     * encryption reports an error, the method returns with no request and no toast, and the dialog
     * stays open. If an exception is thrown while building the payload, it is printed and the
     * request still goes out with the empty starting value.
     */
    private void updateField(String type, String data, String password, AlertDialog dialog) {
        UserApi accountApi = ApiClient.getClient(AccountActivity.this).create(UserApi.class);
        String encryptedData = emptyValue;

        // The request payload is encrypted before it is sent
        try {
            JSONObject user = new JSONObject();
            user.put("type", type);
            user.put("data", data);
            user.put("password", password);
            user.put("user_id", session.getUser().getUserId());
            user.put("user_token", session.getUser().getToken());

            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey, user.toString());
            if (apiResult.isError()) {
                return;
            }
            encryptedData = apiResult.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request runs asynchronously; Retrofit on Android delivers the callbacks on the main
        // thread, which is why they can touch views and dialogs directly.
        accountApi.updateUserDetails(AppConfig.apiKey, encryptedData).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The reply goes through four layers: HTTP 200, an outer status of "success",
                // successful decryption, and an inner status of "success". Each failing layer
                // shows its own toast and leaves the dialog open, so the user can correct the
                // input and confirm again.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apiResult.isError()) {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast(apiResult.getMessage());
                            return;
                        }
                        // The decrypted text is itself an ApiResponse whose status, message and
                        // data are read below.
                        ApiResponse apiResponse = new Gson().fromJson(apiResult.getData(), ApiResponse.class);

                        if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showWarningToast(apiResponse.getMessage());

                            // A disabled account is logged out and sent back to the entry screen
                            if (apiResponse.getData().equalsIgnoreCase("disable")) {
                                logout();
                                // Premium users go to LoginActivity and others to MainActivity;
                                // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot
                                // return to this account screen.
                                if (AccountHelper.isPremiumUser(AccountActivity.this)) {
                                    Intent refresh = new Intent(AccountActivity.this, LoginActivity.class);
                                    refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(refresh);
                                } else {
                                    Intent refresh = new Intent(AccountActivity.this, MainActivity.class);
                                    refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(refresh);
                                }
                                // The dialog is dismissed before finish so its window is not left
                                // attached to a finishing activity.
                                dialog.dismiss();
                                finish();
                                return;
                            }
                            // Reloads the profile so the changed field is shown as the server now
                            // has it, then closes the dialog.
                            AccountActivity.this.loadProfile();
                            dialog.dismiss();
                        } else {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast(apiResponse.getMessage());
                        }
                    } else {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast(response.body().getMessage());
                    }
                } else {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Error Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                toastHelper.showErrorToast("Error: " + t.getMessage());
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the profile for the session user and fills every text view with it, also deciding
     * hasPassword and whether the create-password row is shown. The payload holds only the user id
     * and token, encrypted with AppConfig.ivKey the same way updateField does it. updateField and
     * sendNewPassword call it again after a successful change.
     */
    private void loadProfile() {

        // The loading bar is hidden again in each response and failure branch below.
        loadingBar.setVisibility(View.VISIBLE);

        UserApi userApi = ApiClient.getClient(this).create(UserApi.class);

        String encryptedData = emptyValue;
        try {
            JSONObject user = new JSONObject();
            user.put("user_id", session.getUser().getUserId());
            user.put("user_token", session.getUser().getToken());

            ApiResult apisResult = ApiResult.encrypt(AppConfig.ivKey, user.toString());
            if (apisResult.isError()) {
                return;
            }
            encryptedData = apisResult.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        userApi.fetchUserDetailsByUserId(AppConfig.apiKey, encryptedData).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A non-200 reply only hides the loading bar, with no toast.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult apisResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apisResult.isError()) {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast("Erro: " + apisResult.getMessage());
                            loadingBar.setVisibility(View.GONE);
                            return;
                        }
                        // The decrypted text is parsed as a UserProfile, which has its own status
                        // and message alongside the profile fields.
                        UserProfile userProfile = new Gson().fromJson(apisResult.getData(), UserProfile.class);

                        if (userProfile.getStatus().equalsIgnoreCase("success")) {

                            loadingBar.setVisibility(View.GONE);
                            // The person icon is shown while the image loads and also if loading
                            // fails.
                            Picasso.get().load(Uri.parse(userProfile.getImageUrl()))
                                    .placeholder(R.drawable.ic_picture_person)
                                    .error(R.drawable.ic_picture_person)
                                    .into(profileImage);

                            nameText.setText(userProfile.getName());
                            usernameText.setText(userProfile.getUsername());
                            emailText.setText(userProfile.getEmail());
                            // Email and phone each appear in two text views, and both are set from
                            // the same value.
                            emailConfirmText.setText(userProfile.getEmail());
                            genderText.setText(userProfile.getGender());

                            phoneText.setText(userProfile.getPhone());
                            phoneConfirmText.setText(userProfile.getPhone());
                            // The password row's text view shows the join date, not a password.
                            passwordText.setText(userProfile.getJoinDate());
                            birthDateText.setText(userProfile.getDate());

                            // Sets the gate that the row listeners read; with no password, the
                            // edit rows refuse and only the create-password row, made visible
                            // here, opens a dialog.
                            if (!userProfile.isPasswordAvailable()) {
                                hasPassword = false;
                                createPasswordLayout.setVisibility(View.VISIBLE);
                            } else {
                                hasPassword = true;
                                createPasswordLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast(userProfile.getMessage());
                            loadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast(response.body().getMessage());
                        loadingBar.setVisibility(View.GONE);
                    }
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
                ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                toastHelper.showErrorToast("");
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the create-password dialog for accounts without a password; the two entries must
     * match and be at least six characters before sendNewPassword is called.
     */
    private void showCreatePasswordDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.edit_login_create_password, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final EditText editNewPassword = dialogView.findViewById(R.id.editCreatePassword);
        // Despite its name, this field holds the confirmation entry, which is compared with the
        // first one and not sent on its own.
        final EditText editPassword = dialogView.findViewById(R.id.editCreatePasswordConfirm);

        final Button confirmButton = dialogView.findViewById(R.id.buttonCreatePassword);
        final ImageView closeButton = dialogView.findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: both filled, then equal, then at least six characters. Example:
                // "abc12" entered twice passes the match test but fails the length test.
                if ((editNewPassword.getText().length() > 0) && (editPassword.getText().length() > 0)) {
                    if (!editNewPassword.getText().toString().equals(editPassword.getText().toString())) {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast("As senhas informadas não são iguais");
                    } else {
                        if (editNewPassword.getText().length() < 6 || editPassword.getText().length() < 6) {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast("A senha deve ter no minimo 6 caracteres");
                        } else {
                            AccountActivity.this.sendNewPassword(editNewPassword.getText().toString(), dialog);
                        }
                    }
                } else {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Preencha o campo de senha");
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the new password, with the user id and token and no type field, to a separate
     * password-setting API, encrypted the same way as updateField. A local progress dialog,
     * separate from the field of the same name, is shown first and is dismissed on every path:
     * encryption error, every response branch and network failure.
     */
    private void sendNewPassword(String password, AlertDialog dialog) {
        ProgressDialog progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setMessage("Por favor aguarde...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        SetPasswordApi setPasswordApi = ApiClient.getClient(AccountActivity.this).create(SetPasswordApi.class);
        String encryptedData = emptyValue;

        try {
            JSONObject user = new JSONObject();
            user.put("password", password);
            user.put("user_id", session.getUser().getUserId());
            user.put("user_token", session.getUser().getToken());

            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey, user.toString());
            // If encryption reports an error, the spinner closes and the method returns before the
            // request is queued.
            if (apiResult.isError()) {
                progressDialog.dismiss();
                return;
            }
            encryptedData = apiResult.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setPasswordApi.setPassword(AppConfig.apiKey, encryptedData).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {

                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (apiResult.isError()) {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast("Erro: " + apiResult.getMessage());
                            progressDialog.dismiss();
                            dialog.dismiss();
                            return;
                        }
                        ApiResponse apiResponse = new Gson().fromJson(apiResult.getData(), ApiResponse.class);

                        // hasPassword is set to true right away; loadProfile runs asynchronously,
                        // so when its reply arrives it sets the flag again from the server's data.
                        if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showWarningToast(apiResponse.getMessage());

                            AccountActivity.this.loadProfile();
                            hasPassword = true;
                        } else {
                            ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                            toastHelper.showErrorToast(apiResponse.getMessage());
                        }
                    } else {
                        ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                        toastHelper.showErrorToast(response.body().getMessage());
                    }
                } else {
                    ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                    toastHelper.showErrorToast("Error Código: " + response.code());
                }
                // Unlike updateField, both the spinner and the dialog close after any response, so
                // after a failure the user has to reopen the dialog to try again.
                progressDialog.dismiss();
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ToastHelper toastHelper = new ToastHelper(AccountActivity.this);
                // A network failure shows the generic service-unavailable text and logs the error
                // under the "ProfileActivity" tag.
                toastHelper.showErrorToast(getString(R.string.serviceNotAvailableErrorText));
                Log.e("ProfileActivity", t.getLocalizedMessage());
                progressDialog.dismiss();
                dialog.dismiss();
            }
        });
    }

}
