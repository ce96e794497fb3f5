/*
 * Hosts the main tab screen. It has four bottom tabs numbered 1, 2, 4 and 5, and each is backed by
 * a fragment that is created on first selection and after that hidden or shown inside R.id.fr.
 * SelectImage restyles the tab bar and records the tab in the static select; SelectTab swaps the
 * fragment. init must run before either one, because it binds the views they use, and fm must be
 * set before SelectTab. onCreate opens tab 4 instead of tab 1 when the push receiver left the
 * jpush flag at yes, then resets the flag. The message dot starts from the stored counts and is
 * later toggled through Num.
 */
package com.pelbera.kshyapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Infaces;
import com.pelbera.custom.Internet;
import com.pelbera.custom.MyService;
import com.pelbera.fragment.JydjtwoFragment;
import com.pelbera.fragment.LsjyFragment;
import com.pelbera.fragment.SuoFragment;
import com.pelbera.fragment.WoFragment;
import com.pelbera.fragment.XxtzFragment;
import com.pelbera.model.DBXctbsjxxinfo;
import com.pelbera.model.DBqdmminfo;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener, Infaces {

	FragmentManager fm;
	JydjtwoFragment jydj = null;
	LsjyFragment lsjy = null;
	XxtzFragment xxtz = null;
	WoFragment wo = null;
	/**
	 * Static, so it keeps the last tab passed to SelectImage across instances and can be read
	 * without a reference to the activity.
	 */
	public static int select = 1;

	FrameLayout mLayout;
	ImageView img_jydj, img_lsjy, img_xxtz, img_wo;

	public ImageView img_dian;// 消息提示点
	TextView txt_jydj, txt_lsjy, txt_xxtz, txt_wo;

	LinearLayout btn_jydj, btn_lsjy, btn_wo;
	RelativeLayout btn_xxtz;
	RelativeLayout btn_sou;
	SharedPreferences login;
	String phone;
	private ArrayList<DBXctbsjxxinfo> list;

	/**
	 * Holds the last attached fragment that implements Infaces. Other fragments leave it
	 * unchanged.
	 */
	Infaces inface;
	/**
	 * The sum of num over the records loaded in init.
	 */
	int num;
	// exitCountdown and exit are also written by the exit-window thread in onBackPressed.
	volatile int exitCountdown;

	volatile boolean exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// 启动极光推送
		JPushInterface.resumePush(getApplicationContext());

		init();
		Log.v("boywangq", "6666>>>" + JPushInterface.getRegistrationID(this));
		// Must be assigned before the SelectTab calls below.
		fm = getSupportFragmentManager();

		//启动界面
		SharedPreferences jpush = this.getSharedPreferences(
				"jpush.txt", MODE_PRIVATE); // 读取数据

		String jpushFlag = jpush.getString("jpush", "no");

		// 判断是否跳转到消息页面
		if (jpushFlag.equals("yes")) {
			SelectTab(4);
			SelectImage(4);
			SharedPreferences.Editor editor = jpush.edit();
			editor.putString("jpush", "no");
			editor.putBoolean("success", true);
			editor.commit();

		} else {
			SelectTab(1);
			SelectImage(1);
		}

	}

	// 初始化
	public void init() {
		mLayout = (FrameLayout) findViewById(R.id.fr);

		img_jydj = (ImageView) findViewById(R.id.img_jydj);
		img_lsjy = (ImageView) findViewById(R.id.img_lsjy);
		img_xxtz = (ImageView) findViewById(R.id.img_xxtz);
		img_wo = (ImageView) findViewById(R.id.img_wo);
		img_dian = (ImageView) findViewById(R.id.img_dian);

		login = this.getSharedPreferences("login.txt", MODE_PRIVATE);// 读取数据
		phone = login.getString("phone", "123456");

		list = new ArrayList<DBXctbsjxxinfo>();
		// For example, records with num 2 and 3 give 5, and the dot is shown. With no records the
		// sum is 0, and the dot is hidden.
		list.addAll(DBXctbsjxxinfo.Selectmaxno(phone));

		num = 0;
		for (int i = 0; i < list.size(); i++) {
			num = num + list.get(i).num;
		}

		if (num == 0) {
			img_dian.setVisibility(View.GONE);
		} else {
			img_dian.setVisibility(View.VISIBLE);
		}

		txt_jydj = (TextView) findViewById(R.id.txt_jydj);
		txt_lsjy = (TextView) findViewById(R.id.txt_lsjy);
		txt_xxtz = (TextView) findViewById(R.id.txt_xxtz);
		txt_wo = (TextView) findViewById(R.id.txt_wo);

		btn_jydj = (LinearLayout) findViewById(R.id.btn_jydj);
		btn_lsjy = (LinearLayout) findViewById(R.id.btn_lsjy);
		btn_xxtz = (RelativeLayout) findViewById(R.id.btn_xxtz);
		btn_wo = (LinearLayout) findViewById(R.id.btn_wo);
		btn_sou = (RelativeLayout) findViewById(R.id.btn_sou);

		btn_jydj.setOnClickListener(this);
		btn_lsjy.setOnClickListener(this);
		btn_xxtz.setOnClickListener(this);
		btn_wo.setOnClickListener(this);
		btn_sou.setOnClickListener(this);

		img_jydj.setImageResource(R.drawable.tabbar_dj_highlighted);
		txt_jydj.setTextColor(getResources().getColor(R.color.yesback));

		// MyService is started only when Internet.isWorked reports false for this class name, so
		// the name string has to match the service class.
		if (!Internet.getInstance().isWorked("com.pelbera.custom.MyService",
				MainActivity.this)) {
			Intent startIntent = new Intent(this, MyService.class);
			startService(startIntent);
			Log.v("boywang", "启动服务");
		} else {
			Log.v("boywang", "服务已经启动了！！");
		}

	}

	// 监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_jydj:
				SelectImage(1);
				SelectTab(1);
				break;
			case R.id.btn_lsjy:
				SelectImage(2);
				SelectTab(2);
				break;
			case R.id.btn_xxtz:
				SelectImage(4);
				SelectTab(4);
				break;
			case R.id.btn_wo:
				SelectImage(5);
				SelectTab(5);
				break;
			case R.id.btn_sou:
				// The SuoFragment screen is started as an activity, and only when a sign-in
				// password record exists for the stored phone.
				DBqdmminfo qdmms = DBqdmminfo.Selectphone(phone);
				if (qdmms == null) {
					Toast.makeText(MainActivity.this, "请先设置签到密码！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent suo = new Intent(this, SuoFragment.class);
					startActivity(suo);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);

				}
				break;

			default:
				break;
		}
	}

	// Tab切换监听
	public void SelectTab(int i) {
		// Every created fragment is hidden first, so only the selected one ends up visible. An
		// unknown i such as 3 leaves all of them hidden.
		FragmentTransaction ft = fm.beginTransaction();
		if (jydj != null) {
			ft.hide(jydj);
		}
		if (lsjy != null) {
			ft.hide(lsjy);
		}
		if (xxtz != null) {
			ft.hide(xxtz);
		}
		if (wo != null) {
			ft.hide(wo);
		}

		switch (i) {
			case 1:
				if (jydj != null) {
					ft.show(jydj);
				} else {
					jydj = new JydjtwoFragment();
					// Each fragment is created only once and kept in its field; later selections
					// only show it.
					ft.add(R.id.fr, jydj);
				}
				break;
			case 2:
				if (lsjy != null) {
					ft.show(lsjy);
				} else {
					lsjy = new LsjyFragment();
					ft.add(R.id.fr, lsjy);
				}
				break;
			case 4:
				if (xxtz != null) {
					ft.show(xxtz);
				} else {
					xxtz = new XxtzFragment();
					ft.add(R.id.fr, xxtz);
				}
				break;
			case 5:
				if (wo != null) {
					ft.show(wo);
				} else {
					wo = new WoFragment();
					ft.add(R.id.fr, wo);
				}
				break;
		}
		// Allows the commit even after the activity's state has been saved, but the transaction
		// may then be lost if the state is restored.
		ft.commitAllowingStateLoss();
	}

	// 图片切换
	public void SelectImage(int num) {
		// All four tabs are reset to plain styling before one is highlighted. An unknown num
		// highlights none, yet it is still stored in select.
		img_jydj.setImageResource(R.drawable.tabbar_dj);
		img_lsjy.setImageResource(R.drawable.tabbar_ls);
		img_xxtz.setImageResource(R.drawable.tabbar_xx);
		img_wo.setImageResource(R.drawable.tabbar_me);

		txt_jydj.setTextColor(getResources().getColor(R.color.noback));
		txt_lsjy.setTextColor(getResources().getColor(R.color.noback));
		txt_xxtz.setTextColor(getResources().getColor(R.color.noback));
		txt_wo.setTextColor(getResources().getColor(R.color.noback));

		select = num;
		switch (num) {
			case 1:
				txt_jydj.setTextColor(getResources().getColor(R.color.yesback));
				img_jydj.setImageResource(R.drawable.tabbar_dj_highlighted);
				break;
			case 2:
				txt_lsjy.setTextColor(getResources().getColor(R.color.yesback));
				img_lsjy.setImageResource(R.drawable.tabbar_ls_highlighted);
				break;
			case 4:
				txt_xxtz.setTextColor(getResources().getColor(R.color.yesback));
				img_xxtz.setImageResource(R.drawable.tabbar_xx_highlighted);
				break;
			case 5:
				txt_wo.setTextColor(getResources().getColor(R.color.yesback));
				img_wo.setImageResource(R.drawable.tabbar_me_highlighted);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// A second press while exit is true closes the app. The window is about 2 seconds: the
		// loop sleeps once with exitCountdown at 1 and once at 0, ending at -1.
		if (exit) {
			ExitApplication.getInstance().exit();
			exit = false;
		} else {
			Toast.makeText(MainActivity.this, "再按一次退出开锁管家", Toast.LENGTH_SHORT)
					.show();
			exit = true;
			// The countdown is also reset inside run, which also covers a thread started by an
			// earlier press.
			exitCountdown = 1;
			new Thread(new Runnable() {

				@Override
				public void run() {
					exitCountdown = 1;
					while (exitCountdown >= 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						exitCountdown--;
					}
					// exit is cleared only when the loop has finished with the countdown at -1.
					if (exitCountdown == -1) {
						exit = false;
					}
				}
			}).start();
		}
	}

	@Override
	public void Num(int i) {
		if (i == 0) {
			img_dian.setVisibility(View.GONE);
		} else {
			img_dian.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			// Fragments that don't implement Infaces throw a ClassCastException here, which is
			// swallowed, so inface keeps its previous value.
			inface = (Infaces) fragment;
		} catch (Exception e) {

		}
		super.onAttachFragment(fragment);
	}

}
