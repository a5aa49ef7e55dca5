package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.R;

import java.util.List;

import org.json.JSONObject;

import api.service.RedeemApi;
import app.api.model.ApiResponse;
import app.api.model.CheckInResponse;
import app.api.model.StatusResponse;
import app.ui.ApiResult;
import app.ui.ToastHelper;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows of the check-in screen: the rewards of redeem_info. The redeem button of a row asks the
 * server (redeem_purchase) to spend the user's coins on that reward and shows its answer.
 */
public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.CheckInViewHolder> {

    private final Context context;
    private final List items;
    private final String userId;
    private final String userToken;

    /**
     * The list is kept by reference; the fragment fills it and notifies.
     */
    public CheckInAdapter(Context context, List items, String userId, String userToken) {
        this.context = context;
        this.items = items;
        this.userId = userId;
        this.userToken = userToken;
    }

    public class CheckInViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descriptionText;
        public TextView coinsText;
        public Button redeemButton;

        public CheckInViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.checkInItemTitle);
            descriptionText = view.findViewById(R.id.checkInItemDescription);
            coinsText = view.findViewById(R.id.checkInItemCoins);
            redeemButton = view.findViewById(R.id.checkInItemRedeem);
        }
    }

    @NonNull
    @Override
    public CheckInViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkin, parent, false);
        return new CheckInViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckInViewHolder holder, int position) {
        CheckInResponse.Item item = (CheckInResponse.Item) items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getDescription());
        holder.coinsText.setText(item.getCoins() + " moedas");
        holder.redeemButton.setEnabled(true);
        holder.redeemButton.setOnClickListener(v -> redeem(item, holder.redeemButton));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sends {user_id, user_token, item_id} encrypted with AppConfig.ivKey. The button stays
     * disabled while the request is in flight, so one tap sends one request.
     */
    private void redeem(CheckInResponse.Item item, Button button) {
        String request;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            json.put("user_token", userToken);
            json.put("item_id", item.getId());
            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (result.hasError()) {
                new ToastHelper(context).showErrorToast(result.getError());
                return;
            }
            request = result.getData();
        } catch (Exception e) {
            new ToastHelper(context).showErrorToast(e.getMessage());
            return;
        }
        button.setEnabled(false);
        RedeemApi api = ApiClient.getInstance(context).create(RedeemApi.class);
        api.redeemPurchase(AppConfig.apiKey, request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                button.setEnabled(true);
                if (response.code() != 200 || response.body() == null) {
                    new ToastHelper(context).showErrorToast("Erro Código: " + response.code());
                    return;
                }
                if (!"success".equalsIgnoreCase(response.body().getStatus())) {
                    new ToastHelper(context).showErrorToast(response.body().getMessage());
                    return;
                }
                ApiResult result = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                if (result.hasError()) {
                    new ToastHelper(context).showErrorToast(result.getError());
                    return;
                }
                StatusResponse reply = new Gson().fromJson(result.getData(), StatusResponse.class);
                if (reply != null && "success".equalsIgnoreCase(reply.getStatus())) {
                    new ToastHelper(context).showSuccessToast(reply.getMessage());
                } else {
                    new ToastHelper(context).showErrorToast(reply != null ? reply.getMessage() : null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                button.setEnabled(true);
                new ToastHelper(context).showErrorToast(t.getMessage());
            }
        });
    }
}
