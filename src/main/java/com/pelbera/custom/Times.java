/*
 * Runs the same one-second countdown as PinCodes, but with no button. A single Runnable on a
 * main-looper Handler decrements num and reposts itself while num stays above 0.
 */
package com.pelbera.custom;

import android.os.Handler;
import android.os.Looper;

/**
 * 单例模式的后台倒计时
 * 页面暂停时接过PinCodes剩余的秒数继续每秒减一，
 * 页面重新显示时调用者取回num交给PinCodes，并把num置0（本计时在下一秒停止）。
 * 
 */
public class Times {

	/** 剩余秒数，每秒更新；为0时停止 */
	public int num;

	private Handler handler;

	private static Times instance;

	private Times() {

	}

	public static synchronized Times getInstance() {
		if (instance == null) {
			instance = new Times();
		}
		return instance;
	}

	// 每秒执行一次
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 计时结束或外部已经置0时停止
			if (--num > 0) {
				getHandler().postDelayed(this, 1000);
			} else {
				num = 0;
			}
		}
	};

	/**
	 * 从time秒开始倒计时，time不大于0时不计时
	 * 
	 * @param time 秒数
	 */
	public void Time(int time) {
		// 去掉之前的计时，避免同时有两个计时
		getHandler().removeCallbacks(runnable);
		// Unlike PinCodes, callbacks are removed before this check, so Time(0) stops a running
		// countdown at once.
		if (time <= 0) {
			num = 0;
			return;
		}
		num = time;
		getHandler().postDelayed(runnable, 1000);
	}

	// 主线程的Handler
	private Handler getHandler() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

}
