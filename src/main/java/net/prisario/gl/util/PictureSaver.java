package net.prisario.gl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap it is given as a JPEG to the path, then lets the gallery see the file. The
 * result is the path written, or null when nothing was.
 */
public class PictureSaver extends AsyncTask<Bitmap, Void, String> {
    private final Context context;
    private final String path;

    public PictureSaver(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // A null path or bitmap writes nothing. Only the first bitmap is used.
        if (path == null || bitmaps[0] == null) {
            return null;
        }
        // Opening the file truncates it. The try block closes it on every path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 95. When compress returns false, the result is null.
            return bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 95, out) ? path : null;
        } catch (IOException e) {
            Log.e("PictureSaver", "cannot write " + path, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String saved) {
        // Runs on the main thread. Subclasses must call super to keep the scan.
        if (saved != null) {
            MediaScannerConnection.scanFile(context, new String[]{saved}, new String[]{"image/jpeg"}, null);
        }
    }
}
