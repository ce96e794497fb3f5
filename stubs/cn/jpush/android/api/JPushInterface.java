// Stand-in written for this project, replacing the JPush Android SDK's JPushInterface: the
// broadcast action and extra names a push receiver reads (the SDK's public names, so manifest
// intent filters match), plus local bookkeeping: a registration id made once per install and
// kept in SharedPreferences, a stopped/resumed flag, and clearing the app's notifications.
// It connects to no server and needs no manifest components.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** SharedPreferences file and keys used by this stand-in. */
	public static final String PREFS = "jpush_stub";
	public static final String KEY_REGISTRATION_ID = "registration_id";
	public static final String KEY_STOPPED = "stopped";

	private JPushInterface() {
	}

	/**
	 * Makes the registration id if this install has none yet and, when it is new, broadcasts
	 * ACTION_REGISTRATION_ID with EXTRA_REGISTRATION_ID to this app's own receivers.
	 */
	public static void init(Context context) {
		if (prefs(context).getString(KEY_REGISTRATION_ID, null) == null) {
			Intent intent = new Intent(ACTION_REGISTRATION_ID);
			intent.setPackage(context.getPackageName());
			intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
			context.sendBroadcast(intent);
		}
	}

	/** The id of this install (a random UUID without dashes), the same on every call. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	/** Records that push is stopped (KEY_STOPPED = true). */
	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	/** Records that push is running again (KEY_STOPPED = false). */
	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	/** Cancels this app's notification with the given id. */
	public static void clearNotificationById(Context context, int notificationId) {
		notificationManager(context).cancel(notificationId);
	}

	/** Cancels all of this app's notifications. */
	public static void clearAllNotifications(Context context) {
		notificationManager(context).cancelAll();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static NotificationManager notificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
