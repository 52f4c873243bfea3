// Stand-in for the app wall service, which is not rebuilt here: the count of new apps never
// changes, so the listener is never called.
package com.prisario.appwall;

import android.content.Context;

public class AdvNumObserver {
    private final AdvNumListener listener;

    public AdvNumObserver(AdvNumListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
    }

    public void unregister(Context context) {
    }

    public interface AdvNumListener {
        void onAdvNum(String num);
    }
}
