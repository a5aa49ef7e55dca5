/*
 * Shows the current user's check-in rows and lets them check in, talking to RedeemApi with
 * encrypted payloads. Both requests build the same JSON of user id and token from DatabaseHelper,
 * encrypt it with AppConfig.ivKey and send it with AppConfig.apiKey. Each answer then passes four
 * checks: the HTTP code, the envelope status, decryption of the envelope data, and the status
 * inside the parsed reply. loadCheckIns is the only writer of items, titleText and lastCheckIn;
 * items is the list the CheckInAdapter renders, and lastCheckIn decides whether the button sends a
 * check-in or only shows a toast. setupViews runs before onStart, which loads when online and does
 * nothing when setupViews left the adapter unset.
 */
package app.adult;

import app.adapters.CheckInAdapter;
import app.api.model.ApiResponse;
import app.api.model.CheckInResponse;
import app.api.model.StatusResponse;
import app.database.DatabaseHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import network.ApiClient;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import api.service.RedeemApi;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the user's check-ins from RedeemApi and shows an info dialog. The check-in button checks in
 * (redeem_purchase), or reports the check-in already made today.
 */
public class CheckInFragment extends Fragment {

    /**
     * Host activity, cast once in onCreateView; used as the context for dialogs, toasts and the
     * API client, and to switch to HomeFragment.
     */
    private MainActivity activity;
    /**
     * Local store that supplies the user id and token sent with every request and handed to the
     * adapter.
     */
    private DatabaseHelper session;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView infoButton;
    private CoordinatorLayout container;
    private ProgressBar progressBar;
    private Button checkInButton;
    private TextView titleText;
    /**
     * Shared by reference with the adapter, so rows only change through this list followed by a
     * notify.
     */
    private List items = new ArrayList<>();
    private CheckInAdapter adapter;
    private TextView statusText;
    /**
     * Empty until a successful load copies the server's value in; while it is non-empty, the
     * check-in button shows it in a toast instead of sending a request.
     */
    private String lastCheckIn = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured here, before onViewCreated, so setupViews and every callback can use it.
        activity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.layout_checkin,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the views here means every field exists, and the adapter is set or deliberately
        // left null, by the time onStart runs.
        setupViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A subscriber was sent home by setupViews, which then set no adapter: nothing to load.
        if (adapter == null) {
            return;
        }
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (networkChecker.isOnline()) {
            loadCheckIns();
        } else {
            // Offline: the status view shows the network error, both spinners stop, and the
            // container holding that text is revealed.
            statusText.setText(getString(R.string.network_error));
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            container.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews(View view) {
        session = new DatabaseHelper(activity);
        progressBar = view.findViewById(R.id.progress_bar_categories);
        // The spinner stays visible until a load answer or the offline branch hides it.
        progressBar.setVisibility(View.VISIBLE);
        container = view.findViewById(R.id.coordinatorLayout);
        refreshLayout = view.findViewById(R.id.refresh);
        infoButton = view.findViewById(R.id.infoButton);
        titleText = view.findViewById(R.id.title);
        checkInButton = view.findViewById(R.id.checkInButton);
        recyclerView = view.findViewById(R.id.checkInList);
        statusText = view.findViewById(R.id.emptyText);

        // When AccountHelper.isActive reports true, the fragment opens HomeFragment, shows an
        // error toast and returns before any adapter or listener is set, which is what onStart
        // checks for.
        if (AccountHelper.isActive(activity)) {
            activity.openFragment(new HomeFragment(), "home");
            new ToastHelper(activity).showErrorToast("Você não tem permissão para acessar essa pagina");
            return;
        }

        // setup recyclerview
        adapter = new CheckInAdapter(activity, items, session.getUser().getId(), session.getUser().getToken());
        // The layout manager gives a single vertical column. Fixed size is off because each reload
        // can change the row count.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);

        // Pull-to-refresh repeats the onStart logic: reload when online, otherwise the same
        // offline display.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkChecker networkChecker = new NetworkChecker(getContext());
                if (networkChecker.isOnline()) {
                    loadCheckIns();
                } else {
                    statusText.setText(getString(R.string.network_error));
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    container.setVisibility(View.VISIBLE);
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });

        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent while lastCheckIn holds a value. For example, a server value
                // of "amanhã" makes a tap only show the toast with that text.
                if (!lastCheckIn.isEmpty()) {
                    new ToastHelper(activity).showInfoToast("Você já fez o Check-in hoje, volte: " + lastCheckIn);
                } else {
                    checkIn();
                }
            }
        });
    }

    /**
     * Public, so it can be called again after a successful check-in. The request body is {user_id,
     * user_token}, encrypted before sending.
     */
    public void loadCheckIns() {
        RedeemApi api = ApiClient.getInstance(activity).create(RedeemApi.class);
        String request = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", session.getUser().getId());
            json.put("user_token", session.getUser().getToken());
            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            // On an encryption error, the method returns without sending any request.
            if (result.hasError()) {
                return;
            }
            request = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Raw Callback, so each use of the body is cast to ApiResponse.
        api.fetchRedeemInfo(AppConfig.apiKey, request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                t.printStackTrace();
                new ToastHelper(activity).showErrorToast(t.getMessage());
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Only HTTP 200 is parsed. Any other code is shown to the user as an error toast;
                // every failure stops both spinners and keeps the rows already shown.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // The envelope status is checked first; only a "success" envelope carries
                    // encrypted data worth decrypting.
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        // Decrypted with the same ivKey used to encrypt the request.
                        ApiResult result = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (result.hasError()) {
                            refreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            new ToastHelper(activity).showErrorToast(result.getError());
                            return;
                        }
                        // The decrypted JSON is parsed into CheckInResponse, which carries its own
                        // status separate from the envelope's.
                        CheckInResponse reply = new Gson().fromJson(result.getData(), CheckInResponse.class);
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        // Once a decrypted reply arrives, the container is hidden whatever the
                        // inner status says.
                        container.setVisibility(View.GONE);
                        checkInButton.setClickable(true);
                        // An inner "success" updates the title, lastCheckIn and rows; any other
                        // inner status only toasts its error and keeps the current rows.
                        if (reply.getStatus().equalsIgnoreCase("success")) {
                            titleText.setText(reply.getStatusText());
                            lastCheckIn = reply.getLastCheckIn();
                            // The answer replaces the rows, cleared right before the notify, so
                            // reloads never duplicate rows.
                            items.clear();
                            items.addAll(reply.getItems());
                            adapter.notifyDataSetChanged();
                        } else {
                            new ToastHelper(activity).showErrorToast(reply.getError());
                        }
                    } else {
                        // Envelope status other than "success": the envelope's own message is
                        // shown.
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        new ToastHelper(activity).showErrorToast(((ApiResponse) response.body()).getMessage());
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    new ToastHelper(activity).showErrorToast("Erro Código: " + response.code());
                }
            }
        });
    }

    /**
     * Checks in: RedeemApi.redeemPurchase with the user id and token, like loadCheckIns. On
     * success the list reloads, which also brings the new lastCheckIn.
     */
    private void checkIn() {
        // Left unassigned: each path below either sets it or returns, so it is definitely assigned
        // before use.
        String request;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", session.getUser().getId());
            json.put("user_token", session.getUser().getToken());
            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            // Encryption problems are shown to the user and end the method before the button is
            // disabled.
            if (result.hasError()) {
                new ToastHelper(activity).showErrorToast(result.getError());
                return;
            }
            request = result.getData();
        } catch (Exception e) {
            new ToastHelper(activity).showErrorToast(e.getMessage());
            return;
        }
        // Disabled while the request is in flight to stop repeated taps; both callbacks enable it
        // again first thing.
        checkInButton.setEnabled(false);
        RedeemApi api = ApiClient.getInstance(activity).create(RedeemApi.class);
        // Typed Callback<ApiResponse>, so the body needs no casts, unlike in loadCheckIns.
        api.redeemPurchase(AppConfig.apiKey, request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                checkInButton.setEnabled(true);
                // A non-200 code or a missing body ends here with the code in the toast, e.g.
                // "Erro Código: 500".
                if (response.code() != HttpURLConnection.HTTP_OK || response.body() == null) {
                    new ToastHelper(activity).showErrorToast("Erro Código: " + response.code());
                    return;
                }
                if (!response.body().getStatus().equalsIgnoreCase("success")) {
                    new ToastHelper(activity).showErrorToast(response.body().getMessage());
                    return;
                }
                ApiResult result = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                if (result.hasError()) {
                    new ToastHelper(activity).showErrorToast(result.getError());
                    return;
                }
                // The decrypted payload is a StatusResponse whose message is shown on success and
                // on failure alike.
                StatusResponse reply = new Gson().fromJson(result.getData(), StatusResponse.class);
                if (reply.getStatus().equalsIgnoreCase("success")) {
                    new ToastHelper(activity).showSuccessToast(reply.getMessage());
                    // The server's success message is toasted, then the list is fetched again.
                    loadCheckIns();
                } else {
                    new ToastHelper(activity).showErrorToast(reply.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                checkInButton.setEnabled(true);
                new ToastHelper(activity).showErrorToast(t.getMessage());
            }
        });
    }

    /**
     * Builds the info dialog from dialog_coins. It is not cancelable, so the back key and outside
     * touches leave it open and only closeButton dismisses it.
     */
    public void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_coins, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // The window exists only after create(), so the background is set here and not on the
        // builder.
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);

        ImageButton closeButton = dialogView.findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
