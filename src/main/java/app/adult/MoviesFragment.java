/*
 * Shows a paged grid of movies fetched from MovieApi and grows it as the user scrolls. loadPage
 * sends an encrypted request with the profile, page number and sort order; a successful answer is
 * decrypted into VideoModel objects, mapped to ContentItem rows and appended to items, the list
 * each MediaAdapter here renders. page, isLoading and pageCall carry the paging state: the scroll
 * listener advances page only while no request is loading, and pageFailed rolls it back.
 * Pull-to-refresh, or a new order chosen in the filter dialog, resets page to 1 and clears the
 * rows before reloading. The grid has 3 columns in portrait and 6 in landscape, and is rebuilt on
 * configuration changes.
 */
package app.adult;

import app.adapters.MediaAdapter;
import app.api.model.ApiResponse;
import app.config.AdsConfig;
import app.database.DatabaseHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.model.ContentItem;
import network.ApiClient;
import app.api.model.VideoModel;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import api.service.MovieApi;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MoviesFragment extends Fragment {

    private MainActivity activity;
    private DatabaseHelper session;

    /**
     * Passed by reference to each MediaAdapter created here, so an adapter rebuilt on rotation
     * keeps the rows already loaded.
     */
    private final List items = new ArrayList<>();
    private final String pendingQuery = null;
    /**
     * True from the start of loadPage until a page is appended or pageFailed runs; while true,
     * scrolling starts no further request.
     */
    private boolean isLoading = false;
    /**
     * The latest page request. A refresh or a new sort order replaces it, and the answer of a
     * replaced request is dropped, so it never lands in the freshly cleared list.
     */
    private Call pageCall;
    /**
     * Number of the page last asked for, starting at 1. Scrolling raises it before the request is
     * sent, and pageFailed lowers it again when a later page fails.
     */
    private int page = 1;
    private final int offset = 0;
    private final boolean hasMore = true;
    /**
     * Spinner position of the chosen sort, sent as "order" and used to preselect the spinner the
     * next time the dialog opens.
     */
    private int order = 0;
    private Boolean shouldRefresh = true;

    private FrameLayout adContainer;
    private ProgressBar progressBar;
    private ProgressBar moreProgressBar;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MediaAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyText;
    private CardView card;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Host activity, cast here so setupViews can build the DatabaseHelper and dialogs with it.
        activity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.layout_movies, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With the fragment as lifecycle owner, a change in modelStore runs checkAdPolicy only
        // while the fragment is started; the emitted value is ignored.
        activity.modelStore.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean unused) {
                checkAdPolicy();
            }
        });
    }

    private void setupViews(View v) {
        session = new DatabaseHelper(activity);
        adContainer = v.findViewById(R.id.adContainer);
        progressBar = v.findViewById(R.id.progress_bar_categories);
        progressBar.setVisibility(View.VISIBLE);
        moreProgressBar = v.findViewById(R.id.more_progress_bar);
        refreshLayout = v.findViewById(R.id.refresh);
        coordinatorLayout = v.findViewById(R.id.coordinatorLayout);
        emptyText = v.findViewById(R.id.emptyText);
        card = v.findViewById(R.id.card);
        // The card that opens the filter dialog is tinted with the color AppUtils gives for the
        // user's plan.
        card.setCardBackgroundColor(AppUtils.getPlanColor(activity));

        recyclerView = v.findViewById(R.id.recyclerView);
        // Column count follows orientation: 6 in landscape, 3 otherwise; onConfigurationChanged
        // applies the same rule later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getContext(), 6);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        // With no item animator, each notifyDataSetChanged redraws the grid without change
        // animations.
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
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Loads when the last visible row reaches the end. Example: 30 items, first
                // visible 24, 6 visible gives 24 + 6 = 30 >= 30, so the next page is requested
                // unless one is already loading.
                if (visibleItemCount + firstVisibleItem >= totalItemCount && !isLoading) {
                    coordinatorLayout.setVisibility(View.GONE);
                    // The page number is raised before the request; pageFailed undoes this if the
                    // request brings nothing.
                    page += 1;
                    moreProgressBar.setVisibility(View.VISIBLE);
                    loadPage(page);
                }
            }
        });

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card opens the dialog with its filter section hidden; only the sort spinner
                // is shown.
                showFilterDialog(false);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the grid at once and restarts at page 1; the new loadPage
                // replaces pageCall, so an older answer cannot be appended.
                coordinatorLayout.setVisibility(View.GONE);
                page = 1;
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                NetworkChecker networkChecker = new NetworkChecker(getContext());
                if (networkChecker.isOnline()) {
                    loadPage(page);
                } else {
                    emptyText.setText(getResources().getString(R.string.network_error));
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The first page is requested here, during view setup, not in onStart, so returning to the
        // started state does not reload.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (networkChecker.isOnline()) {
            loadPage(page);
        } else {
            emptyText.setText(getResources().getString(R.string.network_error));
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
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

    /**
     * showFilter false hides the filter section. Apply stores the chosen order and reloads from
     * page 1 exactly as a refresh does, then closes the dialog.
     */
    private void showFilterDialog(boolean showFilter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_filter_movies, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);

        ImageButton closeButton = dialogView.findViewById(R.id.closeButton);
        Spinner spinner = dialogView.findViewById(R.id.spinner);
        LinearLayout filter = dialogView.findViewById(R.id.filter);
        Button applyButton = dialogView.findViewById(R.id.applyButton);

        if (!showFilter) {
            filter.setVisibility(View.GONE);
        }

        // The options come from R.array.spinner_order, and the selected position, not its text, is
        // what becomes order.
        List<String> orderOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.spinner_order)));
        ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(activity, R.layout.spinner_selector, orderOptions);
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(orderAdapter);
        spinner.setSelection(order);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order = spinner.getSelectedItemPosition();
                coordinatorLayout.setVisibility(View.GONE);
                page = 1;
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                NetworkChecker networkChecker = new NetworkChecker(getContext());
                if (networkChecker.isOnline()) {
                    loadPage(page);
                } else {
                    emptyText.setText(getResources().getString(R.string.network_error));
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
                // The dialog is dismissed after the reload or the offline message, on both
                // branches.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void checkAdPolicy() {
        // The ads settings are read from the local store each time a change is observed.
        AdsConfig ads = session.getConfig().getAdsConfig();
        // the checks lead to no action
        if (ads.getAdsEnable().equalsIgnoreCase("1")) {
            if (!ads.getMobileAdsNetwork().equalsIgnoreCase("applovin")) {
                if (!ads.getMobileAdsNetwork().equalsIgnoreCase("ironsource")) {
                }
            }
        }
    }

    /**
     * Marks a request as loading, then builds the JSON body: an empty id, type "movies", the page,
     * the profile id, type and token, the order, and extra_content.
     */
    private void loadPage(int page) {
        isLoading = true;
        MovieApi api = ApiClient.getInstance(getContext()).create(MovieApi.class);
        JSONObject json = new JSONObject();
        String request = "";
        try {
            json.put("id", "");
            json.put("type", "movies");
            json.put("page", page);
            json.put("profile_id", session.getProfile().getId());
            json.put("profile_type", session.getProfile().getType());
            // The profile's token is sent when it has one; otherwise the user's token is used.
            json.put("token", (session.getProfile().getToken() != null ? session.getProfile().getToken() : session.getUser().getToken()));
            json.put("order", order);
            // extra_content is true when the user is premium or AccountHelper.isActive reports
            // true.
            json.put("extra_content", (session.getUser().isPremium() || AccountHelper.isActive(activity)));
            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            // An encryption error goes through pageFailed, so the page number is rolled back and
            // isLoading is cleared.
            if (result.hasError()) {
                pageFailed();
                return;
            }
            request = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored before enqueue so the callbacks can tell whether they belong to the latest
        // request.
        pageCall = api.fetchMovies(AppConfig.apiKey, request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                // An answer for a replaced call changes nothing; the newer request owns the
                // spinners and isLoading.
                if (call != pageCall) {
                    return;
                }
                pageFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (call != pageCall) {
                    return;
                }
                // A non-200 code or a non-"success" envelope ends in pageFailed without a toast;
                // only a decryption error is toasted.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult result = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (result.hasError()) {
                            new ToastHelper(getContext()).showErrorToast(result.getError());
                            pageFailed();
                            return;
                        }
                        // The decrypted data is a JSON array, parsed into a list of VideoModel.
                        List<VideoModel> list = new Gson().fromJson(result.getData(), TypeToken.getParameterized(ArrayList.class, VideoModel.class).getType());
                        moreProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        if (list.size() == 0) {
                            // This reads the field, not the loadPage parameter of the same name.
                            // An empty first page shows the empty view, while an empty later page
                            // leaves the grid as it is.
                            if (MoviesFragment.this.page == 1) {
                                coordinatorLayout.setVisibility(View.VISIBLE);
                            } else {
                                coordinatorLayout.setVisibility(View.GONE);
                            }
                        } else {
                            coordinatorLayout.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            VideoModel item = list.get(i);
                            ContentItem contentItem = new ContentItem();
                            contentItem.setId(item.getId());
                            contentItem.setTitle(item.getTitle());
                            contentItem.setPoster(item.getPoster());
                            contentItem.setBanner(item.getBanner());
                            contentItem.setDescription(item.getDescription());
                            contentItem.setYear(item.getYear());
                            contentItem.setRating(item.getRating());
                            // The server type "1" becomes "tvseries"; any other value becomes
                            // "movie".
                            if (item.getType().equals("1")) {
                                contentItem.setType("tvseries");
                            } else {
                                contentItem.setType("movie");
                            }
                            contentItem.setGenre(item.getGenre());
                            contentItem.setLevel(item.getLevel());
                            items.add(contentItem);
                        }
                        // A single notify covers the whole batch appended above.
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                        shouldRefresh = false;
                    } else {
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
        moreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (page == 1) {
            coordinatorLayout.setVisibility(View.VISIBLE);
        } else {
            // A later page that fails is rolled back. For example, page 3 fails, page returns to
            // 2, and the next scroll asks for page 3 again.
            page--;
        }
        isLoading = false;
    }
}
