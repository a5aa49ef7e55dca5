/*
 * Shows one title's details and plays its links in an embedded ExoPlayer. onCreate wires the views
 * and adapters and calls loadDetails, which clears the previous data and sends encrypted
 * single_details and rating requests. Once seasonList holds the seasons, showSeasons fills the
 * selector and drives showEpisodes and showLinks. Picking a link sets currentLink and videoFormat,
 * and play either fetches a provider page first or hands the URL straight to playVideo. onPause
 * reports the position to save_watching, playback reaching its end reports remove_watching, and
 * onDestroy releases the player.
 */
package com.torlaria.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.service.RatingApi;
import api.service.VideoApi;
import api.service.WatchingApi;
import app.adapters.EpisodeAdapter;
import app.adapters.SeasonEpisodeAdapter;
import app.adapters.MediaAdapter;
import app.adapters.RangeAdapter;
import app.adapters.RatingAdapter;
import app.adapters.TvShowAdapter;
import app.adapters.VideoLinkAdapter;
import app.api.model.ApiResponse;
import app.database.DatabaseHelper;
import app.model.ContentItem;
import app.model.EpisodeItem;
import app.playback.PlaybackState;
import app.ui.AccountHelper;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import items.RatingItem;
import media.VideoLink;
import network.ApiClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The title screen: details, seasons, episodes and links of a movie, series or channel.
 * Started with the extras vType ("movie", "tvseries" or "tv"), id and, to go on from the last
 * watched episode, continueMovie. DetailsLoadCallback fills it from the single_details reply; a
 * movie or a channel comes as one season with one episode holding its links.
 */
public class DetailsActivity extends AppCompatActivity {

    // Episodes per page of the episode list, and per row of the range list
    private static final int PAGE_SIZE = 50;

    /**
     * These are static, so each onCreate overwrites them and they always refer to the views of the
     * most recently created screen.
     */
    public static ImageView subtitlesIcon;
    public static View extrasDivider;

    /**
     * Both start empty; play passes them as the title and image of every stream, and playVideo
     * shows the title in playerInfo.
     */
    public String seriesTitle = "";
    public String posterUrl = "";
    public boolean screenshotsAllowed = true;
    public View loadMoreButton;
    public RecyclerView episodeList;

    SwipeRefreshLayout swipeRefresh;
    View loadingView, contentView, genresLayout, relatedSection, extrasTitle, ratingsSection;
    private View playerLoading;
    RecyclerView extrasRecycler, rangeList;
    Spinner seasonSelector;
    TextView titleView, ratingCountView, seasonCountView, releaseView, descriptionView;
    TextView genresView, levelText, playerLoadingText, playerInfo;
    CardView levelBadge;
    RatingBar ratingBar;
    ImageView backdropView, posterView;
    private PlayerView playerView;

    /**
     * The adapters are built on these same list objects, so the lists are cleared and refilled in
     * place rather than reassigned.
     */
    final List<ContentItem> recommendedList = new ArrayList<>();
    final List<ContentItem> relatedList = new ArrayList<>();
    final List<VideoLink> extraList = new ArrayList<>();
    final List<ContentItem> seasonList = new ArrayList<>();
    private final List<VideoLink> linkList = new ArrayList<>();
    private final List<RatingItem> ratingList = new ArrayList<>();
    TvShowAdapter recommendedAdapter;
    MediaAdapter relatedAdapter;
    EpisodeAdapter extrasAdapter;
    private VideoLinkAdapter linkAdapter;
    private RatingAdapter ratingAdapter;
    private SeasonEpisodeAdapter episodeAdapter;

    private String vType;
    private String id;
    boolean resume;
    String mediaId;
    String year;
    String shareTitle;
    String level;
    String trailerUrl;
    String genresText = "";
    private String videoFormat = "";

    /**
     * seasonIndex indexes seasonList. episodePage counts the loaded pages starting at 1 and is
     * reset to 1 whenever the season list is rebuilt or the season changes.
     */
    private int seasonIndex = 0;
    private int episodePage = 1;
    // The episode layout chosen in Settings: 1 the tall rows, paged; 2 (the default) the compact ones
    private int episodeLayout;
    /**
     * Stays null until an episode is picked or showSeasons picks one; the download button passes
     * it as it stands.
     */
    private EpisodeItem currentEpisode;
    /**
     * play reads quality, language and titles from this link, so it has to be set before any call
     * to play.
     */
    private VideoLink currentLink;
    // Where the next prepared stream starts, from the resume info of the episode
    private long resumePosition = 0;
    private SimpleExoPlayer player;
    private DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // db is created first because the adapters and the requests below read the profile and
        // user from it.
        db = new DatabaseHelper(this);
        AppUtils.applyPlanTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "details_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        vType = getIntent().getStringExtra("vType");
        id = getIntent().getStringExtra("id");
        resume = getIntent().getBooleanExtra("continueMovie", false);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        loadingView = findViewById(R.id.loadingView);
        contentView = findViewById(R.id.contentView);
        backdropView = findViewById(R.id.backdropView);
        playerView = findViewById(R.id.playerView);
        playerLoading = findViewById(R.id.playerLoading);
        playerLoadingText = findViewById(R.id.playerLoadingText);
        playerInfo = findViewById(R.id.playerInfo);
        posterView = findViewById(R.id.posterView);
        titleView = findViewById(R.id.titleView);
        levelBadge = findViewById(R.id.levelBadge);
        levelText = findViewById(R.id.levelText);
        releaseView = findViewById(R.id.releaseView);
        seasonCountView = findViewById(R.id.seasonCountView);
        subtitlesIcon = findViewById(R.id.subtitlesIcon);
        ratingBar = findViewById(R.id.ratingBar);
        ratingCountView = findViewById(R.id.ratingCountView);
        genresLayout = findViewById(R.id.genresLayout);
        genresView = findViewById(R.id.genresView);
        descriptionView = findViewById(R.id.descriptionView);
        seasonSelector = findViewById(R.id.seasonSelector);
        rangeList = findViewById(R.id.rangeList);
        episodeList = findViewById(R.id.episodeList);
        loadMoreButton = findViewById(R.id.loadMoreButton);
        extrasDivider = findViewById(R.id.extrasDivider);
        extrasTitle = findViewById(R.id.extrasTitle);
        extrasRecycler = findViewById(R.id.extrasRecycler);
        relatedSection = findViewById(R.id.relatedSection);
        ratingsSection = findViewById(R.id.ratingsSection);

        rangeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Reads episode_layout from the "push" preferences with a default of 2; only 1 gives a
        // vertical list, and every other value is horizontal.
        episodeLayout = getSharedPreferences("push", MODE_PRIVATE).getInt("episode_layout", 2);
        episodeList.setLayoutManager(new LinearLayoutManager(this,
                episodeLayout == 1 ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));

        RecyclerView linksRecycler = findViewById(R.id.linksList);
        linksRecycler.setLayoutManager(new LinearLayoutManager(this));
        linksRecycler.setNestedScrollingEnabled(false);
        linkAdapter = new VideoLinkAdapter(this, linkList, vType);
        linkAdapter.setListener(new VideoLinkAdapter.OnLinkClickListener() {
            @Override
            public void onVideoSelected(String url) {
                // Row 0 of a channel's links plays as soon as it is shown
                currentLink = linkList.get(0);
                // videoFormat is not updated here, so it keeps the format of the last chosen link.
                // An empty format sends the URL straight to playVideo.
                play(url, videoFormat);
            }

            @Override
            public void onLinkClick(View view, VideoLink item, int position, VideoLinkAdapter.LinkViewHolder holder) {
                // A tap only selects the link and recolours its title; playback waits for
                // onLinkRequested.
                currentLink = item;
                setVideoFormat(item.getFormat());
                holder.titleView.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            @Override
            public void onLinkRequested() {
                // Relies on onLinkClick having already set currentLink and videoFormat.
                play(currentLink.getUrl(), videoFormat);
            }
        });
        linksRecycler.setAdapter(linkAdapter);

        extrasRecycler.setLayoutManager(new LinearLayoutManager(this));
        extrasRecycler.setNestedScrollingEnabled(false);
        extrasAdapter = new EpisodeAdapter(this, extraList, false);
        extrasAdapter.setListener((view, item, position, holder) -> {
            // Unlike the links list, tapping an extra plays it at once.
            currentLink = item;
            setVideoFormat(item.getFormat());
            play(item.getUrl(), videoFormat);
        });
        extrasRecycler.setAdapter(extrasAdapter);

        RecyclerView recommendedRecycler = findViewById(R.id.recommendedList);
        recommendedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendedAdapter = new TvShowAdapter(this, recommendedList);
        recommendedRecycler.setAdapter(recommendedAdapter);

        RecyclerView relatedRecycler = findViewById(R.id.relatedList);
        relatedRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        relatedRecycler.setNestedScrollingEnabled(false);
        relatedAdapter = new MediaAdapter(this, relatedList);
        relatedRecycler.setAdapter(relatedAdapter);

        RecyclerView ratingsRecycler = findViewById(R.id.ratingsList);
        ratingsRecycler.setLayoutManager(new LinearLayoutManager(this));
        ratingsRecycler.setNestedScrollingEnabled(false);
        ratingAdapter = new RatingAdapter(this, this, ratingList, db.getProfile().getId(), db.getUser().getUserId());
        ratingsRecycler.setAdapter(ratingAdapter);

        loadMoreButton.setOnClickListener(v -> {
            // Each press loads one more page; showEpisodes builds a new adapter with the larger
            // page count rather than appending.
            episodePage++;
            showEpisodes();
        });
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.trailerButton).setOnClickListener(v -> {
            // A null or empty trailer URL shows a toast. Any other value is opened by whichever
            // app handles ACTION_VIEW for it.
            if (trailerUrl == null || trailerUrl.isEmpty()) {
                new ToastHelper(this).showInfoToast("Trailer indisponível");
                return;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl)));
        });
        findViewById(R.id.shareButton).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // shareTitle is whatever the details reply set; before that it is null.
            share.putExtra(Intent.EXTRA_TEXT, shareTitle);
            startActivity(Intent.createChooser(share, "Compartilhar"));
        });
        // The download links of the title, or of the chosen episode of a series
        findViewById(R.id.downloadButton).setOnClickListener(v -> DownloadLinksDialog.show(this, vType, id, currentEpisode));
        // Pull-to-refresh reruns the whole load, clearing and refetching details and ratings.
        swipeRefresh.setOnRefreshListener(this::loadDetails);

        loadDetails();
    }

    /**
     * Asks single_details for the title; DetailsLoadCallback fills the screen from the reply.
     * Everything the last reply added is cleared first.
     */
    private void loadDetails() {
        recommendedList.clear();
        relatedList.clear();
        extraList.clear();
        seasonList.clear();
        linkList.clear();
        genresText = "";
        // Resetting currentEpisode lets showSeasons pick the first episode of a movie or channel
        // again after a refresh.
        currentEpisode = null;
        linkAdapter.notifyDataSetChanged();

        VideoApi api = ApiClient.getClient(this).create(VideoApi.class);
        // If building the JSON throws, the catch leaves payload as it was initialised and the
        // request is still sent.
        String payload = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("type", vType);
            obj.put("profile_id", db.getProfile().getId());
            obj.put("profile_type", db.getProfile().getType());
            obj.put("token", getToken());
            // extra_content is true when either the user's flag is set or AccountHelper reports
            // the account as active.
            obj.put("extra_content", db.getUser().isExtraContent() || AccountHelper.isActive(this));
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, obj.toString());
            // An encryption error returns before both requests, so the ratings are not loaded
            // either.
            if (encrypted.isError()) {
                return;
            }
            payload = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.fetchSingleDetails(AppConfig.apiKey, payload).enqueue(new DetailsLoadCallback(this, new ArrayList()));
        // The ratings request starts right away without waiting for the details, so the two
        // replies can arrive in either order.
        loadRatings();
    }

    /**
     * Lists the ratings of the title (rating); the section stays hidden while there are none.
     */
    private void loadRatings() {
        RatingApi api = ApiClient.getClient(this).create(RatingApi.class);
        String payload = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("type", vType);
            obj.put("profile_id", db.getProfile().getId());
            obj.put("token", getToken());
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, obj.toString());
            if (encrypted.isError()) {
                return;
            }
            payload = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        api.fetchRating(AppConfig.apiKey, payload).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A non-200 status or a non-success reply leaves the current ratings and the
                // section's visibility unchanged.
                if (response.code() != 200 || !response.body().getStatus().equalsIgnoreCase("success")) {
                    return;
                }
                ApiResult result = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                if (result.isError()) {
                    return;
                }
                // TypeToken.getParameterized gives Gson the full ArrayList<RatingItem> type, which
                // erasure would otherwise lose.
                List<RatingItem> list = new Gson().fromJson(result.getData(),
                        TypeToken.getParameterized(ArrayList.class, RatingItem.class).getType());
                ratingList.clear();
                ratingList.addAll(list);
                ratingAdapter.notifyDataSetChanged();
                // The section is only revealed once a reply with at least one rating arrives.
                ratingsSection.setVisibility(ratingList.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    // The profile token when there is one, else the user's
    private String getToken() {
        // Read again on every request, so a profile token set later is picked up on the next call.
        return db.getProfile().getToken() != null ? db.getProfile().getToken() : db.getUser().getToken();
    }

    /**
     * Fills the season selector. Only a series shows it and its episodes; a movie or a channel
     * shows the links of its one episode.
     */
    public void showSeasons(List<String> titles) {
        // The type check ignores case, so "TVSeries" also counts as a series.
        boolean series = "tvseries".equalsIgnoreCase(vType);
        seasonSelector.setVisibility(series ? View.VISIBLE : View.GONE);
        episodeList.setVisibility(series ? View.VISIBLE : View.GONE);
        // Keeps the index valid after a reload with fewer seasons: for example, index 3 with two
        // titles falls back to 0.
        if (seasonIndex < 0 || seasonIndex >= titles.size()) {
            seasonIndex = 0;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seasonSelector.setAdapter(adapter);
        seasonSelector.setSelection(seasonIndex);
        seasonSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // The guard ignores a selection of the season already shown, so the setSelection
                // above doesn't rebuild the list a second time.
                if (position != seasonIndex) {
                    seasonIndex = position;
                    episodePage = 1;
                    showEpisodes();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The episode list is rebuilt from page 1 even when the season index was kept.
        episodePage = 1;
        showEpisodes();
        List<EpisodeItem> episodes = seasonList.get(seasonIndex).getEpisodes();
        // A movie or channel shows its first episode's links automatically, but only when no
        // episode is chosen yet.
        if (!series && currentEpisode == null && !episodes.isEmpty()) {
            currentEpisode = episodes.get(0);
            showLinks(currentEpisode);
        }
    }

    /**
     * Lists the episodes of the chosen season in the chosen layout; the tall rows PAGE_SIZE per
     * loaded page, with one range row per loaded page.
     */
    private void showEpisodes() {
        List<EpisodeItem> episodes = seasonList.get(seasonIndex).getEpisodes();
        // A new adapter is built on each call, with the 1-based season number and the number of
        // loaded pages.
        episodeAdapter = new SeasonEpisodeAdapter(this, episodes, seasonIndex + 1, PAGE_SIZE, episodeLayout,
                db.getProfile().getId(), getToken(), episodePage);
        episodeAdapter.setHasStableIds(true);
        episodeAdapter.setActionListener((actionType, view, item, position, holder) -> {
            // updateSelection runs before currentEpisode changes, so lastPlayback still describes
            // the episode being left.
            episodeAdapter.updateSelection(position, lastPlayback(), actionType);
            currentEpisode = item;
            showLinks(item);
        });
        episodeList.setAdapter(episodeAdapter);
        // Re-marks the chosen episode after the rebuild; indexOf returns -1 when it belongs to
        // another season, and nothing is marked then.
        int selected = episodes.indexOf(currentEpisode);
        if (selected >= 0) {
            episodeAdapter.updateSelection(selected, null, "normal");
        }
        // With 120 episodes on page 2: shown = min(120, 100) = 100, giving (100 + 49) / 50 = 2
        // ranges, and the list is visible because 100 > 50. With 30 episodes on page 1: shown =
        // 30, giving 1 range, and the list is hidden.
        int shown = Math.min(episodes.size(), PAGE_SIZE * episodePage);
        rangeList.setAdapter(new RangeAdapter(this, (shown + PAGE_SIZE - 1) / PAGE_SIZE));
        rangeList.setVisibility(shown > PAGE_SIZE ? View.VISIBLE : View.GONE);
    }

    private void showLinks(EpisodeItem episode) {
        linkList.clear();
        // An episode whose links are null leaves the list empty.
        if (episode.getLinks() != null) {
            linkList.addAll(episode.getLinks());
        }
        linkAdapter.notifyDataSetChanged();
    }

    /**
     * Where the chosen episode was left: the player's position when the episode's link is playing,
     * else what it held before.
     */
    private PlaybackState lastPlayback() {
        if (currentEpisode == null) {
            return null;
        }
        // The live position is only used when the duration is known and the playing link belongs
        // to the chosen episode; otherwise the episode's stored state is returned.
        if (player != null && currentLink != null && player.getDuration() != C.TIME_UNSET
                && currentEpisode.getId().equals(currentLink.getEpisodeId())) {
            return new PlaybackState(currentLink.getId(), player.getCurrentPosition(), player.getDuration());
        }
        return currentEpisode.getPlaybackState();
    }

    /**
     * Chooses the season and episode, shows the episode's links and, with a link, plays it from
     * the episode's resume position.
     */
    public void selectEpisode(ContentItem season, EpisodeItem episode, VideoLink link) {
        // Only the index and the links change here; the season selector and the episode list are
        // not rebuilt.
        seasonIndex = seasonList.indexOf(season);
        currentEpisode = episode;
        showLinks(episode);
        if (link != null) {
            PlaybackState state = episode.getResumeInfo();
            // With no resume info playback starts at 0. The position is used once, by the next
            // playVideo.
            resumePosition = state != null ? state.getPosition() : 0;
            currentLink = link;
            setVideoFormat(link.getFormat());
            play(link.getUrl(), videoFormat);
        }
    }

    public void setVideoFormat(String format) {
        // Null becomes "", so the contains checks in play never run on null.
        videoFormat = format != null ? format : "";
    }

    /**
     * Plays currentLink's url: pages of the scraped providers are read for the stream first,
     * anything else goes to the player.
     */
    private void play(String url, String format) {
        // The label shown with the stream is the episode title when there is one, and the link
        // name otherwise.
        String slug = currentLink.getEpisodeTitle() != null ? currentLink.getEpisodeTitle() : currentLink.getName();
        // Both checks look for a substring anywhere in the format. Loading is shown before the
        // page fetch because the stream URL is only known after it.
        if (format.contains("get_warezcdn") || format.contains("post_woovie")) {
            setLoadingState(View.VISIBLE, "Carregando...");
            loadEmbedPage(url, seriesTitle, posterUrl, slug, format, currentLink.getQuality(), currentLink.getLanguage());
        } else {
            playVideo(url, seriesTitle, posterUrl, slug, format, currentLink.getQuality(), currentLink.getLanguage());
        }
    }

    /**
     * Fetches a provider page; a get_warezcdn page goes to PlayCallback, any other to
     * EmbedCallback.
     */
    public void loadEmbedPage(String url, String title, String imageUrl, String slug, String provider, String quality, String language) {
        // The first provider format goes to PlayCallback, which also receives the page URL; every
        // other format goes to EmbedCallback.
        okhttp3.Callback callback = provider.contains("get_warezcdn")
                ? new PlayCallback(this, provider, url, title, imageUrl, slug, quality, language)
                : new EmbedCallback(this, provider, title, imageUrl, slug, quality, language);
        // A plain GET, enqueued so the callback runs on an OkHttp thread rather than the UI
        // thread.
        ApiClient.getHttpClient(this).newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * Plays url in the screen's player: format "hls" as HLS, anything else ("mp4", "embed", ...)
     * by the kind the url shows. currentLink's headers, referer and user agent go with the
     * requests.
     */
    public void playVideo(String url, String title, String imageUrl, String slug, String type, String quality, String language) {
        setLoadingState(View.VISIBLE, "Carregando...");
        // The player is built once and reused for every later link, so its listener and the
        // PlayerView hookup are set only here.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY) {
                        setLoadingState(View.GONE, "");
                    } else if (state == Player.STATE_ENDED) {
                        // Reaching the end removes the title from the history; channels are
                        // skipped inside removeWatching.
                        removeWatching();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // A playback error hides the loading state and shows a toast; there is no
                    // retry.
                    setLoadingState(View.GONE, "");
                    new ToastHelper(DetailsActivity.this).showErrorToast("Não foi possível reproduzir este link");
                }
            });
            playerView.setPlayer(player);
        }
        playerView.setVisibility(View.VISIBLE);
        playerInfo.setVisibility(View.VISIBLE);
        // For example "Title - Ep 1 (720p, PT)". A null quality or language is printed as "null".
        playerInfo.setText(title + (slug != null ? " - " + slug : "") + " (" + quality + ", " + language + ")");

        // Cross-protocol redirects let an http URL redirect to https and the reverse.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        Map<String, String> headers = new HashMap<>();
        if (currentLink != null) {
            if (currentLink.getHeaders() != null && !currentLink.getHeaders().isEmpty()) {
                // Headers come as key=value pairs separated by '|'
                for (String pair : currentLink.getHeaders().split("\\|")) {
                    // With a limit of 2, any later '=' stays in the value: "a=b=c" gives key "a"
                    // and value "b=c". A pair without '=' is skipped.
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length == 2) {
                        headers.put(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            }
            if (currentLink.getReferer() != null && !currentLink.getReferer().isEmpty()) {
                // Put after the parsed pairs, so it replaces a "Referer" pair from the headers
                // string; the key match is case-sensitive.
                headers.put("Referer", currentLink.getReferer());
            }
            if (currentLink.getUserAgent() != null && !currentLink.getUserAgent().isEmpty()) {
                http.setUserAgent(currentLink.getUserAgent());
            }
        }
        // The headers are sent with every request this source makes, including HLS playlist and
        // segment requests.
        http.setDefaultRequestProperties(headers);
        MediaItem item = MediaItem.fromUri(Uri.parse(url));
        // Only a format of "hls" (any case) forces HLS. DefaultMediaSourceFactory picks the kind
        // from the URI for everything else.
        MediaSource source = "hls".equalsIgnoreCase(type)
                ? new HlsMediaSource.Factory(new DefaultDataSourceFactory(this, http)).createMediaSource(item)
                : new DefaultMediaSourceFactory(new DefaultDataSourceFactory(this, http)).createMediaSource(item);
        player.setMediaSource(source);
        player.prepare();
        // The seek follows prepare, and resumePosition is cleared so the next link starts from the
        // beginning.
        if (resumePosition > 0) {
            player.seekTo(resumePosition);
            resumePosition = 0;
        }
        player.setPlayWhenReady(true);
    }

    /**
     * Shows or hides the loading state over the player. Callers on OkHttp threads use it too, so
     * it posts to the UI thread.
     */
    public void setLoadingState(int visibility, String text) {
        // runOnUiThread runs the change immediately when already on the UI thread, and posts it
        // otherwise.
        runOnUiThread(() -> {
            playerLoading.setVisibility(visibility);
            playerLoadingText.setText(text);
        });
    }

    /**
     * Stores where the profile stopped (save_watching). Channels and streams of unknown length
     * (live) have no position to go back to.
     */
    private void saveWatching() {
        // Nothing is saved without a player and link, for a channel, or while the duration is
        // still unknown, as it is for live streams.
        if (player == null || currentLink == null || "tv".equals(vType) || player.getDuration() == C.TIME_UNSET) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("profile_id", db.getProfile().getId());
            obj.put("token", getToken());
            obj.put("video_id", mediaId);
            obj.put("type", vType);
            obj.put("season_id", currentLink.getSeasonId());
            obj.put("episode_id", currentLink.getEpisodeId());
            obj.put("link_id", currentLink.getId());
            obj.put("position", player.getCurrentPosition());
            obj.put("duration", player.getDuration());
            // save is true, so this goes to save_watching.
            sendWatching(obj, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A title watched to the end leaves the profile's history (remove_watching); a channel is
     * never in it.
     */
    private void removeWatching() {
        if ("tv".equals(vType)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("profile_id", db.getProfile().getId());
            obj.put("token", getToken());
            obj.put("video_id", mediaId);
            // Only the profile, token and video id are sent; save is false, so this goes to
            // remove_watching.
            sendWatching(obj, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWatching(JSONObject obj, boolean save) {
        ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, obj.toString());
        // An encryption failure drops the report without any message.
        if (encrypted.isError()) {
            return;
        }
        WatchingApi api = ApiClient.getClient(this).create(WatchingApi.class);
        Call<ApiResponse> call = save ? api.saveWatching(AppConfig.apiKey, encrypted.getData())
                : api.removeWatching(AppConfig.apiKey, encrypted.getData());
        // The reply is ignored; a failure is only printed.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // The position is saved before pausing, so leaving the screen records where playback
            // stood.
            saveWatching();
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // The field is cleared so nothing later reuses the released player.
            player = null;
        }
    }
}
