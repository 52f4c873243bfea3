/*
 * Drives ShowImgActivity under Robolectric through its buttons: the shown image, sharing and its
 * one-second lock, both outcomes of the delete dialog, and opening the editor. Each test starts
 * from open(), which writes a fresh temporary photo and puts a fresh bitmap in ObjectStore before
 * the activity is built.
 */
package net.prisario.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.photo.selfie.camera.R;
import com.prisario.editor.ui.PhotoEditor;

import net.prisario.glcamera.ObjectStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShowImgActivityTest {
    /**
     * The current test's temporary photo, kept so its path can be matched against the intents and
     * its existence checked after a delete.
     */
    private File photo;
    /**
     * Kept so assertSame can prove the view shows this exact object.
     */
    private Bitmap bitmap;

    private ShowImgActivity open() throws Exception {
        // The file must really exist on disk, because the delete tests check photo.exists()
        // afterwards; deleteOnExit removes it when a test leaves it behind.
        photo = File.createTempFile("IMG_", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(1);
        }
        bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // Stored before buildActivity because setup() runs onCreate at once, and the test expects
        // the image view to show this bitmap.
        ObjectStore.put("bitmap", bitmap);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImgActivity.class).putExtra("filePath", photo.getPath());
        return Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePhotoSharesItOncePerSecondAndBackCloses() throws Exception {
        ShowImgActivity activity = open();
        assertSame(bitmap, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.showImg)).getDrawable()).getBitmap());
        activity.findViewById(R.id.fl_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + photo.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Right after a share the button stops taking clicks. Idling the main looper for one
        // second runs the delayed step that turns it back on.
        assertFalse(activity.findViewById(R.id.fl_share).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.fl_share).isClickable());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksThenDeletesAndCloses() throws Exception {
        ShowImgActivity activity = open();
        activity.findViewById(R.id.delete).performClick();
        // Cancel must leave both the file and the activity alone, so the dialog is opened a second
        // time for the confirming click.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(photo.exists());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(photo.exists());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDeleteShowsItsMessageAndStays() throws Exception {
        ShowImgActivity activity = open();
        // Removing the file first makes the delete fail, so the failure text must show and the
        // activity must stay open.
        photo.delete();
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editOpensThePhotoEditorWithThePath() throws Exception {
        ShowImgActivity activity = open();
        activity.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditor.class.getName(), edit.getComponent().getClassName());
        // The editor gets the path under the key imageUrl, and the activity closes itself after
        // starting it.
        assertEquals(photo.getPath(), edit.getStringExtra("imageUrl"));
        assertTrue(activity.isFinishing());
    }
}
