/*
 * Shows the signed-in user's subscription history and current plan card, and lets the user redeem
 * a coupon or cancel a subscription. The three server calls share one pattern. Each builds a JSON
 * payload from the stored user id and token, encrypts it with ApiResult and sends it with the api
 * key through Retrofit. On an HTTP 200 reply whose envelope status is "success", it decrypts the
 * data and parses it with Gson into an inner result, and that result's own status decides the
 * outcome. onCreate binds the views and, if online, loads the history and the plan card; onStart
 * wires the swipe refresh, plan purchase and coupon button, then syncs the account. A successful
 * redemption or cancellation syncs the account and calls recreate, so the screen is rebuilt from
 * scratch.
 */
package com.torlaria.mobile;

import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import api.service.CouponApi;
import api.service.SubscriptionApi;

import app.adapters.SubscriptionAdapter;
import app.api.model.ApiResponse;
import app.api.model.PackageInfo2;
import app.api.model.SubscriptionStatusResponse;
import app.database.DatabaseHelper;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity implements SubscriptionAdapter.OnCancelClickListener {

    /**
     * Shown in place of contentLayout whenever NetworkChecker reports the device offline before a
     * load.
     */
    private CoordinatorLayout offlineLayout;
    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout emptyStateLayout;
    private CardView subscriptionCard;
    private TextView subtitleText, detailText, titleText;
    private TextView emptyMessage;
    private LinearLayout headerLayout;
    private LinearLayout listLayout;

    private View dividerView, secondDividerView, couponDividerView;

    /**
     * Replaced by a new instance on every successful non-empty fetch; cancelSubscription calls
     * notifyItemRemoved on whichever instance is current.
     */
    private SubscriptionAdapter adapter;

    /**
     * Local store that supplies the user id and token for every request and the plan shown in the
     * card; it is created before super.onCreate so it is ready for every later step.
     */
    private DatabaseHelper session;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set to the merged active plus inactive list on each fetch; cancelSubscription removes
     * entries from it by the adapter position it receives.
     */
    private List subscriptionList = new ArrayList<>();

    private RelativeLayout containerLayout, bannerLayout, couponSectionLayout, couponLayout;

    private Button planButton, applyCouponButton;

    private EditText couponInput;

    /**
     * Sends the typed coupon code for the current user; only a success at all three status levels
     * shows the server message and reloads the screen.
     */
    private void redeemCoupon(String code){

        // Processamento assincrono
        CouponApi couponApi = ApiClient.getInstance(this).create(CouponApi.class);

        // If building or encrypting the payload throws, data stays empty and the request below is
        // still sent with it.
        String data = "";

        try {
            // Parametros criptogrado
            JSONObject payload = new JSONObject();
            payload.put("user_id", session.getUser().getId());
            payload.put("user_token", session.getUser().getToken());
            payload.put("coupon_code", code);

            // Payload
            ApiResult enc = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            // An encryption error ends the method with no request and no message to the user.
            if(enc.isError()){
                return;
            }

            data = enc.getData();

        } catch (Exception e){
            e.printStackTrace();
        }

        couponApi.fetchActiveCoupon(AppConfig.apiKey, data).enqueue(new Callback<ApiResponse>(){

            @Override
            public void onFailure(final Call<ApiResponse> apiCall, final Throwable t) {
                // A transport failure is only logged; the user sees no toast.
                t.printStackTrace();
            }

            @Override
            public void onResponse(final Call<ApiResponse> apiCall, final Response<ApiResponse> apiResponse) {

                // Checked in order: HTTP code, then envelope status, then the decrypted inner
                // status; each level that fails shows its own error toast with the matching
                // message.
                if(apiResponse.code() == 200) {
                    if(apiResponse.body().getStatus().equalsIgnoreCase("success")){

                        // Success
                        ApiResult dec = ApiResult.decrypt(AppConfig.ivKey, apiResponse.body().getData());
                        if(dec.isError()){
                            new ToastHelper(SubscriptionActivity.this).showErrorToast(dec.getMessage());
                            return;
                        }

                        // The decrypted JSON is parsed into the same ApiResponse type, and its
                        // status and message decide what the user sees.
                        ApiResponse redeem = new Gson().fromJson(dec.getData(), ApiResponse.class);
                        if(redeem.getStatus().equalsIgnoreCase("success")){

                            ToastHelper helper = new ToastHelper(SubscriptionActivity.this);
                            helper.showWarningToast(redeem.getMessage());

                            // Waits 2500 ms after the warning toast before syncing and reloading,
                            // so the reload starts 2.5 s after the toast appears.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // The account is synced before the list and plan card are
                                    // reloaded.
                                    requireLogin();

                                    swipeRefresh.setVisibility(View.GONE);

                                    // Verifica o status da internet
                                    NetworkChecker network = new NetworkChecker(SubscriptionActivity.this);
                                    if(network.isOnline()){

                                        fetchSubscriptions();
                                        updatePlanCardView();

                                    }else{
                                        swipeRefresh.setRefreshing(false);
                                        // Dispositivo offline
                                        offlineLayout.setVisibility(View.VISIBLE);
                                        contentLayout.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    // recreate destroys and rebuilds the activity, and the new
                                    // instance's onCreate runs its own fetch and plan card update.
                                    recreate();

                                }
                            }, 2500);

                        }else{
                            new ToastHelper(SubscriptionActivity.this).showErrorToast(redeem.getMessage());
                        }

                    }else{
                        String err = apiResponse.body().getMessage();
                        new ToastHelper(SubscriptionActivity.this).showErrorToast(err);
                    }
                }else{
                    new ToastHelper(SubscriptionActivity.this).showErrorToast("Erro Código: "+apiResponse.code());
                }
            }
        });
    }

    /**
     * Reads only the local session, not the network, so the card shows whatever plan was last
     * stored. The card is visible only when both counts are positive; for example, planCount 1
     * with userCount 0 hides it.
     */
    private void updatePlanCardView(){
        if(session.getPlanCount() > 0 && session.getUserCount() > 0){
            subscriptionCard.setVisibility(View.VISIBLE);

            PackageInfo2 p = session.getPlan();
            titleText.setText(p.getPackageTitle());
            subtitleText.setText(p.getDisplays());
            detailText.setText(p.getExpireDate());


        }else{
            subscriptionCard.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the user's subscription history and replaces the list with the active entries followed
     * by the inactive ones. The progress bar and swipe layout are restored in both callbacks.
     */
    private void fetchSubscriptions(){
        // Processamento assincrono
        SubscriptionApi subscriptionApi = ApiClient.getInstance(this).create(SubscriptionApi.class);
        // Shown before the request is built; both callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);

        // Stays empty if building the payload throws, and the request is still sent with it.
        String data = "";

        try {
            // Parametros criptogrado
            JSONObject payload = new JSONObject();
            payload.put("user_id", session.getUser().getId());
            payload.put("user_token", session.getUser().getToken());

            // Payload
            ApiResult enc = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            if(enc.isError()){
                return;
            }

            data = enc.getData();

        } catch (Exception e){
            e.printStackTrace();
        }

        subscriptionApi.fetchSubscriptionHistory(AppConfig.apiKey, data).enqueue(new Callback<ApiResponse>(){

            @Override
            public void onFailure(final Call<ApiResponse> apiCall, final Throwable t) {
                // Undoes the hiding done by the caller: the swipe layout is shown again and its
                // spinner stopped, so the user can pull to retry.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                t.printStackTrace();
            }

            @Override
            public void onResponse(final Call<ApiResponse> apiCall, final Response<ApiResponse> apiResponse) {
                // Whatever the answer, loading ends and the list can be pulled to refresh again.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);

                // A non-200 code or a non-success envelope leaves the previous list on screen with
                // no message.
                if(apiResponse.code() == 200) {

                    if(apiResponse.body().getStatus().equalsIgnoreCase("success")){

                        // Success
                        ApiResult dec = ApiResult.decrypt(AppConfig.ivKey, apiResponse.body().getData());
                        // A decryption failure likewise keeps the previous list and shows nothing.
                        if(dec.isError()){
                            progressBar.setVisibility(View.GONE);
                            return;
                        }

                        SubscriptionStatusResponse sub = new Gson().fromJson(dec.getData(), SubscriptionStatusResponse.class);
                        if(sub.getStatus().equalsIgnoreCase("success")){

                            swipeRefresh.setVisibility(View.VISIBLE);
                            swipeRefresh.setRefreshing(false);

                            // Active entries come first. For example, 1 active and 2 inactive give
                            // a list of 3 where position 0 is the active one, and a new adapter is
                            // built instead of updating the old one.
                            if(sub.getActiveSubscriptions().size() > 0 || sub.getInactiveSubscriptions().size() > 0){
                                emptyMessage.setVisibility(View.GONE);
                                listLayout.setVisibility(View.VISIBLE);

                                List newList = new ArrayList<>();
                                newList.addAll(sub.getActiveSubscriptions());
                                newList.addAll(sub.getInactiveSubscriptions());
                                // This is the list that cancelSubscription later shrinks by
                                // position.
                                subscriptionList = newList;

                                adapter = new SubscriptionAdapter(newList, SubscriptionActivity.this);
                                // Registers this activity so cancel taps in a row reach
                                // onCancelClick with that row's subscription id and position.
                                adapter.setListener(SubscriptionActivity.this);
                                recyclerView.setAdapter(adapter);
                            }

                            // Nenhuma inscrição
                            if(sub.getInactiveSubscriptions().size() == 0 && sub.getActiveSubscriptions().size() == 0){
                                emptyMessage.setVisibility(View.VISIBLE);
                                listLayout.setVisibility(View.GONE);
                            }

                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up every view from activity_subscription. It must run after setContentView and before
     * any method that touches these fields.
     */
    private void bindViews() {
        containerLayout = findViewById(R.id.container);
        planButton = findViewById(R.id.button_plans);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        progressBar = findViewById(R.id.progressBar);
        listLayout = findViewById(R.id.listLayout);
        emptyMessage = findViewById(R.id.emptyMessage);
        offlineLayout = findViewById(R.id.offline_container);
        contentLayout = findViewById(R.id.content_container);
        swipeRefresh = findViewById(R.id.swipe_refresh);

        headerLayout = findViewById(R.id.layoutHeader);
        bannerLayout = findViewById(R.id.bannerLayout);
        couponSectionLayout = findViewById(R.id.couponSection);
        dividerView = findViewById(R.id.divider);

        secondDividerView = findViewById(R.id.second_divider);
        subscriptionCard = findViewById(R.id.card_plan);
        titleText = findViewById(R.id.textTitle);
        subtitleText = findViewById(R.id.textSubtitle);
        detailText = findViewById(R.id.textDetail);

        couponLayout = findViewById(R.id.coupon_container);
        couponDividerView = findViewById(R.id.coupon_divider);

        couponInput = findViewById(R.id.coupon_input);
        applyCouponButton = findViewById(R.id.apply_coupon_button);

    }

    /**
     * Delegates to AccountHelper.syncAccount. It runs on every onStart, after a redeemed coupon
     * and after the last subscription is cancelled.
     */
    private void requireLogin(){
        AccountHelper.syncAccount(SubscriptionActivity.this);
    }

    /**
     * Called by the adapter when a row's cancel control is tapped. It asks for confirmation first,
     * and because the dialog cannot be dismissed by tapping outside, the user must choose Sim or
     * Não.
     */
    @Override
    public void onCancelClick(String id, int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
        builder.setCancelable(false);
        builder.setTitle("ATENÇÃO");
        builder.setIcon(R.drawable.round_warning_24);
        builder.setMessage("Você está prestes a cancelar a sua assinatura, não reembolsamos o valor pago\n\nVocê tem certeza?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Cancela a assinatura
                cancelSubscription(id, position);

                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Cancels the subscription with id subId on the server. On full success it removes the row at
     * pos, then syncs the account if none are left and rebuilds the screen.
     */
    public void cancelSubscription(final String subId, final int pos){

        // Processamento assincrono
        SubscriptionApi subscriptionApi = ApiClient.getInstance(this).create(SubscriptionApi.class);

        String data = "";

        try {
            // Parametros criptogrado
            JSONObject payload = new JSONObject();
            payload.put("user_id", session.getUser().getId());
            payload.put("user_token", session.getUser().getToken());
            // The server identifies the subscription by this id; pos is used only for the local
            // list.
            payload.put("subscription_id", subId);

            // Payload
            ApiResult enc = ApiResult.encrypt(AppConfig.ivKey, payload.toString());
            if(enc.isError()){
                return;
            }

            data = enc.getData();

        } catch (Exception e){
            e.printStackTrace();
        }

        subscriptionApi.cancelSubscription(AppConfig.apiKey, data).enqueue(new Callback<ApiResponse>(){

            @Override
            public void onFailure(final Call<ApiResponse> apiCall, final Throwable t) {
                t.printStackTrace();
                ToastHelper helper = new ToastHelper(SubscriptionActivity.this);
                // Unlike the other calls, a transport failure here is shown to the user, with the
                // throwable's message after the "Erro Código" prefix.
                helper.showErrorToast("Erro Código: "+t.getMessage());
            }

            @Override
            public void onResponse(final Call<ApiResponse> apiCall, final Response<ApiResponse> apiResponse) {

                if(apiResponse.code() == 200) {
                    if(apiResponse.body().getStatus().equalsIgnoreCase("success")){

                        // Success
                        ApiResult dec = ApiResult.decrypt(AppConfig.ivKey, apiResponse.body().getData());
                        if(dec.isError()){
                            ToastHelper helper = new ToastHelper(SubscriptionActivity.this);
                            helper.showErrorToast(dec.getMessage());
                            return;
                        }

                        ApiResponse del = new Gson().fromJson(dec.getData(), ApiResponse.class);
                        if(del.getStatus().equalsIgnoreCase("success")){


                            ToastHelper helper = new ToastHelper(SubscriptionActivity.this);
                            // pos indexes the list the adapter was built from. For example,
                            // cancelling position 1 of 3 leaves 2 rows and skips the sync below;
                            // cancelling the only row leaves 0 and triggers requireLogin.
                            subscriptionList.remove(pos);
                            adapter.notifyItemRemoved(pos);

                            if (subscriptionList.size() == 0) requireLogin();

                            // The whole screen is rebuilt and refetched, so the history shown
                            // afterwards comes from the server, not from the local removal.
                            recreate();

                            helper.showWarningToast(del.getMessage());

                        }else{
                            new ToastHelper(SubscriptionActivity.this).showErrorToast(del.getMessage());
                        }

                    }else{
                        String err = apiResponse.body().getMessage();
                        new ToastHelper(SubscriptionActivity.this).showErrorToast(err);
                    }
                }else{
                    new ToastHelper(SubscriptionActivity.this).showErrorToast("Erro Código: "+apiResponse.code());
                }
            }
        });

    }

    /**
     * Sets up the theme, window and views, then loads data only if online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        session = new DatabaseHelper(this);

        // Runs before super.onCreate and setContentView, so whatever it applies to the activity is
        // in place before any view is inflated.
        AppUtils.applyPlanTheme(this);
        super.onCreate(savedInstanceState);

        // Configuração da janela
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Seta o layout xml
        setContentView(R.layout.activity_subscription);

        // Must follow setContentView; every field used below is assigned here.
        bindViews();

        // Inicializa os insets de janela
        WindowInsetsHelper.applyAllInsets(containerLayout);

        // Define a cor de fundo da barra de ferramentas
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        headerLayout.setBackgroundColor(getResources().getColor(R.color.cardView_dark_background));

        // Substitui a barra de ferramentas padrão pela barra de ferramentas personalizada
        setSupportActionBar(toolbar);

        // Define o título da barra de ferramentas
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.subs_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Rows get a vertical list layout with a divider between each pair.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Kept hidden until a fetch callback shows it again, so a pull to refresh cannot start
        // while the first load runs.
        swipeRefresh.setVisibility(View.GONE);

        // Verifica o status da internet
        NetworkChecker network = new NetworkChecker(this);
        if(network.isOnline()){

            fetchSubscriptions();
            // Filled at once from local data, whatever the fetch later returns.
            updatePlanCardView();

        }else{
            // In the offline branch nothing is requested; only the offline layout stays visible.
            swipeRefresh.setRefreshing(false);
            // Dispositivo offline
            offlineLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Botão "Home" na barra de ferramentas
        if (id == android.R.id.home) {
            // Finaliza a atividade atual e retorna à atividade anterior
            finish();
        }

        // Still passes the item to the superclass after finish.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners are set on every start rather than once in onCreate, and the account is synced
     * each time the screen becomes visible, for example when returning from PurchasePlanActivity.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Escuta a atualização a lista
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Hides the list while it reloads; the fetch callbacks show it again. In the
                // offline branch it stays hidden behind the offline layout.
                swipeRefresh.setVisibility(View.GONE);

                // Verifica o status da internet
                NetworkChecker network = new NetworkChecker(SubscriptionActivity.this);
                if(network.isOnline()){

                    fetchSubscriptions();
                    updatePlanCardView();

                }else{
                    swipeRefresh.setRefreshing(false);
                    // Dispositivo offline
                    offlineLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Compra de planos clicado
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SubscriptionActivity.this, PurchasePlanActivity.class));
            }
        });

        // Aplicar cupon acionado
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty field is rejected; a code made only of spaces is sent as
                // typed.
                if(couponInput.getText().toString().equals("")){
                    new ToastHelper(SubscriptionActivity.this).showErrorToast("Insira o código");
                }else{

                    String code = couponInput.getText().toString();
                    redeemCoupon(code);

                }
            }
        });

        requireLogin();
    }
}
