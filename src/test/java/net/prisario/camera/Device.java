package net.prisario.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.photo.selfie.camera.R;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.util.AspectModeCycler;
import net.prisario.util.FeatureFlags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone the tests run on: a back camera 0 turned 90 degrees and a front camera 1 turned 270,
 * played by Robolectric's camera shadow, with both permissions granted.
 */
public class Device {

    /**
     * Registers count cameras: id 0 faces back at 90 degrees, every other id faces front at 270.
     * Also reports the camera feature and grants both permissions, which the launcher checks.
     */
    public static void cameras(int count) {
        // Drops cameras an earlier call registered, so exactly count remain.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = i == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(i, info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A new CameraActivity, resumed, with the static filter and aspect settings that an earlier
     * test may have left cleared as at a first start.
     */
    public static CameraActivity startCamera() {
        FeatureFlags.configure(null, 0, false, false);
        AspectModeCycler.mode = 0;
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /**
     * Waits until the GL thread has run what the activity queued, then runs the main looper.
     */
    public static void settle(Activity activity) throws InterruptedException {
        // The event runs after whatever the activity queued before it, so its count-down marks
        // that work as done.
        final CountDownLatch latch = new CountDownLatch(1);
        ((GLSurfaceView) activity.findViewById(R.id.glsurfaceview_camera)).queueEvent(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // After ten seconds the wait returns without failing, and the looper is idled either way.
        latch.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
