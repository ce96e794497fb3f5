/*
 * Keeps one refresh-time string in the "refresh_time" shared preferences file, so setRefreshTime
 * stores the value that a later getRefreshTime reads back.
 */
package com.pelbera.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;

public class RefreshTime {
	static final String PRE_NAME = "refresh_time";
	static final String SET_FRESHTIME = "set_refresh_time";

	public static String getRefreshTime(Context context) {
		SharedPreferences shared = context.getSharedPreferences(
				PRE_NAME, Context.MODE_APPEND);
		// This returns an empty string until setRefreshTime has saved a value.
		return shared.getString(SET_FRESHTIME, "");
	}

	public static void setRefreshTime(Context context, String refreshTime) {
		SharedPreferences shared = context.getSharedPreferences(
				PRE_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor edit = shared.edit();
		edit.putString(SET_FRESHTIME, refreshTime);
		edit.commit();
	}

}
