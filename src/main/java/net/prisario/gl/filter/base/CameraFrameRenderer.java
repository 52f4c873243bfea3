/*
 * Samples the camera's external texture through a 4x4 texture transform and draws it either to the
 * screen or into its own offscreen 2D texture, which 2D-texture filters can then read. init must
 * run on the GL thread with a current context before any draw. onInputSizeChanged must come before
 * the first onDrawToTexture, since that call sizes the offscreen buffer lazily from it. The
 * transform set by setTextureTransformMatrix is uploaded on every draw.
 */
package net.prisario.gl.filter.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.prisario.gl.filter.helper.GlEnvironment;
import net.prisario.gl.util.MatrixUtils;
import net.prisario.gl.util.TextureUtils;

/**
 * Draws the camera's external texture through the SurfaceTexture's transform, either to the
 * screen or, for a filter to read, into an offscreen texture of the input size.
 */
public class CameraFrameRenderer {
    /**
     * The two-component coordinates from drawQuad fill a vec4 attribute with z 0 and w 1, so any
     * translation in the transform is applied.
     */
    private static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}\n";
    /**
     * The camera texture is GL_TEXTURE_EXTERNAL_OES, which can only be read with this extension
     * and a samplerExternalOES.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private final FloatBuffer vertexBuffer = MatrixUtils.toBuffer(MatrixUtils.VERTICES);
    private final FloatBuffer textureBuffer = MatrixUtils.toBuffer(MatrixUtils.TEXTURE_COORDS);
    /**
     * Replaced through setTextureTransformMatrix, which stores the caller's array itself, so later
     * writes to that array show in the next draw.
     */
    private float[] transformMatrix = new float[16];
    private int program, position, coordinate, transform, sampler;
    private int inputWidth, inputHeight, displayWidth, displayHeight;
    private int[] frameBuffer, frameTexture;

    public void init() {
        // Attribute and uniform locations are looked up once here and reused by every draw.
        program = GlEnvironment.loadProgram(VERTEX, FRAGMENT);
        position = GLES20.glGetAttribLocation(program, "position");
        coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        transform = GLES20.glGetUniformLocation(program, "textureTransform");
        sampler = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public void onInputSizeChanged(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void onDisplaySizeChanged(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void initFrameBuffers(int width, int height) {
        // Existing buffers are freed first, so repeated calls don't leave old framebuffers and
        // textures behind.
        destroyFrameBuffers();
        frameBuffer = new int[1];
        frameTexture = new int[1];
        TextureUtils.createFrameBuffer(width, height, frameBuffer, frameTexture);
        // createFrameBuffer leaves the new framebuffer bound, so the default one is restored here.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void destroyFrameBuffers() {
        // With nothing allocated this does nothing, so it can be called more than once.
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }

    public void setTextureTransformMatrix(float[] matrix) {
        transformMatrix = matrix;
    }

    /**
     * Draws to the screen with the coordinates given, which turn the frame upright.
     */
    public void onDrawFrame(int texture, FloatBuffer vertices, FloatBuffer textureCoords) {
        GLES20.glViewport(0, 0, displayWidth, displayHeight);
        draw(texture, vertices, textureCoords);
    }

    /**
     * Draws the frame as it is into the offscreen texture, made at the input size when missing,
     * and returns that texture.
     */
    public int onDrawToTexture(int texture) {
        // The buffer is built only once, at the input size known at that moment. A later input
        // size change is not picked up here unless destroyFrameBuffers or initFrameBuffers is
        // called.
        if (frameBuffer == null) {
            initFrameBuffers(inputWidth, inputHeight);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // The viewport matches the texture size, so the quad fills it exactly; a 1280x720 input
        // draws into all of a 1280x720 texture.
        GLES20.glViewport(0, 0, inputWidth, inputHeight);
        draw(texture, vertexBuffer, textureBuffer);
        // The default framebuffer is bound again, so callers drawing afterwards reach the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTexture[0];
    }

    private void draw(int texture, FloatBuffer vertices, FloatBuffer textureCoords) {
        GLES20.glUseProgram(program);
        // Uploaded on each draw so that a new matrix set per frame takes effect.
        GLES20.glUniformMatrix4fv(transform, 1, false, transformMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(sampler, 0);
        GlEnvironment.drawQuad(position, coordinate, vertices, textureCoords);
        // Leaves unit 0 with no external texture bound once the quad is drawn.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
