package com.pelbera.custom;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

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
		if (context == null) {
			return false;
		}
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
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
		if (className == null || context == null) {
			return false;
		}
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (myManager == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		if (runningService == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : runningService) {
			if (info.service != null
					&& className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
