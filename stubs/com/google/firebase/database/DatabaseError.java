/*
 * Stand-in for the Firebase Realtime Database SDK (see FirebaseDatabase): the error that
 * onCancelled takes. The in-memory database never cancels a listener, so none is made.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
