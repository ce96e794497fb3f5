/*
 * Shared helper with no state and two checks: whether the device has an active network that is
 * connected, and whether a service with a given full class name is among the running services.
 */
package com.pelbera.custom;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


/**
 * 单例模式的网络、服务状态判断
 * 
 */
public class Internet {

	private static Internet instance;

	private Internet() {
	}

	public static synchronized Internet getInstance() {
		if (instance == null) {
			instance = new Internet();
		}
		return instance;
	}

	/**
	 * 判断是否有可用网络（当前有活动的网络并且已连接）
	 * 
	 * @param context
	 * @return true 有网络
	 */
	public boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that case counts
		// as no network.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * 判断服务是否正在运行
	 * 
	 * @param className 服务的完整类名，如 com.pelbera.custom.MyService
	 * @param context
	 * @return true 正在运行
	 */
	public boolean isWorked(String className, Context context) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list. The match is on the full class name, so a
		// simple class name never matches.
		for (ActivityManager.RunningServiceInfo info : myManager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
