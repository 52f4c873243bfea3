/*
 * Runs SurfaceTextureRenderer through surface creation, a resize and one frame. GLES20 is replaced
 * by a Robolectric shadow that counts glDrawArrays calls, and the test expects exactly one draw
 * for that frame.
 */
package net.prisario.glcamera;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceTextureRendererTest.CountingGLES20.class)
public class SurfaceTextureRendererTest {

    /**
     * GLES20 as Robolectric plays it, counting the draws.
     */
    @Implements(GLES20.class)
    public static class CountingGLES20 extends ShadowGLES20 {
        /**
         * Static because the shadowed methods are static. It keeps its value between tests, so
         * each test resets it before use.
         */
        static int draws;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws++;
        }
    }

    @Test
    public void aCreatedSurfaceDrawsEachFrame() {
        // A GL10 whose every method does nothing and returns null; only the GLES20 draw calls are
        // counted.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        SurfaceTextureRenderer renderer = new SurfaceTextureRenderer();
        CountingGLES20.draws = 0;
        // The calls follow GLSurfaceView's order: created, then changed to 720 by 1280, then one
        // frame.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 720, 1280);
        renderer.onDrawFrame(gl);
        assertEquals(1, CountingGLES20.draws);
    }
}
