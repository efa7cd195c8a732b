/*
 * Stand-in for the Firebase Realtime Database client, which no package registry serves. Only the
 * members that the app calls; the data is a JSON tree read from a local file (see
 * DatabaseReference), not a server.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        // A new object each call, unlike Firebase's single shared instance.
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
