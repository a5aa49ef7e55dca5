/*
 * Stand-in for FirebaseUI Auth's sign-in result (see AuthUI). The result Intent of the sign-in
 * screen carries the outcome in extras: either an error (EXTRA_ERROR_CODE, an ErrorCodes value, and
 * EXTRA_ERROR_MESSAGE) or the signed-in account (EXTRA_UID and the optional profile extras), which
 * becomes FirebaseAuth's current user, as a finished FirebaseUI flow leaves it. A null Intent means
 * the user backed out.
 */
package com.firebase.ui.auth;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;

/**
 * This stub exposes only getError, while FirebaseUI's IdpResponse also gives the provider type,
 * email, IdP token and whether the user is new.
 */
public class IdpResponse {

    public static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.extra.ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.extra.ERROR_MESSAGE";
    public static final String EXTRA_UID = "com.firebase.ui.auth.extra.UID";
    public static final String EXTRA_NAME = "com.firebase.ui.auth.extra.NAME";
    public static final String EXTRA_EMAIL = "com.firebase.ui.auth.extra.EMAIL";
    public static final String EXTRA_PHONE = "com.firebase.ui.auth.extra.PHONE";
    public static final String EXTRA_PHOTO_URL = "com.firebase.ui.auth.extra.PHOTO_URL";
    public static final String EXTRA_EMAIL_VERIFIED = "com.firebase.ui.auth.extra.EMAIL_VERIFIED";

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            int code = data.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR);
            String message = data.getStringExtra(EXTRA_ERROR_MESSAGE);
            return new IdpResponse(new FirebaseUiException(code, message != null ? message : "Sign-in error " + code));
        }
        String uid = data.getStringExtra(EXTRA_UID);
        if (uid != null) {
            String photo = data.getStringExtra(EXTRA_PHOTO_URL);
            new FirebaseUser(uid, data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL),
                    data.getStringExtra(EXTRA_PHONE), photo != null ? Uri.parse(photo) : null,
                    data.getBooleanExtra(EXTRA_EMAIL_VERIFIED, false)).signIn();
        }
        return new IdpResponse(null);
    }

    /** Null when the sign-in succeeded. */
    public FirebaseUiException getError() {
        return error;
    }
}
