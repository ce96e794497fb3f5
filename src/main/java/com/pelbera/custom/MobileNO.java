/*
 * Lazily created shared checker. isMobileNO is false for null or empty input; otherwise the whole
 * string must be 11 digits starting with 1, then 3, 4, 5, 7 or 8.
 */
package com.pelbera.custom;

import android.text.TextUtils;

public class MobileNO {

	private static MobileNO instance = null;

	public static MobileNO getInstance() {
		if (instance == null) {
			instance = new MobileNO();
		}
		return instance;
	}

	/**
	 * 手机号码：共11位，第一位必定为1，第二位为3、4、5、7或8，其余9位为0-9
	 */
	public boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";

		return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
	}

}
