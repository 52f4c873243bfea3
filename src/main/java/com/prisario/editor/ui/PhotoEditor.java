/*
 * Loads the image file named by the "imageUrl" intent extra, shows it, and lets the user turn it
 * and write it back. The photo field is the state both buttons share: rotate replaces it with a
 * turned copy, and save writes whichever bitmap it holds at the moment of the press. Saving goes
 * through PictureSaver to the same path the image came from, so the original file is overwritten
 * as a JPEG. A missing extra or an undecodable file ends the activity with a toast before any
 * layout is set.
 */
package com.prisario.editor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.photo.selfie.camera.R;
import com.prisario.editor.view.BlockingProgressDialog;

import net.prisario.gl.util.PictureSaver;

/**
 * Edits the photo whose path is the imageUrl extra: each press of rotate turns it a quarter
 * clockwise, and save writes it back to the same file and closes.
 */
public class PhotoEditor extends AppCompatActivity {
    private Bitmap photo;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("imageUrl");
        photo = path == null ? null : BitmapFactory.decodeFile(path);
        if (photo == null) {
            Toast.makeText(this, R.string.edit_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            // finish only schedules the close, so without this return onCreate would go on to set
            // the layout and use the null bitmap.
            return;
        }
        setContentView(R.layout.activity_photo_editor);
        imageView = (ImageView) findViewById(R.id.editor_image);
        imageView.setImageBitmap(photo);
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Each press turns the current bitmap, so turns add up and four presses bring it
                // back upright; width and height swap each time, a 4000x3000 photo becoming
                // 3000x4000.
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                imageView.setImageBitmap(photo);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controls stay disabled until the file is written.
                final BlockingProgressDialog dialog = BlockingProgressDialog.showBlocking((ViewGroup) findViewById(R.id.editor_container));
                new PictureSaver(getApplicationContext(), path) {
                    @Override
                    protected void onPostExecute(String saved) {
                        // The super call scans the file into the gallery only when saved is
                        // non-null, but the dialog is dismissed and the activity closed whether or
                        // not the write succeeded.
                        super.onPostExecute(saved);
                        dialog.dismiss();
                        finish();
                    }
                }.execute(photo);
            }
        });
    }
}
