/*
 * Shows a paged grid of anime items from a remote API, appended to one list that a MediaAdapter
 * renders. setupViews wires the grid, the end-of-list scroll check, swipe-to-refresh and the sort
 * dialog, then asks for page 1 if the device is connected. Each of these paths ends in fetchPage.
 * fetchPage sends an encrypted request built from the stored profile and user. Its callback either
 * turns the decrypted VideoModel list into ContentItem entries or hands off to pageFailed. The
 * fields page, order and isloading carry the paging state between these calls.
 */
package app.adult;

import api.service.MovieApi;
import app.adapters.MediaAdapter;
import app.api.model.ApiResponse;
import app.config.AdsConfig;
import app.database.DatabaseHelper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import network.ApiClient;
import app.model.ContentItem;
import app.api.model.VideoModel;

public class AnimeGridFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Passed to every MediaAdapter this fragment creates, so items survive an adapter rebuild on
     * rotation. Each change to it is followed by notifyDataSetChanged.
     */
    private final List items = new ArrayList<>();
    /**
     * Set at the start of fetchPage and cleared after a page is added or in pageFailed. The scroll
     * listener only asks for another page while it is false, so at most one page request is
     * started from scrolling at a time.
     */
    private boolean isloading = false;
    /**
     * The latest page request. A refresh or a new order replaces it, and the answer of a replaced
     * request is dropped, so it never lands in the freshly cleared list.
     */
    private Call pageCall;
    private GridLayoutManager gridLayoutManager;
    /**
     * page is the number of the page last asked for and goes back to 1 on refresh or a new order.
     * order is a position in R.array.sort_array; it is sent as "order" with each request and
     * preselected when the dialog reopens.
     */
    private int page = 1, order = 0;
    private final int defaultIndex = 0;
    private final boolean defaultEnabled = true;
    private MediaAdapter adapter;
    private ProgressBar loadProgress, moreProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CoordinatorLayout warningLayout;
    private TextView loadText;
    private MainActivity activity;
    private CardView orderCard;
    private DatabaseHelper session;

    public AnimeGridFragment() {

    }


    /**
     * Builds the sort dialog from layout_order. The show flag decides whether the deleteAll row
     * stays visible, and the one caller here passes false. Apply stores the chosen position in
     * order and restarts loading from page 1.
     */
    private void showFilterDialog(boolean show) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View filterView = inflater.inflate(R.layout.layout_order, null);
        builder.setView(filterView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);

        ImageButton close = filterView.findViewById(R.id.clsButton);
        Spinner spinner = filterView.findViewById(R.id.spinnerSrt);
        LinearLayout deleteButton = filterView.findViewById(R.id.deleteAll);
        Button btnApply = filterView.findViewById(R.id.btnApplyFilters);

        if(!show){
            deleteButton.setVisibility(View.GONE);
        }

        ArrayList<String> options = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sort_array)));

        ArrayAdapter<String> adapterArray = new ArrayAdapter<>(activity, R.layout.list_item_sort, options);
        adapterArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterArray);
        // Preselects the current order, so the dialog reopens on the last applied choice; this
        // works because order is a spinner position, not a label.
        spinner.setSelection(order);

        close.setOnClickListener(v -> dialog.dismiss());

        btnApply.setOnClickListener(v -> {
            // The list is emptied and the adapter told before fetchPage runs, so page 1 of the new
            // order is not appended after the old order's items. fetchPage then replaces pageCall,
            // which drops any answer still pending.
            order = spinner.getSelectedItemPosition();
            page = 1;
            warningLayout.setVisibility(View.GONE);
            items.clear();
            recyclerView.removeAllViews();
            adapter.notifyDataSetChanged();

            NetworkChecker networkChecker = new NetworkChecker(getContext());

            // Without a connection no request is made. The no-connection text and warning are
            // shown, and the refresh spinner is stopped in case a refresh gesture started it.
            if (networkChecker.isConnected()) {
                fetchPage(page);
            } else {
                loadText.setText(getResources().getString(R.string.no_connection_msg));
                loadProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                warningLayout.setVisibility(View.VISIBLE);
            }

            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * Requests one page of anime. The JSON body is encrypted with AppConfig.ivKey before sending.
     * The reply data is decrypted with the same key and parsed as a list of VideoModel.
     */
    private void fetchPage(int pageNumber) {

        // Set before the request is built, so scroll events while it runs cannot start a second
        // page.
        isloading = true;

        MovieApi apiService = ApiClient.getInstance(getContext()).create(MovieApi.class);

        String encyptData = "";
        try {

            JSONObject mainObject = new JSONObject();

            // The body carries an empty id, the fixed type "animes", the page, the profile id and
            // type, a token, the sort order and the extra_content flag.
            mainObject.put("id", "");
            mainObject.put("type", "animes");
            mainObject.put("page", pageNumber);
            mainObject.put("profile_id", session.getProfile().getId());
            mainObject.put("profile_type", session.getProfile().getType());

            String token;
            // The profile's token is preferred; the user's token is used only when the profile
            // token is null.
            if(session.getProfile().getToken() != null) {
                token = session.getProfile().getToken();
            }
            else{
                token = session.getUser().getToken();
            }
            mainObject.put("token", token);
            mainObject.put("order", order);

            boolean extra_content;

            // True when the user is premium or AccountHelper.isActive reports true for this
            // activity; either one is enough.
            if(session.getUser().isPremium() || AccountHelper.isActive(activity)) {
                extra_content = true;
            }
            else{
                extra_content = false;
            }

            mainObject.put("extra_content", extra_content);

            ApiResult encyptedData = ApiResult.encrypt(AppConfig.ivKey, mainObject.toString());

            // If encryption fails, no call is made; pageFailed releases isloading and rolls page
            // back, or shows the warning on page 1.
            if(encyptedData.isError()){
               pageFailed();
               return;
            }

            encyptData = encyptedData.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Call call = apiService.fetchMovies(AppConfig.apiKey, encyptData);
        // Stored before enqueue so both callbacks can compare their own call with the latest one.
        pageCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                if (apiCall != pageCall) {
                    return;
                }
                pageFailed();
            }

            @Override
            public void onResponse(Call apiCall, Response response) {
                if (apiCall != pageCall) {
                    return;
                }
                // Only HTTP 200 with a status of "success" (case ignored) counts as a page. Any
                // other code or status goes to pageFailed.
                if (response.code() == 200) {

                    ApiResponse res = (ApiResponse) response.body();
                    if (res.getStatus().equalsIgnoreCase("success")) {

                        // The reply data is decrypted with the same key. On an error its message
                        // is shown as a toast and the page counts as failed.
                        ApiResult decryptResp = ApiResult.decrypt(AppConfig.ivKey, res.getData());

                        if (decryptResp.isError()) {
                            new ToastHelper(getContext()).showErrorToast(decryptResp.getMessage());
                            pageFailed();
                            return;
                        }

                        Gson gson = new Gson();
                        // TypeToken.getParameterized gives Gson the full ArrayList<VideoModel>
                        // type, so each element is built as a VideoModel rather than a generic
                        // map, and the cast below holds.
                        java.lang.reflect.Type listType = TypeToken.getParameterized(ArrayList.class, VideoModel.class).getType();
                        List resultList = gson.fromJson(decryptResp.getData(), listType);

                        moreProgress.setVisibility(View.GONE);
                        loadProgress.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty page 1 shows the warning. An empty later page hides it, adds
                        // nothing and leaves page at its new number.
                        if (resultList.size() == 0 && page == 1) {
                            warningLayout.setVisibility(View.VISIBLE);
                        } else {
                            warningLayout.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < resultList.size(); i++) {

                            VideoModel csItem = ((VideoModel) resultList.get(i));
                            ContentItem item = new ContentItem();

                            item.setId(csItem.getId());
                            item.setTitle(csItem.getTitle());
                            // Only type "1" becomes "tvseries"; any other value becomes "movie".
                            // For example "2" yields movie here, while the favorites grid maps "2"
                            // to tvseries.
                            if (csItem.getType().equals("1")) {
                                item.setType("tvseries");
                            } else {
                                item.setType("movie");
                            }
                            item.setPoster(csItem.getPoster());
                            item.setBackdrop(csItem.getBackdrop());
                            item.setDescription(csItem.getDescription());
                            item.setYear(csItem.getYear());
                            item.setRating(csItem.getRating());
                            item.setLevel(csItem.getLevel());
                            items.add(item);
                        }
                        // One notifyDataSetChanged after the whole batch, so the grid redraws once
                        // per page rather than once per item.
                        adapter.notifyDataSetChanged();

                        isloading = false;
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
     * later page is asked for again on the next scroll; a failed first page shows the warning.
     */
    private void pageFailed() {
        moreProgress.setVisibility(View.GONE);
        loadProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (page == 1) {
            warningLayout.setVisibility(View.VISIBLE);
        } else {
            // Example: a failed page 4 leaves page at 3, so the next scroll to the end increments
            // it back to 4 and retries that page.
            page--;
        }
        isloading = false;
    }

    private void setupViews(View v){

        // Needs activity, which onCreateView assigns; setupViews runs from onViewCreated, after
        // that.
        session = new DatabaseHelper(activity);

        moreProgress = v.findViewById(R.id.moreLoader);
        loadProgress = v.findViewById(R.id.pageLoader);
        loadProgress.setVisibility(View.VISIBLE);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        warningLayout = v.findViewById(R.id.warningLayout);
        loadText = v.findViewById(R.id.loadText);
        orderCard = v.findViewById(R.id.showOrder);

        recyclerView = v.findViewById(R.id.recycler_forYou);

        // Three columns in portrait, six in landscape; onConfigurationChanged uses the same
        // counts.
        int row = 3;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            row = 6;
        }
        gridLayoutManager = new GridLayoutManager(getContext(), row);
        recyclerView.setLayoutManager(gridLayoutManager);

        orderCard.setCardBackgroundColor(AppUtils.getPlanColor(activity));
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        adapter = new MediaAdapter(getContext(), items);
        // Stable ids must be set before setAdapter; RecyclerView rejects the change once the
        // adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                // Fires when the last child is on screen. Example: 30 items with the first visible
                // at position 18 and 12 children gives 18 + 12 >= 30, so the next page is asked
                // for.
                if (firstVisibleItemPosition + gridLayoutManager.getChildCount() >= totalItemCount) {
                    if (!isloading) {
                        warningLayout.setVisibility(View.GONE);
                        // page moves forward before the request; pageFailed moves it back if that
                        // page brings nothing.
                        page++;
                        moreProgress.setVisibility(View.VISIBLE);
                        fetchPage(page);
                    }
                }
            }

        });

        orderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the sort dialog with the delete row hidden.
                showFilterDialog(false);

            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {

            // Refresh starts again from page 1 with an empty list, so the new first page is not
            // appended to old items.
            page = 1;

            warningLayout.setVisibility(View.GONE);
            items.clear();
            recyclerView.removeAllViews();
            adapter.notifyDataSetChanged();

            NetworkChecker networkChecker = new NetworkChecker(getContext());
            if (networkChecker.isConnected()) {
                fetchPage(page);
            } else {
                loadText.setText(getResources().getString(R.string.no_connection_msg));
                loadProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                warningLayout.setVisibility(View.VISIBLE);
            }

        });

        // Initial load. Unlike the refresh path, the offline branch leaves the refresh spinner
        // alone because no refresh gesture is running.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (networkChecker.isConnected()) {
            fetchPage(page);
        } else {
            loadText.setText(getResources().getString(R.string.no_connection_msg));
            loadProgress.setVisibility(View.GONE);
            warningLayout.setVisibility(View.VISIBLE);
        }
    }

    private void checkAds() {

        AdsConfig adsConfig = session.getSettings().getAdsConfig();

        if (adsConfig.getAdsEnable().equalsIgnoreCase("1")) {
            if (adsConfig.getMobileAdsNetwork().equalsIgnoreCase("applovin")) {
            } else if (adsConfig.getMobileAdsNetwork().equalsIgnoreCase("ironsource")) {
            }
        }
    }

    /**
     * Rebuilds the layout manager with 6 columns in landscape or 3 in portrait, and a new adapter
     * over the same items list, so loaded items stay. Any other orientation value leaves the grid
     * as it was. The scroll listener reads the gridLayoutManager field, so it follows the
     * replacement.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int row;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            row = 6;
            gridLayoutManager = new GridLayoutManager(getContext(), row);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(null);
            adapter = new MediaAdapter(getContext(), items);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            row = 3;
            gridLayoutManager = new GridLayoutManager(getContext(), row);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(null);
            adapter = new MediaAdapter(getContext(), items);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here. activity is used by setupViews, the dialog and onStart.
        activity = (MainActivity) getActivity();

        return inflater.inflate(R.layout.layout_adult_list, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Observes with this fragment as lifecycle owner and calls checkAds on every change,
        // whatever the Boolean holds.
        activity.modelStore.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                checkAds();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are wired only once the layout exists, and activity is already set by
        // onCreateView.
        setupViews(view);
    }

}
