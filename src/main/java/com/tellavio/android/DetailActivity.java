/*
 * Shows one Owy passed in the intent extras under the key "owy", fills the views from it, and
 * wires buttons to edit it, share it, open its image full screen, or close the screen. onCreate
 * reads the extra and sets up the views, then onResume reloads the row from Database by its id, so
 * changes saved on another screen show when the user returns. If the row no longer exists, the
 * screen closes. sendMessage is static and takes the calling Activity, so it needs no instance of
 * this screen.
 */
package com.tellavio.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gigamole.library.ShadowLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * De Detailactivity, waar alle details over een Owy te vinden zijn.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Replaced in onResume by a fresh copy from the database; the click listeners read this field
     * when tapped, so they use the latest copy.
     */
    private Owy owy;
    ImageView image, closeButton;
    TextView title, ower, date, sendMesssageText, editOwy;
    RelativeLayout sendMessage;
    ShadowLayout shadowLayout;

    /**
     * Database gets its context from OwyApp, not from this activity, so it can be built while the
     * activity is still being constructed.
     */
    Database db = new Database();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity ends at once; the return skips
        // the view setup on a finishing activity.
        if (extras != null) {
            owy = (Owy) extras.getSerializable("owy");
        } else {
            Toast.makeText(this, R.string.cannot_load_owy, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        title = (TextView) findViewById(R.id.title);
        closeButton = (ImageView) findViewById(R.id.close_button);
        image = (ImageView) findViewById(R.id.image);
        ower = (TextView) findViewById(R.id.ower);
        date = (TextView) findViewById(R.id.date);
        editOwy = (TextView) findViewById(R.id.edit_button);
        sendMessage = (RelativeLayout) findViewById(R.id.message_button);
        sendMesssageText = (TextView) findViewById(R.id.send_message_text);
        shadowLayout = (ShadowLayout) findViewById(R.id.shadow_layout);
        // Only animates: a press shrinks shadowLayout to 97% around its center over 300 ms, and a
        // release grows it back. setFillAfter keeps the shrunk size between the two events.
        sendMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation anim = new ScaleAnimation(1f, 0.97f, 1f, 0.97f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    anim.setFillAfter(true);
                    shadowLayout.startAnimation(anim);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Animation anim = new ScaleAnimation(0.97f, 1f, 0.97f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(300);
                    anim.setFillAfter(true);
                    shadowLayout.startAnimation(anim);
                }
                // Returning false leaves the event unconsumed, so the click listener set in
                // loadOwyData still fires.
                return false;
            }
        });
        // onResume runs after onCreate and calls loadOwyData again, so on first start the data is
        // bound twice; each call replaces the earlier listeners.
        loadOwyData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkOwy looks up the row by id; if it is gone, this screen has nothing valid to show.
        if (!db.checkOwy(owy)) {
            finish();
        } else {
            // getOwie would return null for a missing row, but the check above has just confirmed
            // that it exists.
            owy = db.getOwie(owy.id);
            loadOwyData();
        }
    }

    /**
     * Laad alle data van de eigendom op de pagina en de bijbehorende knoppen.
     */
    public void loadOwyData() {
        sendMesssageText.setText(getText(R.string.send_message_to));
        title.setText(owy.title);
        ower.setText(Helper.getContactFirstName(owy.ower));
        // With no image path, the view keeps its layout default; the image click handler also
        // ignores taps in that case.
        if (owy.image != null) {
            Glide.with(getApplicationContext())
                    .load(new File(owy.image))
                    .into(image);
        }

        // Gives the day number, the full month name in the device language, and a four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        date.setText(df.format(owy.since));

        editOwy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, EditActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("owy", owy);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(DetailActivity.this, owy);
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owy.image != null) {
                    Intent intent = new Intent(DetailActivity.this, FullScreenImageActvity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("owy", owy);
                    intent.putExtras(extras);
                    // The shared-element transition pairs the image view with the name "image";
                    // before Lollipop the options bundle is left out and a plain start is used.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(DetailActivity.this, image, "image");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("image_clicked", null);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Send a message about the eigendom to the owner
     * @param owy The eigendom you want to send a message
     * @param activity The activity from which the sendMessage method is called.
     */
    public static void sendMessage(Activity activity, Owy owy) {
        String message = (String) activity.getText(R.string.share_text);
        // The share text may hold the placeholders {naam} and {naamartikel}, which are filled with
        // the contact's first name and the Owy title; text without them is sent unchanged.
        if (message.contains("{naam}")) {
            message = message.replace("{naam}", Helper.getContactFirstName(owy.ower));
        }
        if (message.contains("{naamartikel}")) {
            message = message.replace("{naamartikel}", owy.title);
        }
        if (owy.image != null) {
            File file = new File(owy.image);
            // The authority must match the FileProvider declared for the app; it yields a content
            // URI that the receiving app can read once the flag below grants read access.
            Uri fileUri = FileProvider.getUriForFile(activity, "com.tellavio.android.fileprovider",
                    file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no installed app handles the share, nothing starts and no message is shown.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } else {
            // Without an image, a plain-text share is built instead.
            Intent intent = ShareCompat.IntentBuilder.from(activity)
                    .setType("text/plain")
                    .setText(message)
                    .getIntent();
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
        // Logged whether or not a share app was found.
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("send_message", null);
    }
}
