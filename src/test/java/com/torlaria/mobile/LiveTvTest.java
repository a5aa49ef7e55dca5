/*
 * Robolectric tests of the Live TV screen inside MainActivity, run against the stub server. Before
 * each test, setUp stores a configuration and signs a user in. premium() grants a paid plan, and
 * open() shows the fragment under the tag "livetv" and waits for its channel rows. The view
 * helpers always look the fragment up by that tag, so they follow a replaced instance. tap() sends
 * real touch events, while server.table() shows what reached the backend. Tests cover the
 * free-user redirect, groups, search and playback, restarting a stopped player, favourites,
 * reports, fullscreen, casting with headers and failed loads.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.adult.HomeFragment;
import app.adult.LiveTvFragment;
import app.database.DatabaseHelper;
import app.ui.AccountHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    private StubServer server;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeConfig(app, server);
        TestSupport.signIn(app, server);
    }

    @After
    public void tearDown() {
        // Only tests that built the activity have a controller to take down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The server gives the user the premium plan, and the app's first plan sync stores it. */
    private void premium() throws Exception {
        server.subscribe("1", "3", 30);
        DatabaseHelper db = new DatabaseHelper(app);
        // Local plans are cleared first, so the awaited active status can only come from the fresh
        // sync.
        db.clearPlans();
        AccountHelper.syncAccount(app);
        waitUntil(() -> "active".equals(db.getPlan().getStatus()));
    }

    /** Opens Live TV in the main screen, as its menu does, and waits for the channel list. */
    private LiveTvFragment open(int rows) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.openFragment(new LiveTvFragment(), "livetv");
        // The transaction, view creation and channel fetch all complete asynchronously, so all
        // three conditions are polled together.
        waitUntil(() -> fragment() != null && fragment().getView() != null && channels().getChildCount() == rows);
        return fragment();
    }

    private LiveTvFragment fragment() {
        return (LiveTvFragment) main.getSupportFragmentManager().findFragmentByTag("livetv");
    }

    private <T extends View> T view(int id) {
        return fragment().getView().findViewById(id);
    }

    private RecyclerView channels() {
        return view(R.id.channelRecycler);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String row(int i) {
        return ((TextView) channels().getChildAt(i).findViewById(R.id.title_text)).getText().toString();
    }

    /** Waits until the fragment's player has loaded the stub's HLS playlist of the given address. */
    private void waitPlaying(String url) throws Exception {
        // A non-empty timeline means the HLS playlist was actually loaded, not just set on the
        // player.
        waitUntil(() -> fragment().player != null && fragment().player.getCurrentMediaItem() != null
                && url.equals(fragment().player.getCurrentMediaItem().playbackProperties.uri.toString())
                && !fragment().player.getCurrentTimeline().isEmpty());
        assertTrue(fragment().player.getPlayWhenReady());
    }

    private boolean viewed(String liveId) {
        // The table is matched as serialized JSON text, so any row with that live_tv_id counts.
        return server.table("channel_views").toString().contains("\"live_tv_id\":\"" + liveId + "\"");
    }

    private int icon(int row) {
        ImageView icon = channels().getChildAt(row).findViewById(R.id.favorite_icon);
        // The shadow reports which drawable resource the icon was created from. The tests use this
        // to tell the two bookmark states apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Scrolls the view into sight and taps it where it shows, as a finger would: what lies on top
     * of it gets the touch.
     */
    private void tap(View view) {
        // Unlike performClick, the touch is dispatched through the decor view at the view's centre
        // in window coordinates. Whatever lies on top at that point receives it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // A second passes, so that scrolls settle and layouts are done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Click handlers run from posted messages, so the looper is drained before the test checks
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeUserIsSentToThePlansAndHome() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The loop consumes started activities until the purchase screen appears. Afterwards Live
        // TV must not be shown, and Home takes its place.
        shadowOf(main).clickMenuItem(R.id.menu_livetv);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && PurchasePlanActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals("PLUS,PREMIUM", started[0].getStringExtra("packages"));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null && fragment() == null);
        assertEquals("Início", main.titleText.getText().toString());
    }

    @Test
    public void premiumUserSeesGroupsPlaysFirstChannelFiltersAndTaps() throws Exception {
        premium();
        LiveTvFragment tv = open(4);
        Spinner groups = view(R.id.groupSpinner);
        // The spinner lists the "all" and "favourites" entries before the categories, so the
        // sports category sits at index 3.
        assertEquals(4, groups.getCount());
        assertEquals("Todos os Canais", groups.getItemAtPosition(0));
        assertEquals("Meus Canais Favoritos", groups.getItemAtPosition(1));
        assertEquals("Esportes", groups.getItemAtPosition(3));
        assertEquals("Total de Canais (4)", text(R.id.channelCountText));
        // Each row's title is prefixed with its position in the current, filtered list, so row 0
        // always starts with "1".
        assertEquals("1 Jornal Agora", row(0));
        waitPlaying(server.base + "/media/stream.m3u8");
        assertEquals("Jornal Agora", text(R.id.channelTitle));
        assertEquals(3, ((RecyclerView) view(R.id.entryRecycler)).getAdapter().getItemCount());
        waitUntil(() -> viewed("1"));

        // Choosing a group filters the rows and also switches playback to the group's first
        // channel.
        groups.setSelection(3);
        waitUntil(() -> channels().getChildCount() == 2 && row(0).equals("1 Esporte Total"));
        assertEquals("Total de Canais (2)", text(R.id.channelCountText));
        waitUntil(() -> "Esporte Total".equals(text(R.id.channelTitle)));

        ((EditText) view(R.id.searchInput)).setText("arena");
        waitUntil(() -> "Total de Canais (1)".equals(text(R.id.channelCountText)) && channels().getChildCount() == 1);
        assertEquals("1 Arena Futebol", row(0));
        Player before = tv.player;
        // Tapping a channel builds a new player instance rather than reusing the old one.
        channels().getChildAt(0).performClick();
        assertEquals("Arena Futebol", text(R.id.channelTitle));
        assertNotSame(before, tv.player);
        waitPlaying(server.base + "/media/stream.m3u8");
        waitUntil(() -> viewed("4"));
    }

    @Test
    public void stoppedChannelPlaysAgainOnTapAndASourceRowPlaysItsStream() throws Exception {
        premium();
        LiveTvFragment tv = open(4);
        waitPlaying(server.base + "/media/stream.m3u8");
        // Stopping the activity leaves the player idle. After resuming, a tap must create a fresh
        // player that plays again.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, tv.player.getPlaybackState());
        controller.start().resume();
        Player released = tv.player;
        channels().getChildAt(0).performClick();
        assertNotSame(released, tv.player);
        waitPlaying(server.base + "/media/stream.m3u8");

        RecyclerView sources = view(R.id.entryRecycler);
        waitUntil(() -> sources.getChildCount() == 3);
        // The second row carries request headers, the third the spare address.
        sources.getChildAt(1).findViewById(R.id.itemCard).performClick();
        waitPlaying(server.base + "/media/stream.m3u8");
        // The spare source's address carries a query string, which distinguishes it from the main
        // stream.
        sources.getChildAt(2).findViewById(R.id.itemCard).performClick();
        waitPlaying(server.base + "/media/stream.m3u8?reserva=1");
        assertEquals("Jornal Agora", text(R.id.channelTitle));
    }

    @Test
    public void bookmarkTogglesAFavouriteOnTheServerAndTheFavouritesGroupListsIt() throws Exception {
        premium();
        open(4);
        // Row 1 is the channel with live_tv_id 2. The favourite is stored on the server against
        // profile 1.
        channels().getChildAt(1).findViewById(R.id.favorite_icon).performClick();
        waitUntil(() -> server.table("channel_favorites").size() == 1);
        JsonObject favorite = server.table("channel_favorites").get(0).getAsJsonObject();
        assertEquals("1", favorite.get("profile_id").getAsString());
        assertEquals("2", favorite.get("live_tv_id").getAsString());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Canal adicionado aos favoritos", toast());
        // Playing another channel redraws the rows; the mark stays.
        channels().getChildAt(2).performClick();
        waitUntil(() -> channels().getChildAt(2).findViewById(R.id.highlight_icon).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_bookmark2, icon(1));

        // A fresh fragment reloads the favourites, so choosing group 1 shows only the channel just
        // marked.
        main.openFragment(new LiveTvFragment(), "livetv");
        waitUntil(() -> fragment().getView() != null && channels().getChildCount() == 4);
        ((Spinner) view(R.id.groupSpinner)).setSelection(1);
        waitUntil(() -> channels().getChildCount() == 1);
        assertEquals("1 Notícias 24", row(0));
        assertEquals("Total de Canais (1)", text(R.id.channelCountText));
        assertEquals(R.drawable.ic_bookmark2, icon(0));
        // Tapping the mark again must delete the server row and restore the unmarked icon.
        channels().getChildAt(0).findViewById(R.id.favorite_icon).performClick();
        waitUntil(() -> server.table("channel_favorites").size() == 0 && icon(0) == R.drawable.ic_bookmark1);
    }

    @Test
    public void reportSendsTheReasonAndMessage() throws Exception {
        premium();
        open(4);
        waitUntil(() -> viewed("1"));
        // In this screen backCard opens the report dialog. Sending without a chosen reason only
        // shows a toast and leaves the dialog open.
        view(R.id.backCard).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sendButton).performClick();
        assertEquals("Selecione o Problema", toast());

        dialog.findViewById(R.id.reportNoAudio).performClick();
        ((TextView) dialog.findViewById(R.id.reportMessage)).setText("Som some após 5 minutos");
        dialog.findViewById(R.id.sendButton).performClick();
        // The dialog closes once the report is sent. The row then carries type "tv", the channel,
        // the profile, the reason's label and the message.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(1, server.table("reports").size());
        JsonObject report = server.table("reports").get(0).getAsJsonObject();
        assertEquals("tv", report.get("type").getAsString());
        assertEquals("1", report.get("video_id").getAsString());
        assertEquals("1", report.get("profile_id").getAsString());
        assertEquals("Sem Audio", report.get("report").getAsString());
        assertEquals("Som some após 5 minutos", report.get("message").getAsString());
        assertEquals("Obrigado! Seu relato foi enviado.", toast());
    }

    @Test
    public void fullscreenMovesThePlayerToTheMainScreenAndBackLeavesItAndResizeCyclesTheModes() throws Exception {
        premium();
        LiveTvFragment tv = open(4);
        waitPlaying(server.base + "/media/stream.m3u8");
        PlayerView own = view(R.id.playerView);
        // tap() is used because in fullscreen the main screen's player view overlays the fragment.
        // Only controls left uncovered can receive the touch.
        tap(view(R.id.fullscreenCard));
        assertSame(tv.player, main.playerView.getPlayer());
        assertEquals(View.VISIBLE, main.playerView.getVisibility());
        assertNull(own.getPlayer());
        assertEquals(View.GONE, own.getVisibility());
        assertEquals(6, main.getRequestedOrientation());
        // The fragment's controls stay within reach beside the fullscreen player.
        tap(view(R.id.resizeCard));
        assertEquals(3, main.playerView.getResizeMode());
        tap(view(R.id.resizeCard));
        assertEquals(1, main.playerView.getResizeMode());

        // Back leaves fullscreen and nothing else: Live TV stays, playing in its own view.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tv, fragment());
        assertTrue(tv.player.getPlayWhenReady());
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility());
        assertSame(tv.player, own.getPlayer());
        assertEquals(View.VISIBLE, own.getVisibility());
        assertNull(main.playerView.getPlayer());
        assertEquals(View.GONE, main.playerView.getVisibility());
        assertEquals(4, main.getRequestedOrientation());
        // In the fragment's own view, successive resize taps step through these modes in this
        // order.
        int[] modes = {2, 4, 0, 3};
        for (int mode : modes) {
            view(R.id.resizeCard).performClick();
            assertEquals(mode, own.getResizeMode());
        }
    }

    @Test
    public void castListsTheSourcesAndSendsTheStreamOrTheStorePage() throws Exception {
        premium();
        // With checkActivities on, starting an unresolvable intent fails. installViewer therefore
        // registers the cast target and the store.
        shadowOf(app).checkActivities(true);
        installViewer("com.instantbits.cast.webvideo", "http", "video/*");
        installViewer("com.android.vending", "market", null);
        LiveTvFragment tv = open(4);
        waitPlaying(server.base + "/media/stream.m3u8");

        android.app.Dialog cast = openCastDialog();
        // Opening the cast dialog stops local playback, leaving the player idle.
        assertEquals(Player.STATE_IDLE, tv.player.getPlaybackState());
        RecyclerView list = cast.findViewById(R.id.channelRecycler);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Reserva", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.card).performClick();
        // The cast intent carries the picked source's URL, a video type, the channel title and its
        // request headers as a Bundle.
        cast.findViewById(R.id.webVideoCastCard).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.instantbits.cast.webvideo", intent.getPackage());
        assertEquals(server.base + "/media/stream.m3u8", intent.getDataString());
        assertEquals("video/*", intent.getType());
        assertEquals("Jornal Agora", intent.getCharSequenceExtra("title").toString());
        Bundle headers = intent.getBundleExtra("android.media.intent.extra.HTTP_HEADERS");
        assertEquals("Torlaria/1.0", headers.getString("user-agent"));
        assertEquals(server.base, headers.getString("referer"));
        assertTrue(!cast.isShowing());

        cast = openCastDialog();
        // The second cast target is not installed, so nothing starts. A prompt appears instead,
        // and confirming it opens the target's store page.
        cast.findViewById(R.id.webVideoCasterCard).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=castwebbrowsertotv.castwebvideo.webvideocaster", intent.getDataString());
    }

    @Test
    public void aHeaderWithoutAValueIsSkippedAndCastWithoutAPickSendsTheChannelsFirstSource() throws Exception {
        premium();
        shadowOf(app).checkActivities(true);
        installViewer("com.instantbits.cast.webvideo", "http", "video/*");
        // The second channel has no spare sources, and its stream names a referer without a value
        // and a cookie whose value holds '='.
        JsonObject second = server.find("channels", "live_tv_id", "2");
        second.add("sources", new JsonArray());
        second.addProperty("headers", "user-agent=Torlaria/1.0|referer|cookie=a=b");
        open(4);
        waitPlaying(server.base + "/media/stream.m3u8");
        android.app.Dialog cast = openCastDialog();
        RecyclerView list = cast.findViewById(R.id.channelRecycler);
        waitUntil(() -> list.getChildCount() == 3);
        // Picking row 2, the spare source, sends its address with the query string.
        list.getChildAt(2).findViewById(R.id.card).performClick();
        cast.findViewById(R.id.webVideoCastCard).performClick();
        assertEquals(server.base + "/media/stream.m3u8?reserva=1", shadowOf(app).getNextStartedActivity().getDataString());

        channels().getChildAt(1).performClick();
        assertEquals("Notícias 24", text(R.id.channelTitle));
        waitPlaying(server.base + "/media/stream.m3u8");
        // With no source picked, cast sends the channel's first source. Its referer has no value
        // and is dropped, while the cookie keeps everything after its first '='.
        openCastDialog().findViewById(R.id.webVideoCastCard).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(server.base + "/media/stream.m3u8", intent.getDataString());
        Bundle headers = intent.getBundleExtra("android.media.intent.extra.HTTP_HEADERS");
        assertEquals("Torlaria/1.0", headers.getString("user-agent"));
        assertFalse(headers.containsKey("referer"));
        assertEquals("a=b", headers.getString("cookie"));
    }

    @Test
    public void aFailedChannelListEndsTheLoadingAndOneFailingAfterTheScreenIsLeftCrashesNothing() throws Exception {
        premium();
        // A 500 on the category list must show the error layout with its text and hide the
        // progress bar.
        server.fail("all_tv_channel_by_category", 500);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.openFragment(new LiveTvFragment(), "livetv");
        waitUntil(() -> fragment().getView() != null && view(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals(app.getString(R.string.live_tv_load_failed), text(R.id.errorText));

        // Left before its request fails: Home shows and the failure changes only the left screen.
        server.fail("all_tv_channel_by_category", 0);
        main.openFragment(new LiveTvFragment(), "livetv");
        main.getSupportFragmentManager().executePendingTransactions();
        // A reference to the first fragment's error view is kept, because the helpers will find
        // the Home fragment once it replaces Live TV.
        View left = view(R.id.errorLayout);
        main.openFragment(new HomeFragment(), "home");
        main.getSupportFragmentManager().executePendingTransactions();
        // The delayed failure still updates the detached view, and Home stays added. No crash
        // follows from the request failing after the screen was left.
        waitUntil(() -> left.getVisibility() == View.VISIBLE);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isAdded());
    }

    /**
     * The cast card first shows a warning. Confirming it and draining the looper opens the source
     * picker, which becomes the latest dialog.
     */
    private android.app.Dialog openCastDialog() {
        view(R.id.castCard).performClick();
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** An app on the device that opens the given addresses (a cast target, the store). */
    private void installViewer(String pkg, String scheme, String type) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
