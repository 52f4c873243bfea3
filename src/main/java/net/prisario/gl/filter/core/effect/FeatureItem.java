package net.prisario.gl.filter.core.effect;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.prisario.gl.filter.helper.GlEnvironment;

/**
 * One GLES 2 program that draws a 2D input texture through its fragment shader. The shader reads
 * the input as inputImageTexture at textureCoordinate, the size of one output pixel as texelSize,
 * and its own four values as params.
 */
public class FeatureItem {
    /**
     * Passes the coordinates through unchanged. Any turning is done by the coordinates that
     * onDrawFrame receives.
     */
    private static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";

    private final String fragment;
    /**
     * Kept by reference, so changes to the array show in the next draw.
     */
    private final float[] params;
    private int program;
    /**
     * A uniform the shader never uses gets location -1, and GL ignores uniform calls to -1.
     */
    private int position, coordinate, sampler, texelSize, paramsLocation;
    private int width, height, offsetX, offsetY;

    /**
     * params holds four vec4 values, sixteen floats.
     */
    public FeatureItem(String fragment, float[] params) {
        this.fragment = fragment;
        this.params = params;
    }

    public void init() {
        program = GlEnvironment.loadProgram(VERTEX, fragment);
        position = GLES20.glGetAttribLocation(program, "position");
        coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        sampler = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texelSize = GLES20.glGetUniformLocation(program, "texelSize");
        paramsLocation = GLES20.glGetUniformLocation(program, "params");
    }

    public void destroy() {
        // Deleting program 0 is ignored by GL, so destroy can run twice.
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Draws into whatever framebuffer is bound, over the output size at the offset.
     */
    public void onDrawFrame(int texture, FloatBuffer vertices, FloatBuffer textureCoords) {
        GLES20.glUseProgram(program);
        // In a FilterChain, only the last item has a nonzero offset.
        GLES20.glViewport(offsetX, offsetY, width, height);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(sampler, 0);
        // Must be sized before drawing. A zero width or height makes texelSize infinite.
        GLES20.glUniform2f(texelSize, 1f / width, 1f / height);
        // Reads sixteen floats, so params must hold at least that many.
        GLES20.glUniform4fv(paramsLocation, 4, params, 0);
        GlEnvironment.drawQuad(position, coordinate, vertices, textureCoords);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
