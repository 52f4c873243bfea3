// Stand-in for the ad service, which is not rebuilt here: there is never an ad to show.
package com.prisario.ads;

import android.app.Activity;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void showAd(Activity activity, int slot, int delayMillis) {
    }

    /**
     * With no exit ad to show, the exit goes on at once.
     */
    public void showExitAd(Activity activity, Runnable onExit) {
        onExit.run();
    }
}
