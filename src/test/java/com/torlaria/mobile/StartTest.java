/*
 * Robolectric tests of app start-up against the stub backend. They cover the launcher screen
 * moving on to the intro, what happens when the backend is down with and without a stored config,
 * the size of Picasso's memory cache, and whether each manifest activity can be created from fixed
 * extras. Each test gets the shared StubServer, reset to its seed. Network answers are awaited
 * with TestSupport.waitUntil, which advances the main looper. Robolectric does not launch started
 * activities, so the tests take each queued Intent with nextStarted and build the next screen
 * themselves.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The one process-wide StubServer, so any change to it, such as stopping it, outlives the test
     * unless undone.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Removes and returns the oldest Intent queued by startActivity, or null when none is queued,
     * so each call consumes exactly one start.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheIntroShowingTheConfig() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-slot array lets the lambda below keep the Intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // The splash screen starts the intro only after the backend's answer arrives on another
        // thread, so the looper is pumped until an Intent is queued.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());

        // Building the intro from the queued Intent hands it the extras the splash screen put
        // there.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next[0]).setup().get();
        // Both texts must equal what the seeded backend serves.
        assertEquals("Filmes, séries e TV ao vivo", ((TextView) intro.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Assista onde quiser, quando quiser.", ((TextView) intro.findViewById(R.id.subtitle_text)).getText().toString());
        ImageView background = intro.findViewById(R.id.background_image);
        // The background image loads asynchronously, so the check waits for a drawable rather than
        // reading it at once.
        waitUntil(() -> background.getDrawable() != null);

        // A click starts the next activity synchronously, so the very next nextStarted call
        // returns that click's Intent without waiting.
        intro.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        intro.findViewById(R.id.signup_button).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unreachableBackendShowsTheErrorAndAStoredConfigGoesOn() throws Exception {
        // Stopped inside try/finally so that later tests sharing this server find it running
        // again.
        server.stop();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertEquals(app.getString(R.string.something_went_wrong), message.getText().toString());
            // With no stored config and no backend, the splash screen must not navigate anywhere.
            assertNull(nextStarted());

            // The config is written while the server is still down, so the second splash screen
            // can proceed only by using the stored copy.
            TestSupport.storeConfig(app, server);
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent[] next = new Intent[1];
            waitUntil(() -> (next[0] = nextStarted()) != null);
            assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            server.start();
        }
    }

    @Test
    public void theImageCacheFitsInTheAppsHeapWhateverTheSystemHasFree() {
        // The app starts with gigabytes of system memory free (see TestMyAppClass).
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Picasso.get() creates the singleton here, since TestMyAppClass clears it per test, and
        // its private cache field is read by reflection.
        LruCache cache = ReflectionHelpers.getField(Picasso.get(), "cache");
        // getMemoryClass is in megabytes, so it is converted to bytes: for a memory class of 16
        // the bound is 16 * 1024 * 1024 = 16777216 bytes.
        assertTrue(cache.maxSize() < manager.getMemoryClass() * 1024 * 1024);
    }

    @Test
    public void everyActivityOfTheManifestCanBeCreated() throws Exception {
        // Storing a config and a signed-in user and profile first lets screens that read them from
        // the database or prefs get past their start.
        TestSupport.storeConfig(app, server);
        TestSupport.signIn(app, server);
        // Each row holds the activity class, then String key/value pairs that become its Intent
        // extras, so every row after the class needs an even number of entries.
        Object[][] screens = {
                {SplashActivity.class}, {IntroActivity.class}, {LoginActivity.class}, {SignUpActivity.class},
                {PassResetActivity.class}, {TermsActivity.class, "url", server.base + "/site/termos", "title", "Termos"},
                {WebViewActivity.class, "url", server.base + "/site/termos"}, {ProfileSelectActivity.class},
                {ProfileCreateActivity.class},
                {ProfileEditActivity.class, "profile_id", "1", "profile_name", "Ana", "profile_photo_id", "1",
                        "profile_photo_url", server.base + "/media/avatar.png", "profile_type", "0", "profile_pin", ""},
                {ProfileUserActivity.class, "user_id", "1", "profile_id", "1"}, {MainActivity.class},
                {DetailsActivity.class, "vType", "movie", "id", "1"}, {ItemMovieActivity.class, "id", "1", "title", "Ação", "type", "genre"},
                {ItemTVActivity.class, "title", "Canais", "id", "1"}, {DownloadsActivity.class}, {AccountActivity.class},
                {SettingsActivity.class}, {SubscriptionActivity.class}, {PurchasePlanActivity.class, "packages", "PLUS,PREMIUM"},
                {PurchasePlanSettingsActivity.class, "id", "1"}, {PaymentProcessing.class, "url", server.base + "/site/pagamento"},
                {DevicesActivity.class},
        };
        for (Object[] screen : screens) {
            // asSubclass throws ClassCastException if a row names a class that is not an Activity.
            Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
            Intent intent = new Intent(app, type);
            // Steps two at a time over key/value pairs: the row {PurchasePlanActivity.class,
            // "packages", "PLUS,PREMIUM"} yields one extra, packages=PLUS,PREMIUM.
            for (int i = 1; i < screen.length; i += 2) {
                intent.putExtra((String) screen[i], (String) screen[i + 1]);
            }
            try {
                assertNotNull(Robolectric.buildActivity(type, intent).setup().get());
            } catch (RuntimeException e) {
                // The wrapper names the failing screen, and the loop stops at the first activity
                // that fails.
                throw new AssertionError(type.getSimpleName() + " failed to start", e);
            }
        }
    }
}
