/*
 * Starts PermissionActivity with the launch intent resolved from the manifest and checks where it
 * leads. With a camera and both permissions it forwards to CameraActivity and finishes. With no
 * camera it shows a toast, finishes and starts nothing. With a permission missing it asks, and
 * moves on to CameraActivity whatever the answer. Each test sets the camera feature and the
 * granted permissions on Robolectric's application before building the activity.
 */
package net.prisario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher as the manifest starts it, with App as the application.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * With no permissions passed, nothing is granted; the camera flag decides whether the device
     * reports a camera feature at all.
     */
    private void grant(boolean camera, String... permissions) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * The launcher intent the manifest declares, as a home screen would send it.
     */
    private Intent launch() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    @Test
    public void grantedOpensCameraActivityWithItsLayout() {
        // Robolectric builds the application class the manifest names, so this checks that App is
        // declared there.
        assertTrue(app() instanceof App);
        // Device.cameras reports a camera and grants both CAMERA and WRITE_EXTERNAL_STORAGE, so
        // there is nothing to ask and the activity forwards during setup.
        Device.cameras(2);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, launch()).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The forwarded intent really starts CameraActivity, and finding the shutter view shows
        // that its layout was inflated.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        assertTrue(camera.findViewById(com.photo.selfie.camera.R.id.ivShutter) != null);
    }

    @Test
    public void noCameraFinishesWithMessage() {
        // No camera and no permissions: the missing camera is reported, and since no next activity
        // is queued, no permission request was made either.
        grant(false);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, launch()).setup().get();
        assertEquals("No Camera detected!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreRequestedAndDenialStillOpensCamera() {
        // Only CAMERA is granted, yet two permissions are asked for, so the request is not limited
        // to the missing one.
        grant(true, Manifest.permission.CAMERA);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, launch()).setup();
        PermissionActivity activity = controller.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        assertFalse(activity.isFinishing());
        // Robolectric records a permission request as a started activity with this action; taking
        // it off the queue here lets the next check see the CameraActivity start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The second permission is answered as denied: a warning toast appears, but CameraActivity
        // is still started.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied,app would crash!", ShadowToast.getTextOfLatestToast());
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A cancelled request answers with empty arrays.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Even with no answers at all, CameraActivity is started again.
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
