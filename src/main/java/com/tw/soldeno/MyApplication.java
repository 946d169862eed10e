/*
 * Base application class that records itself as a process-wide instance when created and sets the
 * log level. It also resolves a channel name from the manifest meta-data, falling back to a
 * default.
 */
package com.tw.soldeno;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tw.soldeno.util.Logger;

public abstract class MyApplication extends Application {

	private static final String TAG = MyApplication.class.getSimpleName();

	public static MyApplication instance;

	public static MyApplication getInstance() {
		// Before onCreate has run, instance is still null; it is logged and returned as null.
		if (instance == null) {
			Log.d(TAG, "");
		}
		return instance;
	}

	
	protected String getAppChannel() {
		String result = getApplicationMetaValue("UMENG_CHANNEL");
		// A key missing from the bundle gives null, which isEmpty also catches. A value containing
		// '{' is treated as unset too, so both cases fall back to "beta".
		if (TextUtils.isEmpty(result) || result.indexOf('{') != -1) {
			result = "beta";
			Logger.w(TAG, "The channel name does not init, default is '"
					+ result + "' ");
		}
		Logger.i(TAG, "appChannelName: " + result);
		return result;
	}

	
	public String getApplicationMetaValue(String name) {
		String result = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				result = appInfo.metaData.getString(name);
				Logger.e(TAG, "result=" + result);
			}
		} catch (Exception e) {
			Logger.w(TAG, "Load channel name fail.", e);
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Logger.setLogLevel(Log.INFO);
	}
}
