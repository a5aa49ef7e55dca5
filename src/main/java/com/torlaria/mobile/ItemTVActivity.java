/*
 * Shows a paged grid of TV channels for the item whose id comes in the launching intent, asking
 * for more pages as the user scrolls to the end and starting again from page one on
 * swipe-to-refresh. fetchPage builds a JSON request from the stored profile and user, encrypts and
 * sends it, then decrypts the reply, turns each channel into a ContentItem appended to the shared
 * items list and tells the adapter. The scroll listener, the refresh listener, the response
 * handler and pageFailed share page and loading: loading holds back a second scroll-triggered
 * request, and page holds the number of the page last asked for.
 */
package com.torlaria.mobile;

import network.ApiClient;
import api.service.ChannelApi;

import app.api.model.LiveChannel;
import app.api.model.ApiResponse;

import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.TvShowAdapter;

import app.database.DatabaseHelper;

import app.model.ContentItem;

public class ItemTVActivity extends AppCompatActivity {
    private RelativeLayout rootLayout;
    private String itemId;
    private DatabaseHelper sessionManager;
    /**
     * Backing list handed to both adapters this activity creates; responses append to it and a
     * refresh clears it, so the grid shows pages in the order they arrived.
     */
    private final List<ContentItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private TvShowAdapter adapter;
    private ProgressBar progressBar, moreProgressBar;
    private CoordinatorLayout emptyLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView messageText;
    private GridLayoutManager gridLayoutManager;
    /**
     * True from the moment the scroll listener asks for a further page until that request ends in
     * the response handler or in pageFailed; while it is true, scrolling asks for nothing more.
     * The first-page and refresh requests do not set it.
     */
    private boolean loading = false;
    /**
     * Starts at 1; the scroll listener raises it before each further request, pageFailed lowers it
     * again after a failed later page, and a refresh resets it to 1. The response handler compares
     * it with 1 to tell a first page from a later one.
     */
    private int page = 1;
    /** The latest page request; a refresh replaces it, and the answers of replaced ones are dropped. */
    private Call pageCall;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(this, 6);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new TvShowAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The plan theme is applied before super.onCreate and setContentView so that the views
        // inflated afterwards use it.
        AppUtils.applyPlanTheme(this);
        super.onCreate(savedInstanceState);

        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_item_tv);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        sessionManager = new DatabaseHelper(this);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.windowBackground));

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // itemId stays null when the intent carries no id.
        if (getIntent().getStringExtra("id") != null) {
            itemId = getIntent().getStringExtra("id");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Log Firebase Event
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // The logged ITEM_ID is the literal text "id", not itemId; the event only names this
        // screen.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "tv_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        rootLayout = findViewById(R.id.root_layout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        moreProgressBar = findViewById(R.id.moreProgressBar);
        emptyLayout = findViewById(R.id.empty_layout);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        messageText = findViewById(R.id.txt_message);

        // Edge-to-edge insets handling
        WindowInsetsHelper.applyAllInsets(rootLayout);

        recyclerView = findViewById(R.id.recycler_view);

        // Same split as onConfigurationChanged: 6 columns in landscape, 3 in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(this, 6);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);

        adapter = new TvShowAdapter(this, items);
        // Stable ids must be enabled before the adapter is attached, as setHasStableIds cannot be
        // changed once the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The end is reached when the first visible position plus the number of laid-out
                // children covers the item count; for example with 30 items, first visible 21 and
                // 9 children, 21 + 9 = 30 asks for the next page. With an empty list the first
                // visible position is -1, so -1 + 0 < 0 and nothing is asked for.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // The scroll listener asks for one further page at a time; page is raised
                    // before the call so the request and any later pageFailed see the new number.
                    if (!loading) {
                        page++;
                        loading = true;
                        moreProgressBar.setVisibility(View.VISIBLE);
                        fetchPage(page);
                    }
                }
            }
        });

        NetworkChecker networkChecker = new NetworkChecker(ItemTVActivity.this);
        // Only the first page is asked for here; every later page comes from the scroll listener.
        if (networkChecker.isOnline()) fetchPage(page);
        else {
            messageText.setText(getString(R.string.txt_internet_error));
            emptyLayout.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                emptyLayout.setVisibility(View.GONE);

                // Going back to page 1 with an emptied list makes the response handler treat the
                // answer as a first page. The new request replaces pageCall in fetchPage, so a
                // late answer to any earlier request is ignored.
                page = 1;
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                NetworkChecker networkChecker = new NetworkChecker(ItemTVActivity.this);
                if (networkChecker.isOnline()) fetchPage(page);
                else {
                    messageText.setText(getString(R.string.txt_internet_error));
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends the request for one page, built from the given number, itemId and the stored profile
     * and user, with its JSON text encrypted under AppConfig.ivKey. Retrofit delivers the answer
     * to the callback on the main thread, where it updates the views directly. A reported
     * encryption error ends the attempt through pageFailed with nothing sent.
     */
    private void fetchPage(int page)
    {
        ChannelApi apiInterface = ApiClient.getInstance(this).create(ChannelApi.class);
        JSONObject jsonObject;
        String encryptedPayload = "";
        try {
            jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("id", itemId);
            jsonObject.put("profile_id", sessionManager.getProfile().getId());
            jsonObject.put("profile_type", sessionManager.getProfile().getType());
            // The profile's own token is sent when it has one; otherwise the user's auth token is
            // used.
            jsonObject.put("token", sessionManager.getProfile().getToken() != null ? sessionManager.getProfile().getToken() : sessionManager.getUser().getAuthToken());
            // True when either the stored user or AccountHelper reports extra content.
            jsonObject.put("extra_content", sessionManager.getUser().hasExtraContent() || AccountHelper.isActive(ItemTVActivity.this));

            // Encrypt payload
            ApiResult encryptResult = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());
            if (encryptResult.isError()) {
                pageFailed();
                return;
            }
            encryptedPayload = encryptResult.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The call is stored before it is enqueued so the callback can tell it apart from requests
        // sent before the latest refresh.
        pageCall = apiInterface.fetchFeaturedTvChannel(AppConfig.apiKey, encryptedPayload);
        pageCall.enqueue(new Callback()
        {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (call != pageCall) return;
                if (response.code() == 200) {
                    // The status sits in the plain response body; the channel list itself arrives
                    // encrypted in its data field.
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {

                        ApiResult decryptResult = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptResult.isError()) {
                            new ToastHelper(ItemTVActivity.this).showErrorToast(decryptResult.getMessage());
                            pageFailed();
                            return;
                        }

                        // getParameterized gives Gson the full ArrayList of LiveChannel type, so
                        // the JSON array becomes LiveChannel objects rather than generic maps.
                        Type channelListType = TypeToken.getParameterized(ArrayList.class, LiveChannel.class).getType();
                        List<LiveChannel> channels = new Gson().fromJson(decryptResult.getData(), channelListType);

                        loading = false;
                        moreProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // The empty view appears only when page 1 comes back with no channels. An
                        // empty later page adds nothing and leaves loading false, so the next
                        // scroll to the end asks for the page after it.
                        if (channels.size() == 0 && ItemTVActivity.this.page == 1)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);
                        // Each channel becomes a ContentItem of type "tv" with its slug, name and
                        // live TV id, appended after the items already shown.
                        for (int i = 0; i < channels.size(); i++) {
                            LiveChannel channel = channels.get(i);
                            ContentItem item = new ContentItem();
                            item.setSlug(channel.getSlug());
                            item.setTitle(channel.getTvName());
                            item.setType("tv");
                            item.setId(channel.getLiveTvId());
                            items.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        pageFailed();
                    }
                } else {
                    pageFailed();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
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
        loading = false;
        moreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // For example, if page 3 fails, page drops back to 2, so the next scroll raises it to 3
        // again and repeats that request.
        if (page == 1) emptyLayout.setVisibility(View.VISIBLE);
        else page--;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
