/*
 * Takes photos through CameraActivity's shutter and checks what reaches the preview screen. setUp
 * lets the shadow bitmap factory accept the camera's bytes as a 1280x720 picture, adds an
 * accelerometer before the activity starts, and tilts the phone a quarter turn. shoot presses the
 * shutter, completes autofocus by hand, then alternates waiting on the GL thread with short sleeps
 * until an activity start is queued. The photo is picked up from ObjectStore under "bitmap", and
 * the saved file's path from the intent.
 */
package net.prisario.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;

import com.photo.selfie.camera.R;

import net.prisario.camera.Device;
import net.prisario.glcamera.ObjectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The shadow camera hands the app an empty JPEG, which decodes here as a 1280x720 picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Lets the shadow decode bytes that are not a real image instead of refusing them.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        // The hint is keyed by the picture's bytes as text: none here.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.EMPTY, 1280, 720);
        Device.cameras(2);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity starts so that a listener can be
        // registered for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = Device.startCamera();
        // Gravity along the x axis: the phone is held turned a quarter.
        tilt(-9.8f, 0f, 0f);
    }

    /**
     * Sends one reading to every registered listener, then runs the main looper so the updated
     * orientation can be read straight away.
     */
    private static void tilt(float... gravity) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhoneLyingFlatKeepsTheLastAngle() {
        // Gravity of -9.8 along x gives 90. With gravity mostly along z, as when lying flat, the
        // value stays 90. With gravity along y it becomes 0.
        assertEquals(90, CameraActivity.orientation);
        tilt(0.5f, 0.5f, 9.8f);
        assertEquals(90, CameraActivity.orientation);
        tilt(0.5f, 9.8f, 0f);
        assertEquals(0, CameraActivity.orientation);
    }

    /**
     * Up to 50 rounds of a GL-thread wait plus 100 ms, stopping once a start is queued; peek
     * leaves it queued so the final get can take it.
     */
    private Intent shoot() throws InterruptedException {
        activity.findViewById(R.id.ivShutter).performClick();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mRenderer"), "camera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Device.settle(activity);
            Thread.sleep(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Follows the chain of bitmaps each one was made from back to the first, which shows whether
     * the photo was decoded or drawn.
     */
    private static Bitmap origin(Bitmap bitmap) {
        while (shadowOf(bitmap).getCreatedFromBitmap() != null) {
            bitmap = shadowOf(bitmap).getCreatedFromBitmap();
        }
        return bitmap;
    }

    @Test
    public void shutterSavesThePhotoTurnedAndCroppedAndShowsIt() throws Exception {
        // One click from the full-screen start selects 4:3, so the shot is cropped.
        activity.findViewById(R.id.iv_show_rate).performClick();
        Intent show = shoot();
        assertEquals(ShowImgActivity.class.getName(), show.getComponent().getClassName());
        Bitmap photo = (Bitmap) ObjectStore.take("bitmap", false);
        // Upright the picture is 720x1280; cropped to 4:3 it is 720x960, and turned with the
        // phone 960x720.
        assertEquals(960, photo.getWidth());
        assertEquals(720, photo.getHeight());
        File file = new File(show.getStringExtra("filePath"));
        // The file may still be written after the preview is started, so the test waits up to
        // about five seconds for it to have bytes.
        for (int i = 0; i < 50 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(file.getName().endsWith(".jpg"));
        assertTrue(file.length() > 0);
        ShowImgActivity shown = Robolectric.buildActivity(ShowImgActivity.class, show).setup().get();
        // The preview shows the very bitmap object taken from ObjectStore, not one read back from
        // the file.
        assertSame(photo, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.showImg)).getDrawable()).getBitmap());
    }

    @Test
    public void photoTakenWithAFilterIsDrawnThroughTheFilterChain() throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab_filter_list)).getTabAt(3).select();
        Device.settle(activity);
        Intent show = shoot();
        assertEquals(ShowImgActivity.class.getName(), show.getComponent().getClassName());
        Bitmap photo = (Bitmap) ObjectStore.take("bitmap", false);
        assertNotNull(photo);
        assertEquals(1280, photo.getWidth());
        assertEquals(720, photo.getHeight());
        // The photo is read back from the GL framebuffer: its first bitmap was made from pixels,
        // not decoded from the camera's bytes.
        assertFalse(shadowOf(origin(photo)).getDescription().contains("bytes"));
    }
}
