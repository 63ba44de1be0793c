// Stand-in for Firebase's com.google.firebase.database.DatabaseError.
// Plain stand-in: the in-memory database never cancels a read, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Exception toException() {
        return new Exception(message);
    }
}
