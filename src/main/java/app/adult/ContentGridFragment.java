/*
 * Shows the user's favorites as a paged grid, using the same flow as the anime grid. setupViews
 * wires the grid, the end-of-list scroll check and swipe-to-refresh, then asks for page 1 if the
 * device is connected. fetchPage sends an encrypted request through FavoriteApi, and its callback
 * appends the decrypted VideoModel list as ContentItem entries or hands off to pageFailed. There
 * is no sort order, and an empty first page shows a no-favorites message. page and isloading carry
 * the paging state between calls.
 */
package app.adult;

import api.service.FavoriteApi;
import app.adapters.MediaAdapter;
import app.api.model.ApiResponse;
import app.config.AdsConfig;
import app.database.DatabaseHelper;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import network.ApiClient;
import app.model.ContentItem;
import app.api.model.VideoModel;

public class ContentGridFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Passed to each MediaAdapter created here, so a rotation rebuild keeps the loaded favorites;
     * every change is followed by notifyDataSetChanged.
     */
    private final List items = new ArrayList<>();
    /**
     * True while a page request runs; the scroll listener starts a new page only while it is
     * false.
     */
    private boolean isloading = false;
    /**
     * The latest page request. A refresh replaces it, and the answer of a replaced request is
     * dropped, so it never lands in the freshly cleared list.
     */
    private Call pageCall;
    private GridLayoutManager gridLayoutManager;
    /**
     * Number of the page last asked for. It goes back to 1 on refresh, and pageFailed lowers it
     * after a failed later page.
     */
    private int page = 1;
    private MediaAdapter adapter;
    private ProgressBar loadProgress, moreProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CoordinatorLayout warningLayout;
    private TextView loadText;
    private MainActivity activity;
    private DatabaseHelper session;

    public ContentGridFragment() {

    }

    /**
     * Requests one page of favorites. The JSON body is encrypted with AppConfig.ivKey, and the
     * reply is decrypted with the same key and parsed as a list of VideoModel.
     */
    private void fetchPage(int pageNumber) {

        isloading = true;

        // Builds the client from activity, which onCreateView set, rather than from getContext.
        FavoriteApi apiService = ApiClient.getInstance(activity).create(FavoriteApi.class);

        String encyptData = "";
        try {
            JSONObject mainObject = new JSONObject();

            // The body holds the page, profile id, the user's token and the extra_content flag.
            // Unlike the anime request, it has no profile type or order, and it never uses the
            // profile token.
            mainObject.put("page", pageNumber);
            mainObject.put("profile_id", session.getProfile().getId());
            mainObject.put("token", session.getUser().getToken());

            boolean extra_content;

            // True when the user is premium or AccountHelper.isActive reports true; either is
            // enough.
            if(session.getUser().isPremium() || AccountHelper.isActive(activity)) {
                extra_content = true;
            }
            else{
                extra_content = false;
            }

            mainObject.put("extra_content", extra_content);

            ApiResult encyptedData = ApiResult.encrypt(AppConfig.ivKey, mainObject.toString());

            // Encryption failure makes no call and goes straight to pageFailed.
            if(encyptedData.isError()){
                pageFailed();
                return;
            }

            encyptData = encyptedData.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Call call = apiService.favorite(AppConfig.apiKey, encyptData);
        // Kept before enqueue so each callback can tell whether its call is still the latest.
        pageCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                // Repeats what pageFailed does, and also shows the failed_load_content toast,
                // which the other failure paths do not.
                if (apiCall != pageCall) {
                    return;
                }
                moreProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                loadProgress.setVisibility(View.GONE);
                new ToastHelper(getContext()).showErrorToast(getString(R.string.failed_load_content));
                if (page == 1) {
                    warningLayout.setVisibility(View.VISIBLE);
                } else {
                    page--;
                }
                isloading = false;

            }

            @Override
            public void onResponse(Call apiCall, Response response) {
                if (apiCall != pageCall) {
                    return;
                }
                // Only HTTP 200 with status "success" (case ignored) adds items; anything else
                // goes to pageFailed.
                if (response.code() == 200) {

                    ApiResponse res = (ApiResponse) response.body();

                    if (res.getStatus().equalsIgnoreCase("success")) {

                        ApiResult decryptResp = ApiResult.decrypt(AppConfig.ivKey, res.getData());

                        // A decryption error is shown as a toast with its message and handled as a
                        // failed page.
                        if (decryptResp.isError()) {
                            new ToastHelper(getContext()).showErrorToast(decryptResp.getMessage());
                            pageFailed();
                            return;
                        }

                        Gson gson = new Gson();
                        // The parameterized type makes Gson build VideoModel elements, which the
                        // cast in the loop relies on.
                        java.lang.reflect.Type listType = TypeToken.getParameterized(ArrayList.class, VideoModel.class).getType();
                        List resultList = gson.fromJson(decryptResp.getData(), listType);

                        swipeRefreshLayout.setRefreshing(false);
                        moreProgress.setVisibility(View.GONE);
                        loadProgress.setVisibility(View.GONE);
                        // An empty first page reuses the warning layout with the no_favorite_found
                        // text in place of the loading text.
                        if (resultList.size() == 0 && page == 1) {
                            warningLayout.setVisibility(View.VISIBLE);
                            loadText.setText(getString(R.string.no_favorite_found));
                            page = 1;
                        } else {
                            warningLayout.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < resultList.size(); i++) {

                            VideoModel csItem = (VideoModel) resultList.get(i);
                            ContentItem item = new ContentItem();

                            item.setId(csItem.getId());
                            item.setTitle(csItem.getTitle());
                            item.setPoster(csItem.getPoster());
                            item.setBackdrop(csItem.getBackdrop());
                            item.setDescription(csItem.getDescription());
                            // Only "0" becomes "movie"; every other value becomes "tvseries". For
                            // example "2" gives tvseries here, but movie in the anime grid.
                            if (csItem.getType().equals("0")) {
                                item.setType("movie");
                            } else {
                                item.setType("tvseries");
                            }
                            // Country and genre are copied here as well; the anime grid does not
                            // copy them.
                            item.setCountry(csItem.getCountry());
                            item.setGenre(csItem.getGenre());
                            item.setYear(csItem.getYear());
                            item.setRating(csItem.getRating());
                            item.setLevel(csItem.getLevel());
                            items.add(item);
                        }
                        // One redraw per page, then isloading is released so the next scroll can
                        // ask for more.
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
        // Example: page 1 failing shows the warning and keeps page at 1. Page 5 failing sets page
        // to 4, so the next scroll retries 5.
        if (page == 1) {
            warningLayout.setVisibility(View.VISIBLE);
        } else {
            page--;
        }
        isloading = false;
    }


    private void setupViews(View v) {

        // Uses activity, so this must run after onCreateView.
        session = new DatabaseHelper(activity);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        warningLayout = v.findViewById(R.id.warningLayout);
        moreProgress = v.findViewById(R.id.moreLoader);
        loadProgress = v.findViewById(R.id.pageLoader);
        loadProgress.setVisibility(View.VISIBLE);
        loadText = v.findViewById(R.id.loadText);
        recyclerView = v.findViewById(R.id.recycler_forYou);

        // Three columns in portrait, six in landscape.
        int row = 3;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            row = 6;
        }
        gridLayoutManager = new GridLayoutManager(getContext(), row);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);

        adapter = new MediaAdapter(activity, items);

        // Must precede setAdapter; RecyclerView refuses to change stable ids once the adapter has
        // observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                // Example: 24 items, first visible at 15, 9 children: 15 + 9 >= 24, so page is
                // incremented and fetched unless a request is running.
                if (firstVisibleItemPosition + gridLayoutManager.getChildCount() >= totalItemCount) {
                    if (!isloading) {
                        page++;
                        moreProgress.setVisibility(View.VISIBLE);
                        fetchPage(page);
                    }

                }
            }
        });

        // Clears the shown views and the list and resets to page 1, so the first page of a refresh
        // does not land after stale favorites.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            recyclerView.removeAllViews();

            page = 1;

            items.clear();
            adapter.notifyDataSetChanged();

            NetworkChecker networkChecker = new NetworkChecker(getContext());
            if (networkChecker.isConnected()) {
                fetchPage(page);
            } else {
                // Offline refresh makes no request; it stops the spinner and shows the
                // no-connection warning.
                loadText.setText(getString(R.string.no_connection_msg));
                loadProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                warningLayout.setVisibility(View.VISIBLE);
            }
        });

        // Initial load of page 1; offline, only the warning and text change.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (networkChecker.isConnected()) {
            fetchPage(page);
        } else {
            loadText.setText(getString(R.string.no_connection_msg));
            loadProgress.setVisibility(View.GONE);
            warningLayout.setVisibility(View.VISIBLE);
        }
    }

    private void checkAds() {

        AdsConfig adsConfig = session.getSettings().getAdsConfig();

        if (adsConfig.getAdsEnable().equalsIgnoreCase("1")) {
            if (adsConfig.getMobileAdsNetwork().equalsIgnoreCase("applovin")) {

            }
        }
    }

    /**
     * Any orientation other than landscape, including an undefined one, gets 3 columns. A new
     * adapter over the same items keeps the loaded favorites, and the scroll listener reads the
     * replaced gridLayoutManager field.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(getContext(), 6);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 3);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        adapter = new MediaAdapter(getContext(), items);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires MainActivity as host; otherwise ClassCastException is thrown. activity
        // is needed by setupViews and onStart.
        activity = (MainActivity) getActivity();

        return inflater.inflate(R.layout.layout_content_list, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        activity.modelStore.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                // Unlike the anime grid, checkAds runs only when the observed value is true.
                if (aBoolean) {
                    checkAds();
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the activity title to the favorites label before the views are wired.
        getActivity().setTitle(getResources().getString(R.string.my_favorites));

        setupViews(view);

    }

}
