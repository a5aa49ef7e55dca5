package com.torlaria.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stub backend, reset to its seed, and waiting for its answers. */
final class TestSupport {

    private TestSupport() {
    }

    static StubServer server() throws Exception {
        StubServer server = StubServer.shared();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
