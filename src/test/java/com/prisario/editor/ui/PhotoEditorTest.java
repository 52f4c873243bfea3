/*
 * Drives the photo editor the way a user reaches it: a preview activity is opened on a file path,
 * its edit button is clicked, and the intent that click starts is used to launch PhotoEditor. One
 * test writes a real two-colour JPEG, turns it twice, saves it, and decodes the same file again to
 * check size and pixels. The other passes a path with no file behind it and expects the editor to
 * give up with a toast.
 */
package com.prisario.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.photo.selfie.camera.R;

import net.prisario.camera.activity.ShowImgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Real bitmaps, so that the saved JPEG can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Takes the editor's intent from the preview's edit click, not from a hand-built one, so
     * whatever extras the preview sets reach the editor exactly as in the app.
     */
    private static Intent editIntent(String path) {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ShowImgActivity.class).putExtra("filePath", path);
        ShowImgActivity preview = Robolectric.buildActivity(ShowImgActivity.class, show).setup().get();
        preview.findViewById(R.id.edit).performClick();
        return shadowOf(preview).getNextStartedActivity();
    }

    @Test
    public void twoTurnsAndASaveLeaveThePhotoTurnedByHalfWhileTheControlsAreBlocked() throws Exception {
        // Red on the left half, blue on the right.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        // Written at quality 100 so JPEG loss stays well inside the colour margins checked below;
        // the editor saves back over this same path, which is why this file is decoded at the end.
        File file = File.createTempFile("IMG_", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, editIntent(file.getPath())).setup().get();
        // Two quarter turns make a half turn: the 40x20 size stays 40x20, but the red left half
        // moves to the right and the blue right half to the left.
        editor.findViewById(R.id.rotate).performClick();
        editor.findViewById(R.id.rotate).performClick();
        editor.findViewById(R.id.save).performClick();
        // Checked right after the click, before the looper has run, so both buttons must already
        // be disabled while the save is still pending.
        assertFalse(editor.findViewById(R.id.save).isEnabled());
        assertFalse(editor.findViewById(R.id.rotate).isEnabled());
        // Polls for up to about five seconds (50 rounds of 100 ms), idling the main looper each
        // round so that work posted back by the save can finish the activity.
        for (int i = 0; i < 50 && !editor.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(20, saved.getHeight());
        // Pixel (5,10) lies in the left half and (35,10) in the right; after the half turn the
        // left must read blue and the right red, with wide thresholds to absorb JPEG artefacts.
        assertTrue(Color.blue(saved.getPixel(5, 10)) > 200 && Color.red(saved.getPixel(5, 10)) < 50);
        assertTrue(Color.red(saved.getPixel(35, 10)) > 200 && Color.blue(saved.getPixel(35, 10)) < 50);
    }

    @Test
    public void missingPhotoClosesWithAMessage() {
        // No click is needed here: the failure to load must show its toast and finish the editor
        // during setup.
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, editIntent("/no/such/photo.jpg")).setup().get();
        assertEquals(editor.getString(R.string.edit_load_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
