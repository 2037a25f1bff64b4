/*
 * The URI is parsed once in onCreate and used for both the preview and the share button, so the
 * picture shown and the picture sent are the same.
 */
package com.dalladex.caricaturemaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the saved picture at the extra "imageToShare_uri" and shares it through a chooser.
 */
public class ShareImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The activity needs this extra. The parsed URI is final so the anonymous listener below
        // can capture it.
        final Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare_uri"));
        ImageView imageView = findViewById(R.id.shared_image);
        imageView.setImageURI(imageUri);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the receiving app read a content URI that it could not open on its own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser is built on each tap, so the user picks a target app every time.
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }
}
