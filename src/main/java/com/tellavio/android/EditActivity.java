/*
 * Edits one Owy: with no intent extras it starts a blank one, otherwise it takes the Owy stored
 * under "owy". onCreate fills the form from that object. The date picker and the image picker
 * write straight into it, while title, name and the dark flag are copied in only by saveOwy.
 * Saving or deleting goes to the local Database first, is then mirrored to the cloud through
 * Notifications, and the screen finishes. Closing finishes without touching the database.
 */
package com.tellavio.android;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * De editor: zonder extras maakt hij een nieuwe Owy, met extras "owy" bewerkt of verwijdert hij
 * die Owy.
 */
public class EditActivity extends AppCompatActivity {

    /**
     * Request code for the image pick; onActivityResult ignores results that carry any other code.
     */
    private static final int PICK_IMAGE = 1;
    private Owy owy;
    /**
     * True when the intent had no extras; it hides the delete button and makes saveOwy keep the id
     * that addOwy returns.
     */
    private boolean isNew;
    EditText title, ower;
    TextView date, saveButton, deleteButton;
    ImageView image, closeButton;
    CheckBox isDark;

    Database database = new Database();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Bundle extras = getIntent().getExtras();
        isNew = extras == null;
        // A blank Owy gets id 0, empty text, the current moment as its date, no image and the dark
        // flag off.
        owy = isNew ? new Owy(0, "", "", new Date(), null, false) : (Owy) extras.getSerializable("owy");

        title = (EditText) findViewById(R.id.title);
        ower = (EditText) findViewById(R.id.ower);
        date = (TextView) findViewById(R.id.date);
        image = (ImageView) findViewById(R.id.image);
        isDark = (CheckBox) findViewById(R.id.is_dark);
        saveButton = (TextView) findViewById(R.id.save_button);
        deleteButton = (TextView) findViewById(R.id.delete_button);
        closeButton = (ImageView) findViewById(R.id.close_button);

        title.setText(owy.title);
        ower.setText(owy.ower);
        isDark.setChecked(owy.isDark);
        showDate();
        showImage();
        // A blank Owy has no stored row, so there is nothing to delete.
        deleteButton.setVisibility(isNew ? View.GONE : View.VISIBLE);

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                // Seeding from since makes the picker open on the Owy's current date.
                calendar.setTime(owy.since);
                new DatePickerDialog(EditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only year, month and day change, so the time of day from since is kept;
                        // the month is zero-based, so a picked 2 is March.
                        calendar.set(year, month, dayOfMonth);
                        owy.since = calendar.getTime();
                        showDate();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chosen content comes back through onActivityResult under PICK_IMAGE.
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOwy();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local row goes first; mirror(true) then removes the cloud copy using this
                // same owy.
                database.deleteOwy(owy);
                mirror(true);
                finish();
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
     * Slaat de Owy op en spiegelt hem. Zonder titel of naam wordt niets opgeslagen.
     */
    public void saveOwy() {
        String titleText = title.getText().toString().trim();
        String owerText = ower.getText().toString().trim();
        // Input is trimmed first, so a field of only spaces counts as empty and the editor stays
        // open with nothing saved.
        if (titleText.isEmpty() || owerText.isEmpty()) {
            Toast.makeText(this, R.string.fill_in_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        owy.title = titleText;
        owy.ower = owerText;
        owy.isDark = isDark.isChecked();
        // addOwy returns the new row ID only for an insert.
        long id = database.addOwy(owy);
        // For an existing Owy the return value is ignored and its id stays as it was.
        if (isNew) {
            owy.id = id;
        }
        // The id is set before mirroring, so the cloud entry for a new Owy is keyed by its stored
        // id.
        mirror(false);
        finish();
    }

    /**
     * Writing to the cloud database needs a uid, so a signed-out user is signed in first, as in
     * SettingsActivity.
     */
    private void mirror(final boolean deleted) {
        if (Notifications.getUser() != null) {
            writeMirror(deleted);
        } else {
            // deleted is final so this listener can still read it when the sign-in completes,
            // which may be after finish() has run.
            Notifications.userLogin(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // A failed sign-in leaves no uid to write under.
                    if (task.isSuccessful()) {
                        writeMirror(deleted);
                    }
                }
            });
        }
    }

    private void writeMirror(boolean deleted) {
        // Chooses between removing owy and writing it in full, from the flag that the delete or
        // save path passes.
        if (deleted) {
            Notifications.deleteFromDatabase(owy);
        } else {
            Notifications.saveToDatabase(owy);
        }
    }

    /**
     * Kopieert de gekozen foto naar de bestanden van de app, zodat Glide hem laadt en de
     * FileProvider hem kan delen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The current time in milliseconds names the copy, so each pick gets its own file in the
        // app's files folder.
        File file = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop; each chunk is at
            // most 8192 bytes.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            // The path is set only after the whole copy has succeeded, and it reaches the database
            // only when the Owy is saved.
            owy.image = file.getPath();
            showImage();
        } catch (IOException e) {
            // A copy that broke off is no photo; the Owy keeps the one it had.
            file.delete();
            e.printStackTrace();
        }
    }

    private void showDate() {
        // Day without a leading zero, full month name and four-digit year, in the device's
        // language.
        date.setText(new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(owy.since));
    }

    private void showImage() {
        // With no image the view keeps what the layout gives it; Glide loads the file off the main
        // thread and binds it later.
        if (owy.image != null) {
            Glide.with(getApplicationContext()).load(new File(owy.image)).into(image);
        }
    }
}
