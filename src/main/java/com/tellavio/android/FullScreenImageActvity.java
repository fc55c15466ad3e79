/*
 * Shows the image file of the Owy passed under "owy" in one view, loaded by Glide with the
 * application context, and closes on a tap.
 */
package com.tellavio.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Toont de foto van een Owy over het hele scherm; een tik gaat terug naar de details.
 */
public class FullScreenImageActvity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        Owy owy = (Owy) getIntent().getExtras().getSerializable("owy");
        ImageView image = (ImageView) findViewById(R.id.image);
        Glide.with(getApplicationContext())
                .load(new File(owy.image))
                .into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays back any shared-element transition before finishing, so the photo can
                // animate back into the details screen.
                supportFinishAfterTransition();
            }
        });
    }
}
