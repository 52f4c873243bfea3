// Stand-in for the app wall service, which is not rebuilt here: it offers no apps, and opening the
// wall only says so.
package com.prisario.appwall;

import android.content.Context;
import android.widget.Toast;

public class AppWallManager {
    static AppWallConfig config;

    public static void init(Context context, AppWallConfig appWallConfig) {
        config = appWallConfig;
    }

    /**
     * The count of new apps to show on the button: none.
     */
    public static String getAdvNumText(Context context) {
        return "";
    }

    public static void openAppWall(Context context) {
        Toast.makeText(context, "App wall: no apps to show", Toast.LENGTH_SHORT).show();
    }
}
