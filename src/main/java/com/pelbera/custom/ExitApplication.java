package com.pelbera.custom;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 单例模式的Activity管理，退出时关闭所有记录的Activity
 * 
 */
public class ExitApplication {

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
	 * 添加Activity到容器中（已关闭的Activity顺便移除，同一个Activity只记录一次）
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// 清理已经finish的Activity，避免容器一直变大
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 遍历所有Activity并finish，然后清空容器
	 */
	public synchronized void exit() {
		// 先复制一份，防止finish过程中有人再往容器里加
		List<Activity> list = new LinkedList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

}
