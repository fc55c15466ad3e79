package com.google.firebase.database;

import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database server: an in-memory tree for this run, each node
 * stored under its path ("users/uid/notifications").
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final TreeMap<String, Object> nodes = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
