package net.prisario.gl.util;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Creates the textures and framebuffers that the camera preview and the filters draw with. Every
 * method must run on the GL thread.
 */
public class TextureUtils {

    /**
     * An external texture for the camera's SurfaceTexture.
     */
    public static int createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        // Leaves the new texture bound.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // External textures accept only these filters and clamp-to-edge wrapping, so one parameter
        // set fits both targets.
        setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return texture[0];
    }

    /**
     * Loads the bitmap into the 2D texture, or into a new one when texture is -1, and returns that
     * texture. With recycle true the bitmap is recycled once loaded.
     */
    public static int prepareBitmap(Bitmap bitmap, int texture, boolean recycle) {
        int[] textures = {texture};
        if (texture == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setParameters(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // The bitmap must fit inside the existing texture, which keeps its old size.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            // GL keeps its own copy, but the bitmap must not be used after this.
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Makes a framebuffer drawing into a new empty texture of the given size, and leaves it bound.
     * Their names go to frame[0] and texture[0].
     */
    public static void createFrameBuffer(int width, int height, int[] frame, int[] texture) {
        GLES20.glGenFramebuffers(1, frame, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        setParameters(GLES20.GL_TEXTURE_2D);
        // Null data reserves the storage without filling it. At 4 bytes a pixel, 1080 by 1920
        // takes 8,294,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        // Left bound. Callers bind 0 again when they are done.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
    }

    private static void setParameters(int target) {
        // No mipmaps and clamp-to-edge, since GLES 2 treats a non-power-of-two texture that has
        // mipmap filtering or repeat wrapping as incomplete.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
