// Stand-in for Firebase's com.google.firebase.database.ValueEventListener.
// Small working replacement: receives the answer of Query.addListenerForSingleValueEvent.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
