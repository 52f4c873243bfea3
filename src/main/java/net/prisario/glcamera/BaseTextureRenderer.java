/*
 * Holds the state a GL renderer shares: surface size and offset, full-quad vertex and
 * texture-coordinate buffers, an optional filter and an input texture name. updateFilterSize
 * passes the size and offset to the filter when one is set.
 */
package net.prisario.glcamera;

import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

import net.prisario.gl.filter.core.effect.FeatureItem;
import net.prisario.gl.util.MatrixUtils;

abstract class BaseTextureRenderer implements GLSurfaceView.Renderer {
    int width, height, offsetX, offsetY;
    FloatBuffer vertexBuffer = MatrixUtils.toBuffer(MatrixUtils.VERTICES);
    FloatBuffer textureBuffer = MatrixUtils.toBuffer(MatrixUtils.TEXTURE_COORDS);
    FeatureItem filter;
    int inputTexture;

    protected void updateFilterSize() {
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
            filter.setOffset(offsetX, offsetY);
        }
    }
}
