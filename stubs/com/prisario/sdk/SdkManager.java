// Stand-in for the maker's SDK, a service that is not rebuilt here: it keeps its settings and puts
// nothing into the layouts it is given.
package com.prisario.sdk;

import android.content.Context;
import android.widget.RelativeLayout;

public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    private SdkConfig config;

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context, SdkConfig config) {
        this.config = config;
    }

    public void attach(RelativeLayout layout) {
    }
}
