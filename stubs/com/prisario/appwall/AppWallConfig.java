// Stand-in for the app wall service, which is not rebuilt here: the settings are kept and nothing
// reads them.
package com.prisario.appwall;

public class AppWallConfig {
    boolean autoPopup, logEnabled;
    int style;

    public AppWallConfig setAutoPopup(boolean autoPopup) {
        this.autoPopup = autoPopup;
        return this;
    }

    public AppWallConfig setStyle(int style) {
        this.style = style;
        return this;
    }

    public AppWallConfig setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        return this;
    }
}
