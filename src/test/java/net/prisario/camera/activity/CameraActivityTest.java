/*
 * Exercises CameraActivity on the two-camera device from Device: which camera opens and how the
 * choice is stored, a camera that fails to open, preview mirroring, the orientation listener's
 * lifetime, exposure dragging, aspect covers, filter tabs and random filters, restoring beauty,
 * vignette and lens blur, the timer and shutter, and back handling. Most tests start through
 * Device.startCamera, which resets the static filter and aspect settings an earlier test may leave
 * behind. The renderer's private camera, textureBuffer and filterChain fields are read by
 * reflection, so renaming them breaks these tests. The main looper is idled for set times so that
 * animations and delayed hides can finish.
 */
package net.prisario.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.photo.selfie.camera.R;

import net.prisario.camera.Device;
import net.prisario.camera.filter.FilterResources;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.gl.util.MatrixUtils;
import net.prisario.util.FeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * A camera that another app holds: every open fails.
     */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Advances the main looper's clock by the given time, running whatever was posted or animated
     * within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The resource id the button's current drawable was created from, so icon swaps can be
     * compared with R.drawable ids.
     */
    private static int iconOf(CameraActivity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The opened camera lives in the renderer, not in the activity, so it is reached through
     * mRenderer.
     */
    private static Camera camera(CameraActivity activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mRenderer"), "camera");
    }

    /**
     * Copies by absolute index up to the limit, leaving the buffer's position unchanged for the
     * renderer.
     */
    private static float[] textureCoords(CameraActivity activity) {
        FloatBuffer buffer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mRenderer"), "textureBuffer");
        float[] coords = new float[buffer.limit()];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = buffer.get(i);
        }
        return coords;
    }

    /**
     * A missing key reads as true, the same front-camera default the first test shows the activity
     * using.
     */
    private static boolean storedFront() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("front_rear", 0).getBoolean("isFront", true);
    }

    @Test
    public void opensTheStoredCameraFrontByDefault() {
        Device.cameras(2);
        Device.startCamera();
        // With nothing stored, the front camera opens: id 1 on this device.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // commit rather than apply, so the value is on disk before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("front_rear", 0).edit().putBoolean("isFront", false).commit();
        CameraActivity activity = Device.startCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The preview must also have been started on the camera that was opened.
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatFailsToOpenShowsErrorDialogWhoseOkFinishes() {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        // The open fails during setup, so the error dialog is already showing; its OK button
        // closes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchChangesCameraAndStoresTheChoice() {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        // Each click reopens the other camera and stores the choice: going front to back writes
        // false, going back to front writes true.
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(storedFront());
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(storedFront());
    }

    @Test
    public void previewMirrorsTheFrontCameraWhateverItsIndex() {
        Device.cameras(2);
        // The device is rebuilt with the front camera as id 0 and the back as id 1, to show that
        // mirroring follows the facing and not the index.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = i == 0 ? 270 : 90;
            ShadowCamera.addCameraInfo(i, info);
        }
        // With nothing stored the front camera opens, which is now id 0.
        CameraActivity activity = Device.startCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The expected coordinates come from MatrixUtils with each camera's orientation; the two
        // boolean flags are set differently for front (true, false) and back (false, true), and no
        // difference is tolerated.
        assertArrayEquals(MatrixUtils.getTextureCoords(270, true, false), textureCoords(activity), 0f);
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertArrayEquals(MatrixUtils.getTextureCoords(90, false, true), textureCoords(activity), 0f);
    }

    @Test
    public void theOrientationSensorIsReleasedWithTheScreen() {
        Device.cameras(2);
        // Built directly instead of through Device.startCamera, because the controller is needed
        // to pause, stop and destroy.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // The check is on the activity's own listener, read by reflection, not merely on whether
        // any listener is registered.
        SensorEventListener listener = ReflectionHelpers.getField(controller.get(), "listener");
        ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener(listener));
        // After destroy the listener must be gone; the test does not pin down which of the three
        // steps removes it.
        controller.pause().stop().destroy();
        assertFalse(sensors.hasListener(listener));
    }

    @Test
    public void switchIsHiddenWithOneCamera() {
        // With one camera there is nothing to switch to, so the button takes no space in the
        // layout (GONE), not just hidden.
        Device.cameras(1);
        CameraActivity activity = Device.startCamera();
        assertEquals(View.GONE, activity.findViewById(R.id.switch_camera).getVisibility());
    }

    @Test
    public void verticalDragMovesTheBarAndTheExposureWithinAnUnevenRangeAlsoAfterResume() {
        Device.cameras(2);
        // The front camera, which opens first, runs from -2 to 4: the bar spans 6 steps and shows
        // the exposure as its progress less 2.
        Camera.Parameters range = Camera.open(1).getParameters();
        range.set("min-exposure-compensation", -2);
        range.set("max-exposure-compensation", 4);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        View preview = activity.findViewById(R.id.glsurfaceview_camera);
        VerticalSeekBar bar = (VerticalSeekBar) activity.findViewById(R.id.vsb);
        // The bar's max is max less min: 4 - (-2) = 6. It starts in the middle at 3, which is
        // exposure 3 + (-2) = 1.
        assertEquals(6, bar.getMax());
        assertEquals(3, bar.getProgress());
        assertEquals(1, camera(activity).getParameters().getExposureCompensation());
        // A press at y=300 and a move up to 230, 70 pixels, raise the bar one step to 4 and the
        // exposure to 2.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 230, 0));
        assertEquals(4, bar.getProgress());
        assertEquals(2, camera(activity).getParameters().getExposureCompensation());
        // Moving down in 70-pixel steps from 300 to 1490 goes far past the bottom; the bar stops
        // at 0 and the exposure at the minimum, -2.
        for (int y = 300; y < 1500; y += 70) {
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        assertEquals(0, bar.getProgress());
        assertEquals(-2, camera(activity).getParameters().getExposureCompensation());
        // A pause and resume puts the bar back in the middle and the exposure back to 1, and
        // dragging still changes the exposure afterwards.
        controller.pause().resume();
        assertEquals(3, bar.getProgress());
        assertEquals(1, camera(activity).getParameters().getExposureCompensation());
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 230, 0));
        assertEquals(2, camera(activity).getParameters().getExposureCompensation());
    }

    @Test
    public void aspectButtonCyclesFullFourThreeSquareAndMovesTheCovers() {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        View top = activity.findViewById(R.id.top_view_cover);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Expected top cover per click. For 4:3, half of the height left once a width*4/3 frame is
        // taken; for 1:1, half of height less width; for full, 0. The division by 3 comes first,
        // as in integer maths: with a 320x470 screen, 320/3*4 = 424, so (470 - 424)/2 = 23. The
        // third click returns to the full start.
        int[] covers = {(height - width / 3 * 4) / 2, (height - width) / 2, 0};
        int[] icons = {R.drawable.icon_rate_rect, R.drawable.icon_rate_squre, R.drawable.icon_rate_full};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.iv_show_rate).performClick();
            // 400 ms lets the cover animation finish before its height is read.
            idle(400);
            assertEquals(icons[i], iconOf(activity, R.id.iv_show_rate));
            assertEquals(covers[i], top.getLayoutParams().height);
        }
    }

    @Test
    public void filterButtonShowsAndHidesTwentyFiveTabsAndATabBuildsItsFilter() throws Exception {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_filter_list);
        // 25 filters in the strip; tab 3's custom view carries the Romance name and thumbnail.
        assertEquals(25, tabs.getTabCount());
        View romance = tabs.getTabAt(3).getCustomView();
        assertEquals("Romance", ((TextView) romance.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(R.drawable.filter_thumb_romance, shadowOf(((ImageView) romance.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        // The filter button slides the strip up, to a negative translation, and a second click
        // brings it back to 0; 200 ms lets each slide finish.
        activity.findViewById(R.id.btn_camera_filter).performClick();
        idle(200);
        assertTrue(tabs.getTranslationY() < 0);
        activity.findViewById(R.id.btn_camera_filter).performClick();
        idle(200);
        assertEquals(0f, tabs.getTranslationY(), 0f);
        tabs.getTabAt(3).select();
        // After the tab is chosen, the test waits for the GL thread's queue and the main looper
        // before checking the filter type and the renderer's filter chain.
        Device.settle(activity);
        assertEquals(3, FeatureFlags.getFilterType());
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mRenderer"), "filterChain"));
    }

    @Test
    public void randomButtonWalksAShuffledOrderAndShowsTheNameForTwoSeconds() {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_filter_list);
        TextView name = (TextView) activity.findViewById(R.id.filter_text);
        Set<Integer> shown = new HashSet<>();
        // 25 clicks must reach 25 different tabs, so no filter repeats within one pass; each click
        // selects its tab, sets the filter type and shows that filter's name.
        for (int i = 0; i < 25; i++) {
            activity.findViewById(R.id.iv_random_filter_btn).performClick();
            int position = tabs.getSelectedTabPosition();
            shown.add(position);
            assertEquals(position, FeatureFlags.getFilterType());
            assertEquals(activity.getString(FilterResources.getNameRes(position)), name.getText().toString());
            assertEquals(View.VISIBLE, name.getVisibility());
        }
        assertEquals(25, shown.size());
        // The name hides about two seconds after the last click; 2100 ms covers that.
        idle(2100);
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void beautyActiveAtExitIsRestoredOnTheNextStart() {
        Device.cameras(2);
        ActivityController<CameraActivity> first = Robolectric.buildActivity(CameraActivity.class).setup();
        // Lets the delayed work from the start run out before a tab is chosen.
        idle(2100);
        ((TabLayout) first.get().findViewById(R.id.tab_filter_list)).getTabAt(1).select();
        // After destroy the live filter type reads 0, yet the choice of tab 1 survives.
        first.pause().stop().destroy();
        assertEquals(0, FeatureFlags.getFilterType());
        // Device.startCamera clears FeatureFlags first, so tab 1 can only come back from what the
        // first activity stored.
        CameraActivity next = Device.startCamera();
        idle(2100);
        assertEquals(1, FeatureFlags.getFilterType());
        assertEquals(1, ((TabLayout) next.findViewById(R.id.tab_filter_list)).getSelectedTabPosition());
    }

    @Test
    public void vignetteTogglesAndLensBlurPanelChoosesHighOrLow() {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        // Vignette is a plain toggle, reflected in both the flag and the icon.
        activity.findViewById(R.id.iv_vignette).performClick();
        assertTrue(FeatureFlags.getVignetteEnabled());
        assertEquals(R.drawable.icon_vignette_on, iconOf(activity, R.id.iv_vignette));
        activity.findViewById(R.id.iv_vignette).performClick();
        assertFalse(FeatureFlags.getVignetteEnabled());
        assertEquals(R.drawable.icon_vignette, iconOf(activity, R.id.iv_vignette));

        // The lens blur button first opens a panel (alpha 1) instead of toggling. High turns blur
        // on with type 1, low switches to type 0 while it stays on, and a second click on the
        // button turns blur off and restores the plain icon.
        activity.findViewById(R.id.iv_lens_blur).performClick();
        assertEquals(1f, activity.findViewById(R.id.lens_blur_layout).getAlpha(), 0f);
        activity.findViewById(R.id.high).performClick();
        assertTrue(FeatureFlags.getLensBlurEnabled());
        assertEquals(1, (int) ReflectionHelpers.getStaticField(FeatureFlags.class, "lensBlurType"));
        assertEquals(R.drawable.icon_lensblur_on, iconOf(activity, R.id.iv_lens_blur));
        activity.findViewById(R.id.low).performClick();
        assertEquals(0, (int) ReflectionHelpers.getStaticField(FeatureFlags.class, "lensBlurType"));
        activity.findViewById(R.id.iv_lens_blur).performClick();
        assertFalse(FeatureFlags.getLensBlurEnabled());
        assertEquals(R.drawable.icon_lensblur, iconOf(activity, R.id.iv_lens_blur));
    }

    @Test
    public void timerCyclesAndTheShutterCountsDownThenCaptures() {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        // From the initial no-timer state, four clicks cycle through 2, 5 and 10 seconds and back
        // to off.
        int[] icons = {R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer};
        for (int icon : icons) {
            activity.findViewById(R.id.iv_delay).performClick();
            assertEquals(icon, iconOf(activity, R.id.iv_delay));
        }
        // One more click chooses 2 seconds again for the shutter.
        activity.findViewById(R.id.iv_delay).performClick();
        activity.findViewById(R.id.ivShutter).performClick();
        // idle(0) runs only what is already due, so the counter shows its first value, 2.
        idle(0);
        TextView counter = (TextView) activity.findViewById(R.id.tv_counting_down);
        assertEquals("2", counter.getText().toString());
        // A press during the countdown is refused with a toast and asks for no focus.
        activity.findViewById(R.id.ivShutter).performClick();
        assertEquals(activity.getString(R.string.count_down), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(camera(activity)).hasRequestedAutoFocus());
        // Once the two seconds pass, the counter hides and the capture starts with an autofocus
        // request.
        idle(2100);
        assertEquals(View.GONE, counter.getVisibility());
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
    }

    @Test
    public void shutterPressesWithinTwoSecondsOfTheLastAreDropped() throws InterruptedException {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        // Every accepted press starts with autofocus; running the callback by hand clears the
        // shadow's record of the request, so a later request shows up afresh.
        Camera camera = camera(activity);
        activity.findViewById(R.id.ivShutter).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // A second press right away is dropped: no new focus request.
        activity.findViewById(R.id.ivShutter).performClick();
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        // The app reads the wall clock, which the looper's idling does not move.
        Thread.sleep(2000);
        // After two real seconds the press is accepted again.
        activity.findViewById(R.id.ivShutter).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void albumOpensTheGalleryAndBackClosesTheTabsBeforeTheScreen() {
        Device.cameras(2);
        CameraActivity activity = Device.startCamera();
        // The gallery is opened by category, not by naming a particular app.
        activity.findViewById(R.id.btn_camera_album).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, gallery.getAction());
        assertTrue(gallery.hasCategory(Intent.CATEGORY_APP_GALLERY));
        // The app-wall button only has to show some toast.
        activity.findViewById(R.id.btn_appwall).performClick();
        assertNotNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.btn_camera_filter).performClick();
        idle(200);
        // Back with the filter strip open closes the strip and keeps the activity; only the next
        // back finishes it.
        activity.onBackPressed();
        idle(200);
        assertFalse(activity.isFinishing());
        assertEquals(0f, activity.findViewById(R.id.tab_filter_list).getTranslationY(), 0f);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
