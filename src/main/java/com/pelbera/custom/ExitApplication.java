/*
 * Keeps one shared list of registered activities, so that exit() can finish all of them in one
 * call and then forget them.
 */
package com.pelbera.custom;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 单例模式的Activity管理，退出时关闭所有记录的Activity
 * 
 */
public class ExitApplication {

	/**
	 * Keeps the order of registration. Entries are removed only by exit().
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private static ExitApplication instance;

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity到容器中
	 */
	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 遍历所有Activity并finish，然后清空容器
	 */
	public synchronized void exit() {
		// addActivity is synchronized on the same instance, so no add can change the list while
		// this loop runs.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

}
