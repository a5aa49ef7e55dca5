/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here): it
 * keeps the signed-in user of this process, which the FirebaseUI stand-in (AuthUI) sets.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Memory only; Firebase Authentication keeps sign-in across app restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
