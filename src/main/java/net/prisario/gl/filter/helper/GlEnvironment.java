package net.prisario.gl.filter.helper;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Logs the GL context when the surface is created, and loads the shaders that every renderer uses.
 */
public class GlEnvironment {
    private static final String TAG = "GlEnvironment";

    public static void init(GL10 gl) {
        // Takes the GL10 from surface creation. This only logs.
        Log.i(TAG, gl.glGetString(GL10.GL_RENDERER) + ": " + gl.glGetString(GL10.GL_VERSION));
    }

    /**
     * Compiles and links the two shaders. Returns 0, with the compiler's log, when either fails.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Program 0 is never valid, so callers can test for it.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Attached shaders are only marked for deletion and live on with the program. Deleting
        // them here frees them when the program goes.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A failed link returns 0 with its log, as a failed compile does.
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Draws the quad of four vertices as a triangle strip with the program in use, its uniforms
     * and texture already set.
     */
    public static void drawQuad(int position, int coordinate, FloatBuffer vertices, FloatBuffer textureCoords) {
        // glVertexAttribPointer reads from the buffer's current position, so it is reset first.
        // Two floats per vertex means eight floats for the four vertices.
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(position);
        textureCoords.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(coordinate);
        // Four vertices in strip order give two triangles. This needs the vertex order that
        // MatrixUtils uses.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after drawing, so the next program does not read these arrays through its own
        // attribute indices.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    private static int loadShader(int type, String source) {
        // Returns 0 when compiling fails, with the log.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
