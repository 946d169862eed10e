/*
 * Application entry class that, on start, loads the server configuration for the resolved channel,
 * resets two stored flags and installs a logging crash handler. It keeps a static slot for the
 * shared IGateHost, which BleManager fills. It also keeps a list of open activities, which exit
 * finishes before ending the process.
 */
package com.tw.soldeno;

import android.app.Activity;

import cn.soltefen.ble.IGateHost;

import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.ServerConfig;
import com.tw.soldeno.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的启动类
 *
 */
public class SoldeNoApplication extends MyApplication {

	private static final String TAG = SoldeNoApplication.class.getSimpleName();
	public List<Activity> activities = new ArrayList<Activity>();
	public static IGateHost iGateManager;

	public static SoldeNoApplication app;

	public static IGateHost getmIgate() {
		return iGateManager;
	}

	public static void setmIgate(IGateHost mIgate) {
		iGateManager = mIgate;
	}

	/**
	 * An activity that is already listed is not added again, so repeated registration keeps one
	 * entry for it.
	 */
	public void addActivity(Activity activity) {
		if (activities != null) {
			if (!activities.contains(activity))
				activities.add(activity);
		}
	}

	/**
	 * 退出程序
	 */
	public void exit() {
		if (activities != null) {
			try {
				for (Activity activity : activities) {
					if (activity != null)
						activity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This sits in finally so the process ends even when finishing an activity throws.
				System.exit(0);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		
		String appChannel = getAppChannel();
		Logger.i("APPChannel", "APPChannel:" + appChannel);
		ServerConfig.loadServerConfig(appChannel);
		// These are reset on every process start, so a connected flag stored by an earlier run is
		// not carried over.
		PreferenceStore.getInstance().setStringValue("time_over","0");
		PreferenceStore.getInstance().setBooleanValue("bluetooth_is_connected",false);
		// Uncaught exceptions are logged, then handed on to the previous default handler, which
		// ends the process as before.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Logger.e(thread.getName(), ex);
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, ex);
				}
			}

		});
	}

	

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
