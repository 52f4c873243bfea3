/*
 * Records uncaught exceptions as text files. init saves the previous default handler, installs the
 * singleton in its place and sets crashDir to an error folder inside the app-named directory on
 * external storage. On a crash, saveReport writes the time, device model and stack traces through
 * prepareFile and writeToFile; after a written report, or when no earlier handler exists, the
 * process is killed.
 */
package net.prisario.util;

import android.os.Build;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created eagerly, so getInstance and init always use the same object.
     */
    private static CrashHandler instance = new CrashHandler();
    private String crashDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    private boolean saveReport(Throwable e) {
        boolean r = false;
        if (e != null) {
            StringBuffer report = new StringBuffer();

            String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis()));
            report.append("Time: " + time).append("\n");
            report.append("Phone :" + Build.MODEL).append("\n");
            report.append("Exception: " + stackTraceToString(e));

            // Named by the report's second-resolution timestamp, so two crashes in one second
            // share a file and prepareFile's delete lets the later replace the earlier.
            String logFileName = "crash-" + time + ".txt";
            r = writeToFile(report.toString(), crashDir + logFileName);
        }
        return r;
    }

    public String stackTraceToString(Throwable throwable) {

        String error;
        PrintWriter printWriter = null;
        StringWriter stringWriter = null;

        try {

            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);

            // The first trace already includes its causes, and the loop then appends each cause's
            // own full trace as well; any exception while printing yields null.
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            error = stringWriter.toString();

        } catch (Exception e1) {
            error = null;
            e1.printStackTrace();
        } finally {
            closeQuietly(printWriter);
            closeQuietly(stringWriter);
        }

        return error;
    }

    /**
     * Swallows any exception from close; a null resource is skipped.
     */
    public void closeQuietly(Closeable resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (Exception ignore) {
        }
    }

    public void init(final String appName) {
        // Saved before replacing, so uncaughtException can still pass crashes on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);
        crashDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appName
                + File.separator + "error" + File.separator;
    }

    /**
     * Returns false when the file could not be made or written.
     */
    public boolean writeToFile(String content, String fileName) {
        boolean written = false;
        if (prepareFile(fileName)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                // Uses the platform default charset.
                fos.write(content.getBytes());
                written = true;
            } catch (Exception ignore) {
            } finally {
                closeQuietly(fos);
            }
        }
        return written;
    }

    /**
     * Makes missing parent directories and deletes an existing file so createNewFile can succeed;
     * returns whether a new empty file was made, so failures of mkdirs or delete surface only as
     * false.
     */
    public boolean prepareFile(String fileName) {
        File f = new File(fileName);
        File parent = f.getParentFile();

        if (null != parent) {
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }

        if (f.exists()) {
            f.delete();
        }

        boolean r = false;
        try {
            r = f.createNewFile();
        } catch (IOException ignore) {
        }
        return r;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // When no report could be written, the previous handler gets the crash instead.
        if (!saveReport(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
