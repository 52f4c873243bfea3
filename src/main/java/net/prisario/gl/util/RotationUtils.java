package net.prisario.gl.util;

public class RotationUtils {

    /**
     * Turns any angle into the right angle at or below it, from 0 to 270: 450 gives 90, -90 gives
     * 270.
     */
    public static int fromDegrees(int degrees) {
        // Integer division rounds down, so 135 gives 90 and -45 gives 270.
        return ((degrees % 360 + 360) % 360) / 90 * 90;
    }
}
