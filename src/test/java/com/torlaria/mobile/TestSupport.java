/*
 * Helpers that bring the stub backend and device storage to known states and wait for asynchronous
 * results. storeConfig and signIn parse the server's seed rows with Gson and write them through
 * DatabaseHelper and shared prefs. That leaves the device as the launcher and the login flow would
 * leave it, without going through those screens. waitUntil is the only way the tests let queued
 * main-thread work and background network answers take effect.
 */
package com.torlaria.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.api.model.ConfigResponse;
import app.api.model.PackageInfo2;
import app.api.model.UserProfile;
import app.config.RemoteConfig;
import app.database.DatabaseHelper;
import stubserver.StubServer;

/** Shared by the tests: the stub backend, reset to its seed, and waiting for its answers. */
final class TestSupport {

    /**
     * Only static helpers, so no instances.
     */
    private TestSupport() {
    }

    static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        // Resetting on every call drops data that an earlier test added or changed, since all
        // tests share one server.
        server.reset();
        return server;
    }

    /** Stores the server's configuration as the launcher does. */
    static void storeConfig(Context context, StubServer server) {
        // The seed's "config" JSON is parsed as RemoteConfig and inserted, which is what a
        // successful launcher fetch would store.
        new DatabaseHelper(context).insertConfigurations(new Gson().fromJson(server.seed.get("config"), RemoteConfig.class));
    }

    /**
     * The state a finished sign-in and profile choice leave on the device: the server's first user
     * and first profile stored, a free plan row (sign-in stores the server's plan answer), both
     * prefs set. Returns the stored user.
     */
    static UserProfile signIn(Context context, StubServer server) {
        Gson gson = new Gson();
        DatabaseHelper db = new DatabaseHelper(context);
        // Only the first seeded user and the first seeded profile are used, so tests that need
        // these rows rely on the seed's ordering.
        UserProfile user = gson.fromJson(server.table("users").get(0), UserProfile.class);
        db.insertUser(user);
        db.insertProfile(gson.fromJson(server.table("profiles").get(0), ConfigResponse.class));
        PackageInfo2 plan = new PackageInfo2();
        plan.setPackageTitle("Gratuito");
        plan.setExpireDate("");
        plan.setStatus("inactive");
        plan.setPackageType("free");
        plan.setDisplays("free");
        db.insertPlan(plan);
        // commit writes synchronously, so both flags are on disk before the caller builds any
        // activity.
        context.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putBoolean("login_status", true).commit();
        context.getSharedPreferences("profile_status", Context.MODE_PRIVATE).edit().putBoolean("profile_status", true).commit();
        return user;
    }

    /**
     * Lets time pass on the main looper, the clock the app's handlers use, until the condition
     * holds (answers arrive on OkHttp's and image loaders' threads).
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of 15 seconds: the looper's fake clock would not bound real
        // waiting for background threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the paused main looper by 50 ms of fake time and runs whatever falls due,
            // so a handler post delayed 2000 ms runs after 40 passes rather than 2 real seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that becomes true
            // on the last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // A real sleep gives the network and image threads time to deliver their results
            // before the next pass.
            Thread.sleep(20);
        }
    }
}
