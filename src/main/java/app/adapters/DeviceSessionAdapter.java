/*
 * Lists a user's device sessions in a RecyclerView and lets the user disconnect any device except
 * the one running the app. bindItem fills each row and sets a click handler that opens a
 * confirmation dialog. Confirming calls disconnect, which sends an encrypted request built from
 * the user id, token and device id. When the decrypted reply reports success, the item at the
 * bound position gets the status "Desconectado" and the whole list is redrawn, so the row stays
 * visible with that status. The item list, user id and token come from the constructor and are
 * shared by all rows.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import api.service.DeviceApi;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import models.DeviceItem;
import models.DisconnectResult;
import network.ApiClient;
import app.api.model.ApiResponse;

public class DeviceSessionAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this with the caller's list, so the adapter reads the same list
     * object, and disconnect writes a status into its elements.
     */
    private List<DeviceItem> items = new ArrayList<>();
    private final Context context;
    private final String userId;
    private final String userToken;
    /**
     * Looks up the row's views once for each inflated row, so rebinding a recycled row does not
     * repeat the findViewById calls.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, subtitleText, positionText, platformText,timeText , dateText;
        public LinearLayout container;
        public DeviceViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            positionText = view.findViewById(R.id.top_position);
            titleText = view.findViewById(R.id.top_title);
            subtitleText = view.findViewById(R.id.top_detail);
            platformText = view.findViewById(R.id.top_subtitle);
            timeText = view.findViewById(R.id.top_watch_time);
            dateText = view.findViewById(R.id.top_date);
        }
    }

    public DeviceSessionAdapter(Context context, List<DeviceItem> items, String userId, String userToken) {
        this.context = context;
        this.items = items;
        this.userId = userId;
        this.userToken = userToken;
    }

    @Override
    public DeviceSessionAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stats_item, parent, false);
        return new DeviceViewHolder(view);
    }
    /**
     * Rows are numbered from 1 (position 0 shows "1"). A null item skips all binding, so a
     * recycled holder keeps the text and click listener of the row it showed before.
     */
    public void bindItem(DeviceSessionAdapter.DeviceViewHolder holder, int position) {
        DeviceItem item = items.get(position);
        if (item != null) {
            holder.positionText.setText((position + 1) + "");
            holder.titleText.setText(item.getDeviceName());

            //get current device android id when user is using the app
            if (AppUtils.getAndroidId(context).equalsIgnoreCase(item.getDeviceId().toLowerCase())) {
                // The stored device id is lowercased and then compared ignoring case, so an id
                // that differs only in case still marks this device as the current one.
                holder.titleText.setText(item.getDeviceName() + " (Atual)");
            }
            // A disconnected device stays listed until the next refresh, its status in the title.
            if (item.getStatus() != null) {
                // This overwrites the title set just above, so a device with a status shows the
                // status instead of the current-device mark, e.g. "Tablet (Desconectado)".
                holder.titleText.setText(item.getDeviceName() + " (" + item.getStatus() + ")");
            }

            holder.subtitleText.setText(item.getDetails());
            holder.platformText.setText(item.getPlatform());
            holder.timeText.setText(item.getTime());
            holder.dateText.setText(item.getDate());

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same current-device check as the title, so the app's own session
                    // gets a warning and no dialog opens.
                    if (AppUtils.getAndroidId(context).equalsIgnoreCase(item.getDeviceId().toLowerCase())) {
                        new ToastHelper(context).showWarning("Você não pode desconectar a si mesmo");
                        return;
                    }

                    // Passes the position captured at bind time; on success, disconnect marks the
                    // item at that index.
                    showDisconnectDialog(item.getDeviceName(),item.getDeviceId(),position);
                }
            });
        }
    }

    /**
     * Builds a cancelable custom dialog and replaces the %device% placeholder in the layout's
     * title text with the device name. Cancel and the close icon only dismiss the dialog. Confirm
     * starts disconnect and leaves the dialog open until a success reply closes it.
     */
    private void showDisconnectDialog(String deviceName, String deviceId,int position) {
        AlertDialog.Builder dialogs = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogLayout = inflater.inflate(R.layout.dialog_disconnect, null);
        dialogs.setView(dialogLayout);
        final AlertDialog dialog = dialogs.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.rounded_dialog_3);

        ImageView closeDialog = dialogLayout.findViewById(R.id.close_dialog);
        TextView confirmTxt = dialogLayout.findViewById(R.id.top_title);

        String confirm = confirmTxt.getText().toString();
        confirm = confirm.replace("%device%", deviceName);
        confirmTxt.setText(confirm);

        Button cancelButton = dialogLayout.findViewById(R.id.cancel_button);
        Button confirmButton = dialogLayout.findViewById(R.id.confirm_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { dialog.dismiss();  }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { dialog.dismiss(); }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnect(deviceId, dialog, position);
            }
        });

        dialog.show();
    }

    /**
     * Puts the user id, token and device id into a JSON object, encrypts it with AppConfig.ivKey,
     * and sends it as the payload together with AppConfig.apiKey. If encryption reports an error,
     * the method returns without sending a request.
     */
    private void disconnect(String deviceId, AlertDialog dialog,int position){
        DeviceApi api = ApiClient.getClient(context).create(DeviceApi.class);

        String payload = "";

        try {
            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put("user_token", userToken);
            object.put("device_id", deviceId);

            ApiResult data = ApiResult.encrypt(AppConfig.ivKey, object.toString());
            if (data.hasError()) {
                return;
            }

            payload = data.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = api.logoutDevice(AppConfig.apiKey, payload);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only HTTP 200 is examined further; any other code appears in an error toast. The
                // reply has two status layers, the envelope status and the DisconnectResult status
                // parsed by Gson from the decrypted data. Both must equal "success", ignoring
                // case.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult data = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (data.hasError()) {
                            new ToastHelper(context).showError(data.getError());
                            return;
                        }

                        Gson gson = new Gson();
                        DisconnectResult disconnected = gson.fromJson(data.getData(), DisconnectResult.class);

                        if (disconnected.getStatus().equalsIgnoreCase("success")) {
                            // Marking the item instead of removing it keeps the row count and
                            // positions unchanged. The redraw makes bindItem show the status in
                            // the title. The dialog closes only on this path, so after any error
                            // it stays open for a retry.
                            items.get(position).setStatus("Desconectado");
                            notifyDataSetChanged();

                            new ToastHelper(context).showSuccess(disconnected.getMessage());
                            dialog.dismiss();
                        } else {
                            new ToastHelper(context).showError(disconnected.getMessage());
                        }
                    } else {
                        new ToastHelper(context).showError(response.body().getMessage());
                    }
                } else {
                    new ToastHelper(context).showError("Erro Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                // A network or conversion failure shows the throwable's message, and the dialog
                // stays open.
                new ToastHelper(context).showError(throwable.getMessage());
            }
        });
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DeviceSessionAdapter.DeviceViewHolder) holder, position);
    }
}
