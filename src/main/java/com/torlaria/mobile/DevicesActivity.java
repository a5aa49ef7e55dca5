/*
 * Shows the signed-in user's access token and the list of device sessions returned by the server.
 * onCreate binds the views, gives the adapter the shared devices list, and sets up the copy and
 * show/hide controls. It then calls fetchDevices if a connection is available, or shows an offline
 * message otherwise; swipe-to-refresh repeats the same check. fetchDevices encrypts the stored
 * user id and token, sends them through DeviceApi, decrypts the reply and parses it into a
 * DisconnectResult. That result sets the token text and replaces the list contents in place before
 * the adapter is notified.
 */
package com.torlaria.mobile;

import androidx.core.content.res.ResourcesCompat;

import app.api.model.ApiResponse;

import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import network.ApiClient;
import api.service.DeviceApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.DeviceSessionAdapter;
import app.database.DatabaseHelper;
import models.DisconnectResult;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class DevicesActivity extends AppCompatActivity
{
    /**
     * Backs the adapter built in onCreate and is never reassigned, so fetchDevices must clear and
     * refill this same instance rather than replace it.
     */
    private List devices = new ArrayList();
    private DeviceSessionAdapter adapter;
    /**
     * False masks the token with PasswordTransformationMethod. The toggle card flips it. It is not
     * saved, so a recreated activity starts masked again.
     */
    private boolean tokenVisible = false;
    private TextView messageText;

    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private CardView copyCard;
    private CardView toggleCard;
    private ImageView toggleIcon;
    private TextView tokenText;
    private RecyclerView devicesList;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout backgroundLayout;
    private ProgressBar progressBar;
    private ScrollView contentScroll;
    /**
     * Supplies the stored user whose id and token go to both the adapter and the list request, so
     * getUser() must return a user whenever this screen opens.
     */
    private DatabaseHelper session;

    // Bind all views
    private void bindViews()
    {
        rootLayout = findViewById(R.id.root_layout);
        toolbar = findViewById(R.id.toolbar);
        coordinatorLayout = findViewById(R.id.coordinator);
        copyCard = findViewById(R.id.copy_card);
        toggleCard = findViewById(R.id.toggle_card);
        toggleIcon = findViewById(R.id.toggle_icon);
        tokenText = findViewById(R.id.token_text);
        devicesList = findViewById(R.id.devices_list);
        refreshLayout = findViewById(R.id.refresh_layout);
        backgroundLayout = findViewById(R.id.background);
        contentScroll = findViewById(R.id.content_scroll);
        // The content stays hidden and the spinner stays visible until fetchDevices gets a
        // successful reply; the offline branches hide the spinner without showing the content.
        contentScroll.setVisibility(View.GONE);
        messageText = findViewById(R.id.message_text);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Created before the adapter at construction time because the adapter takes the user id
        // and token from it.
        session = new DatabaseHelper(this);
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Draws behind the system bars; applyAllInsets below pads the root so the content is not
        // covered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_devices);

        // Bind views
        bindViews();

        WindowInsetsHelper.applyAllInsets(rootLayout);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("Token de Acesso");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tints the background with the colour that AppUtils derives for the user's plan.
        backgroundLayout.setBackgroundColor(AppUtils.getPlanColor(this));
        devicesList.setLayoutManager(new LinearLayoutManager(this));
        devicesList.setHasFixedSize(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(DevicesActivity.this, LinearLayoutManager.VERTICAL);
        devicesList.addItemDecoration(dividerItemDecoration);
        adapter = new DeviceSessionAdapter(DevicesActivity.this, devices, session.getUser().getUserId(), session.getUser().getUserToken());
        devicesList.setAdapter(adapter);
        // Copies the text held by tokenText, not what is displayed. The transformation method only
        // changes how it is drawn, so the raw token is copied even while masked. Before the first
        // successful fetch it copies the layout's initial text.
        copyCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("Token de Acesso", tokenText.getText());
                    myClipboard.setPrimaryClip(myClip);
                    new ToastHelper(DevicesActivity.this).showWarningToast("C\u00f3digo copiado com sucesso!");
                }
                catch (Exception e)
                {
                    new ToastHelper(DevicesActivity.this).showErrorToast("Erro ao copiar: " + e.getMessage());
                }
            }});

        // Applies the initial mask state with the same two branches the toggle uses, so the icon
        // and the masking agree from the first frame.
        if (tokenVisible == false)
        {
            toggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye));
            tokenText.setTransformationMethod(new PasswordTransformationMethod());
        }
        else
        {
            toggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide));
            tokenText.setTransformationMethod (new SingleLineTransformationMethod());
        }

        toggleCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flips the flag before applying it, so the first tap goes from false to true and
                // shows the hide icon and the plain single-line token.
                tokenVisible = !tokenVisible;
                if(tokenVisible == false)
                {
                    toggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye));
                    tokenText.setTransformationMethod(new PasswordTransformationMethod());
                }
                else
                {
                    toggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide));
                    tokenText.setTransformationMethod(new SingleLineTransformationMethod());
                }
            }
        });

        // On pull it reloads when online. Offline, it takes the same branch as the startup check:
        // it hides the spinner and the content, shows the coordinator with the message, and stops
        // the refresh animation.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (new NetworkChecker(DevicesActivity.this).isConnected())
                {
                    fetchDevices();
                }
                else
                {
                    messageText.setText(getString(R.string.firewall_exception_found));
                    progressBar.setVisibility(View.GONE);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                    contentScroll.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        if (new NetworkChecker(this).isConnected())
        {
            fetchDevices();
        }
        else
        {
            messageText.setText(getString(R.string.firewall_exception_found));
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The toolbar's up arrow closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchDevices()
    {
        DeviceApi api = ApiClient.getClient(DevicesActivity.this).create(DeviceApi.class);
        // Sent as the payload; it only receives a value if encryption succeeds inside the try.
        String cipheredData = "";
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", session.getUser().getUserId());
            jsonObject.put("user_token", session.getUser().getUserToken());

            // Encrypts the JSON object with keys user_id and user_token using AppConfig.ivKey.
            ApiResult encryptionResult = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());

            // Verifica se houve erro na criptografia
            if (encryptionResult.hasError())
            {
                // Returns before any request is sent and shows no message.
                return;
            }

            // Usa os dados criptografados
            cipheredData = encryptionResult.getData();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The API key travels as a separate argument alongside the encrypted payload.
        Call<ApiResponse> call = api.listDevices(AppConfig.apiKey, cipheredData);
        // Runs asynchronously. Retrofit's Android default delivers these callbacks on the main
        // thread, which the view updates below rely on.
        call.enqueue(new Callback<ApiResponse>()
        {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t)
            {
                // A network failure only stops both indicators; no message is shown and the list
                // keeps its previous contents.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response)
            {
                // Success needs three checks in turn: HTTP 200, the outer body status equal to
                // "success" ignoring case, then the decrypted inner status. For example, a 200
                // reply whose body status is "error" shows the body's message instead.
                if (response.code() == 200)
                {
                    if (response.body().getStatus().equalsIgnoreCase("success"))
                    {
                        // The indicators are cleared and the content is shown before decryption,
                        // so a decryption or inner-status error leaves the previous token and list
                        // visible.
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        contentScroll.setVisibility(View.VISIBLE);

                        ApiResult decryptionResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());

                        // Verifica se houve erro na descriptografia
                        if (decryptionResult.hasError())
                        {
                            new ToastHelper(DevicesActivity.this).showErrorToast(decryptionResult.getError());
                            return;
                        }

                        // Gson maps the decrypted JSON string onto DisconnectResult, which carries
                        // the status, the message, the token and the devices.
                        DisconnectResult disconnectResult = new Gson().fromJson(decryptionResult.getData(), DisconnectResult.class);

                        if (disconnectResult.getStatus().equalsIgnoreCase("success"))
                        {
                            // Clearing before addAll makes each refresh replace the list instead
                            // of appending duplicates.
                            devices.clear();
                            tokenText.setText(disconnectResult.getToken());
                            // The bold font is applied once a real token from the server is shown.
                            Typeface typeface = ResourcesCompat.getFont(DevicesActivity.this, R.font.inter_bold);
                            tokenText.setTypeface(typeface);
                            devices.addAll(disconnectResult.getDevices());
                            adapter.notifyDataSetChanged();

                        }
                        else
                        {
                            new ToastHelper(DevicesActivity.this).showErrorToast(disconnectResult.getMessage());
                        }
                    }
                    else
                    {
                        new ToastHelper(DevicesActivity.this).showErrorToast(response.body().getMessage());
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }
                else
                {
                    // Any non-200 code, for example 500, is shown as a toast with the numeric
                    // code.
                    new ToastHelper(DevicesActivity.this).showErrorToast("Erro C\u00f3digo: " + response.code());
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
