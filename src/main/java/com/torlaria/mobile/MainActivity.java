/*
 * Main activity that hosts one fragment at a time in R.id.main_container, swapped by tag through
 * openFragment, with the toolbar title taken from TITLES. Startup takes one of three paths:
 * restored state, a PIN gate, or straight to showContent. modelStore flips to true once content
 * may show. The options menu either swaps fragments or opens other activities and dialogs. The
 * requests and IPTV dialogs share callApi, which adds the user's credentials and encrypts the
 * request. It also shows progressBar, decrypts the reply and hands the plain JSON string to a
 * consumer.
 */
package com.torlaria.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import api.service.ChannelListApi;
import api.service.RequestApi;
import app.adapters.MediaListAdapter;
import app.adult.AdultContentFragment;
import app.adult.AnimeGridFragment;
import app.adult.ContentGridFragment;
import app.adult.GenreFragment;
import app.adult.HomeFragment;
import app.adult.LiveTvFragment;
import app.adult.MoviesFragment;
import app.adult.TvSeriesFragment;
import app.api.model.ApiResponse;
import app.api.model.ContentListResponse;
import app.api.model.ListLink;
import app.api.model.UserProfile;
import app.database.DatabaseHelper;
import app.ui.ApiResult;
import app.ui.SearchDialog;
import app.ui.ToastHelper;
import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen the app lives in: it hosts the fragments of app.adult (one at a time, by tag) and its
 * menu reaches every screen nothing else starts. With the extra request_pin it asks for the
 * profile's PIN before showing anything.
 */
public class MainActivity extends AppCompatActivity {

    /** Becomes true once the screen is ready (after the PIN, if one is asked). */
    public MutableLiveData<Boolean> modelStore = new MutableLiveData<>();
    /**
     * Made visible by callApi when a request is sent and hidden again on every reply or failure.
     */
    public View progressBar;
    /** Fullscreen target of the live TV player; hidden until LiveTvFragment uses it. */
    public PlayerView playerView;
    /**
     * Written by openFragment from TITLES, since the toolbar's own title display is turned off in
     * onCreate.
     */
    public TextView titleText;

    /** The toolbar title of each fragment, by the tag it is shown under. */
    private static final Map<String, Integer> TITLES = Map.of("home", R.string.main_menu_home,
            "movies", R.string.main_menu_movies, "tvseries", R.string.main_menu_tvseries,
            "animes", R.string.main_menu_animes, "favorites", R.string.main_menu_favorites,
            "genres", R.string.main_menu_genres, "adult", R.string.main_menu_adult,
            "livetv", R.string.main_menu_livetv, "redeem", R.string.browsing_checkin_title);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only titleText shows the screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleText = findViewById(R.id.main_title);
        progressBar = findViewById(R.id.main_progress);
        playerView = findViewById(R.id.main_player);

        // Restored state skips both the PIN and a new HomeFragment. request_pin shows the PIN
        // dialog first. Otherwise content shows at once.
        if (savedInstanceState != null) {
            // The fragment manager brings back the fragment that was showing.
            modelStore.setValue(true);
        } else if (getIntent().getBooleanExtra("request_pin", false)) {
            askPin();
        } else {
            showContent();
        }
    }

    /**
     * The profile's PIN must be typed before the content shows; a wrong one is refused.
     */
    private void askPin() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_pin, null);
        EditText pinInput = view.findViewById(R.id.pin_input);
        // The positive button gets no listener here, and the dialog cannot be cancelled, so only a
        // correct PIN or the leave button (which finishes the activity) closes it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.main_pin_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.main_pin_confirm, null)
                .setNegativeButton(R.string.main_pin_leave, (d, which) -> finish())
                .create();
        dialog.show();
        // Set after show() so that a wrong PIN keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The PIN is read from the database on every tap. A null stored PIN never matches, so
            // the only way out is leaving. With "1234" stored, typing "1234" opens the content;
            // typing "123" clears the field and shows an error.
            String pin = new DatabaseHelper(this).getProfile().getPin();
            if (pin != null && pin.equals(pinInput.getText().toString())) {
                dialog.dismiss();
                showContent();
            } else {
                pinInput.setText("");
                new ToastHelper(this).showErrorToast(getString(R.string.main_pin_wrong));
            }
        });
    }

    private void showContent() {
        // HomeFragment is placed before modelStore turns true, so observers find a fragment in the
        // container.
        openFragment(new HomeFragment(), "home");
        modelStore.setValue(true);

        // A notification's title link (vtype movie, tvseries or tv) opens its details screen.
        String vtype = getIntent().getStringExtra("vtype");
        String id = getIntent().getStringExtra("id");
        // Both extras must be present and vtype must be one of the three types, ignoring case.
        // Anything else just leaves the user on home.
        if (vtype != null && id != null && (vtype.equalsIgnoreCase("movie") || vtype.equalsIgnoreCase("tvseries") || vtype.equalsIgnoreCase("tv"))) {
            Intent intent = new Intent(this, DetailsActivity.class);
            // The type is lowercased for DetailsActivity, so "TV" is passed as "tv".
            intent.putExtra("vType", vtype.toLowerCase());
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    /**
     * Shows the fragment in place of the current one, under the tag (e.g. "livetv", which the
     * channel lists look up), and names it in the toolbar.
     */
    public void openFragment(Fragment fragment, String tag) {
        // Nothing is added to the back stack, which is why onBackPressed handles returning home
        // itself. commitAllowingStateLoss lets async callers swap fragments after state is saved,
        // at the cost that the change may not survive a recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, tag)
                .commitAllowingStateLoss();
        // The Integer from TITLES is unboxed for setText(int), so the tag must be one of the map's
        // keys.
        titleText.setText(TITLES.get(tag));
    }

    @Override
    public void onBackPressed() {
        // The order matters: a fullscreen live player is shrunk first, then any screen other than
        // home goes back to home, and only home lets the default back action close the activity.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (current instanceof LiveTvFragment && ((LiveTvFragment) current).fullscreen) {
            ((LiveTvFragment) current).toggleFullscreen();
            return;
        }
        // A fragment with no tag also counts as not home and is replaced by HomeFragment.
        if (current != null && !"home".equals(current.getTag())) {
            openFragment(new HomeFragment(), "home");
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The fragment branches fall through to the final return true. Branches that open dialogs
        // or activities return at once.
        if (id == R.id.menu_home) {
            openFragment(new HomeFragment(), "home");
        } else if (id == R.id.menu_movies) {
            openFragment(new MoviesFragment(), "movies");
        } else if (id == R.id.menu_tvseries) {
            openFragment(new TvSeriesFragment(), "tvseries");
        } else if (id == R.id.menu_animes) {
            openFragment(new AnimeGridFragment(), "animes");
        } else if (id == R.id.menu_favorites) {
            openFragment(new ContentGridFragment(), "favorites");
        } else if (id == R.id.menu_genres) {
            openFragment(new GenreFragment(), "genres");
        } else if (id == R.id.menu_adult) {
            openFragment(new AdultContentFragment(), "adult");
        } else if (id == R.id.menu_livetv) {
            openFragment(new LiveTvFragment(), "livetv");
        } else if (id == R.id.menu_search) {
            new SearchDialog(this);
            return true;
        } else if (id == R.id.menu_requests) {
            showRequestsDialog();
            return true;
        } else if (id == R.id.menu_downloads) {
            startActivity(new Intent(this, DownloadsActivity.class));
            return true;
        } else if (id == R.id.menu_account) {
            startActivity(new Intent(this, AccountActivity.class));
            return true;
        } else if (id == R.id.menu_devices) {
            startActivity(new Intent(this, DevicesActivity.class));
            return true;
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.menu_subscription) {
            startActivity(new Intent(this, SubscriptionActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only by the fragment-switching branches above.
        return true;
    }

    /**
     * Shown when a channel has no stream right now.
     */
    public void showNoticeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_notice_title)
                .setMessage(R.string.main_notice_message)
                .setPositiveButton(R.string.main_ok, null)
                .show();
    }

    /**
     * The user's IPTV list (list_channels): server, user name, password and list type, and the
     * web player when there is one.
     */
    public void showIptvListDialog() {
        // Sends an empty object, to which callApi adds the user fields. The decrypted reply is
        // parsed as a ListLink.
        callApi(new JSONObject(), payload -> ApiClient.getClient(this).create(ChannelListApi.class).listChannels(AppConfig.apiKey, payload), data -> {
            ListLink list = new Gson().fromJson(data, ListLink.class);
            // A missing or empty dns means no list. The server's message is shown if it sent one,
            // otherwise main_iptv_none.
            if (list == null || list.getDns() == null || list.getDns().isEmpty()) {
                new ToastHelper(MainActivity.this).showInfoToast(list != null && list.getMessage() != null ? list.getMessage() : getString(R.string.main_iptv_none));
                return;
            }
            // Format arguments go in this order: dns, username, password, list type. They must
            // match the placeholders of main_iptv_details.
            String message = getString(R.string.main_iptv_details, list.getDns(), list.getUsername(), list.getPassword(), list.getListType());
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.main_iptv_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.main_ok, null);
            if (list.getWebPlayer() != null && !list.getWebPlayer().isEmpty()) {
                // The web player button is added only when a web player address is present.
                builder.setNeutralButton(R.string.main_iptv_web_player, (d, which) -> {
                    // Starting ACTION_VIEW throws when no app can open the address, so the error
                    // is shown as a toast instead of crashing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.getWebPlayer())));
                    } catch (Exception e) {
                        new ToastHelper(MainActivity.this).showErrorToast(e.getMessage());
                    }
                });
            }
            builder.show();
        });
    }

    /**
     * Content requests: "requests" (everyone's), "my_requests" (the user's) and "search" (titles
     * to ask for, by name). The rows act through MediaListAdapter.
     */
    private void showRequestsDialog() {
        // The tabs share one list and empty label. Each tab resets the visible state before
        // loading, so old rows or an old empty message do not linger.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_requests, null);
        EditText queryInput = view.findViewById(R.id.requests_query);
        Button searchButton = view.findViewById(R.id.requests_search);
        View searchRow = view.findViewById(R.id.requests_search_row);
        TextView emptyText = view.findViewById(R.id.requests_empty);
        RecyclerView list = view.findViewById(R.id.requests_list);
        list.setLayoutManager(new LinearLayoutManager(this));

        view.findViewById(R.id.requests_all).setOnClickListener(v -> {
            searchRow.setVisibility(View.GONE);
            loadRequests("requests", "", list, emptyText);
        });
        view.findViewById(R.id.requests_mine).setOnClickListener(v -> {
            searchRow.setVisibility(View.GONE);
            loadRequests("my_requests", "", list, emptyText);
        });
        // The new-request tab clears the list and shows the search row. Nothing is loaded until a
        // search is run.
        view.findViewById(R.id.requests_new).setOnClickListener(v -> {
            searchRow.setVisibility(View.VISIBLE);
            list.setAdapter(null);
            emptyText.setVisibility(View.GONE);
        });
        searchButton.setOnClickListener(v -> {
            // The query is trimmed, so input of only spaces is refused like an empty one.
            String query = queryInput.getText().toString().trim();
            if (query.isEmpty()) {
                new ToastHelper(this).showErrorToast(getString(R.string.main_requests_query_empty));
                return;
            }
            loadRequests("search", query, list, emptyText);
        });

        // The close button has no listener; the dialog's default behaviour dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_menu_requests)
                .setView(view)
                .setPositiveButton(R.string.main_close, null)
                .show();
        // Everyone's requests are loaded first, after the dialog is already on screen.
        loadRequests("requests", "", list, emptyText);
    }

    /**
     * search: request_movies {query}; requests / my_requests: request_new_all_requests {origin}.
     * Both answer a list of videos.
     */
    private void loadRequests(String source, String query, RecyclerView list, TextView emptyText) {
        UserProfile user = new DatabaseHelper(this).getUser();
        JSONObject json = new JSONObject();
        try {
            // origin carries the source for all three kinds. query is added only for "search" and
            // goes to requestMovies instead of fetchAllRequests.
            json.put("origin", source);
            if (source.equals("search")) {
                json.put("query", query);
            }
        } catch (Exception e) {
            new ToastHelper(this).showErrorToast(e.getMessage());
            return;
        }
        // A new list and adapter are made per call and attached before the reply arrives. A late
        // reply therefore only fills its own adapter, not one that replaced it.
        List items = new ArrayList();
        MediaListAdapter adapter = new MediaListAdapter(this, items, source, user.getUserId(), user.getToken(), user.isExtraContent());
        list.setAdapter(adapter);
        emptyText.setVisibility(View.GONE);
        RequestApi api = ApiClient.getClient(this).create(RequestApi.class);
        callApi(json, payload -> source.equals("search") ? api.requestMovies(AppConfig.apiKey, payload) : api.fetchAllRequests(AppConfig.apiKey, payload), data -> {
            ContentListResponse reply = new Gson().fromJson(data, ContentListResponse.class);
            // A null reply or null data leaves the list empty, so the empty label may show.
            if (reply != null && reply.getData() != null) {
                items.addAll(reply.getData());
            }
            adapter.notifyDataSetChanged();
            // Only the list still showing this source tells that it is empty.
            if (list.getAdapter() == adapter) {
                // For example, a search answering zero titles shows the empty label, while one
                // answering three titles hides it.
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Sends the signed-in user's {user_id, user_token} with the given fields, encrypted, through
     * the call and hands the decrypted reply to done; every failure ends in a toast.
     */
    private void callApi(JSONObject json, Function<String, Call<ApiResponse>> call, Consumer<String> done) {
        // The caller's JSONObject is changed in place: user_id and user_token are added to it
        // before encryption.
        String payload;
        try {
            UserProfile user = new DatabaseHelper(this).getUser();
            json.put("user_id", user.getUserId());
            json.put("user_token", user.getToken());
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (encrypted.hasError()) {
                new ToastHelper(this).showErrorToast(encrypted.getError());
                return;
            }
            payload = encrypted.getData();
        } catch (Exception e) {
            new ToastHelper(this).showErrorToast(e.getMessage());
            return;
        }
        // The progress bar is shown only once a payload exists. Encryption or JSON errors return
        // earlier and never leave it visible.
        progressBar.setVisibility(View.VISIBLE);
        call.apply(payload).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressBar.setVisibility(View.GONE);
                ApiResponse body = response.body();
                // A non-200 code, a missing body or a non-success status ends in the server's
                // message when there is one, otherwise main_load_failed.
                if (response.code() != 200 || body == null || !"success".equalsIgnoreCase(body.getStatus())) {
                    new ToastHelper(MainActivity.this).showErrorToast(body != null && body.getMessage() != null ? body.getMessage() : getString(R.string.main_load_failed));
                    return;
                }
                ApiResult result = ApiResult.decrypt(AppConfig.ivKey, body.getData());
                if (result.hasError()) {
                    new ToastHelper(MainActivity.this).showErrorToast(result.getError());
                    return;
                }
                // done receives the decrypted JSON text and parses it itself, so each caller picks
                // its own model class.
                done.accept(result.getData());
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                new ToastHelper(MainActivity.this).showErrorToast(getString(R.string.main_load_failed));
            }
        });
    }
}
