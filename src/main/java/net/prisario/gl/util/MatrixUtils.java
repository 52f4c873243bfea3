package net.prisario.gl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full-screen quad the renderers draw, as a triangle strip: bottom left, bottom right, top
 * left, top right.
 */
public class MatrixUtils {
    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Each texture corner pairs with the vertex at the same place in VERTICES.
     */
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * A direct buffer in native order, as GL reads it, at position 0.
     */
    public static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float. GL reads only direct buffers.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * TEXTURE_COORDS turned clockwise by rotation degrees (a multiple of 90), then mirrored.
     */
    public static float[] getTextureCoords(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TEXTURE_COORDS.clone();
        for (int i = 0; i < coords.length; i += 2) {
            // Each turn maps (s, t) to (1 - t, s), so four turns return to the start. A rotation
            // of 450 gives one turn.
            for (int turn = 0; turn < RotationUtils.fromDegrees(rotation) / 90; turn++) {
                float s = coords[i];
                coords[i] = 1f - coords[i + 1];
                coords[i + 1] = s;
            }
            // Mirroring comes after the turns, so it acts on the turned image.
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
