/*
 * Static helpers for the signed-in account. syncAccount sends the user id, shared id and user
 * token, encrypted through ApiResult, to the subscription endpoint and reconciles the reply with
 * the plan kept by DatabaseHelper. The read-side helpers (status, plan name, expiry check) each
 * open a new DatabaseHelper and read that stored plan, so their answers follow whatever the last
 * sync wrote. Login and profile selection come from SharedPreferences, and isValidEmail is a
 * standalone regex check.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.api.model.ApiResponse;
import app.api.model.PackageInfo2;
import app.database.DatabaseHelper;

import network.ApiClient;
import api.service.SubscriptionApi;

import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AccountHelper {

    /**
     * Runs asynchronously: the request is queued with Retrofit and the plan is only touched inside
     * onResponse, so callers get no result and the database is not yet updated on return. db is
     * final because the callback reads it after this method has returned.
     */
    public static void syncAccount(Context context) {

        final DatabaseHelper db = new DatabaseHelper(context);
        String userId = db.getUser().getUserId();
        String sharedId = db.getProfile().getSharedId();
        String userToken = db.getUser().getUserToken();

        String encrypted = "";
        SubscriptionApi subscriptionApi = ApiClient.create(context).create(SubscriptionApi.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("shared_id", sharedId);
            jsonObject.put("user_token", userToken);
            // The payload is the JSON text of the three ids, encrypted with AppConfig.ivKey; if
            // encryption reports an error the sync ends before any request is made.
            ApiResult enc = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());
            if (enc.hasError()) return;
            encrypted = enc.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Call call = subscriptionApi.checkSubscriptionStatus(AppConfig.apiKey, encrypted);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only HTTP 200 with a body status of "success" leads to any change; every other
                // reply, and onFailure, leaves the stored plan as it was.
                if (response.code() == 200) {

                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        // The data field is itself encrypted, so it is decrypted with the same key
                        // before being parsed as a PackageInfo2.
                        ApiResult decrypt = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (!decrypt.hasError()) {
                            String decrypted = decrypt.getData();
                            Gson gson = new Gson();
                            PackageInfo2 planInfo = gson.fromJson(decrypted, PackageInfo2.class);

                            // With no stored plan the reply is just saved and the method returns,
                            // so the extra flag below is not compared on a first sync.
                            if (db.getPlanCount() <= 0) {

                                db.insertPlan(planInfo);

                                return;
                            }
                            if (db.getPlanCount() > 0) {

                                // The stored plan is replaced when id, displays, package type or
                                // expire time differ; the two text fields compare ignoring case,
                                // so "Premium" and "premium" count as equal. After a replacement
                                // the user is asked to restart and the extra-flag check is
                                // skipped.
                                if (db.getPlan().getPlanId() != planInfo.getPlanId()
                                        || !db.getPlan().getDisplays().equalsIgnoreCase(planInfo.getDisplays())
                                        || !db.getPlan().getPackageType().equalsIgnoreCase(planInfo.getPackageType())
                                        || db.getPlan().getExpireTime() != planInfo.getExpireTime()) {

                                    db.clearPlans();
                                    db.insertPlan(planInfo);
                                    AppUtils.showRestartDialog(context, "Percebemos que o seu plano foi alterado e você precisa reiniciar o app!");
                                    return;
                                }
                            }


                            // Reached only when the plan matched; a change in the extra flag alone
                            // is written to the user row as 1 or 0, keyed by the user id parsed as
                            // a long, and also brings up the restart dialog.
                            if (db.getUser().isExtra() != planInfo.isExtra()) {
                                db.updateUserExtraContent(planInfo.isExtra() ? 1 : 0, Long.parseLong(db.getUser().getUserId()));

                                AppUtils.showRestartDialog(context, "Percebemos algo foi alterado na sua conta e você precisa reiniciar o app!");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();

            }
        });

    }
    /**
     * Truncates now to the start of the current minute by formatting without seconds and parsing
     * back in the same default time zone; for example 10:42:37.512 becomes 10:42:00.000, returned
     * as epoch milliseconds.
     */
    public static long getCurrentMinuteMillis() {
        // Formate o tempo em minutos
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        String currentTime = dateFormat.format(new Date());

        // Converta para um objeto Date
        Date date = null;
        try {
            date = dateFormat.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Converta o tempo em milissegundos
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    /**
     * Valid only while the plan's expire time, compared as milliseconds, is later than the start
     * of the current minute, so an expiry equal to that minute already counts as expired.
     */
    public static boolean isSubscriptionValid(Context context) {
        String expiry = getExpiryMillis(context);
        long currentTime = getCurrentMinuteMillis();
        return Long.parseLong(expiry)  > currentTime;
    }

    /**
     * Removes the stored plans through clearPlans; the login and profile flags in
     * SharedPreferences are not reset here.
     */
    public static void clearSession(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.clearPlans();

    }

    public static String getSubscriptionStatus(Activity activity) {
        DatabaseHelper db = new DatabaseHelper(activity);
        return db.getPlan().getStatus();
    }

    /**
     * Case-sensitive match on "active"; a null status counts as inactive.
     */
    public static boolean isActive(Activity activity) {

        String status = getSubscriptionStatus(activity);

        if (status != null) return status.equals("active");

        return false;

    }

    public static String getPlanName(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        return db.getPlan().getDisplays();
    }
    /**
     * Returns the expire time as text; isSubscriptionValid parses it back with Long.parseLong.
     */
    private static String getExpiryMillis(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        return String.valueOf(db.getPlan().getExpireTime());
    }

    /**
     * Reads the enabled flag of the stored settings config rather than anything on the plan row.
     */
    public static boolean isPlanActive(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        return db.getSettings().getConfig().isEnabled();
    }

    /**
     * Each flag lives in its own private preferences file under a key with the same name as the
     * file, and reads false when it was never written.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
        return prefs.getBoolean("login_status", false);
    }

    public static boolean isProfileSelected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("profile_status", Context.MODE_PRIVATE);
        return prefs.getBoolean("profile_status", false);
    }

    public static boolean isValidEmail(String email) {
        String emailPattern =
                "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Reads the premium flag from the settings config, independent of the plan status that
     * isActive checks.
     */
    public static boolean isPremiumUser(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        return db.getSettings().getConfig().isPremiumEnabled();
    }

    /**
     * Same check as isActive, under the name LiveTvFragment calls.
     */
    public static boolean hasAccess(Activity activity) {
        return isActive(activity);
    }
}
