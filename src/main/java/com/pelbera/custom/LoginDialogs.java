/*
 * Wraps ProgressDialogs.createLoadingDialog. For the failure and success kinds it swaps the
 * spinning image for a static icon. Every other kind is returned exactly as built.
 */
package com.pelbera.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.pelbera.kshyapp.R;

/**
 * 登录/提交提示框
 * 
 */
public class LoginDialogs {

	/** 失败提示 */
	private static final int KIND_FAILURE = 2;
	/** 成功提示 */
	private static final int KIND_SUCCESS = 3;

	private LoginDialogs() {

	}

	/**
	 * 得到自定义的提示框，不会自己show，由调用者show()和cancel()
	 * 
	 * @param context
	 * @param msg 提示文字
	 * @param num 1：加载中（转圈动画，可用“返回键”取消）；2：失败提示；3：成功提示
	 * @return 未显示的dialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg, int num) {
		Dialog loadingDialog = ProgressDialogs.createLoadingDialog(context, msg, num);
		// For kinds 2 and 3, img's background must be an AnimationDrawable, or the cast below
		// throws ClassCastException.
		if (num == KIND_FAILURE || num == KIND_SUCCESS) {
			// 失败、成功提示：去掉加载动画，换成静态图标
			ImageView img = (ImageView) loadingDialog.findViewById(R.id.img);
			((AnimationDrawable) img.getBackground()).stop();
			// Removing the background stops the stopped animation frame from drawing behind the
			// new icon.
			img.setBackgroundDrawable(null);
			img.setImageResource(num == KIND_FAILURE ? R.drawable.times_circle : R.drawable.check_circle);
		}
		return loadingDialog;
	}
}
