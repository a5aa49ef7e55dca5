/*
 * Builds and shows a search dialog as soon as it is constructed, then sends each query, along with
 * the category filter and profile data, encrypted to the search endpoint and fills the list
 * adapter from the decrypted reply. The filter cards act as a toggle group: tapping one selects
 * and highlights it in the plan colour, tapping the selected one clears it, and either way the
 * current text is searched again. The searching flag lets only one request run at a time; the
 * callbacks clear it and hide the loading bar once a reply or failure arrives.
 */
package app.ui;

import app.api.model.ApiResponse;
import app.api.model.ContentListResponse;
import app.adapters.ContentAdapter;
import app.database.DatabaseHelper;

import network.ApiClient;
import api.service.SearchApi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchDialog {
    /**
     * Supplies the profile and user rows read into every request body.
     */
    private DatabaseHelper accountStore;

    /**
     * Empty means no category; otherwise one of "movie", "animes" or "tvseries", set by the filter
     * cards, cleared by the close button and sent with each query.
     */
    private String filter = "";
    private RecyclerView resultsList;
    private ProgressBar loadingBar;
    private final Context context;
    /**
     * Handed to the adapter at creation; search clears and refills this list and then calls
     * notifyDataSetChanged.
     */
    private final List results;
    private ContentAdapter adapter;

    private TextView emptyText;
    private TextView headerText;
    private TextView resultCountText;
    /**
     * True while a request is in flight; search returns early while it is set, so extra taps are
     * ignored rather than queued.
     */
    private boolean searching = false;

    /**
     * Constructing the object is enough to show the dialog; the class has no separate public show
     * method.
     */
    public SearchDialog(Context context) {
        this.context = context;
        accountStore = new DatabaseHelper(context);
        results = new ArrayList<>();
        showDialog();
    }

    /**
     * Any exception while building the dialog is logged and shown as an error toast instead of
     * propagating, so the caller still gets an object even when no dialog appeared.
     */
    private void showDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_search, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

            headerText = dialogView.findViewById(R.id.header_text);
            resultsList = dialogView.findViewById(R.id.results_list);

            // Stable ids are switched on before the adapter is attached, and with the item
            // animator removed each full refresh after a search redraws without animation.
            adapter = new ContentAdapter(context, results);
            resultsList.setLayoutManager(new LinearLayoutManager(context));
            resultsList.setHasFixedSize(false);
            resultsList.setNestedScrollingEnabled(false);
            resultsList.setItemAnimator(null);
            adapter.setHasStableIds(true);
            resultsList.setAdapter(adapter);


            EditText searchInput = dialogView.findViewById(R.id.search_input);
            CardView searchButton = dialogView.findViewById(R.id.search_button);
            ImageView closeButton = dialogView.findViewById(R.id.close_button);
            loadingBar = dialogView.findViewById(R.id.loading_bar);
            emptyText = dialogView.findViewById(R.id.empty_text);
            resultCountText = dialogView.findViewById(R.id.result_count_text);
            CardView movieFilter = dialogView.findViewById(R.id.movie_filter);
            CardView tvSeriesFilter = dialogView.findViewById(R.id.tv_series_filter);
            CardView animeFilter = dialogView.findViewById(R.id.anime_filter);

            // The search button and whichever filter is selected use AppUtils.getPlanColor;
            // unselected filters go back to cardColor.
            searchButton.setCardBackgroundColor(AppUtils.getPlanColor(context));

            searchButton.setOnClickListener(v -> {
                String query = searchInput.getText().toString();

                search(query);
            });

            // Tapping the selected filter clears it; tapping another selects it and resets the
            // other two cards, so at most one card is highlighted and filter matches it. Each tap
            // re-runs the search with the current text, so with an empty box it shows the
            // empty-query error toast.
            movieFilter.setOnClickListener(v -> {
                if (filter.equalsIgnoreCase("movie")) {
                    movieFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                    filter = "";
                    search(searchInput.getText().toString());
                    return;

                }
                movieFilter.setCardBackgroundColor(AppUtils.getPlanColor(context));
                tvSeriesFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                animeFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                filter = "movie";
                search(searchInput.getText().toString());

            });
            animeFilter.setOnClickListener(v -> {
                if (filter.equalsIgnoreCase("animes")) {
                    animeFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                    filter = "";
                    search(searchInput.getText().toString());
                    return;

                }
                animeFilter.setCardBackgroundColor(AppUtils.getPlanColor(context));
                tvSeriesFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                movieFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                filter = "animes";
                search(searchInput.getText().toString());

            });
            tvSeriesFilter.setOnClickListener(v -> {
                if (filter.equalsIgnoreCase("tvseries")) {
                    tvSeriesFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                    filter = "";
                    search(searchInput.getText().toString());
                    return;

                }

                tvSeriesFilter.setCardBackgroundColor(AppUtils.getPlanColor(context));
                movieFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                animeFilter.setCardBackgroundColor(context.getResources().getColor(R.color.cardColor));
                filter = "tvseries";
                search(searchInput.getText().toString());

            });

            // Closing with this button also clears the filter; cancelling by back or an outside
            // tap goes through the cancel listener, which only dismisses.
            closeButton.setOnClickListener(v -> {
                dialog.dismiss();
                filter = "";
            });

            // Any editor action, not just a search key, runs the query, and returning true marks
            // the action as handled.
            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                String query = searchInput.getText().toString();
                search(query);
                return true;
            });
            searchInput.requestFocus();
            dialog.setOnCancelListener(DialogInterface::dismiss);
            dialog.show();
        } catch (Exception e) {
            Log.e("Erro", e.getMessage());
            new ToastHelper(context).showErrorToast(e.getMessage());
        }

    }


    /**
     * Empty text is refused with a toast before the in-flight check, so it never sets searching.
     * Otherwise the old results are cleared and the list refreshed before the request is queued,
     * so the list stays empty while loading.
     */
    private void search(String query) {
        if (query.isEmpty()) {
            new ToastHelper(context).showErrorToast("Você precisa digitar algo para pesquisar");
            return;
        }
        if (searching) return;
        searching = true;

        resultCountText.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);



        results.clear();
        adapter.notifyDataSetChanged();

        SearchApi searchApi = ApiClient.create(context).create(SearchApi.class);

        String encrypted = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("query", query);
            jsonObject.put("profile_id", accountStore.getProfile().getProfileId());
            jsonObject.put("profile_type", accountStore.getProfile().getProfileType());

            // The profile token is used when present; the user token is the fallback.
            String token = accountStore.getProfile().getToken() != null ?
                    accountStore.getProfile().getToken() : accountStore.getUser().getUserToken();

            jsonObject.put("token", token);
            jsonObject.put("filter", filter);

            // Extra content is requested when the user row has the extra flag or the stored plan
            // status is active; the cast requires the context given to the constructor to be an
            // Activity.
            boolean extraContent = accountStore.getUser().isExtra() || AccountHelper.isActive((Activity) context);
            jsonObject.put("extra_content", extraContent);

            // If encryption reports an error the search ends here, undoing searching and the
            // loading bar so the next query can run.
            ApiResult enc = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());
            if (enc.hasError()) {
                loadingBar.setVisibility(View.GONE);
                searching = false;
                return;
            }
            encrypted = enc.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is asynchronous; everything after enqueue, including clearing searching,
        // happens in the callbacks below.
        Call call = searchApi.searchNew(AppConfig.apiKey, encrypted);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                int code = response.code();
                if (code == 200) {
                    // There are two status layers: the outer ApiResponse status decides whether
                    // encrypted data is present, and the decrypted ContentListResponse carries its
                    // own status checked below.
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {

                        ApiResult decrypt = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decrypt.hasError()) {
                            new ToastHelper(context).showErrorToast(decrypt.getError());
                            loadingBar.setVisibility(View.GONE);
                            searching = false;
                            return;
                        }
                        String decrypted = decrypt.getData();

                        Gson gson = new Gson();
                        ContentListResponse items = gson.fromJson(decrypted, ContentListResponse.class);


                        // A non-empty list shows a count header, for example "3 Resultados" for
                        // three items, plus the rows; an empty list hides the header and shows the
                        // empty text. A non-success inner status or null data leaves the list
                        // empty with no message.
                        if (items.getStatus().equalsIgnoreCase("success")) {
                            if (items.getData() != null) {
                                if (!items.getData().isEmpty()){
                                    headerText.setText(items.getData().size() + " Resultados");
                                    headerText.setVisibility(View.VISIBLE);
                                    results.addAll(items.getData());

                                }else {
                                    headerText.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();

                            }
                        }
                        loadingBar.setVisibility(View.GONE);
                        searching = false;

                    }
                    else {
                        // A refused answer (e.g. an expired session) ends this search too, so the
                        // next one is sent.
                        new ToastHelper(context).showErrorToast(((ApiResponse) response.body()).getMessage());
                        loadingBar.setVisibility(View.GONE);
                        searching = false;
                    }
                } else {
                    // Any HTTP code other than 200 is shown as "Error: " plus the code, for
                    // example "Error: 500".
                    new ToastHelper(context).showErrorToast("Error: " + code);
                    loadingBar.setVisibility(View.GONE);
                    searching = false;
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {

                // Network failures show the throwable's message after the same "Error: " prefix.
                new ToastHelper(context).showErrorToast("Error: " + t.getMessage());
                loadingBar.setVisibility(View.GONE);
                searching = false;

            }
        });

    }

}
