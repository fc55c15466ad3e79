/*
 * Settings screen with a notification switch and three about rows, each of which opens an external
 * profile page. The switch state lives in the "settings" preferences, which
 * Notifications.userLogin also reads. Each change is saved there first and then written to the
 * Realtime Database, with an anonymous sign-in first when no user exists yet.
 */
package com.tellavio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout aboutTobias;
    RelativeLayout aboutKasper;
    RelativeLayout aboutJordy;
    SharedPreferences preferences;
    Switch notficationSwitch;
    ImageView close;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // This is the same file and key that Notifications.userLogin reads, so the default of true
        // here must match the default there.
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        notficationSwitch = (Switch) findViewById(R.id.notification_switch);
        aboutTobias = (RelativeLayout) findViewById(R.id.about_tobias);
        aboutKasper = (RelativeLayout) findViewById(R.id.about_kasper);
        aboutJordy = (RelativeLayout) findViewById(R.id.about_jordy);
        close = (ImageView) findViewById(R.id.close_button);

        aboutTobias.setOnClickListener(this);
        aboutKasper.setOnClickListener(this);
        aboutJordy.setOnClickListener(this);

        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a database write.
        notficationSwitch.setChecked(preferences.getBoolean("notifications", true));

        notficationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The choice is saved locally before any network step, so it survives a failed
                // sign-in, and the next successful userLogin writes it.
                preferences.edit().putBoolean("notifications", isChecked).apply();

                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    Notifications.setEnableNotifcations(isChecked);
                } else {
                    // With no user, getRefrence would have no uid, so the write waits for an
                    // anonymous sign-in.
                    Notifications.userLogin(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // A failed sign-in leaves no uid to write under.
                            if (task.isSuccessful()) {
                                Notifications.setEnableNotifcations(isChecked);
                            }
                        }
                    });
                }



            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Shared handler for the three about rows: the view id picks the path appended to the base
     * profile address, which is then opened with ACTION_VIEW. A view that matches none of the rows
     * opens the bare address.
     */
    @Override
    public void onClick(View v) {
        String url = "https://twitter.com/";

        if (v.getId() == aboutTobias.getId()) {
            url += "maker_one";
        } else if (v.getId() == aboutKasper.getId()) {
            url += "maker_two";
        } else if (v.getId() == aboutJordy.getId()) {
            url += "maker_three";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
