/*
 * Renders camera frames that arrive through a SurfaceTexture bound to the input texture. Each
 * frame, the latest image is latched and its transform matrix is handed to the drawer. Without a
 * filter the drawer draws straight to the surface. With a filter the drawer renders into its own
 * framebuffers and the filter draws the resulting texture. Size changes reach both the filter and
 * the drawer, and the drawer keeps framebuffers only while a filter is set.
 */
package net.prisario.glcamera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.gl.filter.base.CameraFrameRenderer;
import net.prisario.gl.filter.helper.GlEnvironment;
import net.prisario.gl.util.TextureUtils;

public class SurfaceTextureRenderer extends BaseTextureRenderer {

    private SurfaceTexture surfaceTexture;
    public static int frameWidth = -1;
    public static int frameHeight = -1;
    private CameraFrameRenderer drawer = new CameraFrameRenderer();

    @Override
    protected void updateFilterSize() {
        // The drawer's framebuffers exist only while a filter needs an intermediate texture;
        // without one they are released.
        super.updateFilterSize();
        drawer.onDisplaySizeChanged(width, height);
        if (filter != null) {
            drawer.initFrameBuffers(offsetX, offsetY);
        } else {
            drawer.destroyFrameBuffers();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until onSurfaceCreated has made the SurfaceTexture.
        if (surfaceTexture != null) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // updateTexImage must run before getTransformMatrix, because the matrix belongs to the
            // image just latched.
            surfaceTexture.updateTexImage();
            float[] mtx = new float[16];
            surfaceTexture.getTransformMatrix(mtx);
            drawer.setTextureTransformMatrix(mtx);
            if (filter == null) {
                drawer.onDrawFrame(inputTexture, vertexBuffer, textureBuffer);
            } else {
                // The drawer renders the camera frame into an offscreen texture, which becomes the
                // filter's input.
                int textureId = drawer.onDrawToTexture(inputTexture);
                filter.onDrawFrame(textureId, vertexBuffer, textureBuffer);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport and stored size follow the new surface, and updateFilterSize then resizes
        // the filter and drawer.
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        updateFilterSize();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GlEnvironment.init(gl);
        // The drawer's GL resources and the camera's input texture are created after the context is
        // up, and are recreated each time the surface is created.
        drawer.init();
        inputTexture = TextureUtils.createTexture();
        // The SurfaceTexture wraps the newly created texture name, so frames sent to it become
        // readable through inputTexture.
        surfaceTexture = new SurfaceTexture(inputTexture);
    }
}
