/*
 * Runs the countdown by posting one Runnable on a main-looper Handler once a second. Btn must be
 * called before Time, because counting() and finish() write to the bound button and read colours
 * from the bound activity. The public num is the value handed to and from Times.
 */
package com.pelbera.custom;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RadioButton;

import com.pelbera.kshyapp.R;

/**
 * 单例模式的验证码按钮倒计时
 * 计时中按钮不可点击并显示剩余秒数，计时结束恢复为“获取验证码”。
 * 页面暂停时由调用者把num交给Times并把num置0（本计时在下一秒停止），
 * 页面重新显示时再从Times取回num重新开始。
 * 
 */
public class PinCodes {

	/** 剩余秒数，每秒更新；外部置0时计时在下一秒停止 */
	public int num;

	private RadioButton btn;
	private Activity activity;
	private Handler handler;

	private static PinCodes instance;

	private PinCodes() {

	}

	public static synchronized PinCodes getInstance() {
		if (instance == null) {
			instance = new PinCodes();
		}
		return instance;
	}

	// 每秒执行一次
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 外部已经把num置0（页面暂停交给了Times）时也在这里停止计时
			if (--num > 0) {
				counting();
				getHandler().postDelayed(this, 1000);
			} else {
				num = 0;
				finish();
			}
		}
	};

	/**
	 * 绑定要倒计时的按钮
	 * 
	 * @param btn 获取验证码按钮
	 * @param activity 按钮所在页面
	 */
	public void Btn(RadioButton btn, Activity activity) {
		this.btn = btn;
		this.activity = activity;
	}

	/**
	 * 从time秒开始倒计时，time不大于0时不计时
	 * 
	 * @param time 秒数
	 */
	public void Time(int time) {
		if (time <= 0) {
			// 不开始计时；如果还有一个被外部停掉的计时，它会在下一秒自己恢复按钮
			num = 0;
			return;
		}
		// 去掉之前的计时，避免同时有两个计时
		getHandler().removeCallbacks(runnable);
		// Removing the callbacks first leaves a single chain, because the same runnable object is
		// always posted.
		num = time;
		counting();
		getHandler().postDelayed(runnable, 1000);
	}

	// 计时中：按钮不可点击，显示剩余秒数
	private void counting() {
		btn.setEnabled(false);
		btn.setText(num + "秒后重发");
		btn.setTextColor(activity.getResources().getColor(R.color.srwz));
	}

	// 计时结束：按钮恢复可点击
	private void finish() {
		btn.setEnabled(true);
		btn.setText("获取验证码");
		btn.setTextColor(activity.getResources().getColor(R.color.dlzc));
	}

	// 主线程的Handler
	private Handler getHandler() {
		// Created on first use and bound to the main looper, so each tick runs on the main thread.
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

}
