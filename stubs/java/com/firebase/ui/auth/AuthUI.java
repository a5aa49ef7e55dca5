/*
 * Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth is not served here). Signing out
 * clears the FirebaseAuth stand-in's user. The sign-in Intent names the requested providers; the
 * screen's result comes back through onActivityResult and is read with IdpResponse.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    /** Action of the sign-in Intent. */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    /** ArrayList of the requested provider ids ("facebook.com", "google.com", "phone"). */
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.extra.PROVIDERS";
    /** boolean: whether Smart Lock may offer saved credentials. */
    public static final String EXTRA_SMART_LOCK = "com.firebase.ui.auth.extra.SMART_LOCK";

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * This stub only signs out its FirebaseAuth and returns an already completed Task, whereas
     * FirebaseUI also signs out of Google, Facebook and Smart Lock and completes its Task
     * asynchronously.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {

        private final List<IdpConfig> providers = new ArrayList<>();
        private boolean smartLockEnabled = true;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return this;
        }

        /** The Intent for startActivityForResult; each provider's options ride under its id. */
        public Intent build() {
            // Unlike FirebaseUI, whose Intent targets its own sign-in activity with parcelled flow
            // parameters, this stub builds an Intent with only an action and plain extras.
            Intent intent = new Intent(ACTION_SIGN_IN);
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : providers) {
                ids.add(config.providerId);
                intent.putExtra(config.providerId, config.params);
            }
            intent.putStringArrayListExtra(EXTRA_PROVIDERS, ids);
            intent.putExtra(EXTRA_SMART_LOCK, smartLockEnabled);
            return intent;
        }
    }

    public static final class IdpConfig {

        private final String providerId;
        private final Bundle params;

        private IdpConfig(String providerId, Bundle params) {
            this.providerId = providerId;
            this.params = params;
        }

        public static class Builder {

            private final String providerId;
            final Bundle params = new Bundle();

            Builder(String providerId) {
                this.providerId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId, new Bundle(params));
            }
        }

        public static final class FacebookBuilder extends Builder {

            public FacebookBuilder() {
                super("facebook.com");
            }

            public FacebookBuilder setPermissions(List<String> permissions) {
                params.putStringArrayList("permissions", new ArrayList<>(permissions));
                return this;
            }
        }

        public static final class GoogleBuilder extends Builder {

            public GoogleBuilder() {
                super("google.com");
            }

            public GoogleBuilder setSignInOptions(GoogleSignInOptions options) {
                params.putString("server_client_id", options.getServerClientId());
                return this;
            }
        }

        public static final class PhoneBuilder extends Builder {

            public PhoneBuilder() {
                super("phone");
            }
        }
    }
}
