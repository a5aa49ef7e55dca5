/*
 * Runs the checkout screen for one plan. The user picks a duration code and a display count, may
 * apply a coupon, picks a payment method from a grid the server fills, and enters an e-mail and,
 * when that field is shown, a CPF. Each pick sends the plan id, user id, duration, displays and
 * coupon id to the server as encrypted JSON, and the decrypted price summary refills the three
 * price labels. onCreate wires the cards and starts the first price and payment-method requests,
 * and onStart attaches the pay handler, which validates the inputs and calls startPayment.
 * startPayment reads the public action, externalUrl and paymentMethod fields to pick one of three
 * launch routes; this class never assigns them beyond paymentMethod's empty default.
 */
package com.torlaria.mobile;

import api.service.PaymentApi;

import app.adapters.PlansAdapter;
import app.api.model.CouponResponse;
import app.api.model.PaymentSettingsResponse;
import app.api.model.ApiResponse;
import app.api.model.PriceSummary;
import app.database.DatabaseHelper;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.MaskWatcherFactory;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import network.ApiClient;

public  class PurchasePlanSettingsActivity extends AppCompatActivity {
    /**
     * Duration code sent to the server, not a month count: the cards set 1 for one month, 2 for
     * six months and 3 for a year. It starts at 1 to match the month card highlighted in onCreate.
     */
    int duration = 1;
    /**
     * Number of displays, from 1 to 4 via the display cards; it starts at 1 to match the first
     * display card highlighted in onCreate.
     */
    int displays  = 1;
    /**
     * Parsed from the launching intent in onCreate and sent with every request; it is 0 only until
     * then.
     */
    int planId = 0;
    int mode = 1;
    /**
     * Local store read for the signed-in user's id and e-mail and for the stored settings, such as
     * the API base URL and the banner text.
     */
    private DatabaseHelper session;
    /**
     * Template for the open_external route; startPayment replaces the %email%, %plan%, %display%
     * and %duration% placeholders in it.
     */
    public String externalUrl;
    /**
     * The empty default makes the pay handler stop at the payment-method check until something
     * else sets this field.
     */
    public String paymentMethod = "";
    /**
     * Read by startPayment, ignoring case: open_internal and open_external each pick a route, and
     * any other value picks the PaymentProcessing route.
     */
    public String action;
    private CardView cardMonth;
    private CardView cardSixMonths;
    private CardView cardYear;
    
    private CardView cardDisplays1;
    private CardView cardDisplays2;
    private CardView cardDisplays3;
    private CardView cardDisplays4;
    private TextView durationLabel;
   
    private EditText emailInput;
    private EditText cpfInput;
    public TextView paymentMethodLabel;
    private TextView totalPriceLabel;
    private TextView discountPriceLabel;
    private TextView originalPriceLabel;
    private Button payButton;
    /**
     * All three are filled from the price summary: totalPrice from its subtotal, discountPrice
     * from its discount and originalPrice from its total. They stay null until the first
     * successful reply.
     */
    Double totalPrice;
    Double originalPrice;
    Double discountPrice;
    private PlansAdapter adapter;
    private RecyclerView methodList;
    int maxCount=3;
    /**
     * The same list object is handed to the adapter in onCreate, so fetchPlans appends to it and
     * then notifies the adapter.
     */
    private List plans;
    /**
     * Name from the last price summary; it is put into the external URL and into the title of the
     * internal payment page.
     */
    String planName;
    private RelativeLayout headerLayout;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    /**
     * Its visibility decides whether the pay handler checks the CPF at all; this class only reads
     * it.
     */
    public LinearLayout cpfLayout;
    public android.view.View separator;
    private EditText couponInput;
    private Button couponButton;
    /**
     * Set from the server's reply in applyCoupon and sent as coupon_id with every later price
     * request, so changing duration or displays keeps the coupon.
     */
    int couponId=0;
    private RelativeLayout rootLayout;

    /**
     * Must run after setContentView and before any listener or inset code in onCreate touches
     * these fields, which are null until it runs.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        cardMonth = findViewById(R.id.card_month);
        cardSixMonths = findViewById(R.id.card_six_months);
        cardYear = findViewById(R.id.card_year);
        cardDisplays1 = findViewById(R.id.card_displays1);
        cardDisplays2 = findViewById(R.id.card_displays2);
        cardDisplays3 = findViewById(R.id.card_displays3);
        cardDisplays4 = findViewById(R.id.card_displays4);
        durationLabel = findViewById(R.id.duration_label);
        emailInput = findViewById(R.id.email_input);
        cpfInput = findViewById(R.id.cpf_input);
        paymentMethodLabel = findViewById(R.id.payment_method_label);
        totalPriceLabel = findViewById(R.id.total_price_label);
        discountPriceLabel = findViewById(R.id.discount_price_label);
        originalPriceLabel = findViewById(R.id.original_price_label);
        payButton = findViewById(R.id.pay_button);
        headerLayout = findViewById(R.id.header_layout);
        bannerLayout = findViewById(R.id.banner_container);
        bannerText = findViewById(R.id.banner_label);
        methodList = findViewById(R.id.methodList);
        cpfLayout = findViewById(R.id.cpf_layout);
        separator = findViewById(R.id.separator);
        couponButton = findViewById(R.id.coupon_button);
        couponInput = findViewById(R.id.coupon_input);
        // The mask pattern is 14 characters long, the same minimum length the pay handler requires
        // of the CPF text, and it holds the dot and dash that handler also looks for.
        cpfInput.addTextChangedListener(MaskWatcherFactory.create(cpfInput, "###.###.###-##"));
    }

    /**
     * Called from onStart, so the account is synced each time the screen becomes visible,
     * including when the user comes back from a payment page.
     */
    private void loadCheckout() {
        AccountHelper.syncAccount(this);
    }
    private void updatePriceLabels(){
        // NumberFormat.format throws on a null Double, which is what the fields hold before the
        // first price reply, so the catch shows R$ 0,00 in all three labels instead.
        try{
            totalPriceLabel.setText(NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(totalPrice));
            discountPriceLabel.setText(NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(discountPrice));
            originalPriceLabel.setText(NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(originalPrice));
        }catch (Exception e){
            e.printStackTrace();
            totalPriceLabel.setText("R$ 0,00");
            discountPriceLabel.setText("R$ 0,00");
            originalPriceLabel.setText("R$ 0,00");
        }
    }

    // Métodos de Conexão para recuperar dados
    public void fetchPlans(int plan_id){
        // Sends plan_id and user_id as JSON encrypted by ApiResult.encrypt; if encryption reports
        // an error, the method returns without sending anything.
        PaymentApi api = ApiClient.getRetrofit(this).create(PaymentApi.class);
        String apiKey = AppConfig.apiKey;
        String data = "";
        try{
            JSONObject json =  new JSONObject();
            json.put("plan_id",plan_id);
            json.put("user_id",session.getUser().getId());
            ApiResult dataResult = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (dataResult.isError()){return;}
            data = dataResult.getData();
        }catch(Exception  e){
            // An exception while building the JSON leaves data as the empty string, and the
            // request below is still sent.
            e.printStackTrace();
        }
        // The reply is checked in three stages: the HTTP code, then the outer status, then the
        // status inside the decrypted payload. Any failed stage shows a toast and leaves the grid
        // as it is.
        api.fetchPaymentSettings(apiKey,data).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, Throwable t) {
                // Network or conversion failures reach the user only as a toast with the
                // throwable's message.
                t.printStackTrace();
                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any value other than 200 from response.code() is shown to the user as an error
                // code, and nothing on screen changes.
                if (response.code() == 200) {
                    ApiResponse resp = (ApiResponse) response.body();
                    if(resp.getStatus().equalsIgnoreCase("success")){
                        ApiResult decResult = ApiResult.decrypt(AppConfig.ivKey, resp.getData());
                        if (decResult.isError()) {
                            new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(decResult.getErrorMessage());
                            return;
                        }
                        Gson gson = new Gson();
                        PaymentSettingsResponse plansRes = gson.fromJson(decResult.getData(), PaymentSettingsResponse.class);
                        if(plansRes.getStatus().equalsIgnoreCase("success")){
                            // addAll appends to what is already there; onCreate calls fetchPlans
                            // once, right after creating the empty list, so the grid shows only
                            // this reply's entries.
                            plans.addAll(plansRes.getPaymentSettingsList());
                            adapter.notifyDataSetChanged();
                        }else{
                            new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(plansRes.getMessage());
                        }
                    }else{
                        new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(resp.getMessage());
                    }
                } else {
                    new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Erro Código: "+response.code());
                }
            }
        });
    }

    public void startPayment(){
    // Called from the pay handler in onStart once every field check has passed; without a
    // connection it only shows a toast.
    NetworkChecker checkConnection = new NetworkChecker(this);
    if (checkConnection.isConnected()) {
        // The open_internal route opens TermsActivity on the server's payment page and does not
        // finish this screen, so it stays on the back stack under that page.
        if (action.equalsIgnoreCase("open_internal")) {
            Intent web = new Intent(PurchasePlanSettingsActivity.this, TermsActivity.class);
            // The query carries method, plan id, user id, e-mail, CPF, displays and duration code;
            // for example, plan 7 with six months and two displays gives planid=7 and ends with
            // &displays=2&duration=2.
            web.putExtra("url",
                    session
                    .getSettings().getConfig().getApiBaseUrl() +
                            "/payment?method=" + paymentMethod + "&planid=" + planId + "&userid=" + session.getUser().getId() + "&email="
                            + emailInput.getText().toString() + "&cpf=" + cpfInput.getText().toString() + "&displays=" + displays + "&duration=" + duration);
            web.putExtra("title", "Pagando Plano: " + this.planName);
            this.startActivity(web);

        } else if (action.equalsIgnoreCase("open_external")) {
            try {
                // For example, with duration 3 and displays 4, %duration% becomes 3 and %display%
                // becomes 4. A null externalUrl or planName, or no app able to handle the view
                // intent, throws inside this try and ends in the toast below.
                String url = externalUrl
                        .replace("%email%", emailInput.getText().toString())
                        .replace("%plan%", planName)
                        .replace("%display%", displays + "")
                        .replace("%duration%", duration + "");
                Intent web = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the viewing app start in its own task; REORDER_TO_FRONT brings an
                // instance already in that task to the front instead of adding another.
                web.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                web.setData(Uri.parse(url));
                this.startActivity(web);
            } catch (Exception e) {
                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Não foi possivel inciar o processo de pagamento");
            }
        } else {
            // Any other action value opens PaymentProcessing with the same URL as the internal
            // route and finishes this screen, so pressing back from it does not return to
            // checkout.
            Intent web = new Intent(PurchasePlanSettingsActivity.this, PaymentProcessing.class);
            web.putExtra("url",
                    session
                    .getSettings().getConfig().getApiBaseUrl() +
                            "/payment?method=" + paymentMethod + "&planid=" + planId + "&userid=" + session.getUser().getId() + "&email="
                            + emailInput.getText().toString() + "&cpf=" + cpfInput.getText().toString() + "&displays=" + displays + "&duration=" + duration);
            this.startActivity(web);
            finish();
        }
    } else {
        new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Sem conexão com a internet!");
    }
}
    /**
     * Builds the same kind of encrypted JSON as fetchPlans, plus duration, displays and the
     * current couponId. The displays parameter hides the field of the same name, so the card
     * handlers set the field themselves before calling.
     */
    public void fetchPlanDetails(int plan_id, int durationId, int displays){
        PaymentApi api = ApiClient.getRetrofit(this).create(PaymentApi.class);
        String apiKey = AppConfig.apiKey;
        String data = "";
        try{
            JSONObject json =  new JSONObject();
            json.put("plan_id",plan_id);
            json.put("user_id",session.getUser().getId());
            json.put("duration",durationId);
            json.put("displays",displays);
            json.put("coupon_id",couponId);
            ApiResult dataResult = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (dataResult.isError()){return;}
            data = dataResult.getData();
        }catch(Exception  e){
            e.printStackTrace();
        }
        // The reply goes through the same three stages as in fetchPlans; only a fully successful
        // summary changes planName, the prices and the pay button.
        api.checkPaymentValue(apiKey,data).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    ApiResponse resp = (ApiResponse) response.body();
                    if(resp.getStatus().equalsIgnoreCase("success")){
                            ApiResult decResult = ApiResult.decrypt(AppConfig.ivKey, resp.getData());
                            if (decResult.isError()) {
                                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(decResult.getErrorMessage());
                                return;
                            }
                            Gson gson = new Gson();
                            PriceSummary summaryAmount = gson.fromJson(decResult.getData(), PriceSummary.class);
                            if(summaryAmount.getStatus().equalsIgnoreCase("success")){
                               // Double.parseDouble throws on a null or non-numeric value, such as
                               // a subtotal of abc. The catch then sets the name to None and the
                               // prices to zero, and makes the pay button not clickable.
                               try {
                                   planName = summaryAmount.getPlanName();
                                   totalPrice = Double.parseDouble(summaryAmount.getSubtotal());
                                   discountPrice = Double.parseDouble(summaryAmount.getDiscount());
                                   originalPrice = Double.parseDouble(summaryAmount.getTotal());
                                   updatePriceLabels();
                                   // The pay button becomes clickable again once a summary parses,
                                   // even after an earlier failed one.
                                   payButton.setClickable(true);
                               }catch (Exception e){
                                   e.printStackTrace();
                                   new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Erro ao sincronizar detalhes do plano");
                                   planName = "None";
                                   totalPrice = 0.0;
                                   discountPrice = 0.0;
                                   originalPrice = 0.0;
                                   payButton.setClickable(false);
                               }
                            }else{
                                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(summaryAmount.getMessage());
                            }
                    }else{
                        new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(resp.getMessage());
                    }
                } else {
                    new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Erro Código: "+response.code());
                }
            }
        });
    }

    /**
     * Sends plan_id, user_id and the typed code as encrypted JSON; on a successful reply, it
     * stores the coupon id and asks for new prices.
     */
    public void applyCoupon(int plan_id, String couponcode){
        PaymentApi api = ApiClient.getRetrofit(this).create(PaymentApi.class);
        String apiKey = AppConfig.apiKey;
        String data = "";
        try{
            JSONObject json =  new JSONObject();
            json.put("plan_id",plan_id);
            json.put("user_id",session.getUser().getId());
            json.put("code",couponcode);
            ApiResult dataResult = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (dataResult.isError()){return;}
            data = dataResult.getData();
        }catch(Exception  e){
            e.printStackTrace();
        }
        api.checkCoupon(apiKey,data).enqueue(new Callback(){
            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    ApiResponse resp = (ApiResponse) response.body();
                    if(resp.getStatus().equalsIgnoreCase("success")){
                            ApiResult decResult = ApiResult.decrypt(AppConfig.ivKey, resp.getData());
                            if (decResult.isError()) {
                                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(decResult.getErrorMessage());
                                return;
                            }
                            Gson gson = new Gson();
                            CouponResponse coupon = gson.fromJson(decResult.getData(), CouponResponse.class);
                            if(coupon.getStatus().equalsIgnoreCase("success")){
                                couponId = Integer.parseInt(coupon.getCouponId());
                                // fetchPlanDetails only queues its request, so the
                                // updatePriceLabels call below redraws the prices already held;
                                // the prices for the new coupon_id appear when that request's
                                // callback runs.
                                fetchPlanDetails(planId,duration,displays);
                                updatePriceLabels();
                            }else{
                                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(coupon.getMessage());
                            }
                    }else{
                        new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast(resp.getMessage());
                    }
                } else {
                    new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Erro Código: "+response.code());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before anything else, because the banner, e-mail prefill and every request below
        // read from it.
        session = new DatabaseHelper(this);
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The plan theme is applied before super.onCreate and setContentView, so the views
        // inflated below are styled by it.
        AppUtils.applyPlanTheme(this);
        int planColor = AppUtils.getPlanColor(this);
        super.onCreate(savedInstanceState);
        // With the decor no longer fitting the system windows, the content draws under the system
        // bars, which is why insets are applied to rootLayout right after bindViews.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_purchaseplan_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Configurações do Plano");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bindViews();
        WindowInsetsHelper.applyAllInsets(rootLayout);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "purchase_plan_settings_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        headerLayout.setBackgroundColor(planColor);
       // The banner is made visible only when the payment display text is non-null and non-empty;
       // otherwise it keeps its layout default.
       if(session.getSettings().getPaymentConfig().getPaymentTextDisplays() != null && !session.getSettings().getPaymentConfig().getPaymentTextDisplays().isEmpty()){
           bannerLayout.setVisibility(View.VISIBLE);
           bannerText.setText(session.getSettings().getPaymentConfig().getPaymentTextDisplays());
       }
        // Prefilled from the stored user, but the field stays editable, and the pay handler checks
        // whatever text it holds at click time.
        emailInput.setText(session.getUser().getEmail());
        paymentMethodLabel.setText(paymentMethod);
        // The launching intent has to carry the plan id as a numeric string under the key id; a
        // missing or non-numeric value makes parseInt throw here.
        planId = Integer.parseInt(getIntent().getStringExtra("id"));
        // The month card starts highlighted to match the default duration code 1, just as the
        // first display card matches displays 1 further down.
        cardMonth.setCardBackgroundColor(planColor);
 // Each duration card gives itself the plan color, sets the other two to colorAccent, stores its
 // code and asks for new prices with the current display count.
 cardMonth.setOnClickListener(new android.view.View.OnClickListener() {
    public void onClick(android.view.View v) {
        cardMonth.setCardBackgroundColor(planColor);
        cardSixMonths.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        cardYear.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        duration = 1;
        durationLabel.setText("1 Mês: Seu plano durará apenas 30 dias");
        fetchPlanDetails(planId, duration, displays);
    }
});

cardSixMonths.setOnClickListener(new android.view.View.OnClickListener() {
    public void onClick(android.view.View v) {
        cardMonth.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        cardSixMonths.setCardBackgroundColor(planColor);
        cardYear.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        duration = 2;
        durationLabel.setText("6 Meses: Seu plano durará 180 dias");
        fetchPlanDetails(planId, duration, displays);
    }
});

cardYear.setOnClickListener(new android.view.View.OnClickListener() {
    public void onClick(android.view.View v) {
        cardMonth.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        cardSixMonths.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
        cardYear.setCardBackgroundColor(planColor);
        duration = 3;
        durationLabel.setText("1 Ano: Seu plano durará 365 dias");
        fetchPlanDetails(planId, duration, displays);
    }
});
        // Configura os displays
        cardDisplays1.setCardBackgroundColor(planColor);
        // The display cards follow the same pattern for counts 1 to 4. Each stores its count in
        // the field before calling fetchPlanDetails, so a later duration change keeps that count.
        cardDisplays1.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                cardDisplays1.setCardBackgroundColor(planColor);
                cardDisplays2.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays3.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays4.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                displays = 1;
                fetchPlanDetails(planId, duration, 1);
            }
        });

        cardDisplays2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                cardDisplays1.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays2.setCardBackgroundColor(planColor);
                cardDisplays3.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays4.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                displays = 2;
                fetchPlanDetails(planId, duration, 2);
            }
        });

        cardDisplays3.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                cardDisplays1.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays2.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays3.setCardBackgroundColor(planColor);
                cardDisplays4.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                displays = 3;
                fetchPlanDetails(planId, duration, 3);
            }
        });

        cardDisplays4.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                cardDisplays1.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays2.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays3.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                cardDisplays4.setCardBackgroundColor(planColor);
                displays = 4;
                fetchPlanDetails(planId, duration, 4);
            }
        });

        // First price request with the defaults, so the labels and the pay button get server
        // values without a tap.
        fetchPlanDetails(planId, duration, displays);
        // Adiciona o botão de Cupom
        couponButton.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Only an empty field is rejected here; any non-empty text is sent to the
                        // server, which decides whether the coupon is valid.
                        if(couponInput.getText().toString().length()>0){
                            applyCoupon(planId, couponInput.getText().toString());
                        }else{
                            new app.ui.ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Cupom Invalido!");
                        }
                    }
                }
        );

        // Item Gerador dos Metodos de Pagamento e fetchPlans relacionado
        plans = new ArrayList<>();
        // The list is created and wrapped by the adapter before fetchPlans is called, because that
        // request's callback appends to this list and notifies this adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        methodList.setLayoutManager(gridLayoutManager);
        methodList.setHasFixedSize(false);
        methodList.setNestedScrollingEnabled(false);
        // With no item animator, notifyDataSetChanged redraws the grid without change animations.
        methodList.setItemAnimator(null);
        adapter = new PlansAdapter(this, plans);
        adapter.setHasStableIds(true);
        methodList.setAdapter(adapter);
        fetchPlans(planId);
        // If no price reply has arrived yet, the price fields are still null and this shows the R$
        // 0,00 fallback.
        updatePriceLabels();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toolbar's up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Attached in onStart, so the handler is set again each time the screen becomes visible;
        // it reads the fields' current values when the button is clicked.
        payButton.setOnClickListener(new android.view.View.OnClickListener() {
        public void onClick(android.view.View v) {
            // Validação dos campos
            if (emailInput.getText().toString().equalsIgnoreCase("")) {
                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Preencha o E-mail");
                return;
            }
            // An e-mail passes only if it does not contain @mail.com and AccountHelper accepts it;
            // failing either test goes straight to the E-mail invalido toast in the else branch.
            if (!emailInput.getText().toString().contains("@mail.com") &&
               AccountHelper.isValidEmail(emailInput.getText().toString())) {
                
                // The three CPF checks apply only while cpfLayout is visible; when it is hidden,
                // the CPF text is passed on as typed, even if it is empty.
                if (cpfLayout.getVisibility() == View.VISIBLE && cpfInput.getText().toString().equalsIgnoreCase("")) {
                    new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Informe seu CPF");
                    return;
                }
                if (cpfLayout.getVisibility() == View.VISIBLE && 
                    !(cpfInput.getText().toString().contains(".") && cpfInput.getText().toString().contains("-"))) {
                    new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("CPF Invalido");
                    return;
                }
                // 14 is the full masked length, as in 123.456.789-09. A partial 123.456.7 already
                // failed the dot-and-dash check above, while 123.456.789- has both and fails here
                // at 12 characters.
                if (cpfLayout.getVisibility() == View.VISIBLE && cpfInput.getText().length() < 14) {
                    new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("CPF Invalido");
                    return;
                }
                // The comparison uses equals, so only the exact empty string is rejected as no
                // method chosen.
                if (paymentMethod.equals("")) {
                    new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("Escolha um Metodo de Pagamento");
                    return;
                }

                startPayment();
            } else {
                new ToastHelper(PurchasePlanSettingsActivity.this).showErrorToast("E-mail invalido");
            }
        }
    });
        // Runs on every start, after the pay handler is attached.
        loadCheckout();
    }
}
