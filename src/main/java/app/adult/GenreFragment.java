/*
 * Shows a grid of genre posters fetched from the server and lets the user reload it by swiping
 * down. onViewCreated hands the inflated view to initViews, which builds the grid and starts
 * loadGenres when the device is online. loadGenres sends encrypted profile data, then decrypts the
 * answer and parses it with Gson. It turns each genre into a ContentItem in the shared genres list
 * that PosterAdapter draws. onCreateView must store the host activity before initViews runs,
 * because the database helper and the account check are built from it.
 */
package app.adult;

import app.api.model.ApiResponse;

import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import app.config.AdsConfig;

import app.adapters.PosterAdapter;

import app.database.DatabaseHelper;

import app.model.ContentItem;
import app.home.GenreData;

import network.ApiClient;
import api.service.GenreApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.List;

import org.json.JSONObject;

public class GenreFragment extends Fragment {

    private RecyclerView recyclerView;
    private PosterAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyText;
    /**
     * Set in onCreateView by casting the host, so hosting this fragment outside MainActivity
     * throws ClassCastException there.
     */
    private MainActivity activity;
    private final boolean adsEnabled = true;
    /**
     * Created in initViews, so loadGenres and checkAdNetwork can only run after onViewCreated has
     * finished.
     */
    private DatabaseHelper db;
    private final int currentOffset = 0;
    /**
     * Every PosterAdapter built here gets this same list object, so clearing or filling it and
     * then notifying updates whichever adapter is attached.
     */
    private final List genres = new ArrayList<>();

    private void loadGenres() {

        var genreApi = ApiClient.getInstance(getContext()).create(GenreApi.class);
        String postData = "";
        JSONObject object = new JSONObject();
        try {
            // The token falls back to the user's token only when the profile token is null;
            // extra_content is true if either the user flag or AccountHelper.isActive is true.
            object.put("profile_id", db.getProfile().getId());
            object.put("profile_type", db.getProfile().getType());
            object.put("token", db.getProfile().getToken() != null ? db.getProfile().getToken() : db.getUser().getToken());
            object.put("extra_content", db.getUser().isExtraContent() || AccountHelper.isActive(activity));
            // The result carries either encrypted data or an error, and it is checked with
            // hasError before its data is read.
            var encryptData = ApiResult.encrypt(AppConfig.ivKey, object.toString());

            // An encryption error ends the method here, before any request is sent.
            if (encryptData.hasError()) {
                return;
            }

            postData = encryptData.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Retrofit delivers these callbacks on the Android main thread, so they may touch the
        // views directly.
        genreApi.fetchAllGenres(AppConfig.apiKey, postData).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                new ToastHelper(getActivity()).showErrorToast(t.getMessage());
                coordinatorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call call, Response response) {

                // Only HTTP 200 brings genres; any other code stops the spinners and shows the
                // empty state.
                if (response.code() == 200) {
                    // The status check ignores case, so "SUCCESS" and "success" both pass.
                    boolean isSuccess = ((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success");
                    if (isSuccess) {


                        // The payload is decrypted with the same key that encrypted the request; a
                        // decryption error is handled like any other failure.
                        var decryptData = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (decryptData.hasError()) {
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            new ToastHelper(getContext()).showErrorToast(decryptData.getError());
                            coordinatorLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        Gson gson = new Gson();
                        // Building the parameterized ArrayList<GenreData> type makes Gson create
                        // GenreData objects instead of generic maps.
                        Type listType = TypeToken.getParameterized(ArrayList.class, GenreData.class).getType();
                        List<GenreData> genreList = gson.fromJson(decryptData.getData(), listType);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        // With 3 genres the empty-state layout is hidden; it shows only when the
                        // decrypted list has no entries.
                        if (genreList.size() == 0) {
                            coordinatorLayout.setVisibility(View.VISIBLE);
                        } else {
                            coordinatorLayout.setVisibility(View.GONE);
                        }

                        // The answer replaces the list, so a refresh sent while an earlier
                        // request was still on its way does not leave each genre twice.
                        genres.clear();
                        for (int i = 0; i < genreList.size(); i++) {
                            // Each genre's id becomes the item id, its image the poster and its
                            // name the title.
                            GenreData data = genreList.get(i);
                            ContentItem item = new ContentItem();
                            item.setId(data.getId());
                            item.setPoster(data.getImage());
                            item.setTitle(data.getName());
                            genres.add(item);
                        }

                        adapter.notifyDataSetChanged();

                    } else {
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        new ToastHelper(getActivity()).showErrorToast(((ApiResponse) response.body()).getMessage());
                        coordinatorLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    private void initViews(View root) {
        db = new DatabaseHelper(activity);
        coordinatorLayout = root.findViewById(R.id.coordinatorLayout);
        progressBar = root.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);


        recyclerView = root.findViewById(R.id.recycler_view);
        emptyText = root.findViewById(R.id.emptyText);

        // Landscape uses 7 columns and portrait 4, the same counts onConfigurationChanged applies
        // later.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));

        } else {

            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }

        recyclerView.setHasFixedSize(false);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);

        adapter = new PosterAdapter(getActivity(), genres, "genre", "");
        // This must run before setAdapter, because RecyclerView throws IllegalStateException if
        // stable ids are changed once it observes the adapter.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


        // When offline, no request is made and the no-internet text is shown in the empty-state
        // layout.
        if (new NetworkChecker(getActivity()).isOnline()) {
            loadGenres();
        } else {

            emptyText.setText(getString(R.string.noInternetFound));
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);

        }


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The old posters and the empty layout are cleared before reloading, so stale
                // items do not stay visible while the new request runs.
                coordinatorLayout.setVisibility(View.GONE);
                recyclerView.removeAllViews();
                genres.clear();
                adapter.notifyDataSetChanged();

                if (new NetworkChecker(getActivity()).isOnline()) {
                    loadGenres();
                } else {
                    // Offline during a refresh, the swipe indicator has to be stopped here, since
                    // no callback will stop it.
                    emptyText.setText(getString(R.string.noInternetFound));

                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);

                }
            }


        });

    }

    private void checkAdNetwork() {

        // Reads the ads settings stored in the database, so db must already exist.
        AdsConfig adsConfig = db.getSettings().getAdsConfig();

        if (adsConfig.getAdsEnable().equalsIgnoreCase("1")) {
            adsConfig.getMobileAdsNetwork().equalsIgnoreCase("applovin");
        }
    }

    /**
     * Runs when the orientation changes without the view being recreated. It rebuilds the grid
     * with the new column count and a fresh adapter over the same genres list, so nothing is
     * fetched again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(null);

            adapter = new PosterAdapter(activity, genres, "genre", "");
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        } else {

            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemAnimator(null);
            adapter = new PosterAdapter(activity, genres, "genre", "");
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (MainActivity) getActivity();

        // Inflating with a null parent means the container's layout parameters are not applied to
        // the layout's root view.
        return inflater.inflate(R.layout.fragment_genre, null);
    }

    @Override
    public void onStart() {
        super.onStart();


        // Each value the store emits runs the callback, and only a true value leads to
        // checkAdNetwork.
        activity.modelStore.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean ready) {

                if (ready) {

                    checkAdNetwork();
                }
            }
        });


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View lookup happens here because the full view hierarchy is ready at this point in the
        // lifecycle.
        initViews(view);
    }


}
