package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device angle, 0 to 359 clockwise from upright, and posts
 * it to the handler as message 888 with the angle in arg1.
 */
public class OrientationListener implements SensorEventListener {
    private final Handler handler;

    public OrientationListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = event.values[2];
        // Lying nearly flat, gravity says nothing of the angle, and nothing is posted.
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        // Upright, y is about -9.8 and x is 0, so atan2 gives 90 and the angle is 0.
        int angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        // Java's % keeps the sign, so the +360 folds the range -90 to 270 into 0 to 359.
        handler.obtainMessage(888, (angle % 360 + 360) % 360, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
