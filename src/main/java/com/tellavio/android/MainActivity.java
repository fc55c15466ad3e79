/*
 * Shows the stored Owy entries in a list, with buttons to add an entry and open settings, and
 * gates use behind an access code checked against a web backend. onCreate runs loadData, which
 * wires the views and the adapter and then calls loadOwies; loadOwies refills the shared owies
 * list from Database and notifies the adapter. onResume repeats loadOwies, so changes made on the
 * screens this activity opens appear on return. checkCode keeps its state in the "owy" preferences
 * (hasValidCode and code) and calls itself until a code is accepted or the activity closes.
 */
package com.tellavio.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";
    RecyclerView recyclerview;
    /**
     * The queue is built once, when the class loads, from the application context. Because it is
     * public static, every instance and any class that reads MainActivity.queue shares this one
     * queue.
     */
    public static RequestQueue queue = Volley.newRequestQueue(OwyApp.getAppContext());
    ArrayList<Owy> owies = new ArrayList<>();
    RelativeLayout noOwies;
    RelativeLayout fab;
    ImageView settingsIcon;
    TextView emojiText;
    Database database = new Database();
    /**
     * This is the "owy" preferences file, which is separate from the "settings" file used by
     * SettingsActivity and Notifications.
     */
    SharedPreferences preferences = OwyApp.getAppContext().getSharedPreferences("owy", MODE_PRIVATE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadData();
    }

    /**
     * Must run after setContentView, because every findViewById here looks in the inflated
     * activity layout. The adapter is attached before loadOwies runs, because loadOwies calls
     * recyclerview.getAdapter().
     */
    public void loadData() {
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        noOwies = (RelativeLayout) findViewById(R.id.owy_empty);
        fab = (RelativeLayout) findViewById(R.id.fab);
        emojiText = (TextView) findViewById(R.id.emojiText);
        // 128184 is above 0xFFFF, so Character.toChars returns a surrogate pair of two chars, and
        // new String joins them into one displayed character.
        emojiText.setText(new String(Character.toChars(128184)));
        settingsIcon = (ImageView) findViewById(R.id.settings_icon);

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, EditActivity.class);
                startActivity(i);
            }
        });

        recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerview.setAdapter(new RecyclerAdapter());

        loadOwies();
    }

    /**
     * Two paths keyed on the hasValidCode flag. With the flag set, the stored code is rechecked in
     * the background and the list loads at once, without waiting for the answer. Without the flag,
     * a blocking dialog asks for a code. Each outcome that leaves the flag false ends by calling
     * checkCode again, so the dialog keeps returning until the server accepts a code or the user
     * closes the app.
     */
    public void checkCode() {
        if (preferences.getBoolean("hasValidCode", false)) {

            // A set flag with no stored code cannot be rechecked, so the flag is cleared and
            // checkCode is re-entered, which takes the dialog branch.
            if (preferences.getString("code", null) == null) {
                preferences.edit().putBoolean("hasValidCode", false).apply();
                checkCode();
            }

            String deviceId = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The code goes through Uri.encode, so characters such as & or spaces stay inside the
            // code parameter.
            String url = "https://app-backend.example/api/beta/?code=" + Uri.encode(preferences.getString("code", null)) + "&device_id=" + deviceId;

            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("message")) {

                            // The test uses contains rather than equals, so any message holding
                            // "success" counts as valid. For any other message the flag is
                            // cleared, and the recursive call shows the code dialog.
                            if (!jsonObject.getString("message").contains("success")) {
                                preferences.edit().putBoolean("hasValidCode", false).apply();

                                Toast.makeText(getApplicationContext(), R.string.code_not_longer_working, Toast.LENGTH_SHORT).show();
                                checkCode();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            queue.add(stringRequest).setShouldCache(false);

            // Runs right after the request is queued, before the response arrives, so the list
            // shows while the recheck is pending.
            loadData();
        } else {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            final EditText editText = new EditText(this);
            editText.setHint(R.string.enter_code);
            relativeLayout.addView(editText);
            // addView has already given the EditText RelativeLayout.LayoutParams, so the cast
            // holds and editing the params resizes the field in place. The margins are in pixels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.setMargins(32, 0, 32, 0);

            // setCancelable(false) stops back presses and outside taps from dismissing the dialog.
            // If the dialog is cancelled anyway while the flag is still false, the cancel listener
            // re-enters checkCode.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.you_need_code)
                    .setView(relativeLayout)
                    .setCancelable(false)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!preferences.getBoolean("hasValidCode", false)) {
                                checkCode();
                            }
                        }
                    })
                    .setPositiveButton(R.string.use_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                            progressDialog.setMessage(getString(R.string.checking_code));
                            progressDialog.show();

                            String deviceId = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                            Log.d("deviceId", deviceId);

                            // The typed text is sent, not the stored code, and it is encoded the
                            // same way as in the recheck.
                            String url = "https://app-backend.example/api/beta/?code=" + Uri.encode(editText.getText().toString()) + "&device_id=" + deviceId;

                            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.has("message")) {
                                            // Messages are checked in order, so one containing
                                            // "success" wins even if it also contains
                                            // "code_already_used". On success, the flag and the
                                            // typed code are saved before checkCode runs again, so
                                            // it takes the recheck branch and loads the list. For
                                            // example, a reply of {"message":"code_already_used"}
                                            // shows that toast and, with the flag still false,
                                            // brings the dialog back.
                                            if (jsonObject.getString("message").contains("success")) {

                                                preferences.edit().putBoolean("hasValidCode", true).apply();
                                                preferences.edit().putString("code", editText.getText().toString()).apply();
                                                Toast.makeText(getApplicationContext(), R.string.code_success, Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                                checkCode();
                                            } else if (jsonObject.getString("message").contains("code_already_used")) {
                                                Toast.makeText(getApplicationContext(), R.string.code_already_used, Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                                checkCode();
                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.invalid_code, Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                                checkCode();
                                            }
                                        } else {
                                            // A reply with no message field is handled like a
                                            // parse failure: a generic error toast, then the
                                            // dialog again.
                                            Toast.makeText(getApplicationContext(), R.string.our_error, Toast.LENGTH_LONG).show();
                                            progressDialog.dismiss();
                                            checkCode();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), R.string.our_error, Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                        checkCode();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    // Network and HTTP errors show a connection toast; the flag is
                                    // left untouched, and checkCode reopens the dialog.
                                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    checkCode();
                                }
                            });

                            queue.add(stringRequest).setShouldCache(false);
                        }
                    })
                    .setNeutralButton(R.string.close_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ending the activity is how the user leaves the dialog loop without a
                            // valid code.
                            finish();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Clears and refills the same list object the adapter reads, then notifies the adapter so
     * every row is rebound. The empty-state layout is visible exactly when the database returns no
     * entries.
     */
    public void loadOwies() {
        owies.clear();
        owies.addAll(database.getOwies());

        if (owies.size() > 0) {
            noOwies.setVisibility(View.GONE);
        } else {
            noOwies.setVisibility(View.VISIBLE);
        }

        recyclerview.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to this screen, so entries changed by the screens opened from
        // here show without a restart.
        loadOwies();
    }

    /**
     * The adapter keeps no list of its own, so getItemCount and every bind reflect the latest
     * loadOwies.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.view_home_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int pos) {
            // The index comes from the holder's current layout position and is used for every
            // lookup below.
            pos = holder.getLayoutPosition();
            final Owy owy = owies.get(pos);

            holder.title.setTextColor(Color.BLACK);
            holder.date.setTextColor(Color.BLACK);

            // Opens the detail screen with the entry passed as a Serializable extra under "owy",
            // then logs an analytics event.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("owy", owy);
                    i.putExtras(bundle);
                    startActivity(i);
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    analytics.logEvent("owy_clicked", null);
                }
            });

            // The order of the menu items sets the value of which: 0 is delete and 1 is send
            // message. Returning true marks the long press as consumed, so the ordinary click
            // listener does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(owy.title)
                            .setItems(new CharSequence[]{getText(R.string.delete_owy), getText(R.string.send_message_to)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {

                                        final AlertDialog dialog2 = new AlertDialog.Builder(MainActivity.this)
                                                .setTitle(R.string.delete_owy_title)
                                                .setMessage(getString(R.string.delete_owy_message).replace("{name}", Helper.getContactFirstName(owy.ower)).replace("{item}", owy.title))
                                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The entry is removed from the database first;
                                                        // loadOwies then reloads the list so the row
                                                        // disappears.
                                                        database.deleteOwy(owy);
                                                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                                        analytics.logEvent("owy_deleted_home", null);
                                                        loadOwies();
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();

                                        // Dialog buttons exist only once the dialog is shown, so
                                        // their colours are set in the show listener; getButton
                                        // returns null before that.
                                        dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface d) {
                                                dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                                dialog2.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGreyButtonText));
                                            }
                                        });

                                        dialog2.show();
                                    } else if (which == 1) {
                                        DetailActivity.sendMessage(MainActivity.this, owy);
                                    }
                                }
                            })
                            .create();
                    dialog.show();
                    return true;
                }
            });

            // A new formatter is built for each bind. It renders the day, the short month name and
            // the four-digit year in the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            holder.date.setText(dateFormat.format(owies.get(pos).since));
            holder.title.setText(owies.get(pos).title + " " + getString(R.string.from) + " " + Helper.getContactFirstName(owies.get(pos).ower));
            // Marks whose photo the holder waits for, as it may be recycled before the photo arrives.
            holder.background.setTag(owy);
            if (owy.image != null) {
                // The file is decoded to a bitmap no larger than 600 by 600, then blurred into the
                // background. A plain SimpleTarget is used, so Glide does not tie the load to this
                // view.
                Glide.with(getApplicationContext()).load(new File(owy.image)).asBitmap().override(600, 600).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // An identity check against the tag set above: if the holder has since
                        // been bound to another entry, the late bitmap is dropped.
                        if (holder.background.getTag() == owy) {
                            Blurry.with(getApplicationContext()).radius(50).sampling(2).from(resource).into(holder.background);
                        }
                    }
                });
            } else {
                // With no image the background is cleared, so a recycled holder does not keep the
                // previous entry's blur.
                holder.background.setImageBitmap(null);
            }

            // Title and date turn white on entries flagged dark and black on the rest.
            if (owy.isDark) {
                holder.title.setTextColor(Color.WHITE);
                holder.date.setTextColor(Color.WHITE);

            } else {
                holder.title.setTextColor(Color.BLACK);
                holder.date.setTextColor(Color.BLACK);
            }
        }

        @Override
        public int getItemCount() {
            return owies.size();
        }

        /**
         * Looks up the three child views once per inflated row, so binding does not search the
         * layout each time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView background;
            TextView title;
            TextView date;

            public ViewHolder(View itemView) {
                super(itemView);

                background = (ImageView) itemView.findViewById(R.id.background);
                title = (TextView) itemView.findViewById(R.id.title);
                date = (TextView) itemView.findViewById(R.id.date);
            }
        }
    }
}
