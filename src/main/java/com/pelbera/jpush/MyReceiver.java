/*
 * Handles broadcasts from the JPush SDK, choosing a branch by the intent action. A received
 * notification starts a chain: Save parses the notification's extra JSON, updates the matching
 * stored order, and through Changzt writes mxstatus.txt and sends RECEIVED_ACTION. Then a yes
 * broadcast goes out on the MESSAGE_RECEIVED action, order.txt is flagged, and the notification is
 * cleared unless the process is in the background. An opened notification writes a yes flag to
 * jpush.txt and starts MainActivity, whose onCreate reads that flag. Other actions are only
 * logged.
 */
package com.pelbera.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.model.DBWxdd;
import com.pelbera.model.DBWxddinfo;

import java.util.List;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "boyqiang";

	/**
	 * Set only on the notification-received path, where it is also used to clear that same
	 * notification.
	 */
	private int notificationId;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the branches that read a notification or message use this bundle; connection-change
		// reads the intent directly.
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

			notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
			// Save runs first, so the order record is already updated before the new-order
			// broadcast and the order.txt flag go out.
			Save(bundle, context);

			processCustomMessage(context);
			Order(context);

			// The notification is cleared only when this app's process is in the foreground, or
			// when the process is not listed.
			if (!isApplicationBroughtToBackground(context)) {
				JPushInterface.clearNotificationById(context, notificationId);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// The flag is committed before MainActivity starts, because its onCreate reads
			// jpush.txt to decide whether to open the message tab.
			Jpush(context);
			JPushInterface.clearAllNotifications(context);

			// 打开自定义的Activity
			Intent i = new Intent(context, MainActivity.class);
			// The push extras are passed on unchanged to MainActivity.
			i.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP closes
			// any activities above an existing MainActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 判断是否在后台运行
	 * 
	 * @param context
	 * @return 如果当前程序运行在后台返回true,否则返回false.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		// Returns true only when this package's process is listed with an importance other than
		// foreground. A null list or no matching entry returns false, and the caller then clears
		// the notification.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Since Android 5.0 the task list holds only this app's own tasks, so its process is asked.
		List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

		if (processList != null) {
			for (ActivityManager.RunningAppProcessInfo process : processList) {
				if (process.processName.equals(context.getPackageName())) {
					// For example, a listed process with IMPORTANCE_VISIBLE returns true, while
					// one with IMPORTANCE_FOREGROUND returns false.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	// send msg to MainActivity
	private void processCustomMessage(Context context) {

		// 发出值为yes的广播

		Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		// Receivers registered for this action get order set to yes.
		msgIntent.putExtra("order", "yes");
		context.sendBroadcast(msgIntent);

	}

	/**
	 * Writes order=yes and success=true to order.txt. commit writes synchronously, and its boolean
	 * result is ignored.
	 */
	private void Order(Context context) {

		//修改为新订单通知开关
		SharedPreferences order = context.getSharedPreferences(
				"order.txt", Context.MODE_PRIVATE); // 写入的数据
		SharedPreferences.Editor editor = order.edit();
		editor.putString("order", "yes");
		editor.putBoolean("success", true);
		editor.commit();
	}

	private void Jpush(Context context) {

		//推送点击
		SharedPreferences jpush = context.getSharedPreferences(
				"jpush.txt", Context.MODE_PRIVATE); // 写入的数据
		SharedPreferences.Editor editor = jpush.edit();
		editor.putString("jpush", "yes");
		editor.putBoolean("success", true);
		editor.commit();
	}

	private void Save(Bundle bundle, Context context) {

		SharedPreferences login = context.getSharedPreferences("login.txt", Context.MODE_PRIVATE);
		// A fixed default is used when no phone has been stored.
		String lockerphone = login.getString("phone", "123");

		String order = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Gson mGson = new Gson();

		// The notification's extra JSON is parsed as DBWxdd. Only its no field is used for the
		// lookup; a notification without it, or with extra that is not JSON, names no order.
		DBWxdd wxdd;
		try {
			// Gson returns null for a null string, and that case is handled the same as a parse
			// failure.
			wxdd = mGson.fromJson(order, DBWxdd.class);
		} catch (JsonSyntaxException e) {
			wxdd = null;
		}
		Log.v("boywang", ">>>" + order);
		// The null check stops wxdd.no from being read when parsing gave nothing. A null result
		// from Selectno means no stored order matched, and nothing is changed.
		DBWxddinfo wxddinfo = wxdd == null ? null : DBWxddinfo.Selectno(wxdd.no);
		if (wxddinfo != null) {
			wxddinfo.lockerphone = lockerphone;
			wxddinfo.state = "已取消";
			wxddinfo.save();
			// Runs only after save, so listeners refresh against the updated record.
			Changzt(context);
		}

	}

	// 发送广播刷新UI列表
	public void Changzt(Context context) {

		// Writes a fixed mxstatus value, then broadcasts RECEIVED_ACTION with indent=yes so list
		// screens can refresh.
		SharedPreferences mxstatus = context.getSharedPreferences(
				"mxstatus.txt", Context.MODE_PRIVATE); // 写入的数据
		SharedPreferences.Editor editor = mxstatus.edit();
		editor.putString("mxstatus", "接单");
		editor.putBoolean("success", true);
		editor.commit();

		Intent msgIntent = new Intent("RECEIVED_ACTION");
		msgIntent.putExtra("indent", "yes");
		context.sendBroadcast(msgIntent);

	}

}
