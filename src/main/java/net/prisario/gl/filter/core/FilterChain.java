package net.prisario.gl.filter.core;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

import net.prisario.gl.filter.core.effect.FeatureItem;
import net.prisario.gl.util.MatrixUtils;
import net.prisario.gl.util.TextureUtils;

/**
 * Draws its items in order, each into an offscreen framebuffer that the next one reads, and the
 * last into the framebuffer that was bound when onDrawFrame was called.
 */
public class FilterChain {
    private final List<FeatureItem> items;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * These start empty so destroyFrameBuffers can run before any size is set. Deleting a count of
     * 0 does nothing.
     */
    private int[] frameBuffers = new int[0];
    private int[] frameTextures = new int[0];

    public FilterChain(List<FeatureItem> items) {
        this.items = items;
        vertexBuffer = MatrixUtils.toBuffer(MatrixUtils.VERTICES);
        textureBuffer = MatrixUtils.toBuffer(MatrixUtils.TEXTURE_COORDS);
    }

    public void init() {
        for (FeatureItem item : items) {
            item.init();
        }
    }

    public void destroy() {
        for (FeatureItem item : items) {
            item.destroy();
        }
        destroyFrameBuffers();
    }

    /**
     * Sizes every item and makes one framebuffer of that size for each item but the last.
     */
    public void onOutputSizeChanged(int width, int height) {
        destroyFrameBuffers();
        // Items must hold at least one. An empty list makes this -1 and throws. With one item, no
        // framebuffer is made.
        frameBuffers = new int[items.size() - 1];
        frameTextures = new int[items.size() - 1];
        // Reused for each item. The names are copied out before the next call overwrites them.
        int[] frame = new int[1], texture = new int[1];
        for (int i = 0; i < items.size(); i++) {
            items.get(i).onOutputSizeChanged(width, height);
            if (i < frameBuffers.length) {
                TextureUtils.createFrameBuffer(width, height, frame, texture);
                frameBuffers[i] = frame[0];
                frameTextures[i] = texture[0];
            }
        }
        // createFrameBuffer leaves the last one bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Only the last item draws at the offset; the others fill their framebuffers.
     */
    public void setOffset(int offsetX, int offsetY) {
        // Throws on an empty list, like onOutputSizeChanged.
        items.get(items.size() - 1).setOffset(offsetX, offsetY);
    }

    /**
     * The first item reads the texture through the coordinates given; the others read the
     * previous framebuffer as it is.
     */
    public void onDrawFrame(int texture, FloatBuffer vertices, FloatBuffer textureCoords) {
        int[] target = new int[1];
        // Read before any binding, so the last item lands where the caller meant to draw. The
        // caller's binding is still in place after the loop.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        for (int i = 0; i < items.size(); i++) {
            // With three items, item 0 draws to buffer 0, item 1 to buffer 1, and item 2 to the
            // target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, i < frameBuffers.length ? frameBuffers[i] : target[0]);
            if (i == 0) {
                items.get(i).onDrawFrame(texture, vertices, textureCoords);
            } else {
                // Uses the plain quad, so the rotation and flip in textureCoords apply only once,
                // at the first item.
                items.get(i).onDrawFrame(frameTextures[i - 1], vertexBuffer, textureBuffer);
            }
        }
    }

    private void destroyFrameBuffers() {
        GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
        GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
        frameBuffers = new int[0];
        frameTextures = new int[0];
    }
}
