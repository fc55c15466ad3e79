/*
 * Keeps the stored instance-id token current: when the token changes, it is written under the
 * signed-in user; with no user, the service first signs in anonymously and writes the token once
 * that succeeds.
 */
package com.tellavio.android;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class OwyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // With a user present, the write can go straight through getRefrence. Otherwise,
        // userLogin's own completion handler also writes the token when a user exists.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Notifications.updateNotificationId(FirebaseInstanceId.getInstance().getToken());
        } else {
            Notifications.userLogin(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // A failed sign-in leaves no uid to write under.
                    if (task.isSuccessful()) {
                        Notifications.updateNotificationId(FirebaseInstanceId.getInstance().getToken());
                    }
                }
            });
        }

    }
}
