/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the root of a JSON
 * tree read from the file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    static final String FILE_PROPERTY = "firebase.database.file";

    private final List<ValueEventListener> listeners = new ArrayList<>();

    /**
     * Reads the file and answers on the main thread, as the real client does: onDataChange with
     * the whole tree, or onCancelled when no file is set or it can't be read or parsed. The file
     * is read once; later changes to it are not delivered.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final String path = System.getProperty(FILE_PROPERTY);
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                if (path == null) {
                    listener.onCancelled(new DatabaseError(DatabaseError.NO_DATA, "No data file: set the system property " + FILE_PROPERTY));
                    return;
                }
                JSONObject tree;
                try {
                    tree = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    listener.onCancelled(new DatabaseError(DatabaseError.NO_DATA, "Can't read " + path + ": " + e));
                    return;
                }
                listener.onDataChange(new DataSnapshot(tree));
            }
        });
        return listener;
    }

    /** Stops the listener's deliveries, including one not made yet. */
    public void removeEventListener(ValueEventListener listener) {
        // Only a listener added through this same object is removed, whereas Firebase removes it
        // through any reference to that location.
        listeners.remove(listener);
    }
}
