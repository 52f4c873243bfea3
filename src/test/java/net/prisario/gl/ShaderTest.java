/*
 * Checks the GLSL sources kept as static String constants, and the texture coordinates from
 * MatrixUtils. The shader sources are found by reflection, written to temporary files and compiled
 * by the external glslangValidator tool, which must be on the PATH.
 */
package net.prisario.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.prisario.gl.filter.base.CameraFrameRenderer;
import net.prisario.gl.filter.core.effect.FeatureItem;
import net.prisario.gl.filter.factory.FeatureFactory;
import net.prisario.gl.util.MatrixUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ShaderTest {

    /**
     * GLES20 does nothing under Robolectric, so the shaders go to glslangValidator as GLSL ES 1.00.
     */
    @Test
    public void everyShaderCompilesAsGlslEs100() throws Exception {
        int checked = 0;
        // Only static String fields that contain void main count as shaders. Those with
        // gl_Position are saved as .vert and the rest as .frag, because the validator picks the
        // stage from the extension.
        for (Class<?> type : new Class<?>[]{FeatureFactory.class, FeatureItem.class, CameraFrameRenderer.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                field.setAccessible(true);
                String source = (String) field.get(null);
                if (!source.contains("void main")) {
                    continue;
                }
                File file = File.createTempFile(field.getName() + "-", source.contains("gl_Position") ? ".vert" : ".frag");
                file.deleteOnExit();
                // Prepending #version 100 makes the validator check the source against GLSL ES
                // 1.00 rules.
                Files.write(file.toPath(), ("#version 100\n" + source).getBytes(StandardCharsets.UTF_8));
                Process validator = new ProcessBuilder("glslangValidator", file.getPath()).redirectErrorStream(true).start();
                // The output is read to its end before waitFor, so a long log cannot fill the pipe
                // and stall the process. A failure message names the class, the field and the log.
                String log = new String(readAll(validator), StandardCharsets.UTF_8);
                assertEquals(type.getSimpleName() + "." + field.getName() + ": " + log, 0, validator.waitFor());
                checked++;
            }
        }
        // Exactly seven shaders are expected, so adding or removing one in these classes means
        // changing this count.
        assertEquals(7, checked);
    }

    private static byte[] readAll(Process process) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = process.getInputStream().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void textureCoordinatesTurnClockwiseThenMirror() {
        // A quarter turn with no flips; a delta of 0 demands exact values.
        assertArrayEquals(new float[]{1, 0, 1, 1, 0, 0, 0, 1}, MatrixUtils.getTextureCoords(90, false, false), 0f);
        // Half a turn and a mirror across make the vertical flip.
        assertArrayEquals(new float[]{0, 1, 1, 1, 0, 0, 1, 0}, MatrixUtils.getTextureCoords(180, true, false), 0f);
    }
}
