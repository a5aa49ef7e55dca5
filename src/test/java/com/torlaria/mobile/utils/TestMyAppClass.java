/*
 * Sets up the process-wide state the app's own onCreate depends on, then runs it. It fakes the
 * system memory figures, fixes the ANDROID_ID, clears Picasso's singleton, signs Firebase out and
 * rebuilds the default FirebaseApp. All of this happens before super.onCreate, so the app's setup
 * sees these values on every test.
 */
package com.torlaria.mobile.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application as Robolectric starts it for the tests (it looks for "Test" + the
 * manifest's class): first the host's part that a device has and Robolectric lacks, memory info, an
 * ANDROID_ID, and a fresh install for each test, where Picasso's singleton is not yet set, no
 * Firebase user is signed in and the manifest's FirebaseInitProvider makes the default FirebaseApp
 * (Robolectric runs no providers).
 */
public class TestMyAppClass extends MyAppClass {

    @Override
    public void onCreate() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The long shifts give 2 GiB available and 4 GiB total; as an int, 2 << 30 would overflow
        // to Integer.MIN_VALUE.
        memory.availMem = 2L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7d31e04b68");
        // With the singleton null, the next Picasso.get() builds a new instance for this test's
        // application instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        FirebaseAuth.getInstance().signOut();
        FirebaseApp.clearInstancesForTest();
        // Running the provider by hand after clearing the instances gives each test a newly
        // initialised default FirebaseApp.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        super.onCreate();
    }
}
