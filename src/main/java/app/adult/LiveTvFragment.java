/*
 * Shows live TV channels and plays the chosen stream, once the account passes a plan check.
 * bindViews performs that check and then loadCategories fetches encoded channel categories, which
 * feed two parallel lists (groupNames for the spinner, groups for the data); picking a spinner
 * entry rebuilds the channel list from groups. playStream replaces the ExoPlayer, picks a media
 * source builder by stream type and a '|'-separated header string, and fetches channel info.
 * loadServers fills the horizontal entry list and the ServerItem list that the cast dialog
 * indexes. toggleFullscreen moves the single player between this fragment's PlayerView and the
 * activity's, and showReportDialog sends an encoded problem report for liveId.
 */
package app.adult;

import channel.ChannelEntry;

import network.ApiClient;

import api.service.ChannelApi;
import api.service.ReportApi;

import app.api.model.ApiResponse;
import app.api.model.LiveCategory;
import app.api.model.LiveChannel;
import app.api.model.StatusResponse;

import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.ToastHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.PurchasePlanActivity;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.ChannelAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.ServerAdapter;

import app.database.DatabaseHelper;

import servers.ServerItem;

/**
 * onCreateView stores the host activity in mainActivity before onViewCreated calls bindViews, and
 * most methods here read that field, so the fragment must be hosted by a MainActivity.
 */
public class LiveTvFragment extends Fragment
{
    private DatabaseHelper databaseHelper;
    private RecyclerView channelRecycler;
    private RecyclerView entryRecycler;
    private ChannelAdapter channelAdapter;
    private LiveChannelAdapter liveChannelAdapter;
    private ProgressBar loadingProgress;
    private ProgressBar playerProgress;
    private CoordinatorLayout emptyLayout;
    private TextView emptyText;
    private TextView channelTitle;
    public TextView channelCountText;
    /**
     * Set by casting getActivity() in onCreateView. API clients, dialogs, the title text and the
     * fullscreen player view are all reached through it.
     */
    private MainActivity mainActivity;
    private PlayerView playerView;
    /**
     * Rebuilt by every playStream call, which stops and releases the previous instance first;
     * onStop also stops and releases it.
     */
    public SimpleExoPlayer player;
    public CardView resizeCard;
    public CardView accentCard;
    public CardView iptvListCard;
    public CardView optionCard;
    public CardView backCard;
    public CardView fullscreenCard;
    public CardView castCard;
    /**
     * True while the activity's player view shows the video. The resize listener reads it to
     * choose which view to change, and toggleFullscreen flips it.
     */
    public boolean fullscreen;
    private LinearLayout infoSection;
    private LinearLayout statusSection;
    private LinearLayout infoToggle;
    private LinearLayout extraSection;
    private EditText searchInput;
    public NestedScrollView scrollView;
    private Spinner groupSpinner;
    /**
     * Id of the last channel passed to playStream with a non-empty id. The report dialog sends it
     * as video_id, so before any such call the report goes out with an empty id.
     */
    private String liveId = "";
    private String streamUrl = "";
    private String streamType = "";
    /**
     * Parallel to groupNames: the spinner shows groupNames and maps position i to groups.get(i).
     * Both lists must therefore be appended together and in the same order.
     */
    private List<LiveCategory> groups = new ArrayList<>();
    private List channeBuffer = new ArrayList<>();
    public MediaSource mediaSource = null;
    /**
     * Cycle index for the resize button, from 0 to 4. One counter serves both player views, so the
     * cycle carries on across fullscreen switches instead of restarting.
     */
    private int resizeMode = 0;
    public List<String> groupNames = new ArrayList<>();
    /**
     * ServerItem copies of the entries last passed to loadServers, in the same order. The cast
     * button only acts when this list has items, and cast dialog indices point into it.
     */
    private List<ServerItem> channels = new ArrayList<>();
    /**
     * Maps player events to playerProgress. STATE_READY hides it whether or not playWhenReady is
     * set, STATE_BUFFERING shows it, and an error shows it again. Other states, such as idle or
     * ended, leave it as it was.
     */
    private Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerError(ExoPlaybackException playbackException) {
            LiveTvFragment.this.playerProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            if (playWhenReady && state == Player.STATE_READY) {
                LiveTvFragment.this.playerProgress.setVisibility(View.GONE);
            } else if (state == Player.STATE_READY) {
                LiveTvFragment.this.playerProgress.setVisibility(View.GONE);
            } else if (state == Player.STATE_BUFFERING) {
                LiveTvFragment.this.playerProgress.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Empty until a reason card is tapped, and the send button refuses an empty value. Only the
     * reason cards assign it, so it keeps the last choice across report dialogs.
     */
    String reportReason = "";
    /**
     * Index into the list given to showCastDialog. It is reset to 0 each time the dialog opens and
     * set by a row tap.
     */
    int selectedServer = 0;

    /**
     * Posts the encoded profile request for every category and builds the spinner groups from the
     * reply. If encoding reports an error the method returns without sending anything, and the
     * loading state is not changed here. If building the JSON throws, the request is still sent
     * with an empty payload.
     */
    private void loadCategories() {
        ChannelApi channelApi = ApiClient.getClient(this.mainActivity).create(ChannelApi.class);
        String payload;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("profile_id", this.databaseHelper.getProfile().getId());
            jSONObject.put("profile_type", this.databaseHelper.getProfile().getType());
            // A profile token takes priority, and the user's token is the fallback when the
            // profile has none. The spinner and the other requests use the same choice.
            jSONObject.put("token", this.databaseHelper.getProfile().getToken() != null ? this.databaseHelper.getProfile().getToken() : this.databaseHelper.getUser().getToken());
            ApiResult request = ApiResult.encode(AppConfig.ivKey, jSONObject.toString());
            if (request.hasError()) {
                return;
            }
            payload = request.getData();
        } catch (Exception e) {
            e.printStackTrace();
            payload = "";
        }
        // The request carries the API key and the encoded payload. Retrofit delivers these
        // callbacks on Android's main thread, so the view updates below run on the UI thread.
        channelApi.fetchAllTvChannelsByCategory(AppConfig.apiKey, payload).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                LiveTvFragment.this.loadingProgress.setVisibility(View.GONE);
                LiveTvFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(mainActivity.getResources().getString(R.string.live_tv_load_failed));
                th.printStackTrace();
            }

            @Override
            public void onResponse(Call apiCall, Response httpResponse) {
                // A non-200 response, like a failed one, ends the loading and shows the empty state
                // with the code in a toast.
                if (httpResponse.code() == 200) {
                    // The outer status is compared without regard to case. Any other status takes
                    // the branch further down that toasts the server's message.
                    if (((ApiResponse) httpResponse.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult result = ApiResult.decode(AppConfig.ivKey, ((ApiResponse) httpResponse.body()).getData());
                        // A decode error, too, ends the loading and shows the empty state.
                        if (result.hasError()) {
                            LiveTvFragment.this.loadingProgress.setVisibility(View.GONE);
                            LiveTvFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                            new ToastHelper(mainActivity).showErrorToast(result.getError());
                            return;
                        }
                        // The decoded data is parsed as a JSON array of LiveCategory with Gson,
                        // using a parameterized ArrayList type so the elements are real
                        // LiveCategory objects.
                        List<LiveCategory> list = new Gson().fromJson(result.getData(), TypeToken.getParameterized(ArrayList.class, LiveCategory.class).getType());
                        // A synthetic first group that joins every category's channels in server
                        // order. For example, categories holding 3 and 2 channels give a first
                        // group of 5, and a channel listed in both appears twice.
                        LiveCategory allGroup = new LiveCategory();
                        allGroup.setTitle("Todos os Canais");
                        List allChannels = new ArrayList();
                        for (int i = 0; i < list.size(); i++) {
                            allChannels.addAll(list.get(i).getChannels());
                        }
                        allGroup.setChannels(allChannels);
                        LiveTvFragment.this.groupNames.add(allGroup.getTitle());
                        LiveTvFragment.this.groups.add(allGroup);
                        // A synthetic second group holding every channel whose isWishList flag is
                        // set, taken from all categories. Each element is cast to LiveChannel, so
                        // the categories' lists must contain LiveChannel objects.
                        LiveCategory favouritesGroup = new LiveCategory();
                        favouritesGroup.setTitle("Meus Canais Favoritos");
                        List favouriteChannels = new ArrayList();
                        for (int i = 0; i < list.size(); i++) {
                            LiveCategory category = list.get(i);
                            for (int j = 0; j < category.getChannels().size(); j++) {
                                LiveChannel liveChannel = (LiveChannel) category.getChannels().get(j);
                                if (liveChannel.isWishList()) {
                                    favouriteChannels.add(liveChannel);
                                }
                            }
                        }
                        favouritesGroup.setChannels(favouriteChannels);
                        LiveTvFragment.this.groupNames.add(favouritesGroup.getTitle());
                        LiveTvFragment.this.groups.add(favouritesGroup);
                        // The server's categories come after the two synthetic groups. Spinner
                        // position 0 is the merged group, 1 the favourites, and position n+2 is
                        // category n of the reply.
                        for (int i = 0; i < list.size(); i++) {
                            LiveCategory category = list.get(i);
                            LiveTvFragment.this.groupNames.add(category.getTitle());
                            LiveTvFragment.this.groups.add(category);
                        }
                        LiveTvFragment.this.loadingProgress.setVisibility(View.GONE);
                        // With no categories the empty state is shown and the spinner is never
                        // given an adapter. The two synthetic groups are still added to both lists
                        // by then.
                        if (list.isEmpty()) {
                            LiveTvFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            setupGroupSpinner();
                            return;
                        }
                    }
                    // Reached when the HTTP code is 200 but the outer status is not success. The
                    // server's message is shown in an error toast.
                    LiveTvFragment.this.loadingProgress.setVisibility(View.GONE);
                    LiveTvFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(mainActivity.getResources().getString(R.string.live_tv_load_failed));
                    new ToastHelper(mainActivity).showErrorToast(((ApiResponse) httpResponse.body()).getMessage());
                    return;
                }
                LiveTvFragment.this.loadingProgress.setVisibility(View.GONE);
                LiveTvFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(mainActivity.getResources().getString(R.string.live_tv_load_failed));
                new ToastHelper(mainActivity).showErrorToast("Erro Código: " + httpResponse.code());
            }
        });
    }

    /**
     * Builds an HLS source. The shared OkHttp client from ApiClient is used when it returns one;
     * otherwise DefaultHttpDataSource is used. Every key=value pair becomes a default request
     * header (a part without '=' is skipped), and the exact lowercase key "user-agent" also sets
     * the factory's user agent. For example, "user-agent=Player/1.0|Referer=origin" sends both
     * headers and sets the agent to Player/1.0. The value keeps any later '=', so "k=a=b" maps k
     * to "a=b".
     */
    private MediaSource buildHlsSource(Uri uri, Context context, String headers) {
        // When ApiClient supplies an OkHttp client, the stream requests go through it; otherwise
        // the branch below uses ExoPlayer's own HTTP stack with the same header handling.
        OkHttpClient client = ApiClient.getHttpClient(this.mainActivity);
        if (client != null) {
            OkHttpDataSource.Factory factory = new OkHttpDataSource.Factory(client);
            // Headers come as key=value pairs separated by '|'
            if (headers != null && !headers.isEmpty()) {
                String[] pairs = headers.split("\\|");
                Map<String, String> headerMap = new HashMap<>();
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length > 1) {
                        headerMap.put(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
                // The key lookup is case-sensitive. "User-Agent=X" does not set the factory's
                // agent, but the pair is still sent as a default request header through headerMap.
                if (headerMap.get("user-agent") != null) {
                    factory.setUserAgent(headerMap.get("user-agent"));
                }
                factory.setDefaultRequestProperties(headerMap);
            }
            // DefaultDataSourceFactory wraps the HTTP factory, so file, asset and content URIs are
            // also served while HTTP(S) requests use the configured headers.
            return new HlsMediaSource.Factory(new DefaultDataSourceFactory(context, factory)).createMediaSource(MediaItem.fromUri(uri));
        }
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        if (headers != null && !headers.isEmpty()) {
            String[] pairs = headers.split("\\|");
            Map<String, String> headerMap = new HashMap<>();
            for (String pair : pairs) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length > 1) {
                    headerMap.put(keyValue[0].trim(), keyValue[1].trim());
                }
            }
            if (headerMap.get("user-agent") != null) {
                factory.setUserAgent(headerMap.get("user-agent"));
            }
            factory.setDefaultRequestProperties(headerMap);
        }
        return new HlsMediaSource.Factory(new DefaultDataSourceFactory(context, factory)).createMediaSource(MediaItem.fromUri(uri));
    }

    private void bindViews(View view) {
        // Created first because the plan check below and every later request read the profile,
        // user or plan from it.
        this.databaseHelper = new DatabaseHelper(this.mainActivity);
        // FLAG_SECURE blocks screenshots and display on non-secure screens. It is set
        // on the activity's window, so it stays in effect after this fragment is left; nothing in
        // this class clears it.
        this.mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.scrollView = view.findViewById(R.id.scrollView);
        this.searchInput = view.findViewById(R.id.searchInput);
        this.infoSection = view.findViewById(R.id.infoSection);
        this.groupSpinner = view.findViewById(R.id.groupSpinner);
        this.statusSection = view.findViewById(R.id.statusSection);
        this.infoToggle = view.findViewById(R.id.infoToggle);
        this.extraSection = view.findViewById(R.id.extraSection);
        this.playerView = view.findViewById(R.id.playerView);
        this.channelTitle = view.findViewById(R.id.channelTitle);
        this.loadingProgress = view.findViewById(R.id.progressBar);
        this.accentCard = view.findViewById(R.id.accentCard);
        this.optionCard = view.findViewById(R.id.optionCard);
        this.channelCountText = view.findViewById(R.id.channelCountText);
        this.playerProgress = view.findViewById(R.id.playerProgress);
        // The loading spinner is shown before the plan check. Each of the non-purchase paths hides
        // it later, either here or in a loadCategories callback.
        this.loadingProgress.setVisibility(View.VISIBLE);
        this.emptyLayout = view.findViewById(R.id.errorLayout);
        this.emptyText = view.findViewById(R.id.errorText);
        this.iptvListCard = view.findViewById(R.id.iptvListCard);
        this.backCard = view.findViewById(R.id.backCard);
        this.resizeCard = view.findViewById(R.id.resizeCard);
        this.fullscreenCard = view.findViewById(R.id.fullscreenCard);
        this.castCard = view.findViewById(R.id.castCard);
        this.accentCard.setCardBackgroundColor(AppUtils.getAccentColor(this.mainActivity));
        this.channelRecycler = view.findViewById(R.id.channelRecycler);
        this.entryRecycler = view.findViewById(R.id.entryRecycler);
        // A horizontal list for the entries given to loadServers. Item animations are turned off
        // and nested scrolling is disabled inside the scroll view.
        this.entryRecycler.setLayoutManager(new LinearLayoutManager(this.mainActivity, LinearLayoutManager.HORIZONTAL, false));
        this.entryRecycler.setHasFixedSize(false);
        this.entryRecycler.setNestedScrollingEnabled(false);
        this.entryRecycler.setItemAnimator(null);
        // Access is granted when AccountHelper.hasAccess is true or the stored plan name is
        // "premium" or "plus", in any letter case. Otherwise the purchase screen opens with both
        // packages offered and the host swaps to the home fragment. The return then skips every
        // click listener set up below.
        if (!AccountHelper.hasAccess(getActivity()) && (!this.databaseHelper.getPlan().getName().equalsIgnoreCase("premium") && !this.databaseHelper.getPlan().getName().equalsIgnoreCase("plus"))) {
            Intent intent = new Intent(getContext(), PurchasePlanActivity.class);
            intent.putExtra("packages", "PLUS,PREMIUM");
            startActivity(intent);
            this.mainActivity.openFragment(new HomeFragment(), "home");
            return;
        } else if (new NetworkChecker(this.mainActivity).isConnected()) {
            loadCategories();
        } else {
            this.emptyText.setText(getString(R.string.no_internet));
            this.loadingProgress.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
        // The order is FILL, FIXED_WIDTH, FIXED_HEIGHT, ZOOM, FIT, then back to FILL. Starting
        // from resizeMode 0, three taps leave FIXED_HEIGHT applied and resizeMode at 3. The view's
        // starting mode is not set here, so the first tap always moves to FILL.
        this.resizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles through the resize modes of whichever player view is visible
                if (fullscreen) {
                    if (resizeMode == 0) {
                        mainActivity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        resizeMode = 1;
                    } else if (resizeMode == 1) {
                        mainActivity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        resizeMode = 2;
                    } else if (resizeMode == 2) {
                        mainActivity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                        resizeMode = 3;
                    } else if (resizeMode == 3) {
                        mainActivity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        resizeMode = 4;
                    } else if (resizeMode == 4) {
                        mainActivity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        resizeMode = 0;
                    }
                } else {
                    if (resizeMode == 0) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        resizeMode = 1;
                    } else if (resizeMode == 1) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        resizeMode = 2;
                    } else if (resizeMode == 2) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                        resizeMode = 3;
                    } else if (resizeMode == 3) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        resizeMode = 4;
                    } else if (resizeMode == 4) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        resizeMode = 0;
                    }
                }
            }
        });
        this.fullscreenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveTvFragment.this.toggleFullscreen();
            }
        });
        // Does nothing until loadServers has filled channels. After the user confirms, the local
        // player is stopped, not released, before the cast dialog opens with the current channels
        // list.
        this.castCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!channels.isEmpty()) {
                    new androidx.appcompat.app.AlertDialog.Builder(mainActivity).setMessage("Não recomendamos a transmissão de canais pois pode haver falhas e instabilidade durante a transmissão.\r\n\r\nRecomendamos que você utilize sua Lista IPTV diretamente pela tv.\r\n\r\nVocê desejar continuar mesmo assim?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (LiveTvFragment.this.player != null) {
                                LiveTvFragment.this.player.stop();
                            }
                            showCastDialog(channels);
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create().show();
                }
            }
        });
        // Only onTextChanged acts. It filters the current channelAdapter, which is null until a
        // spinner group has been selected. Picking another group builds a new, unfiltered adapter,
        // and the typed text is not applied to it until the text changes again.
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (!(charSequence == null || LiveTvFragment.this.channelAdapter == null || LiveTvFragment.this.channelAdapter.getFilter() == null)) {
                    LiveTvFragment.this.channelAdapter.getFilter().filter(charSequence.toString());
                }
            }
        });
        this.iptvListCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a dialog owned by the host activity; this fragment keeps no state for it.
                mainActivity.showIptvListDialog();
            }
        });
        this.backCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // liveId is read when the button is tapped, so the report names the channel that
                // was playing at that moment.
                showReportDialog(liveId);
            }
        });
    }

    /**
     * Binds the spinner to groupNames. A Spinner reports its initial selection once it has an
     * adapter, so the merged group at position 0 is normally displayed without a tap.
     */
    private void setupGroupSpinner() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.mainActivity, R.layout.item_group_spinner, this.groupNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.groupSpinner.setAdapter(arrayAdapter);
        this.groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                // Position i indexes groups directly, which relies on groups and groupNames being
                // filled in step.
                LiveCategory liveCategory = groups.get(i);
                StringBuilder sb = new StringBuilder();
                // A group of 12 channels shows "Total de Canais (12)".
                sb.append("Total de Canais (");
                sb.append(liveCategory.getChannels().size());
                sb.append(")");
                LiveTvFragment.this.channelCountText.setText(sb.toString());
                RecyclerView recyclerView = LiveTvFragment.this.channelRecycler;
                // Each selection clears the old item views and installs a fresh vertical layout
                // manager before the new adapter is attached.
                recyclerView.removeAllViewsInLayout();
                recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
                recyclerView.setHasFixedSize(false);
                recyclerView.setNestedScrollingEnabled(true);
                recyclerView.setItemAnimator(null);
                // A new adapter is built on every selection. It receives the group's own channel
                // list, the profile id and the same profile-then-user token choice used for the
                // requests.
                channelAdapter = new ChannelAdapter(mainActivity, liveCategory.getChannels(), databaseHelper.getProfile().getId(), databaseHelper.getProfile().getToken() != null ? databaseHelper.getProfile().getToken() : databaseHelper.getUser().getToken());
                // Stable ids must be requested before the adapter is attached to the RecyclerView,
                // which is why setAdapter comes after this call.
                LiveTvFragment.this.channelAdapter.setHasStableIds(true);
                recyclerView.setAdapter(channelAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
    }

    /**
     * Lists the current servers and offers four external players. Tapping a row stores its index
     * in selectedServer. The dialog opens with 0 there, so without a tap the first server is used.
     */
    public void showCastDialog(final List<ServerItem> list) {
        // Reset on every opening, so a row picked in an earlier dialog does not carry over.
        this.selectedServer = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mainActivity);
        View dialogView = LayoutInflater.from(this.mainActivity).inflate(R.layout.dialog_cast, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        // getWindow() is available on an AlertDialog right after create(), which is why the
        // background is set before show().
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);
        final RecyclerView recyclerView = dialogView.findViewById(R.id.channelRecycler);
        ServerAdapter serverAdapter = new ServerAdapter(this.mainActivity, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mainActivity));
        recyclerView.setAdapter(serverAdapter);
        ImageView closeButton = dialogView.findViewById(R.id.closeButton);
        final CardView webVideoCastCard = dialogView.findViewById(R.id.webVideoCastCard);
        final CardView bubbleUpnpCard = dialogView.findViewById(R.id.bubbleUpnpCard);
        final CardView webVideoCasterCard = dialogView.findViewById(R.id.webVideoCasterCard);
        final CardView xcastCard = dialogView.findViewById(R.id.xcastCard);
        // A one-element array so the anonymous row listener can store the tapped view holder while
        // the local reference itself stays final.
        final ServerAdapter.ServerViewHolder[] viewHolderArr = {null};
        serverAdapter.setListener(new ServerAdapter.OnServerClickListener() {
            @Override
            public void onItemClick(View view, ServerItem serverItem, int i, ServerAdapter.ServerViewHolder viewHolder) {
                LiveTvFragment.this.selectedServer = i;
                viewHolderArr[0] = viewHolder;
            }
        });
        // Splits the server's '|'-separated key=value headers into a Bundle sent as the standard
        // HTTP headers extra. For example, "Referer=a|user-agent=b" gives the keys Referer and
        // user-agent, and a part without '=' is skipped. The intent names one target package
        // explicitly.
        webVideoCastCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerItem serverItem = list.get(selectedServer);
                Bundle bundle = new Bundle();
                if (!(serverItem.getHeaders() == null || serverItem.getHeaders().isEmpty())) {
                    for (String pair : serverItem.getHeaders().split("\\|")) {
                        String[] keyValue = pair.split("=", 2);
                        if (keyValue.length > 1) {
                            bundle.putString(keyValue[0].trim(), keyValue[1].trim());
                        }
                    }
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(serverItem.getUrl()), "video/*");
                intent.setPackage("com.instantbits.cast.webvideo");
                intent.putExtra("title", channelTitle.getText());
                intent.putExtra("android.media.intent.extra.HTTP_HEADERS", bundle);
                intent.putExtra("secure_uri", true);
                // If the target package is not installed, startActivity throws. The catch offers
                // an install prompt instead of letting the exception escape.
                try {
                    startActivity(intent);
                } catch (Exception unused) {
                    new androidx.appcompat.app.AlertDialog.Builder(mainActivity).setMessage("Para transmitir é necessario ter instalado em seu dispositivo o WebVideoCast, Deseja instalar agora?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent("android.intent.action.VIEW");
                            // Opens the store entry through a market: URI. No handler is checked
                            // for here.
                            intent.setData(Uri.parse("market://details?id=com.instantbits.cast.webvideo"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create().show();
                }
                // Runs whether the launch worked or the install prompt was shown, so the server
                // dialog always closes after a card is tapped.
                dialog.dismiss();
            }
        });
        // Same header Bundle and explicit-package intent as the first card. Its install prompt
        // opens a web download link instead of a store page.
        bubbleUpnpCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerItem serverItem = list.get(selectedServer);
                Bundle bundle = new Bundle();
                if (!(serverItem.getHeaders() == null || serverItem.getHeaders().isEmpty())) {
                    for (String pair : serverItem.getHeaders().split("\\|")) {
                        String[] keyValue = pair.split("=", 2);
                        if (keyValue.length > 1) {
                            bundle.putString(keyValue[0].trim(), keyValue[1].trim());
                        }
                    }
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(serverItem.getUrl()), "video/*");
                intent.setPackage("com.bubblesoft.android.bubbleupnp");
                intent.putExtra("title", channelTitle.getText());
                intent.putExtra("android.media.intent.extra.HTTP_HEADERS", bundle);
                intent.putExtra("secure_uri", true);
                try {
                    startActivity(intent);
                } catch (Exception unused) {
                    new androidx.appcompat.app.AlertDialog.Builder(mainActivity).setMessage("Para transmitir é necessario ter instalado em seu dispositivo o BubbleUPnp, Deseja instalar agora?\r\n\r\n - Este App será baixado o apk fora da play store").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("https://downloads.example/apk/extra/BubbleUPnP-latest.apk"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create().show();
                }
                dialog.dismiss();
            }
        });
        // Unlike the first two cards, this one sends no header Bundle, only the URL, the video
        // MIME type and the title.
        webVideoCasterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerItem serverItem = list.get(selectedServer);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(serverItem.getUrl()), "video/*");
                intent.setPackage("castwebbrowsertotv.castwebvideo.webvideocaster");
                intent.putExtra("title", channelTitle.getText());
                intent.putExtra("secure_uri", true);
                try {
                    startActivity(intent);
                } catch (Exception unused) {
                    new androidx.appcompat.app.AlertDialog.Builder(mainActivity).setMessage("Para transmitir é necessario ter instalado em seu dispositivo o Web Video Cast, Deseja instalar agora?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("market://details?id=castwebbrowsertotv.castwebvideo.webvideocaster"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create().show();
                }
                dialog.dismiss();
            }
        });
        // Also sends no headers. It differs from the others in that the store launch inside the
        // install prompt is wrapped, so a failure there shows a toast.
        xcastCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerItem serverItem = list.get(selectedServer);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(serverItem.getUrl()), "video/*");
                intent.setPackage("cast.video.screenmirroring.casttotv");
                intent.putExtra("title", channelTitle.getText());
                intent.putExtra("secure_uri", true);
                try {
                    startActivity(intent);
                } catch (Exception unused) {
                    new androidx.appcompat.app.AlertDialog.Builder(mainActivity).setMessage("Para transmitir é necessario ter instalado em seu dispositivo o XCast, Deseja instalar agora?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse("market://details?id=cast.video.screenmirroring.casttotv"));
                                startActivity(intent);
                            } catch (Exception e) {
                                new ToastHelper(mainActivity).showErrorToast("Erro: " + e.getMessage());
                            }
                        }
                    }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).create().show();
                }
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Cancelling by back press or a tap outside the dialog simply dismisses it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same header parsing and client choice as buildHlsSource. DefaultMediaSourceFactory
     * gets the HTTP factory directly and infers the media format from the URI, which makes this
     * the fallback for any type string not matched in playStream.
     */
    private MediaSource buildDefaultSource(Uri uri, Context context, String headers) {
        OkHttpClient client = ApiClient.getHttpClient(this.mainActivity);
        if (client != null) {
            OkHttpDataSource.Factory factory = new OkHttpDataSource.Factory(client);
            if (headers != null && !headers.isEmpty()) {
                String[] pairs = headers.split("\\|");
                Map<String, String> headerMap = new HashMap<>();
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length > 1) {
                        headerMap.put(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
                if (headerMap.get("user-agent") != null) {
                    factory.setUserAgent(headerMap.get("user-agent"));
                }
                factory.setDefaultRequestProperties(headerMap);
            }
            return new DefaultMediaSourceFactory(factory).createMediaSource(MediaItem.fromUri(uri));
        }
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        if (headers != null && !headers.isEmpty()) {
            String[] pairs = headers.split("\\|");
            Map<String, String> headerMap = new HashMap<>();
            for (String pair : pairs) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length > 1) {
                    headerMap.put(keyValue[0].trim(), keyValue[1].trim());
                }
            }
            if (headerMap.get("user-agent") != null) {
                factory.setUserAgent(headerMap.get("user-agent"));
            }
            factory.setDefaultRequestProperties(headerMap);
        }
        return new DefaultMediaSourceFactory(factory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Uses only ExoPlayer's HTTP stack; the OkHttp client is not consulted for DASH. The header
     * handling matches the other builders, so a lowercase "user-agent" pair also sets the agent.
     */
    private MediaSource buildDashSource(Uri uri, Context context, String headers) {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        if (headers != null && !headers.isEmpty()) {
            String[] pairs = headers.split("\\|");
            Map<String, String> headerMap = new HashMap<>();
            for (String pair : pairs) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length > 1) {
                    headerMap.put(keyValue[0].trim(), keyValue[1].trim());
                }
            }
            if (headerMap.get("user-agent") != null) {
                factory.setUserAgent(headerMap.get("user-agent"));
            }
            factory.setDefaultRequestProperties(headerMap);
        }
        return new DashMediaSource.Factory(new DefaultDataSourceFactory(context, factory)).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * The header string is not passed here, so RTMP streams are opened without custom headers.
     */
    private MediaSource buildRtmpSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(new RtmpDataSourceFactory()).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Expects a list of ChannelEntry objects; the raw list is cast element by element, so any
     * other element type throws ClassCastException. The display adapter receives the list itself.
     */
    public void loadServers(List list) {
        // Cleared first so that channels mirrors only the latest entries. Cast dialog index i then
        // matches entry i in the horizontal list.
        this.channels.clear();
        this.liveChannelAdapter = new LiveChannelAdapter(this.mainActivity, list);
        this.liveChannelAdapter.setHasStableIds(true);
        this.entryRecycler.setAdapter(this.liveChannelAdapter);
        for (ChannelEntry channelEntry : (List<ChannelEntry>) list) {
            this.channels.add(new ServerItem(channelEntry.getTitle(), channelEntry.getUrl(), channelEntry.getHeaders(), channelEntry.getType(), false));
        }
    }

    /**
     * Moves the player between the fragment's PlayerView and the activity's. In each direction the
     * player is detached from one view before it is attached to the other, so only one view
     * renders it at a time.
     */
    public void toggleFullscreen() {
        if (this.fullscreen) {
            this.fullscreen = false;
            this.mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // Leaving fullscreen hands orientation back to the sensor; entering it below locks to
            // sensor-driven landscape.
            this.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            this.mainActivity.playerView.setPlayer(null);
            this.mainActivity.playerView.setVisibility(View.GONE);
            this.playerView.setPlayer(this.player);
            this.playerView.setVisibility(View.VISIBLE);
            return;
        }
        this.fullscreen = true;
        // The system UI visibility is set to a combined flag value here and reset to
        // SYSTEM_UI_FLAG_VISIBLE when leaving.
        this.mainActivity.getWindow().getDecorView().setSystemUiVisibility(5638);
        this.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        this.mainActivity.playerView.setPlayer(this.player);
        this.mainActivity.playerView.setVisibility(View.VISIBLE);
        this.playerView.setPlayer(null);
        this.playerView.setVisibility(View.GONE);
    }

    /**
     * Every call builds a new player. url, context, channelId, type and title must be non-null:
     * isEmpty, replace and a switch on a null String all throw NullPointerException.
     */
    public void playStream(String url, String headers, Context context, String channelId, String extraInfo, String type, String title) {
        this.streamUrl = url;
        this.streamType = type;
        // The spinner stays visible until playerListener sees STATE_READY.
        this.playerProgress.setVisibility(View.VISIBLE);
        // The old player is released before the new one is built, so at most one player holds
        // decoders and network connections at a time.
        if (this.player != null) {
            this.player.stop();
            this.player.release();
        }
        // An empty title keeps the previous channel's title in both this fragment and the
        // activity.
        if (!title.isEmpty()) {
            this.channelTitle.setText(title);
            this.mainActivity.titleText.setText(title);
        }
        // An empty id keeps the previous liveId, so a later report still names that earlier
        // channel.
        if (!channelId.isEmpty()) {
            this.liveId = channelId;
            loadLiveInfo(channelId);
        }
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // EXTENSION_RENDERER_MODE_PREFER tries extension decoders before platform ones. Decoder
        // fallback lets playback try the next decoder when one fails to initialise.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER).setEnableDecoderFallback(true);
        this.player = new SimpleExoPlayer.Builder(context, renderersFactory).build();
        Uri uri = Uri.parse(url.replace("\t", ""));
        // "hls", "mpd" and "rtmp" are matched exactly and with case sensitivity. Any other value,
        // including "HLS", goes through buildDefaultSource.
        switch (type) {
            case "hls":
                this.mediaSource = buildHlsSource(uri, context, headers);
                break;
            case "mpd":
                this.mediaSource = buildDashSource(uri, context, headers);
                break;
            case "rtmp":
                this.mediaSource = buildRtmpSource(uri);
                break;
            default:
                this.mediaSource = buildDefaultSource(uri, context, headers);
                break;
        }
        try {
            // The true flag makes the player handle audio focus itself, pausing or ducking when
            // another app takes focus.
            this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // prepare(source, true, false) resets the playback position but keeps the previous
            // state. The view is attached after preparation.
            this.player.prepare(this.mediaSource, true, false);
            this.playerView.setPlayer(this.player);
            this.player.setPlayWhenReady(false);
            // The last value set is true, so playback starts as soon as the player becomes ready.
            this.player.setPlayWhenReady(true);
            this.player.getPlaybackState();
        } catch (Exception e) {
            this.player.setPlayWhenReady(true);
            this.player.getPlaybackState();
        }
        if (this.player != null) {
            // The listener is attached last. From then on it only toggles playerProgress; it never
            // restarts or replaces the player.
            this.player.addListener(this.playerListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.mainActivity = (MainActivity) getActivity();
        // The layout is inflated with a null parent, so the container's layout parameters are not
        // applied to the root view.
        return layoutInflater.inflate(R.layout.fragment_live_tv, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released whenever the fragment stops. Playback resumes only through
        // another playStream call, which builds a new player.
        if (this.player != null) {
            this.player.stop();
            this.player.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views are bound only after the view exists, because bindViews looks up every widget in
        // it.
        bindViews(view);
    }

    /**
     * Sends the same profile fields as loadCategories plus live_id. Network failures are only
     * logged, and a decode error shows a toast.
     */
    public void loadLiveInfo(String channelId) {
        ChannelApi channelApi = ApiClient.getClient(this.mainActivity).create(ChannelApi.class);
        String payload;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("profile_id", this.databaseHelper.getProfile().getId());
            jSONObject.put("profile_type", this.databaseHelper.getProfile().getType());
            jSONObject.put("token", this.databaseHelper.getProfile().getToken() != null ? this.databaseHelper.getProfile().getToken() : this.databaseHelper.getUser().getToken());
            jSONObject.put("live_id", channelId);
            ApiResult request = ApiResult.encode(AppConfig.ivKey, jSONObject.toString());
            if (request.hasError()) {
                return;
            }
            payload = request.getData();
        } catch (Exception e) {
            e.printStackTrace();
            payload = "";
        }
        channelApi.fetchChannelView(AppConfig.apiKey, payload).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                th.printStackTrace();
            }

            @Override
            public void onResponse(Call apiCall, Response httpResponse) {
                // Requires both HTTP 200 and an outer status of success, compared without regard
                // to case; any other reply is ignored silently.
                if (httpResponse.code() == 200 && ((ApiResponse) httpResponse.body()).getStatus().equalsIgnoreCase("success")) {
                    ApiResult result = ApiResult.decode(AppConfig.ivKey, ((ApiResponse) httpResponse.body()).getData());
                    if (result.hasError()) {
                        new ToastHelper(mainActivity).showErrorToast(result.getError());
                    } else {
                        ApiResponse apiResponse = new Gson().fromJson(result.getData(), ApiResponse.class);
                    }
                }
            }
        });
    }

    /**
     * videoId is captured when the dialog opens and sent later by the send button.
     */
    private void showReportDialog(final String videoId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mainActivity);
        View dialogView = LayoutInflater.from(this.mainActivity).inflate(R.layout.dialog_report, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackLightTrans);
        final int accentColor = AppUtils.getAccentColor(this.mainActivity);
        ImageButton closeButton = dialogView.findViewById(R.id.closeButton);
        final TextInputEditText messageInput = dialogView.findViewById(R.id.reportMessage);
        final CardView notPlayingCard = dialogView.findViewById(R.id.reportNotPlaying);
        final CardView notSyncedCard = dialogView.findViewById(R.id.reportNotSynced);
        final CardView noAudioCard = dialogView.findViewById(R.id.reportNoAudio);
        final CardView noSubtitleCard = dialogView.findViewById(R.id.reportNoSubtitle);
        final CardView noServerCard = dialogView.findViewById(R.id.reportNoServer);
        final CardView otherCard = dialogView.findViewById(R.id.reportOther);
        Button sendButton = dialogView.findViewById(R.id.sendButton);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Each reason card sets reportReason to its own label, paints itself with the accent color
        // and resets the other five cards to cardColor. This keeps exactly one card highlighted
        // after any tap.
        notPlayingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportReason = "Não Reproduz";
                notPlayingCard.setCardBackgroundColor(accentColor);
                notSyncedCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noAudioCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noSubtitleCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noServerCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                otherCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
            }
        });
        View.OnClickListener notSyncListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportReason = "Não Sincronizado";
                notPlayingCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                notSyncedCard.setCardBackgroundColor(accentColor);
                noAudioCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noSubtitleCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noServerCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                otherCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
            }
        };
        notSyncedCard.setOnClickListener(notSyncListener);
        View.OnClickListener noAudioListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportReason = "Sem Audio";
                notPlayingCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                notSyncedCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noAudioCard.setCardBackgroundColor(accentColor);
                noSubtitleCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noServerCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                otherCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
            }
        };
        noAudioCard.setOnClickListener(noAudioListener);
        View.OnClickListener noSubtitleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportReason = "Sem Legenda";
                notPlayingCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                notSyncedCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noAudioCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noSubtitleCard.setCardBackgroundColor(accentColor);
                noServerCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                otherCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
            }
        };
        noSubtitleCard.setOnClickListener(noSubtitleListener);
        View.OnClickListener noServerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportReason = "Sem Servidor";
                notPlayingCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                notSyncedCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noAudioCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noSubtitleCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noServerCard.setCardBackgroundColor(accentColor);
                otherCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
            }
        };
        noServerCard.setOnClickListener(noServerListener);
        View.OnClickListener otherListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportReason = "Outros";
                notPlayingCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                notSyncedCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noAudioCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noSubtitleCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                noServerCard.setCardBackgroundColor(getResources().getColor(R.color.cardColor));
                otherCard.setCardBackgroundColor(accentColor);
            }
        };
        otherCard.setOnClickListener(otherListener);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending is refused with a toast until a reason card has been chosen, as long as
                // reportReason is still empty.
                if (reportReason.isEmpty()) {
                    new ToastHelper(mainActivity).showErrorToast("Selecione o Problema");
                    return;
                }
                ReportApi reportApi = ApiClient.getClient(mainActivity).create(ReportApi.class);
                String payload;
                try {
                    JSONObject jSONObject = new JSONObject();
                    // The report fields are type "tv", the captured video id, the profile id, the
                    // reason label and the free text typed in the message box.
                    jSONObject.put("type", "tv");
                    jSONObject.put("video_id", videoId);
                    jSONObject.put("profile_id", databaseHelper.getProfile().getId());
                    jSONObject.put("report", reportReason);
                    jSONObject.put("message", messageInput.getText().toString());
                    ApiResult request = ApiResult.encode(AppConfig.ivKey, jSONObject.toString());
                    // If encoding reports an error, the method returns without sending, and the
                    // dialog stays open.
                    if (request.hasError()) {
                        return;
                    }
                    payload = request.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                    payload = "";
                }
                reportApi.report(AppConfig.apiKey, payload).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call apiCall, Throwable th) {
                        // A network failure shows the exception message and closes the dialog.
                        th.printStackTrace();
                        new ToastHelper(mainActivity).showErrorToast(th.getMessage());
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call apiCall, Response httpResponse) {
                        if (httpResponse.code() == 200) {
                            if (((ApiResponse) httpResponse.body()).getStatus().equalsIgnoreCase("success")) {
                                ApiResult result = ApiResult.decode(AppConfig.ivKey, ((ApiResponse) httpResponse.body()).getData());
                                // A decode error returns early after its toast, so the dialog
                                // stays open for another attempt.
                                if (result.hasError()) {
                                    ToastHelper toastHelper = new ToastHelper(mainActivity);
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("Erro: ");
                                    sb.append(result.getError());
                                    toastHelper.showErrorToast(sb.toString());
                                    return;
                                }
                                StatusResponse reportResponse = (StatusResponse) new Gson().fromJson(result.getData(), StatusResponse.class);
                                // The inner status is compared with case-sensitive equals, unlike
                                // the outer check. Success shows the message as a warning toast,
                                // and any other status shows it as an error.
                                if (reportResponse.getStatus().equals("success")) {
                                    new ToastHelper(mainActivity).showWarningToast(reportResponse.getMessage());
                                } else {
                                    new ToastHelper(mainActivity).showErrorToast(reportResponse.getMessage());
                                }
                            } else {
                                new ToastHelper(mainActivity).showErrorToast(((ApiResponse) httpResponse.body()).getMessage());
                            }
                        } else {
                            ToastHelper toastHelper2 = new ToastHelper(mainActivity);
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("Erro Código: ");
                            sb2.append(httpResponse.code());
                            toastHelper2.showErrorToast(sb2.toString());
                        }
                        // Reached after every response path except the decode error above, so the
                        // dialog closes on success, on a server message and on a non-200 code.
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
}
