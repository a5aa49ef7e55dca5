/*
 * Shows a paged grid of adult titles fetched from an encrypted API, with sub-type cards, an order
 * and type filter dialog, and an age gate. setupViews wires the views and listeners and starts the
 * first load. fetchContent encrypts the request and stores the call in pageCall, and its callback
 * decrypts the answer and appends it to the items list that MediaAdapter draws. pageFailed undoes
 * a page that brought nothing. Pull-to-refresh, the four sub-type cards and the filter apply
 * button all run the same reset: page 1, clear the list, then fetch or show the offline state. The
 * state they share is page, loading, filterType, order and contentType, and every request reads
 * all of them.
 */
package app.adult;

import app.api.model.ApiResponse;

import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.MediaAdapter;
import app.config.AdsConfig;
import app.database.DatabaseHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.model.ContentItem;
import app.api.model.VideoModel;

import network.ApiClient;
import api.service.MovieApi;

/**
 * Shows the adult catalogue as a grid, loaded page by page for the chosen sub-type. No request is
 * sent while AppConfig.ageConfirmed is false. Here only the age dialog's continue button sets it
 * true.
 */
public class AdultContentFragment extends Fragment {
    /**
     * Built in setupViews from the activity and read for the profile id, type and token, the user
     * token fallback and the stored settings.
     */
    private DatabaseHelper sessionManager;
    /**
     * The same list instance is handed to every MediaAdapter this fragment creates, so it is only
     * ever cleared or appended in place, never replaced.
     */
    private final List<ContentItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MediaAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loadingBar, pageLoadingBar;
    private MainActivity mainActivity;
    /**
     * Next page to ask for; scrolling raises it, resets set it to 1, and pageFailed lowers it
     * again after a failed later page.
     */
    private int page = 1;
    private CardView filterMoviesCard, filterChannelsCard, filterAnimesCard, filterOnlyFansCard, filterButtonCard;
    private final int offset = 0;
    private final boolean enabled = true;
    private TextView statusText;
    /**
     * Sent as "sub_type"; only the four filter cards change it, and none of them changes order or
     * contentType.
     */
    private String filterType = "onlyfans";
    /**
     * True from the start of a request until its success branch or pageFailed; the scroll listener
     * asks for no page while it is set.
     */
    private boolean loading = false;
    /**
     * The latest page request. A refresh, filter card or filter apply replaces it, and the answer
     * of a replaced request is dropped, so it never lands in the freshly cleared list.
     */
    private Call<ApiResponse> pageCall;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Position picked in the order spinner, sent as "order" and used to restore the spinner's
     * selection when the dialog reopens.
     */
    private int order = 0;
    /**
     * Either empty, "movie" or "tvseries", set by the two type cards in the filter dialog and sent
     * as "filter".
     */
    private String contentType = "";
    /**
     * Set true by the apply button and never set back to false here; it decides whether closing
     * the dialog discards the type choice.
     */
    private Boolean filterApplied = false;
    private  Boolean pendingReset = true;
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Every later step uses this reference: setupViews, onStart, the dialogs and fragment
        // switching. The cast throws ClassCastException if the host activity is not MainActivity.
        this.mainActivity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.fragment_adult, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is passed as the owner, so callbacks follow this fragment's lifecycle.
        // onViewCreated has already run by onStart, so sessionManager exists when checkAdsConfig
        // reads it.
        mainActivity.modelStore.observe(this, ready -> {
            if (ready) {
                checkAdsConfig();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View rootView) {
        this.sessionManager = new DatabaseHelper(this.mainActivity);
        pageLoadingBar = rootView.findViewById(R.id.progressPageBottom);
        loadingBar = rootView.findViewById(R.id.progressLoading);
        // Stays visible until the first answer arrives, pageFailed runs, or the offline branch
        // below hides it.
        loadingBar.setVisibility(View.VISIBLE);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        coordinatorLayout = rootView.findViewById(R.id.cl);
        filterMoviesCard = rootView.findViewById(R.id.cardFilterMovies);
        filterChannelsCard = rootView.findViewById(R.id.cardFilterChannels);
        filterAnimesCard = rootView.findViewById(R.id.cardFilterAnimes);
        filterOnlyFansCard = rootView.findViewById(R.id.cardFilterOnlyFans);
        statusText = rootView.findViewById(R.id.txtStatus);
        filterButtonCard = rootView.findViewById(R.id.cardButtonFilter);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Six columns in landscape and three otherwise; onConfigurationChanged applies the same
        // rule when the orientation changes later.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            this.layoutManager = new GridLayoutManager(getContext(), 6);
        }else{
            this.layoutManager = new GridLayoutManager(getContext(), 3);
        }
        recyclerView.setLayoutManager(layoutManager);
        filterButtonCard.setCardBackgroundColor(AppUtils.getPlanColor(mainActivity));
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        // The adapter wraps items itself, so each change below mutates that list and then calls
        // notifyDataSetChanged to keep the grid in step.
        adapter = new MediaAdapter(getContext(), items);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Infinite paging: when the last item comes into view and no request is running, the next
        // page is asked for. The listener reads the layoutManager field, so it follows a manager
        // swapped in by onConfigurationChanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // For example, with 3 columns, 30 items, first visible position 21 and 9 visible
                // children, 9 + 21 = 30 >= 30, so page 2 is fetched. With an empty list the first
                // position is -1 and there are 0 children, so -1 >= 0 is false and nothing fires.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount && !loading) {
                    // Hides the empty-state container so it does not linger under the bottom
                    // spinner while the next page loads.
                    coordinatorLayout.setVisibility(View.GONE);
                    page++;
                    pageLoadingBar.setVisibility(View.VISIBLE);
                    fetchContent(page, filterType);
                }

            }
        });

        // Reset path. The new fetchContent call replaces pageCall, so a page still in flight for
        // the old list is ignored when it answers.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                if (new NetworkChecker(getContext()).isConnected()) {
                    fetchContent(page, filterType);
                }else{
                    // Offline: no request is sent. The no-connection text shows in the empty-state
                    // container and both spinners stop, leaving page at 1 and the list empty.
                    statusText.setText(getResources().getString(R.string.no_connection));
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each card stores its own sub-type, toasts it and restarts from page 1. The order and
        // contentType chosen in the filter dialog carry over unchanged.
        filterMoviesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = "movies";
                Toast.makeText(getContext(), "Filtrando por: Filmes Adultos", Toast.LENGTH_SHORT).show();
                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                if (new NetworkChecker(getContext()).isConnected()) {
                    fetchContent(page, filterType);
                }else{
                    statusText.setText(getResources().getString(R.string.no_connection));
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same reset as the movies card, with the channels sub-type.
        filterChannelsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = "channels";
                Toast.makeText(getContext(), "Filtrando por: Canais Adulto", Toast.LENGTH_SHORT).show();
                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                if (new NetworkChecker(getContext()).isConnected()) {
                    fetchContent(page, filterType);
                }else{
                    statusText.setText(getResources().getString(R.string.no_connection));
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same reset as the movies card, with the animes sub-type.
        filterAnimesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = "animes";
                Toast.makeText(getContext(), "Filtrando por: Animes Adultos", Toast.LENGTH_SHORT).show();
                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                if (new NetworkChecker(getContext()).isConnected()) {
                    fetchContent(page, filterType);
                }else{
                    statusText.setText(getResources().getString(R.string.no_connection));
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same reset as the movies card, and brings back the sub-type the fragment starts with.
        filterOnlyFansCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterType = "onlyfans";
                Toast.makeText(getContext(), "Filtrando por: OnlyFans", Toast.LENGTH_SHORT).show();
                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                if (new NetworkChecker(getContext()).isConnected()) {
                    fetchContent(page, filterType);
                }else{
                    statusText.setText(getResources().getString(R.string.no_connection));
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The filter dialog only edits order and contentType; no request goes out until its apply
        // button is pressed.
        filterButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(true);
            }
        });

        // First load: page 1 with the starting sub-type. When the age is not yet confirmed,
        // fetchContent sends nothing and the dialog below opens over the spinner.
        if (new NetworkChecker(getContext()).isConnected()) {
            fetchContent(page, filterType);
        }else{
            statusText.setText(getResources().getString(R.string.no_connection));
            loadingBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }

        // The flag is static in AppConfig, so once one instance confirms, every later instance
        // skips the dialog and loads straight away.
        if (AppConfig.ageConfirmed == false){
            showAgeVerificationDialog();
        }

    }

    private void checkAdsConfig(){
        AdsConfig adsConfig = sessionManager.getSettings().getAdsConfig();
        if(adsConfig.getAdsEnable().equalsIgnoreCase("1") && !adsConfig.getMobileAdsNetwork().equalsIgnoreCase("applovin")) {
            adsConfig.getMobileAdsNetwork().equalsIgnoreCase("ironsource");
        }
    }

    /**
     * Age gate. The user either leaves for the home screen or confirms with the checkbox, which
     * reopens this fragment with loading allowed.
     */
    public void showAgeVerificationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_age_verification, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so Back or a touch outside cannot dismiss it; only the three buttons
        // close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);
        ImageButton btnClose = dialogView.findViewById(R.id.btnCloseDialog);
        CheckBox checkboxDialog = dialogView.findViewById(R.id.check_box_age);
        Button buttonLeaveDialog = dialogView.findViewById(R.id.button_leave_dialog);
        Button buttonContinueDialog = dialogView.findViewById(R.id.button_continue_dialog);

         btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and leave both switch to HomeFragment without setting the flag, so the
                // gate appears again on the next visit.
                mainActivity.openFragment(new HomeFragment(), "home");
                dialog.dismiss();
            }
        });

        buttonLeaveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openFragment(new HomeFragment(), "home");
                dialog.dismiss();
            }
        });

        buttonContinueDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unchecked the dialog stays open and only an error toast appears.
                if(checkboxDialog.isChecked()){
                    // The flag is set before the new instance opens, so that instance's first
                    // fetch goes through and it does not show this dialog again.
                    // AppConfig.ageConfirmed is static, so later instances see it too.
                    AppConfig.ageConfirmed = true;
                    mainActivity.openFragment(new AdultContentFragment(), "adult");
                    dialog.dismiss();
                }else{
                    new ToastHelper(mainActivity).showErrorToast("Você precisa verificar todos os campos antes de continuar");
                    return;
                }

            }
        });
        dialog.show();
    }

    /**
     * Builds the request as JSON, encrypts it with AppConfig.ivKey and sends it with
     * AppConfig.apiKey. pageNumber and subType become "page" and "sub_type".
     */
    private void fetchContent(int pageNumber, String subType) {
        String encodedData = "";
        if(AppConfig.ageConfirmed){
            // Set only inside this branch, so while the age is unconfirmed loading stays false and
            // nothing marks a request as running.
            loading = true;
            MovieApi api = ApiClient.getClient(getContext()).create(MovieApi.class);
            try {
                JSONObject json = new JSONObject();
                json.put("id", "");
                json.put("type", "adult");
                json.put("sub_type", subType);
                json.put("page", pageNumber);
                // Profile id, type and token come from sessionManager. The token falls back to the
                // user's token when the profile has none.
                json.put("profile_id", this.sessionManager.getProfile().getId());
                json.put("profile_type", this.sessionManager.getProfile().getType());
                json.put("token", this.sessionManager.getProfile().getToken() != null ? this.sessionManager.getProfile().getToken() : this.sessionManager.getUser().getToken());
                // Both filter values go out on every request, including scroll pages and card
                // resets, not only after the apply button.
                json.put("order", this.order);
                json.put("filter", this.contentType);
                // An encryption error ends the request through pageFailed before any call is made:
                // on page 1 the empty state shows, on later pages page drops back by one.
                ApiResult encryptionResult = ApiResult.encrypt(AppConfig.ivKey, json.toString());
                if (encryptionResult.hasError()) {
                    pageFailed();
                    return;
                }
                encodedData = encryptionResult.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Call<ApiResponse> playlistCall = api.fetchMovies(AppConfig.apiKey, encodedData);
            // Stored before enqueue, so the callback can compare its call against the latest one.
            pageCall = playlistCall;
            playlistCall.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A reset between enqueue and answer has replaced pageCall, so this answer is
                    // dropped. It leaves loading, the spinners and page to the newer request.
                    if (call != pageCall) {
                        return;
                    }
                    // Only HTTP 200 brings titles; any other code ends the page through pageFailed.
                    if (response.code() == 200) {
                        // A 200 whose status is not "success" is treated like a failed page.
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            ApiResult decryptionResult = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                            if (decryptionResult.hasError()) {
                                // A decryption error is shown to the user as a toast, then the
                                // page ends like any failure.
                                new ToastHelper(getContext()).showErrorToast(decryptionResult.getErrorMessage());
                                pageFailed();
                                return;
                            }
                            // The decrypted payload must be a JSON array of VideoModel.
                            List<VideoModel> adultContentList = new Gson().fromJson(decryptionResult.getData(), new TypeToken<ArrayList<VideoModel>>() {
                            }.getType());
                            // Both spinners and the refresh indicator stop on every successful
                            // page, including an empty one.
                            pageLoadingBar.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            // Only an empty first page shows the empty state. An empty later page
                            // adds nothing and keeps page as is: if page 4 comes back empty, the
                            // next scroll asks for page 5.
                            if(adultContentList.size() == 0 && page == 1){
                                coordinatorLayout.setVisibility(View.VISIBLE);
                            }else{
                                coordinatorLayout.setVisibility(View.GONE);
                            }
                            // Each VideoModel becomes a ContentItem appended at the end of items,
                            // so pages pile up in the order they arrive.
                            for(int i = 0; i < adultContentList.size(); i++){
                                VideoModel item = adultContentList.get(i);
                                ContentItem contentItem = new ContentItem();
                                contentItem.setId(item.getId());
                                contentItem.setTitle(item.getTitle());
                                // "1" marks a series, "0" a movie, anything else a TV channel
                                if(item.getIsTvSeries().equalsIgnoreCase("1")){
                                    contentItem.setVideoType("tvseries");
                                }else if(item.getIsTvSeries().equalsIgnoreCase("0")){
                                    contentItem.setVideoType("movie");
                                }else{
                                    contentItem.setVideoType("tv");
                                }
                                contentItem.setImageUrl(item.getImageUrl());
                                contentItem.setPosterUrl(item.getPosterUrl());
                                contentItem.setReleaseDate(item.getReleaseDate());
                                contentItem.setQuality(item.getQuality());
                                contentItem.setIsPaid(item.getIsPaid());
                                contentItem.setLevel(item.getLevel());
                                items.add(contentItem);
                            }
                            // The item animator is null, so the full-list notify redraws the grid
                            // without animating it.
                            adapter.notifyDataSetChanged();
                            // Clears the guard so the scroll listener may ask for the next page.
                            loading = false;
                            pendingReset = false;
                        } else {
                            pageFailed();
                        }
                    } else {
                        pageFailed();
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (call != pageCall) {
                        return;
                    }
                    pageFailed();
                }
            });
        }
    }

    /**
     * Ends a page request that brought nothing: the spinners stop, paging is free again and a
     * later page is asked for again on the next scroll; a failed first page shows the empty state.
     */
    private void pageFailed() {
        pageLoadingBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        // A failed page 1 has nothing to fall back to, so the empty state shows. A failed later
        // page is handed back: if page 3 fails, page becomes 2, and the next scroll raises it to 3
        // and retries.
        if (page == 1) {
            coordinatorLayout.setVisibility(View.VISIBLE);
        } else {
            page--;
        }
        loading = false;
    }

    /**
     * Builds the order and type filter. The type cards change contentType as soon as they are
     * tapped; order changes only when the apply button is pressed.
     */
    private void showFilterDialog(boolean showGenre) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        View dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_filter_adult, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);

        ImageButton btnClose = dialogView.findViewById(R.id.btnCloseDialog);
        Spinner spinnerOrder = dialogView.findViewById(R.id.spinnerOrder);
        LinearLayout layoutGenre = dialogView.findViewById(R.id.layoutGenre);
        CardView cardMovie = dialogView.findViewById(R.id.cardMovie);
        CardView cardTvSeries = dialogView.findViewById(R.id.cardTvSeries);
        Button buttonFilter = dialogView.findViewById(R.id.buttonFilter);

        // The genre row shows only when showGenre is true and filterType is "genre". In this class
        // filterType only takes the card values, so the row stays hidden.
        if (!showGenre || !this.filterType.equalsIgnoreCase("genre")) {
            layoutGenre.setVisibility(View.GONE);
        }


        // Options come from a string-array resource, and order indexes into it, so the stored
        // position selects the same entry when the dialog reopens.
        ArrayList<String> orderType = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.adult_order_type)));
        ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(mainActivity, R.layout.move_tv_item, orderType);
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrder.setAdapter(orderAdapter);
        spinnerOrder.setSelection(order);

        // Before any apply, closing discards a type picked in this dialog. After the first apply,
        // contentType keeps whatever the cards last set, and it goes out with the next request of
        // any kind.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterApplied == false){
                    contentType = "";
                }
                dialog.dismiss();
            }
        });

        // On open, the card matching the current contentType is highlighted in the plan color.
        if(contentType.equalsIgnoreCase("movie")){
            cardMovie.setCardBackgroundColor(AppUtils.getPlanColor(mainActivity));
        }else if(contentType.equalsIgnoreCase("tvseries")){
            cardTvSeries.setCardBackgroundColor(AppUtils.getPlanColor(mainActivity));
        }
        cardMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mudar cor do card
                // Definir a config
                if(contentType.equalsIgnoreCase("movie")){
                    cardMovie.setCardBackgroundColor(getResources().getColor(R.color.black));
                    contentType = "";
                }else {
                    cardMovie.setCardBackgroundColor(AppUtils.getPlanColor(mainActivity));
                    cardTvSeries.setCardBackgroundColor(getResources().getColor(R.color.black));
                    contentType = "movie";
                }


            }
        });

        cardTvSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the movie card: deselect when already chosen, otherwise select tv
                // series and black out the movie card.
                if(contentType.equalsIgnoreCase("tvseries")){
                    cardTvSeries.setCardBackgroundColor(getResources().getColor(R.color.black));
                    contentType = "";
                }else {
                    cardTvSeries.setCardBackgroundColor(AppUtils.getPlanColor(mainActivity));
                    cardMovie.setCardBackgroundColor(getResources().getColor(R.color.black));
                    contentType = "tvseries";
                }
            }
        });

        // Back or a touch outside can dismiss this dialog, so the same discard rule as the close
        // button applies here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(filterApplied == false){
                    contentType = "";
                }
            }
        });

        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From now on, closing or cancelling the dialog no longer resets contentType.
                filterApplied = true;
                // The spinner's position is read only here, so a spinner change in a dismissed
                // dialog is lost.
                order = spinnerOrder.getSelectedItemPosition();
                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                if (new NetworkChecker(getContext()).isConnected()) {
                    fetchContent(page, filterType);
                }else{
                    statusText.setText(getResources().getString(R.string.no_connection));
                    loadingBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
                // Dismissed after the reset, so the fresh request is already queued when the
                // dialog closes.
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getContext(), 6);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(null);
            adapter = new MediaAdapter(getContext(), items);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(null);
            adapter = new MediaAdapter(getContext(), items);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        }
    }

}
