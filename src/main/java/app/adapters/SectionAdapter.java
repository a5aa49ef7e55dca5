/*
 * Shows category rows in a vertical list, each with a title, a horizontal nested list of its items
 * and one button. For rows typed "continue" the button reads "Limpar". After a confirmation dialog
 * it sends an encrypted clear-history request with the profile id and user token. If the decrypted
 * reply succeeds, those rows are removed and the list is redrawn. Any other row's button opens
 * ItemMovieActivity with the row's id, title and type.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.ItemMovieActivity;
import com.torlaria.mobile.R;

import app.model.CategoryRow;
import network.ApiClient;
import app.api.model.ApiResponse;
import api.service.WatchingApi;
import app.ui.ApiResult;
import app.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class SectionAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final String profileId;
    private final String userToken;
    /**
     * The constructor replaces this with the caller's list, so rows removed in postClearHistory
     * are also removed from the caller's list.
     */
    private List sections = new ArrayList<>();
    private final List unusedItems = new ArrayList<>();
    private final int spanCount = 2;
    private final int selectedIndex = -1;
    /**
     * The scroll listener sets this false on any scroll-state change, and nothing in this class
     * sets it back to true.
     */
    private boolean loadEnabled = true;

    public SectionAdapter(Context context, List itens, String profileId, String userToken){
        this.sections = itens;
        this.context = context;
        this.profileId = profileId;
        this.userToken = userToken;
    }

    private void postClearHistory(){

        WatchingApi service = ApiClient.getClient(context).create(WatchingApi.class);
        String payload;
        // The request body is sent encrypted
        try {
            JSONObject params = new JSONObject();
            params.put("profile_id", profileId);
            params.put("user_token", userToken);
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, params.toString());
            if (encrypted.hasError()){
                return;
            }
            payload = encrypted.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            payload = "";
        }

        // Retrofit on Android runs this callback on the main thread, so it can show toasts and
        // notify the adapter.
        service.clearWatching(AppConfig.apiKey, payload).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only HTTP 200 is handled, and other codes end silently. The outer status must be
                // "success" (case ignored) before the data field is decrypted.
                if (response.code() == 200){
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")){
                        ApiResult result = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (result.hasError()){
                            new ToastHelper(context).showErrorToast(result.getError());
                        }else{
                            // The decrypted text is parsed again as an ApiResponse, and its own
                            // status decides between a warning toast and an error toast.
                            ApiResponse msg = new Gson().fromJson(result.getResult(), ApiResponse.class);
                            if (msg.getStatus().equalsIgnoreCase("success")){

                                new ToastHelper(context).showWarningToast(msg.getMessage());

                                for (int a=0; a < sections.size(); a++){
                                    // Removal compares the type ignoring case, unlike the
                                    // case-sensitive checks in bindSection.
                                    if ("continue".equalsIgnoreCase(((CategoryRow)sections.get(a)).getType())){
                                        sections.remove(a);
                                    }
                                    notifyDataSetChanged();
                                }

                            }else{
                                new ToastHelper(context).showErrorToast(msg.getMessage());
                            }
                        }
                    }else{
                        new ToastHelper(context).showErrorToast(((ApiResponse) response.body()).getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // This covers transport failures such as no connection, where no response object
                // exists.
                new ToastHelper(context).showErrorToast("Ocorreu um erro, tente novamente mais tarde");
            }
        });

    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_section, viewGroup, false);
        return new SectionViewHolder(view);
    }

    public void bindSection(SectionViewHolder holder, int position) {

        final CategoryRow row = (CategoryRow) sections.get(position);

        holder.titleView.setText(row.getTitle());
        // A new nested adapter is built on every bind, reusing this adapter's profile id and user
        // token.
        RecyclerView.Adapter postsAdapter = new ContentRowAdapter(this.context, row.getItems(), this.profileId, this.userToken);

        // Stable ids must be set before setAdapter, because RecyclerView throws
        // IllegalStateException if the flag changes once observers are registered.
        postsAdapter.setHasStableIds(true);
        // A fresh horizontal layout manager is attached on each bind, replacing the one left by a
        // recycled holder.
        holder.itemsList.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        holder.itemsList.setAdapter(postsAdapter);

        // The null check keeps sections without a type from throwing here. A reused holder may
        // have shown "Limpar", so the label is set for every section.
        holder.clearButton.setText(R.string.home_see_more);
        if (row.getType() != null){
            if (row.getType().equals("continue")){

                holder.clearButton.setText("Limpar");

            }
        }

        // This test is case-sensitive. "continue" asks for confirmation before clearing history,
        // and any other type, or none, opens the detail screen with the section's id, title and
        // type.
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ("continue".equals(row.getType())){

                    // Confirmation runs postClearHistory and then dismisses. Cancel, back or
                    // tapping outside only closes the dialog.
                    new MaterialAlertDialogBuilder(context)
                            .setTitle("Limpar Histórico")
                            .setMessage("Tem certeza de que deseja limpar seu histórico?\r\nEsta ação não pode ser desfeita.")
                            .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postClearHistory();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .show();

                }else{
                    Intent intent = new Intent(context, ItemMovieActivity.class);
                    intent.putExtra("id", row.getId());
                    intent.putExtra("title", row.getTitle());
                    // For rows without a type this extra is null.
                    intent.putExtra("type", row.getType());
                    context.startActivity(intent);
                }

            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds because onCreateViewHolder only creates SectionViewHolder.
        bindSection((SectionViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after rows are removed the remaining rows take new ids.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        // A new listener is added on every attach, so attaching the adapter again stacks another
        // listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                loadEnabled = false;
                super.onScrollStateChanged(recyclerView, state);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        RecyclerView itemsList;
        Button clearButton;

        public SectionViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title_view);
            itemsList = view.findViewById(R.id.recycler_view);
            // item_section must contain clear_button, title_view and recycler_view, since
            // bindSection uses all three without null checks.
            clearButton = view.findViewById(R.id.clear_button);

        }
    }
}
