/*
 * Drives DetailsActivity under Robolectric against a StubServer holding the catalogue, and checks
 * what the details screen shows for movies, series and channels and what its taps do. setUp stores
 * the stub server's address in the app's config and signs a user in, so every screen load goes to
 * that server. The helpers open the screen with an Intent carrying vType, id and continueMovie.
 * They then poll with waitUntil, because loading, playback and server writes finish off the test
 * thread. Assertions read back both the views and the rows the stub server records, such as
 * watched episodes, unlocks, reports and saved positions.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * A fresh server for each test from TestSupport.server(). Tests edit its rows through
     * find(...) before opening a screen, so the screen reads the changed data.
     */
    private StubServer server;
    private Application app;

    /**
     * Runs before each test, so every screen sees a stored config and a signed-in user.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeConfig(app, server);
        TestSupport.signIn(app, server);
    }

    /**
     * Builds and fully sets up the activity, then waits for one of the three ends a load can
     * reach: content shown, a dialog such as the code prompt, or the activity finishing for an
     * unknown or unreadable title. Waiting on contentView alone would never succeed in the
     * blocked-title and unknown-title tests.
     */
    private ActivityController<DetailsActivity> open(String vType, String id, boolean resume) throws Exception {
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("vType", vType).putExtra("id", id)
                .putExtra("continueMovie", resume);
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        View content = controller.get().findViewById(R.id.contentView);
        waitUntil(() -> content.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null
                || controller.get().isFinishing());
        return controller;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The adapter fills only after the load returns, so this waits until the RecyclerView has
     * bound a holder at that adapter position before returning its view.
     */
    private static View row(DetailsActivity activity, int list, int position) throws Exception {
        RecyclerView recycler = activity.findViewById(list);
        waitUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Null until a link has been chosen; the premium test relies on that to show no playback
     * started.
     */
    private static Player player(DetailsActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    /** Waits until the screen's player has the stream and loads it. */
    private void waitPlaying(DetailsActivity activity, String url) throws Exception {
        // All three checks are needed: the player exists, its current item's URI is exactly the
        // expected stream, and its state has left STATE_IDLE, which shows preparation has begun.
        waitUntil(() -> player(activity) != null && player(activity).getCurrentMediaItem() != null
                && player(activity).getCurrentMediaItem().playbackProperties.uri.toString().equals(url)
                && player(activity).getPlaybackState() != Player.STATE_IDLE);
    }

    /**
     * Reads R.id.toast_text from the toast's own view, so callers first check that
     * getLatestToast() is not null.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void movieShowsTheServersDetailsAndPlaysALink() throws Exception {
        DetailsActivity activity = open("movie", "1", false).get();
        // Movie 1 in the stub data has no ratings, so the count reads (0), and it has three links.
        // The season spinner stays hidden for a movie.
        assertEquals("O Último Farol", text(activity.getWindow().getDecorView(), R.id.titleView));
        assertEquals("2021", text(activity.getWindow().getDecorView(), R.id.releaseView));
        assertEquals("12", text(activity.getWindow().getDecorView(), R.id.levelText));
        assertEquals("Drama", text(activity.getWindow().getDecorView(), R.id.genresView));
        assertEquals("(0)", text(activity.getWindow().getDecorView(), R.id.ratingCountView));
        assertEquals("Um faroleiro guarda um segredo numa ilha isolada.", text(activity.getWindow().getDecorView(), R.id.descriptionView));
        assertEquals(View.GONE, activity.findViewById(R.id.seasonSelector).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.linksList)).getAdapter().getItemCount());

        // Row 0 is a direct stream link, so a tap leads straight to playing the HLS URL.
        row(activity, R.id.linksList, 0).performClick();
        waitPlaying(activity, server.base + "/media/stream.m3u8");
    }

    @Test
    public void seriesListsSeasonsPagesEpisodesPlaysOneAndTogglesWatched() throws Exception {
        // The tall rows, paged ("Vertical" in Settings)
        app.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putInt("episode_layout", 1).commit();
        // Series 4 has two seasons: the first holds 3 episodes, the second 52.
        DetailsActivity activity = open("tvseries", "4", false).get();
        Spinner seasons = activity.findViewById(R.id.seasonSelector);
        assertEquals(2, seasons.getCount());
        RecyclerView episodes = activity.findViewById(R.id.episodeList);
        assertEquals(3, episodes.getAdapter().getItemCount());

        seasons.setSelection(1);
        // With the paged layout a page holds 50 episodes. The second season first shows 50, load
        // more brings all 52, and the range list then offers two ranges.
        waitUntil(() -> episodes.getAdapter().getItemCount() == 50);
        View more = activity.findViewById(R.id.loadMoreButton);
        waitUntil(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        assertEquals(52, episodes.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rangeList)).getAdapter().getItemCount());

        // The published line shows the release year after the label text.
        View first = row(activity, R.id.episodeList, 0);
        assertEquals("Públicado dia 2022", text(first, R.id.tv_published_date));
        // An episode must be chosen before its links fill the links list; the first link then
        // plays.
        first.performClick();
        row(activity, R.id.linksList, 0).performClick();
        waitPlaying(activity, server.base + "/media/stream.m3u8");

        View chosen = row(activity, R.id.episodeList, 0);
        // sv_icon toggles watched. The first tap writes a watched_episodes row for episode 4301
        // and shows a toast ending in the confirmation text; the second tap removes the row. Both
        // checks poll the server because the calls are asynchronous.
        chosen.findViewById(R.id.sv_icon).performClick();
        waitUntil(() -> server.find("watched_episodes", "episode_id", "4301") != null);
        waitUntil(() -> ShadowToast.getLatestToast() != null && toast().endsWith("Marcado como visto!"));
        chosen.findViewById(R.id.sv_icon).performClick();
        waitUntil(() -> server.find("watched_episodes", "episode_id", "4301") == null);
    }

    @Test
    public void episodesShowInTheLayoutChosenInSettings() throws Exception {
        // By default the compact rows, side by side and all at once; a title ending in a hyphen
        // keeps its number.
        server.find("videos", "videos_id", "4").getAsJsonArray("seasons").get(0).getAsJsonObject().getAsJsonArray("episodes")
                .get(0).getAsJsonObject().addProperty("title", "Episódio 1-");
        // The first episode's title was changed to end in a hyphen before opening; the row shows
        // 1-, the number with its hyphen still attached.
        DetailsActivity compact = open("tvseries", "4", false).get();
        assertEquals("1-", text(row(compact, R.id.episodeList, 0), R.id.tv_title));
        RecyclerView episodes = compact.findViewById(R.id.episodeList);
        ((Spinner) compact.findViewById(R.id.seasonSelector)).setSelection(1);
        // The compact layout loads all 52 episodes of the season at once, in a horizontal list,
        // and its rows have no watched icon, so findViewById returns null.
        waitUntil(() -> episodes.getAdapter().getItemCount() == 52);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) episodes.getLayoutManager()).getOrientation());
        assertNull(row(compact, R.id.episodeList, 0).findViewById(R.id.sv_icon));

        // Tapping the layout row in a fresh SettingsActivity switches the stored choice to the
        // tall layout. A new details screen is opened so the choice is read again.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.layout_layout).performClick();
        DetailsActivity tall = open("tvseries", "4", false).get();
        RecyclerView pages = tall.findViewById(R.id.episodeList);
        ((Spinner) tall.findViewById(R.id.seasonSelector)).setSelection(1);
        waitUntil(() -> pages.getAdapter().getItemCount() == 50);
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) pages.getLayoutManager()).getOrientation());
        assertNotNull(row(tall, R.id.episodeList, 0).findViewById(R.id.sv_icon));
    }

    @Test
    public void premiumLinkLeadsFreeUserToPlansAndBlockedTitleAsksForTheCode() throws Exception {
        DetailsActivity activity = open("movie", "1", false).get();
        // Link row 1 of movie 1 is premium. A free user is sent to PurchasePlanActivity with the
        // required package in the packages extra, and no player is created.
        row(activity, R.id.linksList, 1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PurchasePlanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PREMIUM", next.getStringExtra("packages"));
        assertNull(player(activity));

        // Marking title 3 as paid makes the screen withhold its content and show the code dialog
        // instead.
        server.find("videos", "videos_id", "3").addProperty("is_paid", "1");
        ActivityController<DetailsActivity> blocked = open("movie", "3", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, blocked.get().findViewById(R.id.contentView).getVisibility());
        ((EditText) dialog.findViewById(R.id.codeText)).setText("ERRADO");
        dialog.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null && toast().equals("Código inválido"));
        assertTrue(dialog.isShowing());
        assertNull(server.find("restriction_unlocks", "user_id", "1"));

        // The store button starts a view of the site path under the server's base address.
        dialog.findViewById(R.id.btnStore).performClick();
        assertEquals(server.base + "/site", shadowOf(app).getNextStartedActivity().getDataString());

        ((EditText) dialog.findViewById(R.id.codeText)).setText("LIBERA2026");
        // The right code closes the dialog, records an unlock for user 1 and lets the screen load
        // and show the title.
        dialog.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertNotNull(server.find("restriction_unlocks", "user_id", "1"));
        waitUntil(() -> text(blocked.get().getWindow().getDecorView(), R.id.titleView).equals("Riso Garantido"));
    }

    @Test
    public void playingSavesWhereTheProfileStoppedAndTheEndRemovesIt() throws Exception {
        // A clip of about one second, which plays to its end
        String clip = server.base + "/media/clip.mp3";
        // A clip of about a second is used so the end of playback, and the removal it triggers,
        // come within the test's waits.
        server.find("videos", "videos_id", "2").getAsJsonArray("links").get(0).getAsJsonObject().addProperty("url", clip);
        ActivityController<DetailsActivity> controller = open("movie", "2", false);
        DetailsActivity activity = controller.get();
        row(activity, R.id.linksList, 0).performClick();
        waitPlaying(activity, clip);
        // Pausing first keeps the position from moving past the seek before the save. The duration
        // must be known because the saved row records it.
        player(activity).pause();
        waitUntil(() -> player(activity).getDuration() != C.TIME_UNSET);
        player(activity).seekTo(500);
        // Pausing the activity saves the progress row: profile 1, link 4 (the first link of movie
        // 2), position 500 ms and the player's duration.
        controller.pause();
        waitUntil(() -> server.find("watching", "video_id", "2") != null);
        JsonObject row = server.find("watching", "video_id", "2");
        assertEquals("1", row.get("profile_id").getAsString());
        assertEquals("4", row.get("link_id").getAsString());
        assertEquals(500, row.get("position").getAsLong());
        assertEquals(player(activity).getDuration(), row.get("duration").getAsLong());

        // Opening with continueMovie true resumes, so the new player starts at or after the saved
        // 500 ms. Reaching STATE_ENDED deletes the watching row.
        DetailsActivity again = open("movie", "2", true).get();
        waitPlaying(again, clip);
        assertTrue(player(again).getCurrentPosition() >= 500);
        waitUntil(() -> player(again).getPlaybackState() == Player.STATE_ENDED);
        waitUntil(() -> server.find("watching", "video_id", "2") == null);
    }

    @Test
    public void ratingsAreListedOpenTheRatersProfileAndCanBeReported() throws Exception {
        DetailsActivity activity = open("tvseries", "4", false).get();
        // Series 4 carries two ratings: the count view shows (2) and the list binds both.
        assertEquals("(2)", text(activity.getWindow().getDecorView(), R.id.ratingCountView));
        RecyclerView ratings = activity.findViewById(R.id.ratingsList);
        waitUntil(() -> ratings.getAdapter().getItemCount() == 2);
        View first = row(activity, R.id.ratingsList, 0);
        assertEquals("Bruno", text(first, R.id.name_text));

        // Tapping a rating opens ProfileUserActivity for the rater, user_id 2, with owner false.
        first.findViewById(R.id.item_layout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("user_id"));
        assertFalse(next.getBooleanExtra("owner", true));

        // The delete_rating control reports the rating rather than removing it: a rating_reports
        // row for rating 1 appears and a toast confirms.
        first.findViewById(R.id.delete_rating).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null && toast().equals("Avaliação denunciada"));
        assertNotNull(server.find("rating_reports", "rating_id", "1"));
    }

    @Test
    public void embedLinksAreResolvedFromTheProvidersPagesAndPlayed() throws Exception {
        DetailsActivity activity = open("movie", "1", false).get();
        // Row 2 of movie 1 and row 1 of movie 2 are embed links. Each one is resolved through the
        // stub server's provider pages to the same HLS stream, which then plays.
        row(activity, R.id.linksList, 2).performClick();
        waitPlaying(activity, server.base + "/media/stream.m3u8");

        DetailsActivity woovie = open("movie", "2", false).get();
        row(woovie, R.id.linksList, 1).performClick();
        waitPlaying(woovie, server.base + "/media/stream.m3u8");
    }

    @Test
    public void channelPlaysItsFirstSourceAtOnceAndRecommendsItsCategory() throws Exception {
        // A channel plays its first source without a tap, lists its two sources and recommends the
        // one other channel of its category.
        DetailsActivity activity = open("tv", "1", false).get();
        assertEquals("Jornal Agora", text(activity.getWindow().getDecorView(), R.id.titleView));
        waitPlaying(activity, server.base + "/media/stream.m3u8");
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.linksList)).getAdapter().getItemCount());
        assertEquals("Notícias 24", text(row(activity, R.id.recommendedList, 0), R.id.titleView));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recommendedList)).getAdapter().getItemCount());
    }

    @Test
    public void unknownTitleClosesTheScreenWithoutFillingIt() throws Exception {
        // Id 999 is absent from the stub data: the screen finishes and contentView never becomes
        // visible.
        DetailsActivity activity = open("movie", "999", false).get();
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.contentView).getVisibility());

        // An answer whose data can't be read closes it too
        server.fail("single_details", 200);
        DetailsActivity unreadable = open("movie", "1", false).get();
        assertTrue(unreadable.isFinishing());
        assertEquals(View.GONE, unreadable.findViewById(R.id.contentView).getVisibility());
    }
}
