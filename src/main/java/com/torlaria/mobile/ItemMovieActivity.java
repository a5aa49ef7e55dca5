/*
 * Shows a scrolling grid of movies and series for an id and type passed in by the launching
 * intent, fetched page by page from an encrypted backend endpoint. onCreate wires the grid,
 * infinite scroll, pull-to-refresh and a filter dialog, then loads page 1. Each trigger resets or
 * advances `page` and calls fetchItems. fetchItems builds a JSON request from the profile, token,
 * sort order and filter, encrypts it and enqueues a Retrofit call. A reply is decrypted, parsed
 * with Gson and appended to the shared `items` list that the adapter draws. `loading` stops
 * overlapping scroll loads, `pageCall` lets replies from replaced requests be ignored, and
 * pageFailed rolls the page counter back.
 */
package com.torlaria.mobile;

import api.service.MovieApi;

import app.api.model.ApiResponse;

import app.adapters.MediaAdapter;
import app.config.AdsConfig;
import app.database.DatabaseHelper;

import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.model.ContentItem;

import network.ApiClient;

import app.api.model.VideoModel;

/**
 * Dynamic content activity: loads filtered/sorted content lists.
 * Supports swipe-to-refresh through {@link SwipeRefreshLayout}.
 */
public class ItemMovieActivity extends AppCompatActivity {

    // Root and layout-related views
    private RecyclerView recyclerView;
    /**
     * Replaced on rotation, but every instance is built over the same `items` list, so adding to
     * `items` and notifying is how new pages reach the screen.
     */
    private MediaAdapter adapter;
    
    // Progress indicators
    private ProgressBar progressBar;        // Initial loading indicator
    /**
     * Shown by the scroll listener just before a later page is requested, and hidden again by the
     * response handler or pageFailed.
     */
    private ProgressBar bottomProgressBar;  // Pagination loading indicator
    
    // Swipe-to-refresh container
    private SwipeRefreshLayout swipeRefresh;
    
    // Empty/error view
    private CoordinatorLayout emptyView;    // Empty state layout

    /**
     * Only ever set to the no-internet message; server-side failures show the empty view with
     * whatever text it already holds.
     */
    private TextView errorText;             // Error message text view
    private FirebaseAnalytics analytics;

    /**
     * Tinted with the plan color; tapping it opens the filter dialog with the movie/series toggle
     * allowed.
     */
    private CardView filterCard;

    // Core data collection
    private final List<ContentItem> items = new ArrayList<>();
    
    // Pagination and loading state
    private boolean loading = false;        // Prevents duplicate requests during loading
    /**
     * Starts at 1, rises before each scroll load, goes back to 1 on refresh or Apply, and drops by
     * one when a later page fails. The response handler reads this field, not fetchItems'
     * argument.
     */
    private int page = 1;                   // Current page for pagination
    private Call<ApiResponse> pageCall;     // Latest request; a refresh or filter replaces it
    
    // Content identifiers
    private String contentId = "";          // ID of the content
    /**
     * Sent as "type" in every request, and compared with "genre" to decide whether the
     * movie/series toggle appears in the filter dialog.
     */
    private String contentType = "";        // Type of content (e.g., genre)
    
    // Search configuration
    private int sortOrder = 0;              // Selected position of the sort spinner
    /**
     * Tab taps change it at once, before Apply; closing or cancelling the dialog clears it only
     * while no filter has ever been applied.
     */
    private String filter = "";             // Filter type: ""=all, "movie"=movies only, "tvseries"=tv shows only

    // Layout manager for RecyclerView grid
    private GridLayoutManager layoutManager;
    
    private CoordinatorLayout rootLayout;

    /**
     * Source of the profile, user token, subscription state and ad settings read later in this
     * class.
     */
    private DatabaseHelper session;

    /**
     * Set once by Apply and never cleared. After that, closing the dialog keeps any tab choice,
     * and the next request sends it.
     */
    private Boolean filterApplied = false;
    /**
     * Init controller.
     * Sets up views, scroll listener, and pull-to-refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        session = new DatabaseHelper(this);
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        AppUtils.applyPlanTheme(this);
        super.onCreate(savedInstanceState);

        // Draws edge to edge; WindowInsetsHelper later pads rootLayout so content stays clear of
        // the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_item_movie);

        // Setup toolbar and analytics
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        analytics = FirebaseAnalytics.getInstance(this);
        // Logs one SELECT_CONTENT event with fixed values each time the activity is created.
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_ID,"id");
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME,"movie_activity");
        bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"activity");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle2);

        // Screen title, id and type all come from intent extras; id and type go unchanged into
        // every request.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Extract intent parameters
        contentId = getIntent().getStringExtra("id");
        contentType = getIntent().getStringExtra("type");

        // Initialize UI components
        rootLayout = findViewById(R.id.rootLayout);
        emptyView = findViewById(R.id.emptyView);
        bottomProgressBar = findViewById(R.id.bottomProgressBar);
        progressBar = findViewById(R.id.progressBar);
        // Stays visible until the first reply, a failure, or the offline branch below hides it.
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        errorText = findViewById(R.id.errorText);


        filterCard = findViewById(R.id.filter_card);
        filterCard.setCardBackgroundColor(AppUtils.getPlanColor(ItemMovieActivity.this));

        // Apply window insets for edge-to-edge display
        WindowInsetsHelper.applyAllInsets(rootLayout);

        // Setup RecyclerView with grid layout
        recyclerView = findViewById(R.id.recyclerView);
        
        // Set initial span count based on orientation
        int orientation = getResources().getConfiguration().orientation;
        // Six columns in landscape, three otherwise; onConfigurationChanged uses the same counts.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 6);  // 6 columns in landscape
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(this, 3);  // 3 columns in portrait
            recyclerView.setLayoutManager(layoutManager);
        }
        
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);  // Disable animations for better performance
        
            adapter = new MediaAdapter(this, items);
        // Stable ids let the RecyclerView keep item views matched to items across the full
        // notifyDataSetChanged calls used here.
        adapter.setHasStableIds(true);  // Enable stable IDs for better performance
        recyclerView.setAdapter(adapter);

        // Setup infinite scroll: load more items when user reaches bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once the last item is on screen. Example: 30 items in 3 columns,
                // first visible 21, 9 children; 9+21 = 30 >= 30 triggers. `loading` blocks repeats
                // until the reply arrives.
                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Trigger load when user reaches end of list
                if ((childCount + firstVisibleItemPosition) >= itemCount && !loading) {
                    // Raised before the call so fetchItems and its reply see the new page;
                    // pageFailed lowers it again if the request fails.
                    page++;
                    bottomProgressBar.setVisibility(View.VISIBLE);
                    fetchItems(contentId, contentType, page);
                }
            }
        });

        // Setup pull-to-refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clears the list before asking again, so the grid is empty while page 1 reloads.
                emptyView.setVisibility(View.GONE);
                page = 1;
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                // Offline path matches the initial load, but also stops the pull-to-refresh
                // spinner.
                NetworkChecker networkChecker = new NetworkChecker(ItemMovieActivity.this);
                if (networkChecker.isConnected()) {
                    // page was just reset to 1; the new request replaces pageCall, so a late reply
                    // to an earlier scroll request is ignored.
                    fetchCurrentPage();
                } else {
                    errorText.setText(getString(R.string.no_internet));
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        });

        // true allows the movie/series toggle, which still also needs contentType to be "genre".
        filterCard.setOnClickListener(v -> showFilterDialog(true));


        // Load initial data
        NetworkChecker networkChecker = new NetworkChecker(this);
        // First load always asks for page 1, because `page` starts there.
        if (networkChecker.isConnected()) {
            fetchItems(contentId, contentType, page);
        } else {
            errorText.setText(getResources().getString(R.string.no_internet));
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // Check ad settings
        initAds();
    }

    /**
     * Handle device rotation
     * Updates span count and recreates adapter with new column layout
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Rebuild layout and adapter based on current orientation
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The scroll listener reads the `layoutManager` field, so replacing it here keeps
            // infinite scroll working with the new grid. Orientations other than these two leave
            // the layout unchanged.
            layoutManager = new GridLayoutManager(this, 6);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            adapter = new MediaAdapter(this, items);
            recyclerView.setAdapter(adapter);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            adapter = new MediaAdapter(this, items);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new dialog on every call; what it shows comes from the fields sortOrder, filter,
     * filterApplied and contentType.
     */
    private void showFilterDialog(boolean isFromActivity) {
        // Create dialog with filter options
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.bg_gradient_dialog);

        ImageButton closeButton = dialogView.findViewById(R.id.closebtn);
        Spinner sortSpinner = dialogView.findViewById(R.id.sort);
        LinearLayout typeLayout = dialogView.findViewById(R.id.toggleLayout);
        CardView moviesTab = dialogView.findViewById(R.id.movieTab);
        CardView tvSeriesTab = dialogView.findViewById(R.id.tvSeriesTab);
        Button applyButton = dialogView.findViewById(R.id.apply);

        // Show the movie/series toggle only when opened from this activity for a genre
        if (!isFromActivity || !contentType.equalsIgnoreCase("genre")) {
            typeLayout.setVisibility(View.GONE);
        }

        // Setup sort options
        // Create new ArrayList from sort options array
        List<String> sortList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sort_options)));
        // Spinner positions are sent as the integer "order", so the order of the sort_options
        // array sets which code each label sends.
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(this, R.layout.list_item_filter_sort, sortList);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        // Opens at the last applied sort; position 0 until Apply is first pressed.
        sortSpinner.setSelection(sortOrder);

        // Close button handler
        closeButton.setOnClickListener(v -> {
            // Before the first Apply, a tab choice made here is dropped on close; after it, the
            // choice survives without Apply.
            if (!filterApplied) {
                filter = "";
            }
            dialog.dismiss();
        });

        // Pre-select current filter
        if (filter.equalsIgnoreCase("movie")) {
            moviesTab.setCardBackgroundColor(AppUtils.getPlanColor(ItemMovieActivity.this));
        } else if (filter.equalsIgnoreCase("tvseries")) {
            tvSeriesTab.setCardBackgroundColor(AppUtils.getPlanColor(ItemMovieActivity.this));
        }

        // Setup tab selection (toggle between all/movie/tvseries)
        moviesTab.setOnClickListener(v -> {
            // Tapping the selected tab clears it back to all content; tapping the other tab
            // selects it and resets its sibling, so at most one tab is highlighted.
            if (filter.equalsIgnoreCase("movie")) {
                moviesTab.setCardBackgroundColor(getResources().getColor(R.color.colorCard));
                filter = "";
            } else {
                moviesTab.setCardBackgroundColor(AppUtils.getPlanColor(ItemMovieActivity.this));
                tvSeriesTab.setCardBackgroundColor(getResources().getColor(R.color.colorCard));
                filter = "movie";
            }
        });

        tvSeriesTab.setOnClickListener(v -> {
            if (filter.equalsIgnoreCase("tvseries")) {
                tvSeriesTab.setCardBackgroundColor(getResources().getColor(R.color.colorCard));
                filter = "";
            } else {
                tvSeriesTab.setCardBackgroundColor(AppUtils.getPlanColor(ItemMovieActivity.this));
                moviesTab.setCardBackgroundColor(getResources().getColor(R.color.colorCard));
                filter = "tvseries";
            }
        });

        // Reset filter on cancel
        dialog.setOnCancelListener(dialogInterface -> {
            // Runs on back press or an outside touch; the dismiss() calls from Close and Apply do
            // not cancel, so they do not reach this listener.
            if (!filterApplied) {
                filter = "";
            }
        });

        // Apply filter handler:
        // - Updates sort order from spinner
        // - Reloads list with new filters from page 1
        applyButton.setOnClickListener(v -> {
            // Marks the filter as applied, so later closes no longer clear the tab choice.
            filterApplied = true;
            // Sort is read only here; spinner changes followed by Close are dropped.
            sortOrder = sortSpinner.getSelectedItemPosition();
            emptyView.setVisibility(View.GONE);
            // Reset pagination and load fresh data
            page = 1;
            items.clear();
            recyclerView.removeAllViews();
            adapter.notifyDataSetChanged();
            NetworkChecker networkChecker = new NetworkChecker(ItemMovieActivity.this);
            if (networkChecker.isConnected()) {
                // Starts again from page 1 with the new order and filter; the new pageCall makes
                // any scroll request still in flight stale.
                fetchItems(contentId, contentType, page);
            } else {
                errorText.setText(getResources().getString(R.string.no_internet));
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
            }
            // Runs on both branches, so the dialog closes even when offline.
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Fetch content items from backend API.
     * Supports both paginated scrolling and filtered/sorted results.
     *
     */
    private void fetchItems(String id, String type, int page) {
        // Set before anything else, so the scroll listener cannot queue a second load while this
        // one is pending.
        loading = true;

        MovieApi api = ApiClient.getClient(this)
                .create(MovieApi.class);

        String encryptedBody = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("type", type);
            obj.put("page", page);
            obj.put("profile_id", session.getProfile().getId());
            obj.put("profile_type", session.getProfile().getType());
            // Uses the profile's token when it has one, otherwise the user's token.
            String token = session.getProfile().getToken() != null ?
                    session.getProfile().getToken() : session.getUser().getToken();
            obj.put("token", token);
            obj.put("order", sortOrder);
            obj.put("filter", filter);
            // true when the user is subscribed or AccountHelper reports the account active.
            obj.put("extra_content",
                    ((session.getUser().isSubscribed())
                            ||
                            AccountHelper.isActive(this)));

            // The whole JSON text is encrypted. If that fails, pageFailed ends the load and no
            // request is sent.
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, obj.toString());
            if (encrypted.hasError()) {
                pageFailed();
                return;
            }

            encryptedBody = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored before enqueue so both callbacks can check by identity whether this is still the
        // latest request.
        pageCall = api.getItems(AppConfig.apiKey, encryptedBody);
        pageCall.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call,
                                           Response<ApiResponse> response) {
                        // The answer to a request that a refresh or filter replaced is dropped.
                        if (call != pageCall) return;

                        // Only HTTP 200 is read; any other code ends in pageFailed.
                        if (response.code() == 200) {
                            ApiResponse data = response.body();
                            // A "success" status (any case) means `data` holds the encrypted
                            // payload; any other status ends in pageFailed.
                            if (data.getStatus().equalsIgnoreCase("success")) {
                                ApiResult decrypted = ApiResult.decrypt(AppConfig.ivKey,
                                        data.getData());

                                // A decrypt error is shown as a toast and then handled like any
                                // failed page.
                                if (decrypted.hasError()) {

                                    ToastHelper toast = new ToastHelper(ItemMovieActivity.this);
                                    toast.show(decrypted.getMessage());
                                    pageFailed();
                                } else {

                                    Gson gson = new Gson();
                                    // TypeToken keeps the VideoModel element type, which Gson
                                    // cannot recover from a plain List class because of generic
                                    // erasure.
                                    Type listType = TypeToken.getParameterized(ArrayList.class, VideoModel.class).getType();
                                    // The decrypted text is a JSON array of videos.
                                    List<VideoModel> list = gson.fromJson(decrypted.getData(),listType);

                                    bottomProgressBar.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefresh.setRefreshing(false);
                                    // The empty view appears only when page 1 comes back empty. An
                                    // empty later page adds nothing and keeps its page number, so
                                    // the next scroll asks for the page after it.
                                    if (list.size() == 0 && ItemMovieActivity.this.page == 1) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }else{
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    for (int i = 0; i < list.size(); i++) {

                                        VideoModel cat = list.get(i);

                                        ContentItem obj = new ContentItem();

                                        obj.setId(cat.getId());
                                        obj.setTitle(cat.getTitle());
                                        obj.setPoster(cat.getPoster());
                                        obj.setThumbnail(cat.getThumbnail());

                                        // A series flag of exactly "1" marks a series; any other
                                        // value is treated as a movie.
                                        if(cat.getSeriesFlag().equals("1")){
                                            obj.setType("tvseries");
                                        }else{
                                            obj.setType("movie");
                                        }
                                        obj.setRating(cat.getRating());
                                        obj.setReleaseYear(cat.getReleaseYear());

                                        obj.setBadge(cat.getBadge());
                                        obj.setBadgeColor(cat.getBadgeColor());
                                        obj.setSlug(cat.getSlug());
                                        obj.setLevel(cat.getLevel());

                                        // Appended after earlier pages, so the grid keeps pages in
                                        // request order.
                                        items.add(obj);
                                    }

                                    // `loading` is released only after the new items are in place,
                                    // so a scroll during this step cannot start another load.
                                    adapter.notifyDataSetChanged();
                                    loading = false;
                                }
                            } else {
                                pageFailed();
                            }
                        } else {
                            pageFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // A stale failure is ignored so it cannot roll back the page counter of a
                        // newer request.
                        if (call != pageCall) return;
                        pageFailed();
                    }
                });
    }

    /**
     * Ends a page request that brought nothing: the spinners stop, paging is free again and a
     * later page is asked for again on the next scroll; a failed first page shows the empty view.
     */
    private void pageFailed() {
        bottomProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (page == 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Example: scrolling raised page to 4 and the request failed; page goes back to 3, and
            // the next scroll asks for 4 again. Page 1 is never lowered.
            page--;
        }
        loading = false;
    }

    /**
     * Reload current page data (used by pull-to-refresh)
     */
    private void fetchCurrentPage() {
        // Called by pull-to-refresh right after page is reset to 1.
        fetchItems(contentId, contentType, page);
    }

    /**
     * Reads the ad settings; no ad network is set up here
     */
    private void initAds() {
        // Ad settings are read from the local database helper.
        AdsConfig adsSettings = session.getSettings().getAdsConfig();

        if (adsSettings.getAdsEnable().equalsIgnoreCase("1")) {
            adsSettings.getMobileAdsNetwork().equalsIgnoreCase("applovin");
        }
    }
}
