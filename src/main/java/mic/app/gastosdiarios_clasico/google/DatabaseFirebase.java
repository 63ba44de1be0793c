/*
 * Reads remote settings from Firebase Realtime Database into the app's shared preferences and
 * keeps per-country monthly view and click counts under the livetopic node. Each read uses a
 * single-value listener, so results arrive asynchronously and are written with apply().
 * Preferences therefore hold the new values only some time after a request method returns. The
 * counter keys, the stored user records and saveLivetopicUser all depend on the city and country
 * code that the constructor reads from preferences once.
 */
package mic.app.gastosdiarios_clasico.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import mic.app.gastosdiarios_clasico.models.ModelUser;
import mic.app.gastosdiarios_clasico.utils.Function;

public class DatabaseFirebase {

    private final static String TAG = "DATABASE_FIREBASE";
    private FirebaseDatabase firebase;
    private SharedPreferences preferences;
    /**
     * Both are read from preferences at construction and never refreshed, so a country code saved
     * later is not seen until a new instance is made.
     */
    private String city, countryCode;
    private Function func;

    public DatabaseFirebase(Context c) {
        func = new Function(c);
        firebase = FirebaseDatabase.getInstance();
        preferences = func.getSharedPreferences();
        city = preferences.getString("user_city", "");
        countryCode = preferences.getString("user_country_code", "");
    }

    /**
     * Returns without any request when no country code is stored. Otherwise it issues two
     * independent reads: the flag at livetopic/config/<code> and the link at
     * livetopic/config/<code>_LINK. Each is saved as it arrives, so one may land without the
     * other.
     */
    public void requestLivetopicConfig() {
        Log.i(TAG, "requestLivetopicConfig()");
        final String code = preferences.getString("user_country_code", "");
        if(!code.isEmpty()) {

            final String path = "livetopic/config/" + code;
            DatabaseReference ref = firebase.getReference(path);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        boolean isLivetopic = dataSnapshot.getValue(Boolean.class);

                        Log.i(TAG, isLivetopic ? "Show livetopic: true" : "Show livetopic: false");
                        // Preferences change only when the node exists, so a missing node keeps
                        // whatever flag was stored before.
                        preferences.edit().putBoolean("show_livetopic", isLivetopic).apply();
                    } else {
                        Log.i(TAG, path + " NOT FOUND!");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.i(TAG, databaseError.getMessage());
                }
            });

            final String linkPath = "livetopic/config/" + code + "_LINK";
            // The same ref variable is reused for the second read. The first listener is already
            // attached, so reassigning it does not cancel that read.
            ref = firebase.getReference(linkPath);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        String link = dataSnapshot.getValue(String.class);
                        Log.i(TAG, "Livetopic link: " + link);
                        preferences.edit().putString("link_livetopic", link).apply();
                    } else {
                        Log.i(TAG, linkPath + " NOT FOUND!");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.i(TAG, databaseError.getMessage());
                }
            });
        }
    }

    /**
     * Counts one view for the current country and month under livetopic/views by reading the
     * branch child and then writing it back. An existing count is raised by one, for example 4
     * becomes 5, and a missing branch is created with 1.
     */
    public void updateLivetopicView() {
        Log.i(TAG, "updateLivetopicView()");
        final String branchName = getBranchName();
        final DatabaseReference views = firebase.getReference().child("livetopic").child("views");
        views.orderByKey().equalTo(branchName).addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // The query snapshot is the parent node holding the matching children, so the
                // count must be read from its branchName child.
                int view = dataSnapshot.child(branchName).getValue(Integer.class);
                view++;
                Log.i(TAG, "update view: " + view);
                dataSnapshot.child(branchName).getRef().setValue(view);
            } else {
                Log.i(TAG, "Branch not found!");
                Log.i(TAG, "Adding: " + branchName);
                views.child(branchName).setValue(1);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Log.i(TAG, "onCancelled", databaseError.toException());
        }
    });
    }

    /**
     * Uses the same read-then-write counting as updateLivetopicView, but under livetopic/counter.
     * After either the update or the create path, it records already_counted in preferences. That
     * flag is not consulted here, so every call counts again.
     */
    public void updateLivetopicButtonClick() {
        Log.i(TAG, "updateLivetopicButtonClick()");
        final String branchName = getBranchName();
        final DatabaseReference counter = firebase.getReference().child("livetopic").child("counter");
        counter.orderByKey().equalTo(branchName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int counter = dataSnapshot.child(branchName).getValue(Integer.class);
                    counter++;
                    Log.i(TAG, "update counter: " + counter);
                    dataSnapshot.child(branchName).getRef().setValue(counter);
                } else {
                    Log.i(TAG, "Branch not found!");
                    Log.i(TAG, "Adding: " + branchName);
                    counter.child(branchName).setValue(1);
                }

                // Set only after data arrives. A cancelled read leaves the flag unchanged.
                preferences.edit().putBoolean("already_counted", true).apply();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.i(TAG, "onCancelled", databaseError.toException());
            }
        });
    }

    public void saveLivetopicUser() {
        Log.i(TAG, "saveLivetopicUser()");
        final DatabaseReference users = firebase.getReference().child("livetopic").child("users");
        // push() generates a fresh unique key, so every call adds a new user record instead of
        // overwriting one.
        final String id = users.push().getKey();
        ModelUser mUser = new ModelUser(id, city, countryCode, func.getDate());
        users.child(id).setValue(mUser);
    }

    /**
     * Builds the counter key as countryCode, year and month joined by hyphens, with the month
     * passed through func.doubleDigit. An empty cached country code yields a key that starts with
     * a hyphen.
     */
    private String getBranchName(){
        String date = func.getDate();
        int year = func.getYearNumber(date);
        int month = func.getMonthNumber(date);
        return countryCode + "-" + year + "-" + func.doubleDigit(month);
    }

    /**
     * Copies the string at server/api_db into the server_link preference. If the node is missing,
     * the previously stored link is kept.
     */
    public void requestServerConfig() {
        Log.i(TAG, "requestServerConfig()");
        final String path = "server/api_db";
        DatabaseReference ref = firebase.getReference(path);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String link = dataSnapshot.getValue(String.class);
                    Log.i(TAG, "Server link: " + link);
                    preferences.edit().putString("server_link", link).apply();
                } else {
                    Log.i(TAG, path + " NOT FOUND!");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.i(TAG, databaseError.getMessage());
            }
        });
    }
}
