/*
 * Robolectric tests of library code bundled in the app. They cover banner ad URL selection driven
 * by Remote Config defaults, banner sessions that follow their activity's lifecycle and their
 * view's detach, and single load reporting under rebuffering. They also cover the chat SDK's
 * helpers, the Room home content schema, and a CallbackReceiver that survives a parcel round trip.
 * The helpers player() and session() build a recording ExoPlayer proxy and a BannerAdSession that
 * holds it. Several tests touch static state such as IMABannerAdConfig's flags and
 * IMABannerAd.bannersByActivity, so a test clears that state before relying on it.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.alrezo.lib.BannerAdSession;
import com.alrezo.lib.BannerLifecycleCallbacks;
import com.alrezo.lib.BannerPlayerListener;
import com.alrezo.lib.HardwareDecoderPlayerListener;
import com.alrezo.lib.IMABannerAd;
import com.alrezo.lib.IMABannerAdConfig;
import com.alrezo.lib.SoftwareDecoderPlayerListener;
import com.alrezo.lib.BannerDetachListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torlaria.mobile.database.homeContent.HomeContentDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.player.AdConfig;
import app.ipc.CallbackReceiver;
import im.crisp.client.internal.util.BottomSheetInsetsCallback;
import im.crisp.client.internal.util.CollectionUtils;
import im.crisp.client.internal.util.JsonObjectUtils;
import im.crisp.client.internal.util.RecyclerEdgeColorFactory;
import im.crisp.client.internal.util.SdkUtils;
import im.crisp.client.internal.util.TextViewTintHelper;
import im.crisp.client.internal.util.WeakValueReference;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sets the banner config in Remote Config's defaults (nothing is fetched here) and re-reads it. */
    private void bannerConfig(String json) throws Exception {
        // setDefaultsAsync is asynchronous. refreshConfig must run only after the Task completes,
        // or it would re-read the previous JSON.
        Task<Void> set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("cinevs_banner_ads_config", json));
        waitUntil(set::isComplete);
        IMABannerAdConfig.refreshConfig(app);
    }

    @Test
    public void bannerAdUrlIsPickedByTheRemoteConfig() throws Exception {
        // These statics outlive a single test in the same JVM. Clearing them makes
        // ensureInitialized parse the config afresh, which the log check below confirms.
        AdConfig.initialized = false;
        AdConfig.remoteConfig = null;
        IMABannerAdConfig.initStarted.set(false);
        IMABannerAdConfig.configParsed.set(false);
        IMABannerAdConfig.setLoggingEnabled(true);
        String appUrl = "https://app.example/ad.xml";

        // With kill_switch true, selectUrl keeps the app's own URL as the media URL even though
        // override_ads_url is set.
        bannerConfig("{\"kill_switch\": true, \"override_ads_url\": true, \"ads_urls\": [\"https://ads.example/a\"], \"ads_distribution\": [1]}");
        IMABannerAdConfig.ensureInitialized(app);
        assertTrue(IMABannerAdConfig.isKillSwitchActive());
        assertEquals(appUrl, IMABannerAdConfig.selectUrl(appUrl).mediaUrl);
        assertTrue(ShadowLog.getLogsForTag("IMABannerAdConfig").stream().anyMatch(log -> log.msg.startsWith("[PARSE] Parsed: kill=true, override=true")));

        // Weights [0, 3] give the first URL no share. All 20 draws must therefore pick the second
        // URL, at index 1.
        bannerConfig("{\"override_ads_url\": true, \"use_default_url\": false, \"ads_urls\": [\"https://ads.example/a\", \"https://ads.example/b\"], \"ads_distribution\": [0, 3]}");
        for (int i = 0; i < 20; i++) {
            IMABannerAdConfig.UrlSelectionResult result = IMABannerAdConfig.selectUrl(appUrl);
            assertEquals("https://ads.example/b", result.trackingUrl);
            assertEquals(1, result.selectedIndex);
        }

        // With use_default_media, the app URL stays the media URL and the single ads_url becomes
        // the tracking URL. allUrls lists the app URL first, then the ads URL.
        bannerConfig("{\"override_ads_url\": true, \"ads_url\": \"https://ads.example/single\", \"use_default_media\": true, \"ads_distribution\": [0, 1]}");
        IMABannerAdConfig.UrlSelectionResult media = IMABannerAdConfig.selectUrl(appUrl);
        assertEquals(Arrays.asList(appUrl, "https://ads.example/single"), media.allUrls);
        assertEquals(appUrl, media.mediaUrl);
        assertEquals("https://ads.example/single", media.trackingUrl);

        // Without ads_distribution, the result is marked simultaneous: media stays the app URL and
        // there is no single tracking URL.
        bannerConfig("{\"override_ads_url\": true, \"ads_urls\": [\"https://ads.example/a\"]}");
        IMABannerAdConfig.UrlSelectionResult simultaneous = IMABannerAdConfig.selectUrl(appUrl);
        assertTrue(simultaneous.isSimultaneous);
        assertEquals(appUrl, simultaneous.mediaUrl);
        assertNull(simultaneous.trackingUrl);
    }

    /** A player that records the calls made on it, playing until paused. */
    private static ExoPlayer player(List<String> calls) {
        // A one-element array lets the handler lambda change the playing flag.
        boolean[] playing = {true};
        return (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[] {ExoPlayer.class}, (proxy, method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
                case "isPlaying":
                    return playing[0];
                case "getPlaybackState":
                    return Player.STATE_READY;
                case "pause":
                    playing[0] = false;
                    return null;
                case "play":
                    playing[0] = true;
                    return null;
                default:
                    // A proxy must not return null for a primitive boolean, so boolean methods
                    // answer false. Every other unhandled call gets null.
                    return method.getReturnType() == boolean.class ? false : null;
            }
        });
    }

    private static BannerAdSession session(ViewGroup container, ExoPlayer player, AtomicBoolean cancelled) {
        BannerAdSession banner = new BannerAdSession(container, new Handler(Looper.getMainLooper()), cancelled);
        // playerRef is private, so it is set by reflection. It is held weakly, which means the
        // caller's local variable keeps the proxy reachable.
        ReflectionHelpers.setField(banner, "playerRef", new WeakReference<>(player));
        return banner;
    }

    @Test
    public void bannersFollowTheirActivityAndTheirView() {
        // With these callbacks registered, lifecycle transitions of the controller reach the
        // sessions listed under the activity in bannersByActivity.
        app.registerActivityLifecycleCallbacks(new BannerLifecycleCallbacks());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.addView(new View(activity));
        List<String> calls = new ArrayList<>();
        ExoPlayer player = player(calls);
        IMABannerAd.bannersByActivity.put(activity, new ArrayList<>(List.of(session(container, player, new AtomicBoolean()))));

        // On pause the session checks isPlaying before pausing. On resume it checks the playback
        // state and isPlaying before play. The call lists pin that order.
        controller.pause();
        assertEquals(List.of("isPlaying", "pause"), calls);
        calls.clear();
        controller.resume();
        assertEquals(List.of("getPlaybackState", "isPlaying", "play"), calls);
        calls.clear();
        // Destroy must release the player, empty the container, hide it and remove the activity's
        // entry from the map.
        controller.pause().stop().destroy();
        assertTrue(calls.containsAll(List.of("stop", "clearMediaItems", "release")));
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(IMABannerAd.bannersByActivity.containsKey(activity));

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout banner = new FrameLayout(other);
        other.setContentView(banner);
        AtomicBoolean cancelled = new AtomicBoolean();
        List<String> otherCalls = new ArrayList<>();
        banner.addOnAttachStateChangeListener(new BannerDetachListener(session(banner, player(otherCalls), cancelled)));
        ((ViewGroup) banner.getParent()).removeView(banner);
        assertTrue(cancelled.get());
        assertTrue(otherCalls.contains("release"));
    }

    @Test
    public void aBannerThatRebuffersIsReportedLoadedOnce() {
        FrameLayout container = new FrameLayout(app);
        // No player is needed here. The private callback is swapped by reflection for one that
        // counts onAdLoaded calls.
        BannerAdSession banner = session(container, null, new AtomicBoolean());
        int[] loads = {0};
        ReflectionHelpers.setField(banner, "callback", new IMABannerAd.BannerAdCallback() {
            @Override
            public void onAdLoaded() {
                loads[0]++;
            }

            @Override
            public void onAdFailed(String message) {
            }
        });
        List<Player.Listener> listeners = List.of(
                new BannerPlayerListener(app, container, banner, () -> { }, "banner", "https://ads.example/a.mp4", new AtomicBoolean()),
                new HardwareDecoderPlayerListener(app, container, banner, () -> { }, "banner", "https://ads.example/a.mp4", new AtomicBoolean()),
                new SoftwareDecoderPlayerListener(banner, new AtomicBoolean(), app, "banner", () -> { }));
        for (Player.Listener listener : listeners) {
            // READY, BUFFERING, READY: each listener must report loaded only for the first READY.
            // Three listeners therefore give 3, not 6.
            for (int state : new int[] {Player.STATE_READY, Player.STATE_BUFFERING, Player.STATE_READY}) {
                listener.onPlaybackStateChanged(state);
            }
        }
        assertEquals(3, loads[0]);
    }

    /** A drawable that keeps the tint it is given. */
    private static final class TintedDrawable extends ColorDrawable {
        /**
         * setTintList keeps only the default colour, so the test can read back what the helper
         * applied.
         */
        int tint;

        @Override
        public void setTintList(android.content.res.ColorStateList tint) {
            this.tint = tint.getDefaultColor();
        }
    }

    @Test
    public void chatUtilitiesWorkOnTheirInputs() throws Exception {
        // The duplicate "a" collapses, and the returned set rejects changes.
        Set<String> set = CollectionUtils.toUnmodifiableSet(List.of("a", "b", "a"));
        assertEquals(Set.of("a", "b"), set);
        assertThrows(UnsupportedOperationException.class, () -> set.add("c"));

        // The SDK's time names the day; a reference the collector cleared still leaves its set
        assertEquals(LocalDate.now(), LocalDate.parse(SdkUtils.getTimestamp().substring(0, 10)));
        WeakValueReference<String> reference = new WeakValueReference<>(new String("perfil"));
        Set<WeakValueReference<String>> references = new HashSet<>(List.of(reference));
        // The set was built before clear(). Removing by the same reference still succeeding shows
        // that its hash and equality do not change when the value is cleared.
        reference.clear();
        assertTrue(references.remove(reference));

        JsonObject source = new JsonObject();
        source.addProperty("name", "Ana");
        source.addProperty("id", 1);
        JsonObject target = new JsonObject();
        target.addProperty("id", 2);
        target.addProperty("kept", true);
        // Source members overwrite same-named target members (id 2 becomes 1) and are otherwise
        // added. "kept" survives, giving 3 members.
        JsonObjectUtils.copyMembers(source, target);
        assertEquals(new JsonPrimitive(1), target.get("id"));
        assertEquals(3, target.size());
        JsonObjectUtils.removeAllMembers(target);
        assertTrue(JsonObjectUtils.isEmptyObject(target));

        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        TextView text = new TextView(themed);
        TintedDrawable center = new TintedDrawable();
        TintedDrawable left = new TintedDrawable();
        TintedDrawable right = new TintedDrawable();
        text.setTextSelectHandle(center);
        text.setTextSelectHandleLeft(left);
        text.setTextSelectHandleRight(right);
        // The centre, left and right selection handles must all receive the given colour.
        TextViewTintHelper.tintSelectHandles(text, Color.GREEN);
        assertEquals(List.of(Color.GREEN, Color.GREEN, Color.GREEN), List.of(center.tint, left.tint, right.tint));

        // createEdgeEffect is protected, so it is called by reflection. The edge colour must match
        // the theme's colorPrimary.
        Method create = RecyclerView.EdgeEffectFactory.class.getDeclaredMethod("createEdgeEffect", RecyclerView.class, int.class);
        create.setAccessible(true);
        EdgeEffect edge = (EdgeEffect) create.invoke(new RecyclerEdgeColorFactory(themed), new RecyclerView(themed), RecyclerView.EdgeEffectFactory.DIRECTION_TOP);
        assertEquals(themed.getColor(R.color.colorPrimary), edge.getColor());

        // The chat's bottom sheet under the keyboard and the system bars (10 dp gap = 10 px here)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        FrameLayout root = new FrameLayout(activity);
        View sheet = new View(activity);
        sheet.setId(R.id.crisp_sdk_bottomsheet);
        View header = new View(activity);
        header.setId(R.id.crisp_sdk_fragment_header_placeholder);
        root.addView(sheet);
        root.addView(header);
        window.addView(root, new FrameLayout.LayoutParams(100, 100));
        BottomSheetInsetsCallback callback = new BottomSheetInsetsCallback(activity.getWindow());
        WindowInsetsCompat bars = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(5, 40, 6, 30)).build();
        // Bars are left 5, top 40, right 6, bottom 30. The top margin 50 is the 40 top inset plus
        // the 10 px gap, the sheet's bottom padding takes the 30, and the sides go into root's
        // padding.
        callback.onApplyWindowInsets(root, bars);
        assertEquals(50, ((FrameLayout.LayoutParams) root.getLayoutParams()).topMargin);
        assertEquals(30, sheet.getPaddingBottom());
        assertEquals(List.of(5, 6), List.of(root.getPaddingLeft(), root.getPaddingRight()));

        WindowInsetsAnimationCompat keyboard = new WindowInsetsAnimationCompat(WindowInsetsCompat.Type.ime(), new LinearInterpolator(), 200);
        // onPrepare with an IME animation comes first, as the platform orders these calls, before
        // the keyboard's inset is applied.
        callback.onPrepare(keyboard);
        WindowInsetsCompat typing = new WindowInsetsCompat.Builder(bars)
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).setVisible(WindowInsetsCompat.Type.ime(), true).build();
        // With a visible 300 px keyboard, the sheet's bottom padding is 300 minus the 10 px gap.
        // The top margin keeps its value from the bars.
        callback.onApplyWindowInsets(root, typing);
        assertEquals(300 - 10, sheet.getPaddingBottom());
        assertEquals(50, ((FrameLayout.LayoutParams) root.getLayoutParams()).topMargin);
        // Halfway through the animation, root sits 5 px up. onEnd returns it to 0.
        keyboard.setFraction(0.5f);
        callback.onProgress(typing, List.of(keyboard));
        assertEquals(-5f, root.getTranslationY(), 0.01f);
        callback.onEnd(keyboard);
        assertEquals(0f, root.getTranslationY(), 0.01f);
    }

    @Test
    public void homeContentDatabaseOpensWithRoomAndCreatesItsTable() {
        // The same database name is used both times, so the second builder opens the file written
        // here.
        HomeContentDatabase db = Room.databaseBuilder(app, HomeContentDatabase.class, "home_content").build();
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = sql.query("PRAGMA table_info(home_content_table)")) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        assertEquals(List.of("home_content_id", "slider", "notifications", "all_genre", "football_game", "banner",
                "featured_tv_channel", "features_home_content", "features_genre_and_movie", "popular_stars"), columns);
        ContentValues row = new ContentValues();
        row.put("home_content_id", 1);
        row.put("slider", "[]");
        // Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE.
        sql.insert("home_content_table", 0, row);
        db.close();

        // Opened again, the stored schema passes Room's validation and keeps the row
        HomeContentDatabase again = Room.databaseBuilder(app, HomeContentDatabase.class, "home_content").build();
        try (Cursor cursor = again.getOpenHelper().getReadableDatabase().query("SELECT slider FROM home_content_table WHERE home_content_id = 1")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("[]", cursor.getString(0));
        }
        again.close();
    }

    @Test
    public void callbackReceiverSendsAResultAcrossItsBinder() {
        List<Object> received = new ArrayList<>();
        CallbackReceiver receiver = new CallbackReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                received.add(resultCode);
                received.add(resultData.getString("status"));
            }
        };
        // The copy is rebuilt from the parcel, so send() on it must reach the original's
        // onReceiveResult. Delivery goes through the original's main-looper handler, hence the
        // idle() before the assertion.
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CallbackReceiver copy = CallbackReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Bundle data = new Bundle();
        data.putString("status", "done");
        copy.send(7, data);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7, "done"), received);
    }
}
