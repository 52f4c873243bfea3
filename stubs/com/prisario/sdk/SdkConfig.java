// Stand-in for the maker's SDK, a service that is not rebuilt here: the settings are kept and
// nothing reads them.
package com.prisario.sdk;

public class SdkConfig {
    boolean logEnabled, analyticsEnabled, updateCheckEnabled, rateEnabled, exitDialogEnabled, testMode;

    public SdkConfig setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        return this;
    }

    public SdkConfig setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
        return this;
    }

    public SdkConfig setUpdateCheckEnabled(boolean enabled) {
        updateCheckEnabled = enabled;
        return this;
    }

    public SdkConfig setRateEnabled(boolean enabled) {
        rateEnabled = enabled;
        return this;
    }

    public SdkConfig setExitDialogEnabled(boolean enabled) {
        exitDialogEnabled = enabled;
        return this;
    }

    public SdkConfig setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }
}
