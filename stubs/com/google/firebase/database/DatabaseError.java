/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): why a read failed.
 */
package com.google.firebase.database;

public class DatabaseError {

    /** The data file is not set or can't be read. */
    public static final int NO_DATA = -1;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
