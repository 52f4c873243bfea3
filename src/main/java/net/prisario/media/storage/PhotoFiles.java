package net.prisario.media.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoFiles {

    /**
     * The next photo's file, named by the time to the millisecond, in the shared camera folder.
     * Returns null when that folder cannot be made.
     */
    public static File getOutputFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Naming to the millisecond keeps two shots in the same second apart. Locale.US keeps the
        // digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + time + ".jpg");
    }
}
