/*
 * Shows a paged grid of TV series for the current profile, filling one shared item list from
 * encrypted API requests. initViews wires the grid, swipe refresh, sort card and scroll listener,
 * then asks for page 1. Each later page is asked for when scrolling reaches the end and no request
 * is running. loadPage builds and encrypts a JSON request, keeps its call as the latest, and on
 * reply decrypts the body, parses it with Gson and appends rows; pageFailed rolls back a step that
 * brought nothing. Refresh and a new sort order both reset to page 1 and clear the list before
 * loading again.
 */
package app.adult;

import app.api.model.ApiResponse;

import app.adapters.MediaAdapter;
import network.ApiClient;
import api.service.MovieApi;
import app.config.AdsConfig;
import app.database.DatabaseHelper;
import app.api.model.VideoModel;
import app.model.ContentItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TvSeriesFragment extends Fragment {

    private FrameLayout adContainer;

    private MainActivity activity;

    /**
     * Rows shown by the grid. Every adapter built here wraps this same list, so it is cleared and
     * appended in place, and a rebuilt adapter still sees the loaded rows.
     */
    private final List items = new ArrayList<>();

    private MediaAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private ProgressBar progressBar;
    private ProgressBar progressBarLoadMore;

    /**
     * Gives the profile, user and settings read by loadPage and checkAdConfig. It is created in
     * initViews, so those methods work only after the view has been set up.
     */
    private DatabaseHelper sessionManager;

    private CardView cardView;
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyText;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set when loadPage starts, and cleared on success or in pageFailed. The scroll listener
     * starts no new page while it is true, so scrolling keeps at most one page request running at
     * a time.
     */
    private boolean isLoading = false;
    /**
     * The latest page request. A refresh or a new sort replaces it, and the answer of a replaced
     * request is dropped, so it never lands in the freshly cleared list.
     */
    private Call pageCall;
    /**
     * Number of the last page asked for, starting at 1. The scroll listener raises it before
     * loading, and pageFailed lowers it after a failed later page so the same number is asked for
     * again.
     */
    private int page = 1;
    private final int adFrequency = 0;
    private final boolean enableLoadMoreShowAd = true;
    /**
     * Spinner position of the chosen order. It is sent as "order" in every request and restored as
     * the spinner selection when the dialog opens again.
     */
    private int sortType = 0;

    private Boolean isFirstClick = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses 6 columns and portrait 3, as in initViews. A new adapter over the same
        // items keeps the loaded rows, and the scroll listener goes on working because it reads
        // the layoutManager field that is replaced here.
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

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The cast ties this fragment to MainActivity. The activity field is later read by
        // onStart, the filter dialog and loadPage.
        activity = (MainActivity) getActivity();
        return layoutInflater.inflate(R.layout.main_tab_tvseries, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is bound to this fragment's lifecycle. It ignores the Boolean value and
        // re-reads the ad settings on each change.
        activity.modelStore.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                checkAdConfig();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Builds the sort dialog, with a spinner listing the item_filter strings. When isFromPaid is
     * false the layout_precheck block is hidden, and that is how the sort card opens it.
     */
    private void showFilterDialog(boolean isFromPaid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogFilterView = LayoutInflater.from(activity).inflate(R.layout.dialog_movie_filter, null);
        builder.setView(dialogFilterView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        // The transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        ImageButton close = dialogFilterView.findViewById(R.id.btn_close);
        Spinner spinner = dialogFilterView.findViewById(R.id.spinner_orderby);
        LinearLayout layoutFilter = dialogFilterView.findViewById(R.id.layout_precheck);
        Button apply = dialogFilterView.findViewById(R.id.apply);

        if (!isFromPaid) {
            layoutFilter.setVisibility(View.GONE);
        }

        //Filter OrderBy Spinner Adapter
        ArrayList<String> chooseFilter = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.item_filter)));

        ArrayAdapter<String> spinnerArrayAdapterFilter = new ArrayAdapter<String>(activity, R.layout.spinner_item, chooseFilter);
        spinnerArrayAdapterFilter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapterFilter);
        // Spinner positions follow the item_filter order, so the saved sortType selects the same
        // entry again.
        spinner.setSelection(sortType);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as swipe refresh: page goes back to 1, the empty view hides, and the
                // list is emptied before the new order loads, so rows from two orders never mix.
                sortType = spinner.getSelectedItemPosition();

                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                NetworkChecker networkChecker = new NetworkChecker(TvSeriesFragment.this.getContext());
                // Without a network the list stays empty, the empty view shows the no-internet
                // text and no request is made. The dialog is dismissed in both cases.
                if (networkChecker.isNetworkAvailable()) {
                    loadPage(page);
                } else {
                    emptyText.setText(getResources().getString(R.string.error_no_internet));
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends one page request and, when it answers, appends the decoded rows. A reply is used only
     * if its call is still pageCall, and every reply that adds no rows goes through pageFailed.
     */
    private void loadPage(int pageNumber) {

        isLoading = true;
        MovieApi apiService =
                ApiClient.getClient(getContext()).create(MovieApi.class);

        String data = "";
        try {
            JSONObject json = new JSONObject();
            json.put("id", "");
            json.put("type", "tvseries");
            json.put("page", pageNumber);
            json.put("profile_id", sessionManager.getProfile().getId());
            json.put("profile_type", sessionManager.getProfile().getType());
            // The token is the profile's own when it has one; otherwise the user's token is sent.
            json.put("token", sessionManager.getProfile().getToken() != null ? sessionManager.getProfile().getToken() : sessionManager.getUser().getToken());
            json.put("order", sortType);
            // extra_content is true when the user is premium or AccountHelper reports an active
            // account.
            json.put("extra_content", sessionManager.getUser().isPremium() || AccountHelper.isActive(activity));

            // The JSON is encrypted with AppConfig.ivKey and only the result's data is sent. An
            // encryption error ends the attempt through pageFailed before any call is made.
            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (result.hasError()) {
                pageFailed();
                return;
            }
            data = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call call = apiService.fetchMovies(AppConfig.apiKey, data);
        // pageCall is set before enqueue, so each callback compares its call with this one or a
        // newer one. Example: page 3 is in flight when the user refreshes; the page 1 call
        // replaces pageCall, and the late page 3 reply is dropped.
        pageCall = call;
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                if (call != pageCall) {
                    return;
                }
                //Hide loading of pagination
                pageFailed();
            }

            @Override
            public void onResponse(Call call, Response res) {
                if (call != pageCall) {
                    return;
                }
                // Only HTTP 200 with a status of "success" (in any case) is read; every other code
                // or status goes to pageFailed.
                if (res.code() == 200) {
                    ApiResponse resp = (ApiResponse) res.body();
                    if (resp.getStatus().equalsIgnoreCase("success")) {

                        // The data field is encrypted too. A decrypt error shows its message as a
                        // toast and counts as a failed page.
                        ApiResult result = ApiResult.decrypt(AppConfig.ivKey, resp.getData());
                        if (result.hasError()) {
                            ToastHelper toastHelper = new ToastHelper(getContext());
                            toastHelper.showErrorToast(result.getErrorMessage());
                            pageFailed();
                            return;
                        }

                        // TypeToken gives Gson the generic ArrayList of VideoModel, which a plain
                        // class literal cannot express.
                        Type itemType = TypeToken.getParameterized(ArrayList.class, VideoModel.class).getType();
                        List<VideoModel> newItems = new Gson().fromJson(result.getData(), itemType);

                        //Hide loading of pagination
                        progressBarLoadMore.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        // The empty view shows only for an empty first page. An empty later page
                        // adds nothing and leaves page raised. Example: if page 4 comes back
                        // empty, the next scroll to the end asks for page 5.
                        if (newItems.size() == 0 && page == 1) {
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } else {
                            coordinatorLayout.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < newItems.size(); i++) {
                            VideoModel video = newItems.get(i);
                            ContentItem item = new ContentItem();
                            item.setId(video.getId());
                            item.setTitle(video.getTitle());
                            // A type of "1" marks a series; every other value is stored as movie.
                            if(video.getType().equals("1")){
                                item.setType("tvseries");
                            }else{
                                item.setType("movie");
                            }

                            item.setThumbnail(video.getThumbnail());
                            item.setDescription(video.getDescription());
                            item.setRating(video.getRating());
                            item.setYear(video.getYear());
                            item.setDuration(video.getDuration());
                            item.setLevel(video.getLevel());
                            items.add(item);
                        }
                        // Redraws every row. With stable ids set, the adapter can match existing
                        // rows by id.
                        adapter.notifyDataSetChanged();

                        isFirstClick = false;
                        // Clearing the flag here lets the next scroll to the end ask for another
                        // page.
                        isLoading = false;
                    } else {
                        //Hide loading of pagination
                        pageFailed();
                    }
                } else {
                    pageFailed();
                }
            }
        });
    }

    /**
     * Ends a page request that brought nothing: the spinners stop, paging is free again and a
     * later page is asked for again on the next scroll; a failed first page shows the empty view.
     */
    private void pageFailed() {
        progressBarLoadMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // Example: a failed page 1 shows the empty view. A failed page 3 sets page back to 2, so
        // the next scroll to the end asks for 3 again.
        if (page == 1) {
            coordinatorLayout.setVisibility(View.VISIBLE);
        } else {
            page--;
        }
        isLoading = false;
    }

    private void initViews(View rootView) {

        // Created first because the loadPage call at the end of this method reads it.
        sessionManager = new DatabaseHelper(activity);

        adContainer = rootView.findViewById(R.id.banner_container);

        progressBarLoadMore = rootView.findViewById(R.id.progress_loadmore);

        progressBar = rootView.findViewById(R.id.progressBar);
        // The full-screen spinner stays visible until the first reply arrives or pageFailed runs.
        progressBar.setVisibility(View.VISIBLE);

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        emptyText = rootView.findViewById(R.id.emptyText);

        cardView = rootView.findViewById(R.id.card_sort);
        cardView.setCardBackgroundColor(AppUtils.getPlanColor(activity));

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // The column count follows the current orientation, with the same numbers
        // onConfigurationChanged uses later.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getContext(), 6);
            recyclerView.setLayoutManager(layoutManager);
        }else {
            layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
        }

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        adapter = new MediaAdapter(getContext(), items);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // The end counts as reached when the first visible position plus the visible child
                // count covers every item. Example: first 27, 3 children and 30 items give 30 >=
                // 30, which loads the next page. A list shorter than the screen also meets this
                // test.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                    if (!isLoading) {
                        coordinatorLayout.setVisibility(View.GONE);
                        // page is raised before the call, so loadPage sends the new number and
                        // pageFailed can undo it.
                        page++;
                        progressBarLoadMore.setVisibility(View.VISIBLE);

                        loadPage(page);
                    }
                }
            }
        });

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog(false);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and empties the list before reloading, so a refresh never
                // appends to old rows.
                page = 1;
                coordinatorLayout.setVisibility(View.GONE);
                items.clear();
                // The adapter is notified after items.clear() so the grid matches the now empty
                // list.
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                NetworkChecker networkChecker = new NetworkChecker(TvSeriesFragment.this.getContext());
                if (networkChecker.isNetworkAvailable()) {
                    loadPage(page);
                } else {
                    emptyText.setText(getResources().getString(R.string.error_no_internet));
                    progressBar.setVisibility(View.GONE);
                    // The refresh spinner is stopped here because no request will end it.
                    swipeRefresh.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // First load when the view is created. With no network, only the full-screen spinner is
        // hidden and the empty view shows the no-internet text.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (networkChecker.isNetworkAvailable()) {
            loadPage(page);
        } else {
            emptyText.setText(getResources().getString(R.string.error_no_internet));
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the ads settings on each modelStore change. Ads count only when getAdsEnable is "1",
     * and the network name is compared to "applovin" and "ironsource" ignoring case.
     */
    private void checkAdConfig() {
        AdsConfig config_ads = sessionManager.getSettings().getAdsConfig();
        if (config_ads.getAdsEnable().equalsIgnoreCase("1")) {
            if (config_ads.getMobileAdsNetwork().equalsIgnoreCase("applovin")) {
                //nothing to do here
            } else if (config_ads.getMobileAdsNetwork().equalsIgnoreCase("ironsource")) {
                //nothing to do here
            }
        }
    }

}
