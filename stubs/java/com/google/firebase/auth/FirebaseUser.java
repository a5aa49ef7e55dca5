/*
 * Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth).
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final String phoneNumber;
    private final Uri photoUrl;
    private final boolean emailVerified;

    /**
     * Public here, and signIn is added; Firebase Authentication's FirebaseUser is abstract, and
     * only its sign-in flows make one.
     */
    public FirebaseUser(String uid, String displayName, String email, String phoneNumber, Uri photoUrl,
                        boolean emailVerified) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
        this.emailVerified = emailVerified;
    }

    /** Makes this user the signed-in one, as a finished sign-in flow does. */
    public void signIn() {
        FirebaseAuth.getInstance().setCurrentUser(this);
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }
}
