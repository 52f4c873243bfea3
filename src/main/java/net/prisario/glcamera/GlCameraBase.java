/*
 * Drives a GLSurfaceView as an OpenGL ES 2.0 renderer whose textures pass through a filter chain
 * built from FeatureFlags. Calls from other threads queue their GL work onto the view's render
 * thread and then request a redraw, so the chain is built, resized and destroyed only on that
 * thread. captureFrame renders a bitmap offscreen at its own size and reads the pixels back into a
 * new bitmap. It then restores the view-sized viewport and chain size before handing the result to
 * onBitmapReady. Subclasses supply the per-frame drawing.
 */
package net.prisario.glcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import net.prisario.gl.filter.core.FilterChain;
import net.prisario.gl.filter.core.effect.FeatureItem;
import net.prisario.gl.util.MatrixUtils;
import net.prisario.gl.util.PictureSaver;
import net.prisario.gl.util.TextureUtils;
import net.prisario.util.FeatureFlags;

abstract class GlCameraBase implements GLSurfaceView.Renderer {
    protected Context context;
    final GLSurfaceView glView;
    /**
     * Size and offset the filter chain renders at; updateFilterSize pushes them to the chain.
     */
    int width, height, offsetX, offsetY;
    /**
     * viewWidth and viewHeight become the render size through updateViewport.
     */
    int viewWidth, viewHeight, previewWidth, previewHeight;
    int textureId = -1;
    final FloatBuffer vertexBuffer;
    final FloatBuffer textureBuffer;
    final FloatBuffer photoBuffer;
    PictureSaver task;
    /**
     * Stays null when FeatureFlags returns no features, so callers check it before use.
     */
    FilterChain filterChain;
    List<FeatureItem> filters;
    int activeIndex = -1;


    GlCameraBase(Context context, GLSurfaceView view) {

        this.context = context;
        this.glView = view;

        // GL reads vertex data from direct buffers in native byte order, at four bytes per float.
        // Position is reset to 0 after the put so reads start at the first element.
        vertexBuffer = ByteBuffer.allocateDirect(MatrixUtils.VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(MatrixUtils.VERTICES).position(0);
        textureBuffer = ByteBuffer.allocateDirect(MatrixUtils.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(MatrixUtils.TEXTURE_COORDS).position(0);
        // A photo is drawn upside down into the framebuffer, so that captureBitmap's flip sets it
        // upright again.
        photoBuffer = MatrixUtils.toBuffer(MatrixUtils.getTextureCoords(0, false, true));

        // The client version must be set before setRenderer, and the render mode only after it.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Frames are drawn only when requestRender is called, not continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    /**
     * Must run on the GL thread with a current context, since it draws bitmap through the filter
     * chain into the bound framebuffer and reads it back.
     * Returns null if the read throws GLException.
     */
    private Bitmap captureBitmap(int x, int y,int width, int height, Bitmap bitmap) {
        // The bitmap goes into a temporary texture that is deleted as soon as the chain has drawn
        // it.
        int[] texture = {TextureUtils.prepareBitmap(bitmap, -1, true)};
        filterChain.onDrawFrame(texture[0], vertexBuffer, photoBuffer);
        GLES20.glDeleteTextures(1, texture, 0);
        Bitmap bmp = null;
        // One int per pixel, since glReadPixels with RGBA and unsigned bytes writes four bytes for
        // each pixel.
        int[] pixelBuffer = new int[width * height];
        int[] resultBuffer = new int[width * height];
        IntBuffer intBuffer = IntBuffer.wrap(pixelBuffer);
        intBuffer.position(0);
        try {
            GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
            // Swap red and blue channels and flip the image vertically
            int offset1, offset2;
            for (int i = 0; i < height; i++) {
                offset1 = i * width;
                // Row i lands in row height-1-i; with height 4, row 0 goes to row 3 and row 3 to
                // row 0.
                offset2 = (height - i - 1) * width;
                for (int j = 0; j < width; j++) {
                    int texturePixel = pixelBuffer[offset1 + j];
                    // The bytes in bits 16–23 and 0–7 trade places while the other two stay put.
                    // For example, 0x11223344 gives blue 0x22 and red 0x00440000, and the kept
                    // part 0x11003300 combines into 0x11443322.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    resultBuffer[offset2 + j] = pixel;
                }
            }
            bmp = Bitmap.createBitmap(resultBuffer, width, height, Bitmap.Config.ARGB_8888);

        } catch (GLException e) {
            return null;
        }

        return bmp;
    }

    /**
     * Does nothing until a chain exists, for example before rebuildFilters has run or when there
     * are no features.
     */
    protected void updateFilterSize() {
        if (filterChain != null) {
            filterChain.onOutputSizeChanged(width, height);
            filterChain.setOffset(offsetX, offsetY);
        }
    }

    protected void onBitmapReady(Bitmap bitmap) {
    }

    public void onResume() {
    }

    protected void cancelTask() {
        // Does nothing when no task has been set; otherwise the task is cancelled with true passed
        // as the argument.
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * The bitmap is drawn through the filter chain into a framebuffer of its own size and read back
     * on the GL thread, and onBitmapReady is called from that thread, possibly with null.
     */
    void captureFrame(final Bitmap bitmap) {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int[] frame = new int[1], frameTexture = new int[1];
                // The chain is sized to the bitmap before drawing so its output fills the
                // bitmap-sized framebuffer.
                filterChain.onOutputSizeChanged(w, h);
                TextureUtils.createFrameBuffer(w, h, frame, frameTexture);
                Bitmap capture = captureBitmap(0,0,w, h, bitmap);
                // Rebinding framebuffer 0 sends later frames back to the view. The capture changed
                // the viewport and chain size, so both are restored to width and height.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glDeleteFramebuffers(1, frame, 0);
                GLES20.glDeleteTextures(1, frameTexture, 0);
                GLES20.glViewport(0, 0, width, height);
                updateFilterSize();
                // Runs on the GL thread, and capture is null if the pixel read threw.
                onBitmapReady(capture);
            }
        });
    }

    public void onPause() {
    }

    public void onDestroy() {
        cancelTask();
    }

    protected void updateViewport() {
        // Makes the view size the render size and propagates it to the chain.
        width = viewWidth;
        height = viewHeight;
        updateFilterSize();
    }

    public void releaseFilters() {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(filterChain != null) {
                    filterChain.destroy();
                }
            }
        });
        // The redraw request lets the render thread run the queued destroy.
        glView.requestRender();
    }

    public void rebuildFilters() {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filterChain != null) {
                    filterChain.destroy();
                }
                // The reference is cleared first, so an empty feature list leaves no chain rather
                // than a destroyed one.
                filterChain = null;
                filters = FeatureFlags.getFeatures();
                if (filters.size() > 0) {
                    filterChain = new FilterChain(filters);
                }
                if (filterChain != null) {
                    // Initialising on the GL thread gives the chain a current context for its GL
                    // resources.
                    filterChain.init();
                }
                // The new chain receives the current size and offset, since it was built without
                // them.
                updateFilterSize();
            }
        });
        // Triggers a render, so the queued rebuild runs and the next frame uses the new chain.
        glView.requestRender();
    }
}
