/*
 * The picker is opened in onCreate, and the rest happens in onActivityResult. There the chosen
 * image is decoded, rewritten as a PNG in a folder private to the app, and CartoonEffectView is
 * started with the folder's path. The editor has to find the fixed name temp_img.png inside that
 * folder itself. Each result, picked or not, ends with finish, so this screen never stays behind
 * the editor.
 */
package com.dalladex.caricaturemaker;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick a photo with the system picker, stores it as temp_img.png in the app's
 * "Caricature Maker" folder and opens the editor on that folder. A cancelled pick goes back.
 */
public class ChooseImage extends AppCompatActivity {

    /**
     * Request code that tags the picker's result, so onActivityResult only acts on its own pick.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null only on first creation. After a recreation the picker is already
        // open, and launching it again would stack a second one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with RESULT_CANCELED or without data and goes straight to
        // finish.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap photo = BitmapFactory.decodeStream(in);
                in.close();
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Caricature Maker", Context.MODE_PRIVATE);
                FileOutputStream out = new FileOutputStream(new File(directory, "temp_img.png"));
                // PNG is lossless, so the quality value of 100 has no effect here.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                Intent editor = new Intent(ChooseImage.this, CartoonEffectView.class);
                // Despite the extra's name, this carries a plain directory path, not a URI.
                editor.putExtra("image_Uri", directory.getAbsolutePath());
                startActivity(editor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
