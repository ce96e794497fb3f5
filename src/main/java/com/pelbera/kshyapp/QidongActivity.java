/*
 * Splash screen that logs the screen size and density. After 1.5 seconds it opens MainActivity if
 * login.txt holds login=yes, or LoginActivity if the value is no or absent, and then finishes so
 * Back does not return to it. Any other stored value leaves the splash showing.
 */
package com.pelbera.kshyapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.pelbera.activity.LoginActivity;
import com.pelbera.custom.ExitApplication;

public class QidongActivity extends Activity {
	SharedPreferences login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qidong);
		Getheit();
		login = this.getSharedPreferences("login.txt", MODE_PRIVATE);// 读取数据
		// A missing value defaults to no, which routes to the login screen.
		String dl = login.getString("login", "no");

		if (dl.equals("yes")) {
			// 延时设置
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent mIntent = new Intent(QidongActivity.this,
							MainActivity.class);
					QidongActivity.this.startActivity(mIntent);
					QidongActivity.this.finish();
				}
			}, 1500);
		} else if (dl.equals("no")) {
			// 延时设置
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent mIntent = new Intent(QidongActivity.this,
							LoginActivity.class);
					QidongActivity.this.startActivity(mIntent);
					QidongActivity.this.finish();
				}
			}, 1500);
		}

	}

	/**
	 * Only logs display values. getWidth and getHeight give pixels, and density pairs with
	 * densityDpi, for example 1.5 with 240.
	 */
	public void Getheit() {

		@SuppressWarnings("deprecation")
		WindowManager windowManager = getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		Log.v("boywang", ">>>" + screenWidth + "  " + screenHeight);

		// 获取设备像素密度dpi
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;// 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi;// 屏幕密度DPI（120 /160 / 240）

		Log.v("boywang", ">>>" + density + "  " + densityDpi);

	}
}
