package com.google.firebase.auth;

/**
 * Stand-in for a signed-in Firebase Authentication user.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
