/*
 * Keeps per-user data in the Firebase Realtime Database under users/<uid>, after an anonymous
 * sign-in. userLogin signs in and, once a user exists, writes the notification switch from the
 * "settings" preferences (default true) and the current instance-id token. The other writers reach
 * the same users/<uid> node through getRefrence, so they need a signed-in user first. Entries are
 * stored as DatabaseOwy snapshots keyed by their id, beside the notifications and notificationId
 * keys.
 */
package com.tellavio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Date;

public class Notifications {
    public static FirebaseDatabase database = FirebaseDatabase.getInstance();
    public static DatabaseReference ref = database.getReference();
    public static FirebaseAuth auth = FirebaseAuth.getInstance();

    /**
     * The caller's listener is added first and this class's own listener second, so both run on
     * completion. The caller sees the task result, while the setting and the token are written
     * only if a user is signed in by then.
     */
    public static void userLogin(OnCompleteListener<AuthResult> listener) {
        auth.signInAnonymously().addOnCompleteListener(listener).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                FirebaseUser user = auth.getCurrentUser();

                if (user != null) {
                    SharedPreferences preferences = OwyApp.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
                    Notifications.setEnableNotifcations(preferences.getBoolean("notifications", true));
                    Notifications.updateNotificationId(FirebaseInstanceId.getInstance().getToken());
                }
            }
        });
    }

    public static void userLogin() {
        auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                FirebaseUser user = auth.getCurrentUser();

                if (user != null) {
                    SharedPreferences preferences = OwyApp.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
                    Notifications.setEnableNotifcations(preferences.getBoolean("notifications", true));
                    Notifications.updateNotificationId(FirebaseInstanceId.getInstance().getToken());
                }
            }
        });
    }

    public static FirebaseUser getUser() {
        return auth.getCurrentUser();
    }

    /**
     * Requires a signed-in user, because the uid is read from getCurrentUser without a null check.
     */
    private static DatabaseReference getRefrence() {
        FirebaseUser user = auth.getCurrentUser();
        return ref.child("users").child(user.getUid());
    }

    public static void setEnableNotifcations(boolean enabled) {
        DatabaseReference notificationRef = getRefrence().child("notifications");
        notificationRef.setValue(enabled);
    }

    public static void updateNotificationId(String id) {

        DatabaseReference notificationIdRef = getRefrence().child("notificationId");
        notificationIdRef.setValue(id);
    }

    public static void saveToDatabase(Owy owy) {
        // The numeric id becomes the child key, so saving the same entry twice overwrites its
        // earlier snapshot.
        DatabaseReference owyRef = getRefrence().child(String.valueOf(owy.id));
        DatabaseOwy databaseOwy = new DatabaseOwy(owy);
        owyRef.setValue(databaseOwy);
    }

    public static void deleteFromDatabase(Owy owy) {
        DatabaseReference owyRef = getRefrence().child(String.valueOf(owy.id));
        owyRef.removeValue();
    }

    /**
     * Firebase maps the public fields to child keys. dateTime holds the construction time in
     * milliseconds, and notifcationSend keeps its default of false.
     */
    public static class DatabaseOwy {
        public boolean notifcationSend;
        public long dateTime;
        public long id;
        public String title;
        public String name;

        public DatabaseOwy(Owy owy) {

            this.id = owy.id;
            this.dateTime = (new Date()).getTime();
            this.name = Helper.getContactFirstName(owy.ower);
            this.title = owy.title;
        }
    }
}
