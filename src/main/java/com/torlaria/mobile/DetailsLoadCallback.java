/*
 * Handles the response to a series details request. It checks the HTTP code and the envelope
 * status, decrypts the payload with AppConfig.ivKey, parses it into MovieDetails with Gson, and
 * fills the fields, views and lists of the owning DetailsActivity. Seasons, episodes and links are
 * copied into ContentItem, EpisodeItem and VideoLink objects, and each link copy is tagged with
 * its season and episode. Season names go into the list passed to the constructor, which is later
 * handed to showSeasons. When the activity asks to resume, the two static matchers locate the last
 * episode and its link, and selectEpisode is called.
 */
package com.torlaria.mobile;

import app.api.model.ApiResponse;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.model.ContentItem;
import app.model.EpisodeItem;
import media.VideoLink;

import entity.EpisodeEntry;
import entity.GenreEntry;
import entity.MovieDetails;
import entity.RecommendedEntry;
import entity.SeasonEntry;
import entity.TvSeriesEntry;

/**
 * Implements Retrofit's raw Callback without type parameters, so the response body has to be cast
 * to ApiResponse at each use.
 */
class DetailsLoadCallback implements Callback {
    final DetailsActivity detailsActivity;
    /**
     * Receives one season name per season, in server order, parallel to the activity's seasonList.
     * Its size decides whether the season selector is shown.
     */
    final List seasonTitles;

    DetailsLoadCallback(DetailsActivity detailsActivity, List seasonTitles) {
        this.detailsActivity = detailsActivity;
        this.seasonTitles = seasonTitles;
    }

    /**
     * Case-insensitive id comparison, used as the stream filter when searching for the last
     * watched episode. A null id on the item throws NullPointerException, which the caller's empty
     * catch absorbs.
     */
    public static boolean matchesEpisodeId(String episodeId, EpisodeItem episodeItem) {
        return episodeItem.getId().equalsIgnoreCase(episodeId);
    }

    /**
     * True when the link's id equals, ignoring case, the link id stored in the episode's resume
     * info. This lets the resume path pick the link the user last played.
     */
    public static boolean matchesResumeLink(EpisodeItem episodeItem, VideoLink link) {
        return link.getId().equalsIgnoreCase(episodeItem.getResumeInfo().getLinkId());
    }

    @Override // net.ApiCallback
    public void onFailure(Call call, Throwable throwable) {
        // Stops the refresh spinner and hides both the loading view and the content, so neither is
        // visible. No message is shown.
        this.detailsActivity.swipeRefresh.setRefreshing(false);
        this.detailsActivity.loadingView.setVisibility(View.GONE);
        this.detailsActivity.contentView.setVisibility(View.GONE);
    }

    @Override // net.ApiCallback
    public void onResponse(Call call, Response httpResponse) {
        String seasonCount;
        // Only a 200 is handled. Any other code returns without touching the views, so the screen
        // keeps its current loading state.
        if (httpResponse.code() == 200) {
            // A status other than "success" (ignoring case) goes to the final else, which shows
            // the server message and closes the activity.
            if (((ApiResponse) httpResponse.body()).getStatus().equalsIgnoreCase("success")) {
                // The data field is decrypted with the IV constant into an ApiResult, which holds
                // either the JSON text or an error message.
                ApiResult result = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) httpResponse.body()).getData());
                if (result.isError()) {
                    new ToastHelper(this.detailsActivity).show(result.getErrorMessage());
                    this.detailsActivity.finish();
                    return;
                }
                MovieDetails movieDetails = new Gson().fromJson(result.getJson(), MovieDetails.class);
                // A "block" status opens the coupon dialog and returns before the loading view is
                // hidden, so the screen stays in its loading state behind the dialog.
                if (movieDetails.getStatus().equalsIgnoreCase("block")) {
                    AppUtils.showCouponDialog(this.detailsActivity);
                    return;
                }
                // For an "error" status, the toast shows the envelope's message rather than
                // anything from the decrypted payload.
                if (movieDetails.getStatus().equalsIgnoreCase("error")) {
                    new ToastHelper(this.detailsActivity).show(((ApiResponse) httpResponse.body()).getMessage());
                    this.detailsActivity.finish();
                    return;
                }
                // From here the payload is displayed. The spinner and loading view are cleared,
                // the content is shown, and the identity fields used later for sharing and
                // playback are stored on the activity.
                this.detailsActivity.swipeRefresh.setRefreshing(false);
                this.detailsActivity.loadingView.setVisibility(View.GONE);
                this.detailsActivity.contentView.setVisibility(View.VISIBLE);
                this.detailsActivity.mediaId = movieDetails.getMediaId();
                this.detailsActivity.seriesTitle = movieDetails.getTitle();
                this.detailsActivity.year = movieDetails.getYear();
                this.detailsActivity.posterUrl = movieDetails.getPosterUrl();
                this.detailsActivity.shareTitle = this.detailsActivity.seriesTitle;
                this.detailsActivity.titleView.setText(this.detailsActivity.seriesTitle);
                if (movieDetails.hasSubtitles()) {
                    // subtitlesIcon is static on DetailsActivity, so this changes the shared view
                    // reference rather than an instance field.
                    DetailsActivity.subtitlesIcon.setImageResource(R.drawable.ic_subs_red);
                }
                // Any value other than "0" leaves the window flags and screenshotsAllowed
                // unchanged.
                if (movieDetails.getAllowScreenshots().equalsIgnoreCase("0")) {
                    // When the server sends "0", FLAG_SECURE blocks screenshots and screen
                    // recording of this window.
                    this.detailsActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    this.detailsActivity.screenshotsAllowed = false;
                }
                AppUtils.setLevelBadge(this.detailsActivity, this.detailsActivity.levelBadge, this.detailsActivity.levelText, movieDetails.getLevel());
                // A null rating or a value that does not parse as a float falls into the catch,
                // which shows 0.0 and "(0)". For example, value "7.5" with 120 votes shows 7.5 and
                // "(120)", an empty value shows 0.0 with the real vote count, and "abc" throws
                // NumberFormatException and falls back.
                try {
                    if (!movieDetails.getRating().getValue().equalsIgnoreCase("")) {
                        this.detailsActivity.ratingBar.setRating(Float.parseFloat(movieDetails.getRating().getValue()));
                    } else {
                        this.detailsActivity.ratingBar.setRating(Float.parseFloat("0.0"));
                    }
                    this.detailsActivity.ratingCountView.setText("(" + movieDetails.getRating().getVotes() + ")");
                } catch (Exception ignored) {
                    this.detailsActivity.ratingBar.setRating(Float.parseFloat("0.0"));
                    this.detailsActivity.ratingCountView.setText("(0)");
                }
                TextView seasonCountView = this.detailsActivity.seasonCountView;
                // The plural label is used only above one. Two seasons give "2 Temporadas", while
                // 1 and 0 both give the singular form.
                if (movieDetails.getSeasons().size() > 1) {
                    seasonCount = movieDetails.getSeasons().size() + " Temporadas";
                } else {
                    seasonCount = movieDetails.getSeasons().size() + " Temporada";
                }
                seasonCountView.setText(seasonCount);
                this.detailsActivity.releaseView.setText(movieDetails.getRelease());
                this.detailsActivity.level = movieDetails.getLevel();
                this.detailsActivity.descriptionView.setText(movieDetails.getDescription());
                if (!AppConfig.adsEnabled || this.detailsActivity.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("copyright", false)) {
                    Picasso.get().load(movieDetails.getBackdropUrl()).transform(new BlurTransformation(this.detailsActivity, 25, 3)).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(this.detailsActivity.backdropView);
                } else {
                    Picasso.get().load(movieDetails.getBackdropUrl()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(this.detailsActivity.backdropView);
                }
                Picasso.get().load(movieDetails.getPosterUrl()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(this.detailsActivity.posterView);
                this.detailsActivity.trailerUrl = movieDetails.getTrailerUrl();
                this.detailsActivity.posterUrl = movieDetails.getPosterUrl();
                // Names are appended to the activity's current genresText, with ", " after every
                // name except the last. For genres A, B, C the result is "A, B, C", and a single
                // genre gets no separator.
                for (int i = 0; i < movieDetails.getGenres().size(); i++) {
                    GenreEntry genreEntry = movieDetails.getGenres().get(i);
                    if (i == movieDetails.getGenres().size() - 1) {
                        this.detailsActivity.genresText += genreEntry.getName();
                    } else {
                        this.detailsActivity.genresText += genreEntry.getName() + ", ";
                    }
                }
                // An empty genre list leaves the text empty, which hides the whole genres row.
                if (!this.detailsActivity.genresText.isEmpty()) {
                    this.detailsActivity.genresLayout.setVisibility(View.VISIBLE);
                    this.detailsActivity.genresView.setText(this.detailsActivity.genresText);
                } else {
                    this.detailsActivity.genresLayout.setVisibility(View.GONE);
                }
                // Recommended entries carry only an id and a title into their ContentItem.
                for (int i = 0; i < movieDetails.getRecommended().size(); i++) {
                    RecommendedEntry recommendedEntry = movieDetails.getRecommended().get(i);
                    ContentItem contentItem = new ContentItem();
                    contentItem.setId(recommendedEntry.getId());
                    contentItem.setTitle(recommendedEntry.getTitle());
                    this.detailsActivity.recommendedList.add(contentItem);
                }
                this.detailsActivity.recommendedAdapter.notifyDataSetChanged();
                // A missing last episode yields an empty id, which disables the resume block
                // further down.
                String lastEpisodeId = movieDetails.getLastEpisode() != null ? movieDetails.getLastEpisode().getEpisodeId() : "";
                // Related series are copied field by field and tagged with type "tvseries" so
                // later handlers treat them as series.
                for (int i = 0; i < movieDetails.getRelatedSeries().size(); i++) {
                    TvSeriesEntry tvSeriesEntry = movieDetails.getRelatedSeries().get(i);
                    ContentItem relatedItem = new ContentItem();
                    relatedItem.setTitle(tvSeriesEntry.getTitle());
                    relatedItem.setPosterUrl(tvSeriesEntry.getPosterUrl());
                    relatedItem.setId(tvSeriesEntry.getId());
                    relatedItem.setType("tvseries");
                    relatedItem.setBackdropUrl(tvSeriesEntry.getBackdropUrl());
                    relatedItem.setRelease(tvSeriesEntry.getRelease());
                    relatedItem.setRating(tvSeriesEntry.getRating());
                    relatedItem.setDescription(tvSeriesEntry.getDescription());
                    relatedItem.setQuality(tvSeriesEntry.getQuality());
                    this.detailsActivity.relatedList.add(relatedItem);
                }
                // The related section is only ever hidden here, when no related series arrived. It
                // is never set visible in this method.
                if (this.detailsActivity.relatedList.size() == 0) {
                    this.detailsActivity.relatedSection.setVisibility(View.GONE);
                }
                this.detailsActivity.relatedAdapter.notifyDataSetChanged();
                this.detailsActivity.extraList.addAll(movieDetails.getExtras());
                // The extras row, title and static divider are hidden when there are no extras or
                // when ads are disabled, even if extras exist.
                if (this.detailsActivity.extraList.size() <= 0 || !AppConfig.adsEnabled) {
                    this.detailsActivity.extrasTitle.setVisibility(View.GONE);
                    this.detailsActivity.extrasRecycler.setVisibility(View.GONE);
                    DetailsActivity.extrasDivider.setVisibility(View.GONE);
                } else {
                    this.detailsActivity.extrasTitle.setVisibility(View.VISIBLE);
                    this.detailsActivity.extrasRecycler.setVisibility(View.VISIBLE);
                    DetailsActivity.extrasDivider.setVisibility(View.VISIBLE);
                }
                this.detailsActivity.extrasAdapter.notifyDataSetChanged();
                // Seasons are copied in server order. Because a season's name is added to
                // seasonTitles in the same iteration that adds it to seasonList, index i of one
                // matches index i of the other.
                for (int i = 0; i < movieDetails.getSeasons().size(); i++) {
                    SeasonEntry seasonEntry = movieDetails.getSeasons().get(i);
                    ContentItem seasonItem = new ContentItem();
                    String seasonName = seasonEntry.getName();
                    String seasonId = seasonEntry.getId();
                    seasonItem.setTitle(seasonEntry.getName());
                    seasonItem.setId(seasonEntry.getId());
                    this.seasonTitles.add(seasonEntry.getName());
                    ArrayList episodes = new ArrayList();
                    for (int j = 0; j < movieDetails.getSeasons().get(i).getEpisodes().size(); j++) {
                        EpisodeEntry episodeEntry = movieDetails.getSeasons().get(i).getEpisodes().get(j);
                        EpisodeItem episodeItem = new EpisodeItem();
                        String episodeId = episodeEntry.getId();
                        String episodeTitle = episodeEntry.getTitle();
                        episodeItem.setId(episodeEntry.getId());
                        episodeItem.setSeasonName(seasonName);
                        episodeItem.setSeasonId(seasonId);
                        episodeItem.setTitle(episodeEntry.getTitle());
                        episodeItem.setImageUrl(episodeEntry.getImageUrl());
                        episodeItem.setDescription(episodeEntry.getDescription());
                        episodeItem.setNumber(episodeEntry.getNumber());
                        episodeItem.setPublishDate(episodeEntry.getPublishDate());
                        episodeItem.setResumeInfo(episodeEntry.getResumeInfo());
                        ArrayList links = new ArrayList();
                        for (int k = 0; k < movieDetails.getSeasons().get(i).getEpisodes().get(j).getLinks().size(); k++) {
                            VideoLink sourceLink = movieDetails.getSeasons().get(i).getEpisodes().get(j).getLinks().get(k);
                            VideoLink link = new VideoLink();
                            link.setName(sourceLink.getName());
                            link.setId(sourceLink.getId());
                            link.setUrl(sourceLink.getUrl());
                            link.setLanguage(sourceLink.getLanguage());
                            link.setQuality(sourceLink.getQuality());
                            link.setFormat(sourceLink.getFormat());
                            link.setHost(sourceLink.getHost());
                            link.setSubtitleUrl(sourceLink.getSubtitleUrl());
                            link.setHeaders(sourceLink.getHeaders());
                            link.setReferer(sourceLink.getReferer());
                            link.setUserAgent(sourceLink.getUserAgent());
                            // Each copied link also carries its season and episode ids and names,
                            // so it can be played without going back to its parent items.
                            link.setSeasonId(seasonId);
                            link.setSeasonName(seasonName);
                            link.setEpisodeId(episodeId);
                            link.setEpisodeTitle(episodeTitle);
                            links.add(link);
                        }
                        episodeItem.setLinks(links);
                        episodes.add(episodeItem);
                    }
                    seasonItem.setEpisodes(episodes);
                    this.detailsActivity.seasonList.add(seasonItem);
                }
                // Jump to the last watched episode, if any
                if (this.detailsActivity.resume && !lastEpisodeId.isEmpty()) {
                    // Every season is searched for the last episode. On API 24 and above,
                    // findFirst().get() throws NoSuchElementException when a season lacks the
                    // episode, and the empty catch turns that into skipping the season. The older
                    // path keeps the last matching episode, or null when none matches. A season
                    // holding the episode id therefore causes a selectEpisode call.
                    for (ContentItem season : this.detailsActivity.seasonList) {
                        try {
                            EpisodeItem episode;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                episode = (EpisodeItem) season.episodes.stream().filter(item -> matchesEpisodeId(lastEpisodeId, (EpisodeItem) item)).findFirst().get();
                            } else {
                                Iterator iterator = season.getEpisodes().iterator();
                                EpisodeItem found = null;
                                while (iterator.hasNext()) {
                                    EpisodeItem candidate = (EpisodeItem) iterator.next();
                                    if (candidate.getId().equalsIgnoreCase(lastEpisodeId)) {
                                        found = candidate;
                                    }
                                }
                                episode = found;
                            }
                            if (episode != null) {
                                VideoLink link = null;
                                // A link id of "0" selects the first link. An episode with no
                                // links throws IndexOutOfBoundsException here, which the catch
                                // absorbs. On older APIs, a resume id that matches no link leaves
                                // link null when selectEpisode is called.
                                if (episode.getResumeInfo().getLinkId().equalsIgnoreCase("0")) {
                                    link = (VideoLink) episode.getLinks().get(0);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    link = (VideoLink) episode.getLinks().stream().filter(item -> matchesResumeLink(episode, (VideoLink) item)).findFirst().get();
                                } else {
                                    for (VideoLink candidate : (List<VideoLink>) episode.getLinks()) {
                                        if (candidate.getId().equalsIgnoreCase(episode.getResumeInfo().getLinkId())) {
                                            link = candidate;
                                        }
                                    }
                                }
                                this.detailsActivity.selectEpisode(season, episode, link);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The season chooser is shown only when at least one season arrived; otherwise the
                // selector is hidden.
                if (this.seasonTitles.size() > 0) {
                    this.detailsActivity.showSeasons(this.seasonTitles);
                } else {
                    this.detailsActivity.seasonSelector.setVisibility(View.GONE);
                }
            } else {
                new ToastHelper(this.detailsActivity).show(((ApiResponse) httpResponse.body()).getMessage());
                this.detailsActivity.finish();
            }
        }
    }
}
