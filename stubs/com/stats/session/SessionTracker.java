// Stand-in for the session statistics service, which is not rebuilt here: nothing is recorded.
package com.stats.session;

import android.content.Context;

public class SessionTracker {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
