/*
 * Checks CrashHandler as the default uncaught exception handler. A crash must write a report under
 * Camera/error on external storage and end the process with status 0. When no report can be
 * written, the crash must go to the handler that was set before init. The crash helper turns the
 * handler's System.exit into a returned message, so the test JVM survives.
 */
package net.prisario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Hands the crash to the handler and returns how the process would have ended, or null when it
     * was not ended: the handler's exit is stopped here.
     */
    private static String crash(Thread.UncaughtExceptionHandler handler, Throwable e) {
        // checkPermission allows everything, so the test can still set and clear the security
        // manager; only exit is refused, with its status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), e);
            return null;
        } catch (SecurityException exit) {
            return exit.getMessage();
        } finally {
            // Cleared in finally so the refusing manager never outlives one crash call, even if
            // the handler throws something else.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void uncaughtExceptionWritesACrashReportUnderCameraError() throws Exception {
        // App installed the handler when it started.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);
        assertEquals("exit 0", crash(handler, new IllegalStateException("boom", new RuntimeException("cause"))));
        // The folder must hold only this report. Its name is crash- followed by six
        // underscore-separated digit groups and .txt, and its text contains both the exception and
        // its cause.
        File[] reports = new File(Environment.getExternalStorageDirectory(), "Camera/error").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().matches("crash-\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.txt"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("IllegalStateException: boom"));
        assertTrue(report.contains("RuntimeException: cause"));
    }

    @Test
    public void aReportThatCannotBeWrittenGoesToThePreviousHandler() throws Exception {
        // A file where the error folder should be: no report can be written under it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Camera").mkdirs());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Camera/error").createNewFile());
        final Throwable[] passedOn = new Throwable[1];
        // Installed before init so that CrashHandler takes this handler as the one to pass failed
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                passedOn[0] = e;
            }
        });
        CrashHandler.getInstance().init("Camera");
        IllegalStateException boom = new IllegalStateException("boom");
        // Null means exit was never called: the report failed, the crash was passed on unchanged,
        // and the process was not ended.
        assertNull(crash(CrashHandler.getInstance(), boom));
        assertSame(boom, passedOn[0]);
    }
}
