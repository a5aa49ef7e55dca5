package app.ui;

import api.service.ProfileApi;
import api.service.UserApi;

import app.api.model.ApiResponse;
import app.api.model.UserProfile;

import app.database.DatabaseHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.LoginActivity;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.ProfileSelectActivity;
import com.torlaria.mobile.PurchasePlanActivity;
import com.torlaria.mobile.PurchasePlanSettingsActivity;
import com.torlaria.mobile.R;

import network.ApiClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Utility class for various UI and app-related operations.
 * 
 * This abstract class provides a collection of static helper methods that can be used
 * throughout the application for common UI tasks, dialogs, and user interactions.
 */
public abstract class AppUtils {

    /**
     * Shares a message with the app's share URL via Android's built-in sharing.
     *
     * @param context Current application context
     * @param shareMessage Message template with {URL} placeholder to be replaced with the share URL
     */
    public static void shareAppLink(Context context, String shareMessage){
        DatabaseHelper db = new DatabaseHelper(context);

        // Create sharing intent
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // String.replace substitutes every "{URL}" token. A message without the token is shared
        // unchanged.
        shareMessage = shareMessage.replace("{URL}", db.getSettings().getConfig().getShareUrl());

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Compartilhar app");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        // The chooser shows the app picker every time, instead of letting a default app take the
        // intent.
        context.startActivity(Intent.createChooser(sendIntent, "Compartilhar usando"));
    }

    /**
     * Displays an error dialog with a title, message, and support/settings buttons.
     * This dialog is not cancellable and is used for critical error notifications.
     *
     * @param title Dialog title
     * @param message Dialog message
     * @param context Application context
     */
    private static void showBlockedDialog(String title, String message, Context context){
        // Any exception while the dialog is built or shown is logged and swallowed. The caller
        // continues as if it had been shown.
        try{

            new MaterialAlertDialogBuilder(context)
                    .setTitle(title)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton("Falar com o Suporte", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                // FLAG_ACTIVITY_NEW_TASK lets the browser start even when the
                                // context is not an Activity.
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                browserIntent.setData(Uri.parse(AppConfig.supportUrl));
                                context.startActivity(browserIntent);
                                // The process exits right after the browser is started, so the app
                                // cannot be used until it is launched again. If startActivity
                                // throws, the exit is skipped and only the error is logged.
                                System.exit(0);
                            }catch (Exception e){
                                Log.e("Error dialog",e.getMessage());
                            }

                        }
                    })
                    .setNegativeButton("Abrir Configurações", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try{
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                context.startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Unlike the support button, this exit runs even if the settings
                            // screen could not be opened, so both choices end the process.
                            System.exit(0);

                        }
                    })
                    .show();

        }catch (Exception e){
            e.printStackTrace();
            Log.e("showErrorDialog",e.getMessage());
        }

    }

    /**
     * Validates and submits a PIN code to the server for verification.
     * If successful, updates the user's phone verification status in the local database.
     *
     * @param context Current activity context
     * @param code The PIN code to verify
     * @param dialog The dialog to dismiss on successful verification
     */
    private static void checkPinCode(Context context, String code, AlertDialog dialog){


        DatabaseHelper db = new DatabaseHelper(context);
        ProfileApi profileApi = ApiClient.getInstance(context).create(ProfileApi.class);

        // Create encrypted payload
        String aes = "";

        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("user_id",db.getUser().getUserId());
            jsonObject.put("code",code);
            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey,jsonObject.toString());
            // An encryption error returns silently, with no toast and no request.
            if(apiResult.isError()) return;
            aes = apiResult.getData();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Send to server
        profileApi.updatePhoneVerify(AppConfig.apiKey, aes).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                new ToastHelper(context).showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response res) {
                // Handle API response
                if(res.code() == 200){
                    if(((ApiResponse) res.body()).getStatus().equalsIgnoreCase("success")){
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey,((ApiResponse) res.body()).getData());
                        if(apiResult.isError()){
                            new ToastHelper(context).showErrorToast(apiResult.getErrorMessage());
                            return;
                        }


                        Gson gson = new Gson();
                        ApiResponse response = gson.fromJson(apiResult.getData(), ApiResponse.class);
                        // Handle successful verification
                        if(response.getStatus().equalsIgnoreCase("success")){
                            new ToastHelper(context).showWarningToast(response.getMessage());
                            // The phone is marked verified locally for the stored user. The user
                            // id is a String parsed as a long, so a non-numeric id throws here.
                            db.updateUserPhoneVerify(1,Long.parseLong(db.getUser().getUserId()));
                            // The dialog closes only on inner success. Every failure leaves it
                            // open so the user can try again.
                            dialog.dismiss();
                        }else{
                            new ToastHelper(context).showErrorToast(response.getMessage());
                        }

                    }else{
                        new ToastHelper(context).showErrorToast(((ApiResponse) res.body()).getMessage());
                    }
                }else{
                    new ToastHelper(context).showErrorToast("Erro Code: "+res.code() );
                }

            }
        });



    }

/**
 * Applies the appropriate theme based on the user's subscription plan
 * @param context Current application context
 */
public static void applyPlanTheme(Context context){
    // setTheme affects only views inflated afterwards, so this must run before the screen's layout
    // is set.
    try{
        DatabaseHelper db = new DatabaseHelper(context);
        // Plan types are matched ignoring case. Any other type, a missing plan or an exception
        // falls back to BasicTheme.
        if(db.getPlan().getType().equalsIgnoreCase("premium")){
            context.setTheme(R.style.PremiumTheme);
        }else if(db.getPlan().getType().equalsIgnoreCase("plus")){
            context.setTheme(R.style.PlusTheme);
        }else if(db.getPlan().getType().equalsIgnoreCase("ads")){
            context.setTheme(R.style.AdsTheme);
        }else{
            context.setTheme(R.style.BasicTheme);
        }
    }catch (Exception e){
        context.setTheme(R.style.BasicTheme);
    }
}

/**
 * Shows a dialog for entering a coupon/redemption code
 */
public static void showCouponDialog(final DetailsActivity c){

    DatabaseHelper db = new DatabaseHelper(c);

    // Create dialog with custom layout
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
        LayoutInflater inflater = LayoutInflater.from(c);
        View dialogView = inflater.inflate(R.layout.coupon_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled. It closes only through the close button, which also
        // finishes the activity, or through a successful redemption.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);

    // Initialize dialog components
    final ImageButton close = dialogView.findViewById(R.id.btnClose);
    final Button btnStore = dialogView.findViewById(R.id.btnStore);
    final EditText codeInput = dialogView.findViewById(R.id.codeText);
    final CardView btnSend = dialogView.findViewById(R.id.btnSend);

    // Set up button click listeners
    close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing the dialog also finishes the DetailsActivity, so that screen cannot
                // remain open without a code.
                c.finish();

            }
        });

        btnStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // The store URL is read at click time. Any failure to open it is swallowed.
                    browserIntent.setData(Uri.parse(db.getSettings().getConfig().getStoreUrl()));
                    c.startActivity(browserIntent);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only empty input is rejected here. Anything else, including spaces alone, goes
                // to the server.
                if(codeInput.length()>0){
                    redeemCode(c,dialog,codeInput.getText().toString());
                }else{
                    new ToastHelper(c).showErrorToast("Informe o Código");

                }
            }
        });
        dialog.show();
    }

/**
 * Sets the plan icon based on the user's subscription type
 * @param imageView ImageView to set the icon
 * @param context Current application context
 */
public static void setPlanIcon(ImageView imageView, Context context){
    DatabaseHelper db = new DatabaseHelper(context);
    try{
        // Plan types map to the same labels as applyPlanTheme, and any exception falls back to the
        // default icon.
        switch (db.getPlan().getType().toLowerCase()){
            case "ads":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plan_ads));
                break;
            case "plus":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plan_plus));
                break;
            case "premium":
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plan_premium));
                break;
            default:
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plan_default));
                break;
        }
    }catch (Exception e){
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_plan_default));
    }

}

    /**
     * Displays a promotional dialog if promo content is available
     * @param context Current activity context to show the dialog in
     */
    public static void showPromoDialog(final Context context) {
        // Initialize database helper
        final DatabaseHelper db = new DatabaseHelper(context);

        // Cancel if no promo message is available
        if (db.getSettings().getConfig().getPromoMessage().length() <= 0) return;

        // Create dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the promotional dialog layout
        View dialogView = inflater.inflate(R.layout.promo_dialog, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Unlike the verification dialogs, this one can be closed with Back or a touch outside.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.decentTransparent);

        // Initialize dialog components
        ImageButton close = dialogView.findViewById(R.id.btnClose);
        TextView message = dialogView.findViewById(R.id.promoMessage);
        TextView title = dialogView.findViewById(R.id.promoTitle);
        Button action = dialogView.findViewById(R.id.btnAction);

        // Set promotional content
        title.setText(db.getSettings().getConfig().getPromoTitle());
        message.setText(db.getSettings().getConfig().getPromoMessage());
        action.setText(db.getSettings().getConfig().getPromoButton());

        // Set up action button with dynamic behavior based on link type
        action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link is read at click time in the form "<kind>|<value>". For example,
                // "link|<url>" opens a browser and "shop|42" opens PurchasePlanSettingsActivity
                // with extra id "42". Only the first two pieces are used.
                String promoLink = db.getSettings().getConfig().getPromoLink();

                // Check if  external URL or internal action
                if(promoLink.contains("|")){
                    // split takes a regular expression, so the pipe must be escaped. An unescaped
                    // "|" would split between every character.
                    String[] promoLinkData = promoLink.split("\\|");

                    // Handle external link
                    if(promoLinkData[0].equalsIgnoreCase("link")){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        browserIntent.setData(Uri.parse(promoLinkData[1]));
                        context.startActivity(browserIntent);
                        // Opening a link returns before the dismiss below, so the dialog is still
                        // shown when the user comes back.
                        return;
                    }

                    // Handle in-app shop navigation
                    if(promoLinkData[0].equalsIgnoreCase("shop")){

                        Intent intent = new Intent(context, PurchasePlanSettingsActivity.class);
                        intent.putExtra("id",promoLinkData[1]);
                        context.startActivity(intent);

                    }
                    // A piped value of any other kind, or a shop link, also leaves the dialog
                    // open. Only a value without a pipe dismisses it.
                    return;

                }
                // Dismiss dialog if the link has no action
                dialog.dismiss();
            }
        });

        // Set up dialog and close button behavior
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Capitalizes the first letter of a string
     * @param s Input string
     * @return String with first letter capitalized
     */
    private static String capitalizeFirst(String s) {
        // A null or empty input returns "", so callers never receive null.
        if (s == null || s.isEmpty()) return "";
        char first = s.charAt(0);
        // Only the first character changes and the rest is left untouched: "abc X1" becomes "Abc
        // X1".
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Processes and validates a coupon redemption code with the server
     * @param c Current activity
     * @param dialog Dialog to dismiss on successful redemption
     * @param code Coupon code to redeem
     */
    public static void redeemCode(final DetailsActivity c, final AlertDialog dialog, String code){

        // itialize database and API client
        DatabaseHelper db = new DatabaseHelper(c);
        UserApi api = ApiClient.getInstance(c).create(UserApi.class);

        // Create encrypted payload
        String aes = "";

        try{
            JSONObject jsonObject=new JSONObject();
            // Unlike the PIN check, this payload also carries the user token.
            jsonObject.put("user_id",db.getUser().getUserId());
            jsonObject.put("user_token",db.getUser().getToken());
            jsonObject.put("code",code);
            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey,jsonObject.toString());
            if(apiResult.isError()) return;
            aes = apiResult.getData();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Send to server
        api.updateRestrictionCode(AppConfig.apiKey, aes).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                new ToastHelper(c).showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response res) {
                // Handle API response
                if(res.code() == 200){
                    if(((ApiResponse) res.body()).getStatus().equalsIgnoreCase("success")){

                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey,((ApiResponse) res.body()).getData());
                        if(apiResult.isError()){
                            new ToastHelper(c).showErrorToast(apiResult.getErrorMessage());
                            return;
                        }

                        Gson gson = new Gson();
                        ApiResponse response = gson.fromJson(apiResult.getData(), ApiResponse.class);

                        // handle redemption result
                        if(response.getStatus().equalsIgnoreCase("success")){
                            new ToastHelper(c).showWarningToast(response.getMessage());

                            // The activity is recreated so its content reflects the redeemed code.
                            // The dialog is dismissed only on this success path.
                            c.recreate();
                            dialog.dismiss();

                        }else{
                            new ToastHelper(c).showErrorToast(response.getMessage());
                        }

                    }else{
                        new ToastHelper(c).showErrorToast(((ApiResponse) res.body()).getMessage());
                    }
                }else{
                    new ToastHelper(c).showErrorToast("Erro Código: "+res.code() );
                }

            }
        });

    }

    /**
     * Checks if the current device's hardware matches any in the provided comma-separated list
     * @param listHardware Comma-separated list of hardware names to check against
     * @return true if current device hardware matches any in the list, false otherwise
     */

    public static boolean isHardwareListed(String listHardware) {
        // Get current device hardware name
        String hardware = Build.HARDWARE;

        // Split the comma-separated list into individual hardware names
        String[] list = listHardware.split(",");

        // Check if any hardware name in the list matches the current device
        for (String item : list) {
            // Case-insensitive contains match
            if (item.toLowerCase().contains(hardware.toLowerCase())) {
                // The match runs one way: each list item must contain the device's hardware name,
                // not the other way round. For example, a device reporting "abc" matches the item
                // "ABC-board", but a device reporting "abcd" does not match the item "abc". Spaces
                // around items do not affect the match.
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a specific private DNS is configured on the device
     * and shows a warning if found, as it may interfere with the app's functionality.
     *
     * @param context Application context
     */

    public static void checkPrivateDns(Context context) {
        // Entries from getDomainsNameBlock are compared here with the private DNS host name, not with
        // Build.HARDWARE. The match is exact equality after trimming only the device value,
        // ignoring case. Entries must therefore be written without surrounding spaces: in "a.dns,
        // b.dns" the second entry " b.dns" never matches.
        try {
            // Initialize database helper for accessing app configuration
            DatabaseHelper db = new DatabaseHelper(context);

            // Check if the blocked DNS list is configured
            if (db.getSettings().getConfig().getDomainsNameBlock() != null) {

                // Split the blocked DNS list (comma-separated values)
                String[] list = db.getSettings().getConfig().getDomainsNameBlock().split(",");

                // Get connectivity manager for checking network properties
                ConnectivityManager mgr = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // Check private DNS configuration on devices running Android P (API 28) or higher
                for (String dns : list) {
                    // The SDK check comes first, and && short-circuits, so getPrivateDnsServerName
                    // (API 28) is never called on older devices. A device with no active network
                    // makes this chain throw. The catch below handles it and no dialog is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            && mgr.getLinkProperties(mgr.getActiveNetwork()).getPrivateDnsServerName() != null
                            && mgr.getLinkProperties(mgr.getActiveNetwork()).getPrivateDnsServerName().trim()
                            .equalsIgnoreCase(dns)) {

                        // Store detected private DNS
                        AppConfig.blockedDns = dns;

                        // Set flag indicating private DNS is active
                        AppConfig.dnsBlocked = true;
                    }
                }
            }

            // Show warning dialog if private DNS is active
            if (AppConfig.dnsBlocked) {
                // The static flag is checked even when no list is configured. This method only
                // ever sets it to true, so once a match is found the dialog appears on every later
                // call in the same process.
                showBlockedDialog("Acesso Bloqueado", "Remova o seguinte dns para continuar usando o app\r\n\r\n"
                        + AppConfig.blockedDns
                        + "\r\n\r\nPara remover Clique em Abrir Configurações > Mais configurações de conexão > DNS Privado e marque a opção desativado", context);
            }
        } catch (Exception e) {
            // Log any errors during DNS check
            Log.e("DnsCheck Error", e.getMessage());
        }
    }

    /**
     * Displays a non-cancelable dialog for email verification
     * and requests a verification code for the user's email.
     *
     * @param context Activity context for showing dialog
     */
    public static void showEmailVerification(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);

        // Only show dialog if email verification is enabled and email is not verified
        if (db.getSettings().getConfig().isEmailVerifyEnabled() && !db.getUser().isEmailVerified()) {
            // Inflate and display the email verification dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.mail_dialog, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            // The dialog cannot be cancelled. It closes only on a confirmed sign-out or on a
            // successful code submission.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);

            // Initialize dialog components
            ImageView close = dialogView.findViewById(R.id.btnClose);
            EditText code = dialogView.findViewById(R.id.code);
            TextView email = dialogView.findViewById(R.id.email);
            Button btnOpen = dialogView.findViewById(R.id.btnConfirm);
            final CardView btnResend = dialogView.findViewById(R.id.btnResend);
            email.setText(db.getUser().getEmail());

            // Set up close button
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing asks for confirmation first, because accepting signs the user out
                    // completely.
                    new MaterialAlertDialogBuilder(context).setMessage("Você deseja encerrar a sessão e não verificar sua conta?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {

                                    // Sign out of Firebase if user is authenticated
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        FirebaseAuth.getInstance().signOut();
                                        AuthUI.getInstance()
                                                .signOut(context)
                                                .addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(Task task) {
                                                    }
                                                });

                                    }

                                    // Update authentication status in shared preferences
                                    SharedPreferences statusPrefs = context.getSharedPreferences("profile_status",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor statusEditor = statusPrefs.edit();
                                    statusEditor.putBoolean("profile_status", false);
                                    statusEditor.apply();
                                    statusEditor.commit();

                                    SharedPreferences prefs = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor loginEditor = prefs.edit();
                                    loginEditor.putBoolean("login_status", false);
                                    loginEditor.apply();
                                    loginEditor.commit();

                                    // Clear local user database
                                    DatabaseHelper db = new DatabaseHelper(context);
                                    // Local user data is cleared before LoginActivity starts, so
                                    // the login screen opens with no stored user or profile.
                                    db.clearProfiles();
                                    db.clearUsers();
                                    AccountHelper.clearSession(context);

                                    // Close dialogs and return to login screen
                                    dialog.dismiss();
                                    dlg.dismiss();

                                    // Launch login activity
                                    Intent mainIntent = new Intent(context, LoginActivity.class);
                                    context.startActivity(mainIntent);

                                    // The cast requires an Activity context. An application
                                    // context throws here, after the session has already been
                                    // cleared.
                                    Activity activity = (Activity) context;
                                    activity.finish();

                                }
                            })
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    dlg.cancel();
                                }
                            })
                            .create()
                            .show();

                }
            });

            // Set up resend button
            btnResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id and email are read again from the database on each click, not
                    // captured when the dialog was built.
                    resendVerificationCode(context, db.getUser().getUserId(), db.getUser().getEmail());
                }
            });

            // Set up confirm button
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The code is sent as typed, with no local length check, unlike the phone
                    // flow.
                    submitEmailCode(context, db.getUser().getUserId(), db.getUser().getEmail(), code.getText().toString(), dialog);

                }
            });
            dialog.show();
            // A code is requested automatically each time the dialog appears, in addition to the
            // resend button.
            resendVerificationCode(context, db.getUser().getUserId(), db.getUser().getEmail());
        }
    }

    /**
     * Displays a non-cancelable dialog for phone verification.
     *
     * @param context Activity context for showing dialog
     */
    public static void showPhoneVerification(Context context) {

        DatabaseHelper db = new DatabaseHelper(context);

        // The dialog is shown only when phone verification is enabled in settings and the user is
        // not yet verified. Otherwise the method does nothing.
        if (db.getSettings().getConfig().isPhoneVerifyEnabled() && !db.getUser().isPhoneVerified()) {
            // Inflate and display the phone verification dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.phone_dialog, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);

            // Initialize dialog components
            final TextView phone = dialogView.findViewById(R.id.phone);
            final EditText code = dialogView.findViewById(R.id.code);
            Button btnOpen = dialogView.findViewById(R.id.btnOpen);

            // Set support phone number
            phone.setText("+" + db.getSettings().getConfig().getSupportPhone().replaceAll("[^0-9]", ""));
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Open dialer with phone number
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // Dialing uses the normalized text shown on screen. If no dialer is
                        // available, the exception is ignored.
                        intent.setData(Uri.parse("tel:" + phone.getText()));
                        context.startActivity(intent);
                    } catch (Exception ignore) {
                    }
                }
            });
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // This button parses the stored support value as a URI exactly as stored,
                        // not the normalized number. A value with no app to handle it shows the
                        // error toast.
                        String phoneNumber = db.getSettings().getConfig().getSupportPhone();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(phoneNumber));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new ToastHelper(context).showErrorToast("Erro não foi possivel iniciar a opção");
                    }
                }
            });
            // Set up close button
            ImageView close = dialogView.findViewById(R.id.btnClose);
            Button btnSend = dialogView.findViewById(R.id.btnConfirm);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialAlertDialogBuilder(context).setMessage("Você deseja encerrar a sessão e não verificar sua conta?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int id) {

                                    // Sign out of Firebase if user is authenticated
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        FirebaseAuth.getInstance().signOut();
                                        AuthUI.getInstance()
                                                .signOut(context)
                                                .addOnCompleteListener(new OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(Task task) {
                                                    }
                                                });

                                    }

                                    // Update authentication status in shared preferences
                                    SharedPreferences statusPrefs = context.getSharedPreferences("profile_status",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor statusEditor = statusPrefs.edit();
                                    statusEditor.putBoolean("profile_status", false);
                                    statusEditor.apply();
                                    statusEditor.commit();

                                    SharedPreferences prefs = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor loginEditor = prefs.edit();
                                    loginEditor.putBoolean("login_status", false);
                                    loginEditor.apply();
                                    loginEditor.commit();

                                    // Clear local user database
                                    DatabaseHelper db = new DatabaseHelper(context);
                                    db.clearProfiles();
                                    db.clearUsers();
                                    AccountHelper.clearSession(context);

                                    // Close dialogs and return to login screen
                                    dialog.dismiss();
                                    dlg.dismiss();

                                    // Launch login activity
                                    Intent mainIntent = new Intent(context, LoginActivity.class);
                                    context.startActivity(mainIntent);

                                    Activity activity = (Activity) context;
                                    activity.finish();


                                }
                            })
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    dlg.cancel();
                                }
                            })
                            .create()
                            .show();
                }
            });

            // Set up confirm button
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Codes of three characters or fewer are rejected locally: "123" shows a
                    // toast, "1234" is sent to the server.
                    if (code.getText().length() > 3) {
                        checkPinCode(context, code.getText().toString(), dialog);
                    } else {
                        new ToastHelper(context).showErrorToast("Código Invalido");
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Here's what this method does:
     * 1.**Collects Device & User Info **- Gathers Android ID, device model, user ID, and token
     * 2.**Creates API Call** - Sends device info to server for validation
     * 3.**Handles Response** - Processes server response to determine user status
     * 4.**Routes User** - Redirects to appropriate screen based on status:
     * -**Account Valid** → MainActivity (with optional PIN request)
     * -**Profile Not Selected** → ProfileSelectActivity
     * -**Banned/Logged Out** → LoginActivity + cleanup
     * -**Region Issues** → same routing, with the region flag cleared
     * -**Errors** → same routing
     *
     * @param activity Current activity
     */
    public static void syncUser(Activity activity){
        DatabaseHelper db = new DatabaseHelper(activity);

        final String deviceId = getAndroidId(activity);
        final String deviceModel = getDeviceModel();

        UserApi api = ApiClient.getInstance(activity).create(UserApi.class);

        // Create encrypted payload
        String aes = "";

        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("user_id",db.getUser().getUserId());
            jsonObject.put("user_token",db.getUser().getToken());
            jsonObject.put("device_model",deviceModel);
            jsonObject.put("device_id",deviceId);
            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey,jsonObject.toString());
            // An encryption error returns before any request is sent, so the user stays on the
            // current screen.
            if(apiResult.isError()) return;
            aes = apiResult.getData();
        }catch (Exception e){
            e.printStackTrace();
        }

        api.checkUserInformation(AppConfig.apiKey, aes).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure only shows a toast. No screen change happens.
                new ToastHelper(activity).showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response res) {
                // Handle API response
                if(res.code() == 200){
                    // Unlike the other calls in this class, a non-success outer status or a
                    // res.code() value other than 200 ends here with no toast and no navigation. An
                    // inner status outside success, banned, logout, region and error also does
                    // nothing.
                    if(((ApiResponse) res.body()).getStatus().equalsIgnoreCase("success")){

                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey,((ApiResponse) res.body()).getData());
                        if(apiResult.isError()){
                            new ToastHelper(activity).showErrorToast(apiResult.getErrorMessage());
                            return;
                        }

                        Gson gson = new Gson();
                        UserProfile response = gson.fromJson(apiResult.getData(), UserProfile.class);

                        // Start main app and close current activities
                        if(response.getStatus().equalsIgnoreCase("success")){
                            Log.i("Account","Update User");

                            // The success, region and error statuses all route the same way: to
                            // MainActivity if a profile is selected, otherwise to
                            // ProfileSelectActivity.
                            if(AccountHelper.isProfileSelected(activity)){
                                Intent intent = new Intent(activity, MainActivity.class);
                                // A PIN of four or more characters makes MainActivity ask for it.
                                // For example, "1234" sets request_pin, but "12" does not.
                                if (db.getProfile().getPin() != null && db.getProfile().getPin().length() >= 4) {
                                    intent.putExtra("request_pin", true);
                                }
                                // NEW_TASK together with CLEAR_TASK removes every earlier
                                // activity, so Back cannot return to this one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                // Launch extras are forwarded only when vtype is tvseries, movie
                                // or tv, ignoring case. Any other vtype drops all six extras.
                                Bundle extras = activity.getIntent().getExtras();
                                if(extras != null && extras.getString("vtype")!= null &&
                                        (extras.getString("vtype").equalsIgnoreCase("tvseries") || extras.getString("vtype").equalsIgnoreCase("movie") || extras.getString("vtype").equalsIgnoreCase("tv"))){
                                    intent.putExtra("id", extras.getString("id"));
                                    intent.putExtra("vtype", extras.getString("vtype"));
                                    intent.putExtra("title", extras.getString("title"));
                                    intent.putExtra("message", extras.getString("message"));
                                    intent.putExtra("image", extras.getString("image"));
                                    intent.putExtra("imageBig", extras.getString("imageBig"));
                                }

                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            }else{
                                Intent intent = new Intent(activity, ProfileSelectActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            }

                        }else if(response.getStatus().equalsIgnoreCase("banned")|| response.getStatus().equalsIgnoreCase("logout")){


                            // Sign out of Firebase if user is authenticated
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                // A banned or logged-out account has its Firebase session ended,
                                // both preference flags set to false, and the local profiles,
                                // users and session cleared, all before LoginActivity starts.
                                FirebaseAuth.getInstance().signOut();

                                AuthUI.getInstance()
                                        .signOut(activity)
                                        .addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(Task task) {
                                            }
                                        });

                            }

                            // Update authentication status in shared preferences
                            SharedPreferences statusPrefs = activity.getSharedPreferences("profile_status", Context.MODE_PRIVATE);
                            SharedPreferences.Editor statusEditor = statusPrefs.edit();
                            statusEditor.putBoolean("profile_status", false);
                            statusEditor.apply();
                            statusEditor.commit();

                            SharedPreferences prefs = activity.getSharedPreferences("login_status", Context.MODE_PRIVATE);
                            SharedPreferences.Editor loginEditor = prefs.edit();
                            loginEditor.putBoolean("login_status", false);
                            loginEditor.apply();
                            loginEditor.commit();

                            DatabaseHelper db = new DatabaseHelper(activity);
                            db.clearProfiles();
                            db.clearUsers();
                            AccountHelper.clearSession(activity);


                            // This route does not set the task-clearing flags used on the other
                            // routes. Only the current activity is finished.
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            activity.finish();

                        }else if(response.getStatus().equalsIgnoreCase("region")){
                            // Region not allowed
                            AppConfig.regionAllowed = false;
                            Log.e("Account","App Region Not Allowed");
                            if(AccountHelper.isProfileSelected(activity)){
                                Intent intent = new Intent(activity, MainActivity.class);
                                if (db.getProfile().getPin() != null && db.getProfile().getPin().length() >= 4) {
                                    intent.putExtra("request_pin", true);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                Bundle extras = activity.getIntent().getExtras();
                                if(extras != null && extras.getString("vtype")!= null &&
                                        (extras.getString("vtype").equalsIgnoreCase("tvseries") || extras.getString("vtype").equalsIgnoreCase("movie") || extras.getString("vtype").equalsIgnoreCase("tv"))){
                                    intent.putExtra("id", extras.getString("id"));
                                    intent.putExtra("vtype", extras.getString("vtype"));
                                    intent.putExtra("title", extras.getString("title"));
                                    intent.putExtra("message", extras.getString("message"));
                                    intent.putExtra("image", extras.getString("image"));
                                    intent.putExtra("imageBig", extras.getString("imageBig"));
                                }

                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            }else{
                                Intent intent = new Intent(activity, ProfileSelectActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            }

                        }else if(response.getStatus().equalsIgnoreCase("error")){
                            Log.e("Account","Não foi possível sincronizar suas informações com o servidor");
                            if(AccountHelper.isProfileSelected(activity)){
                                Intent intent = new Intent(activity, MainActivity.class);
                                if (db.getProfile().getPin() != null && db.getProfile().getPin().length() >= 4) {
                                    intent.putExtra("request_pin", true);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                Bundle extras = activity.getIntent().getExtras();
                                if(extras != null && extras.getString("vtype")!= null &&
                                        (extras.getString("vtype").equalsIgnoreCase("tvseries") || extras.getString("vtype").equalsIgnoreCase("movie") || extras.getString("vtype").equalsIgnoreCase("tv"))){
                                    intent.putExtra("id", extras.getString("id"));
                                    intent.putExtra("vtype", extras.getString("vtype"));
                                    intent.putExtra("title", extras.getString("title"));
                                    intent.putExtra("message", extras.getString("message"));
                                    intent.putExtra("image", extras.getString("image"));
                                    intent.putExtra("imageBig", extras.getString("imageBig"));
                                }

                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            }else{
                                Intent intent = new Intent(activity, ProfileSelectActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            }

                        }

                    }
                }

            }

        });


    }

private static void submitEmailCode(Context context, String userId, String email, String code, AlertDialog dialog) {
    // Initialize database helper
    final DatabaseHelper db = new DatabaseHelper(context);

    // Initialize API service
    ProfileApi api = ApiClient.getInstance(context).create(ProfileApi.class);
    String aes = "";

    try{
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("user_id",userId);
        jsonObject.put("email", email);
        jsonObject.put("code",code);
        ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey,jsonObject.toString());
        if(apiResult.isError()) return;
        aes = apiResult.getData();
    }catch (Exception e){
        e.printStackTrace();
    }

    api.confirmEmail(AppConfig.apiKey, aes).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, Throwable t) {
            new ToastHelper(context).showErrorToast(t.getMessage());
        }

        @Override
        public void onResponse(Call call, Response res) {
            if(res.code() == 200){
                if(((ApiResponse) res.body()).getStatus().equalsIgnoreCase("success")){

                    ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey,((ApiResponse) res.body()).getData());
                    if(apiResult.isError()){
                        new ToastHelper(context).showErrorToast(apiResult.getErrorMessage());
                        return;
                    }

                    Gson gson = new Gson();
                    ApiResponse response = gson.fromJson(apiResult.getData(), ApiResponse.class);
                    // Handle verification response
                    if(response.getStatus().equalsIgnoreCase("success")){
                        new ToastHelper(context).showWarningToast(response.getMessage());
                        // Email verification is recorded locally with the same parse of the user
                        // id as the phone flow.
                        db.updateUserEmailVerify(1,Long.parseLong(db.getUser().getUserId()));
                        // The dialog closes only after the server confirms the code.
                        dialog.dismiss();
                    }else{
                        // An inner failure is shown as a warning toast, not an error toast.
                        new ToastHelper(context).showWarningToast(response.getMessage());
                    }

                }else{
                    new ToastHelper(context).showErrorToast(((ApiResponse) res.body()).getMessage());
                }
            }else{
                new ToastHelper(context).showErrorToast("Erro Código: "+res.code() );
            }

        }
    });
}

    /**
     * Converts density-independent pixels (dp) to raw pixels (px)
     * @param context Application context
     * @param dp Value in dp to convert
     * @return Value in pixels
     */
    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.625 gives 26.25, then 26;
        // 3 dp at 1.5 gives 4.5, then 5.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        ));
    }

/**
 * Sets the appropriate age rating badge for content
 * @param context Current application context
 * @param cardView CardView to set the badge background
 * @param textView TextView to display the rating
 * @param rating Age rating (e.g., "10", "12", "14", etc.)
 */
    public static void setLevelBadge(Context context, CardView cardView, TextView textView, String rating){
    // Only the background colour depends on the rating. The text is always overwritten afterwards
    // with rating.toUpperCase(): "livre" shows "LIVRE" on the levelLivre colour, and "14" shows
    // "14" on level14. A null rating throws.
    switch (rating.toLowerCase()){
        case "10":
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.level10));
            textView.setText("10");
            break;
        case "12":
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.level12));
            textView.setText("12");
            break;
        case "14":
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.level14));
            textView.setText("14");
            break;
        case "16":
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.level16));
            textView.setText("16");
            break;
        case "18":
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.level18));
            textView.setText("18");
            break;
        default:
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.levelLivre));
            textView.setText(rating.toUpperCase());
            break;

    }
    // This final setText decides the displayed text in every case.
    textView.setText(rating.toUpperCase());

}

    /**
     * Gets the appropriate color for the current user's subscription plan
     * @param context Current application context
     * @return Integer color value for the plan
     */
    public static int getPlanColor(Context context){
    DatabaseHelper db = new DatabaseHelper(context);
    try{
        // This uses the same plan labels as setPlanIcon. Any other value or an exception returns
        // colorMain.
        switch (db.getPlan().getType().toLowerCase()){
            case "ads":
                return context.getResources().getColor(R.color.colorMainExpired);
            case "plus":
                return context.getResources().getColor(R.color.colorMainEditPlus);

            case "premium":
                return context.getResources().getColor(R.color.colorEditProfile);

            default:
               return context.getResources().getColor(R.color.colorMain);
        }

    }catch (Exception e){
        return context.getResources().getColor(R.color.colorMain);
    }


}



    /**
     * Gets the device's ANDROID_ID (unique identifier)
     * @param context Application context
     * @return String containing the ANDROID_ID
     */
    public static String getAndroidId(Context context) {
    // On Android 8 and later this value is scoped to the app signing key and the device user, and
    // it can change after a factory reset.
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
}

    /**
     * Gets a user-friendly device model name
     * @return String containing the cleaned-up device model (e.g., "Samsung Galaxy S9")
     */
    public static String getDeviceModel() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;

    // compose the final string before capitalizing
    String result = model.toLowerCase().startsWith(manufacturer.toLowerCase())
            ? model
            : manufacturer + " " + model;

    // The manufacturer is prefixed unless the model already starts with it, ignoring case. For
    // example, manufacturer "abc" with model "X1" gives "abc X1" and then "Abc X1", while model
    // "abc X1" is kept as is and gives "Abc X1".
    return capitalizeFirst(result);
}

/**
 * Displays a dialog with movie information
 * @param context Current activity context
 * @param id Content ID
 * @param vType Video type (movie, tv, tvseries)
 * @param title Content title
 * @param message Description or subtitle
 * @param imageS Small poster URL
 * @param imageB Large poster URL
 */
public static void showMovieDialog(final Context context, final String id, final String vType, final String title, String message, final String imageS, final String imageB){

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    View dialogView = inflater.inflate(R.layout.movie_dialog, null);
    builder.setView(dialogView);
    final AlertDialog dialog = builder.create();
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);

    // Initialize dialog components
    TextView tTitle = dialogView.findViewById(R.id.title);
    TextView tMessage = dialogView.findViewById(R.id.message);
    ImageView cover = dialogView.findViewById(R.id.cover);
    ImageView poster = dialogView.findViewById(R.id.poster);
    tTitle.setText(title);
    tMessage.setText(message);


    // Load the images on the main thread
    new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
            // The small image URL goes into the cover view and the large one into the poster view.
            Glide.with(context)
                    .load(android.net.Uri.parse(imageS))
                    .placeholder(R.drawable.movie_error)
                    .error(R.drawable.movie_error)
                    .into(cover);

            Glide.with(context)
                    .load(android.net.Uri.parse(imageB))
                    .placeholder(R.drawable.poster_error)
                    .error(R.drawable.poster_error)
                    .into(poster);
        }
    });


    // Configure buttons
    Button close = dialogView.findViewById(R.id.btnCloseMovie);
    Button open = dialogView.findViewById(R.id.btnDetails);

    close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });
    open.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent(context, DetailsActivity.class);
            // The extra key is spelled "vType" here, while syncUser forwards "vtype".
            // DetailsActivity receives this exact spelling from this path.
            mainIntent.putExtra("vType", vType);
            mainIntent.putExtra("id", id);
            // NEW_TASK lets this start from a non-Activity context. CLEAR_TOP removes any
            // activities above an existing DetailsActivity in the task.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
            dialog.dismiss();

        }
    });
    dialog.show();

}

    /**
     * Sets visibility of a LinearLayout if the provided message contains the layout's content description
     * @param message Text to check against
     * @param layout LinearLayout to make visible if matched
     */
    public static void setVisibleIfMatches(String message,LinearLayout layout){
        // A match only ever makes the layout visible and never hides it. The match is a substring
        // test that ignores case, so a description "4k" matches a message "Now in 4K". A layout
        // without a content description throws.
        if(message.toLowerCase().contains(layout.getContentDescription().toString().toLowerCase())){
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a promotional popup if enabled and conditions are met
     * @param context Current activity context
     */
public static void showPromoPopup(final Context context){

    // The popup runs only if popups are enabled, the plan status is not "active" and the region
    // flag is still true. Any exception is logged and swallowed, so callers never see a failure.
    try{
        // Initialize database helper
        final DatabaseHelper db = new DatabaseHelper(context);

        // Check conditions for showing popup
        if(!db.getSettings().getConfig().isPopupEnabled() || db.getPlan().getStatus().equalsIgnoreCase("active") || !AppConfig.regionAllowed) return;

        // Rate limiting logic
        long nowSecs = System.currentTimeMillis()/1000;
        // The interval is read as minutes and compared in seconds. For example, "30" gives 1800,
        // so the popup is skipped while now minus the last shown time is 1800 s or less. A first
        // run passes because the stored default is 0. A non-numeric value throws, is caught below,
        // and no popup appears.
        long intervalSecs = Integer.parseInt(db.getSettings().getConfig().getPopupInterval())*60;
        SharedPreferences shared = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        if (nowSecs - shared.getLong("last_time_popup", 0) <= intervalSecs) return;
        // With all three slots off there is nothing to show (a re-roll below would recurse forever).
        if (db.getSettings().getConfig().getPopup1Check().equalsIgnoreCase("0") && db.getSettings().getConfig().getPopup2Check().equalsIgnoreCase("0")
                && db.getSettings().getConfig().getPopup3Check().equalsIgnoreCase("0")) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.upgrade_layout, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.decentTransparent);

        // Initialize views
        final ImageView img = dialogView.findViewById(R.id.img);
        final ImageView upgImg = dialogView.findViewById(R.id.upgImg);
        ImageButton btnClose = dialogView.findViewById(R.id.btnClose);
        TextView title = dialogView.findViewById(R.id.popupTitle);
        LinearLayout f1 = dialogView.findViewById(R.id.f1);
        LinearLayout f2 = dialogView.findViewById(R.id.f2);
        LinearLayout f3 = dialogView.findViewById(R.id.f3);
        LinearLayout f4 = dialogView.findViewById(R.id.f4);
        LinearLayout f5 = dialogView.findViewById(R.id.f5);
        LinearLayout f6 = dialogView.findViewById(R.id.f6);
        LinearLayout f7 = dialogView.findViewById(R.id.f7);
        LinearLayout f8 = dialogView.findViewById(R.id.f8);
        Button btn = dialogView.findViewById(R.id.btn);

        // Select one of 3 promo configurations randomly
        double slot = Math.random() * 3 + 1;
        // Math.random() is below 1.0, so Math.random() * 3 + 1 lies in [1, 4) and the cast yields
        // only 1, 2 or 3. The default branch is never reached. A slot whose check value is "0"
        // starts a fresh call that re-rolls and runs every gate again. This call then returns and
        // its dialog is never shown.
        switch ((int) slot){
            case 1:
                if(db.getSettings().getConfig().getPopup1Check().equalsIgnoreCase("0")){
                    showPromoPopup(context);
                    return;
                }

                title.setText(db.getSettings().getConfig().getPopup1Title());
                String msg1 = db.getSettings().getConfig().getPopup1Message();
                setVisibleIfMatches(msg1,f1);
                setVisibleIfMatches(msg1,f2);
                setVisibleIfMatches(msg1,f3);
                setVisibleIfMatches(msg1,f4);
                setVisibleIfMatches(msg1,f5);
                setVisibleIfMatches(msg1,f6);
                setVisibleIfMatches(msg1,f7);
                setVisibleIfMatches(msg1,f8);

                Glide.with(context)
                        .load(db.getSettings().getConfig().getPopup1Image())
                        .error(R.drawable.popup_image_error)
                        .into(img);
                // Each slot pairs with a fixed plan icon: 1 with ads, 2 with plus, 3 with premium.
                // The icon does not depend on the user's own plan.
                upgImg.setBackgroundResource(R.drawable.ic_plan_ads);
                break;
            case 2:
                if(db.getSettings().getConfig().getPopup2Check().equalsIgnoreCase("0")){
                    showPromoPopup(context);
                    return;
                }
                title.setText(db.getSettings().getConfig().getPopup2Title());
                String msg2 = db.getSettings().getConfig().getPopup2Message();
                setVisibleIfMatches(msg2,f1);
                setVisibleIfMatches(msg2,f2);
                setVisibleIfMatches(msg2,f3);
                setVisibleIfMatches(msg2,f4);
                setVisibleIfMatches(msg2,f5);
                setVisibleIfMatches(msg2,f6);
                setVisibleIfMatches(msg2,f7);
                setVisibleIfMatches(msg2,f8);

                Glide.with(context)
                        .load(db.getSettings().getConfig().getPopup2Image())
                        .error(R.drawable.popup_image_error)
                        .into(img);
                upgImg.setBackgroundResource(R.drawable.ic_plan_plus);
                break;
            case 3:
                if(db.getSettings().getConfig().getPopup3Check().equalsIgnoreCase("0")){
                    showPromoPopup(context);
                    return;
                }
                title.setText(db.getSettings().getConfig().getPopup3Title());
                String msg3 = db.getSettings().getConfig().getPopup3Message();
                setVisibleIfMatches(msg3,f1);
                setVisibleIfMatches(msg3,f2);
                setVisibleIfMatches(msg3,f3);
                setVisibleIfMatches(msg3,f4);
                setVisibleIfMatches(msg3,f5);
                setVisibleIfMatches(msg3,f6);
                setVisibleIfMatches(msg3,f7);
                setVisibleIfMatches(msg3,f8);

                Glide.with(context)
                        .load(db.getSettings().getConfig().getPopup3Image())
                        .error(R.drawable.popup_image_error)
                        .into(img);

                upgImg.setBackgroundResource(R.drawable.ic_plan_premium);
                break;
            default:
                showPromoPopup(context);
                break;

        }
        // Set up action button
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(context, PurchasePlanActivity.class);
                context.startActivity(mainIntent);
                dialog.dismiss();
            }
        });

        // Configure dialog behavior
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                dialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Save timestamp of last popup
        shared = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // The timestamp is saved in seconds, just before the dialog is shown. The interval
        // therefore counts from the moment the popup appears. Any exception earlier in this method
        // skips the save, so the next call tries again.
        editor.putLong("last_time_popup", nowSecs);
        editor.apply();
        editor.commit();

        dialog.show();
    }catch (Exception e){
        Log.e("Erro popup",e.getMessage());
    }

}

    /**
     * Shows a dialog prompting the user to restart the app
     * @param context Current activity context
     * @param msg Custom message to display
     */
    public static void showRestartDialog(final Context context, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.restart_dialog, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);

        // Initialize views
        final ImageButton close = dialogView.findViewById(R.id.btnClose);
        final TextView message = dialogView.findViewById(R.id.restartMessage);
        final Button open = dialogView.findViewById(R.id.btnRestart);

        // Set custom message if provided
        if(msg.length()>0){
            message.setText(msg);
        }

        // Set up button click listeners
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both buttons do the same thing: start the launch activity in a cleared task,
                    // then end the process. If the launch intent cannot be built, the catch still
                    // exits, so the process always ends.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    Intent restartIntent = Intent.makeRestartActivityTask(launchIntent.getComponent());
                    context.startActivity(restartIntent);
                    System.exit(0);
                } catch (Exception e2) {
                    System.exit(0);
                }
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    Intent restartIntent = Intent.makeRestartActivityTask(launchIntent.getComponent());
                    context.startActivity(restartIntent);
                    System.exit(0);
                } catch (Exception e2) {
                    System.exit(0);
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends a request to the server to resend the email verification code
     * @param context Current activity context
     * @param user_id User ID for verification
     * @param email User email address
     */
    private static void resendVerificationCode(Context context, String user_id, String email){
        ProfileApi api = ApiClient.getInstance(context).create(ProfileApi.class);
        String aes = "";

        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("user_id",user_id);
            jsonObject.put("email", email);
            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey,jsonObject.toString());
            if(apiResult.isError()) return;
            aes = apiResult.getData();
        }catch (Exception e){
            e.printStackTrace();
        }

        api.verifyEmail(AppConfig.apiKey, aes).enqueue(new Callback() {
            /**
             * Invoked when a network exception occurred talking to the server or conversion of the response data
             * failed.
             */
            @Override
            public void onFailure(Call call, Throwable t) {
                new ToastHelper(context).showErrorToast(t.getMessage());
            }

            /**
             * Invoked when a http response is received
             */
            @Override
            public void onResponse(Call call, Response res) {
                // The two-layer handling matches the other calls. Success is shown as a warning
                // toast, and no local state changes.
                if(res.code() == 200){
                    if(((ApiResponse) res.body()).getStatus().equalsIgnoreCase("success")){

                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey,((ApiResponse) res.body()).getData());
                        if(apiResult.isError()){
                            new ToastHelper(context).showErrorToast(apiResult.getErrorMessage());
                            return;
                        }


                        Gson gson = new Gson();
                        ApiResponse response = gson.fromJson(apiResult.getData(), ApiResponse.class);
                        // Handle success/error responses
                        if(response.getStatus().equalsIgnoreCase("success")){
                            new ToastHelper(context).showWarningToast(response.getMessage());

                        }else{
                            new ToastHelper(context).showErrorToast(response.getMessage());
                        }

                    }else{
                        new ToastHelper(context).showErrorToast(((ApiResponse) res.body()).getMessage());
                    }
                }else{
                    new ToastHelper(context).showErrorToast("Erro Código: "+res.code() );
                }

            }
        });


    }

    /**
     * Opens intent to share app text
     * @param c Current context
     * @param link Text to share before the app link
     */
    public static void shareAppText(Context c, String link){

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The app name and the package name are joined with no separator, after two line breaks
        // that follow the given text.
        String shareMessage = link+"\n\n"+c.getString(R.string.app_name) +"com.torlaria.mobile";

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share app");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        c.startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    /**
     * The plan colour, under the name LiveTvFragment uses for its accent.
     */
    public static int getAccentColor(Context context) {
        return getPlanColor(context);
    }

    /**
     * After a sign-in: checks the account with the server and opens the main or profile screen.
     * @param activity Current activity
     */
    public static void openMainScreen(Activity activity){
        syncUser(activity);
    }

    /**
     * The plan theme, under the name the profile screens use.
     * @param context Current activity, before its layout is set
     */
    public static void applyTheme(Context context){
        applyPlanTheme(context);
    }

    /**
     * Start-up check of the first screen after sign-in: the private DNS block.
     * @param activity Current activity
     */
    public static void initScreen(Activity activity){
        checkPrivateDns(activity);
    }

    /**
     * Start-up services of a signed-in device: the push topic every user follows, as at sign-in.
     * Without Firebase (no default app) it only logs.
     * @param context Current context
     */
    public static void initServices(Context context){
        try{
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("CineVS")
                    .addOnCompleteListener(task -> Log.d("AppUtils", task.isSuccessful() ? "Subscribed" : "Subscribe failed"));
        }catch (Exception e){
            Log.e("AppUtils", "initServices: " + e.getMessage());
        }
    }
}
