/*
 * Stores the running Application in a static field so the static getters can read the display
 * size, then sets up crash handling and the SDK with logging, analytics, update checks, rating and
 * the exit dialog turned on.
 */
package net.prisario.camera;

import android.support.multidex.MultiDexApplication;

import com.prisario.sdk.SdkConfig;
import com.prisario.sdk.SdkManager;

import net.prisario.util.CrashHandler;

public class App extends MultiDexApplication {
	/**
	 * Set only in onCreate, so the static getters throw a NullPointerException if they are called
	 * before the Application is created.
	 */
	private static App instance;
	public static int getScreenWidth(){
		return instance.getResources().getDisplayMetrics().widthPixels;
	}
	public static int getScreenHeight(){
		return instance.getResources().getDisplayMetrics().heightPixels;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init("Camera");
		SdkManager.getInstance().init(getApplicationContext(), new SdkConfig().setLogEnabled(true).setAnalyticsEnabled(true)
				.setUpdateCheckEnabled(true).setRateEnabled(true).setExitDialogEnabled(true).setTestMode(false));
	}
}
