package com.pelbera.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbera.kshyapp.R;

/**
 * 单例模式的登录/提交提示框
 * 
 */
public class LoginDialogs {

	/** 加载中（可用“返回键”取消） */
	private static final int KIND_LOADING = 1;
	/** 失败提示 */
	private static final int KIND_FAILURE = 2;
	/** 成功提示 */
	private static final int KIND_SUCCESS = 3;

	private static LoginDialogs instance;

	private LoginDialogs() {

	}

	public static synchronized LoginDialogs getInstance() {
		if (instance == null) {
			instance = new LoginDialogs();
		}
		return instance;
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
		View v = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

		if (num == KIND_FAILURE || num == KIND_SUCCESS) {
			// 失败、成功提示：去掉加载动画，换成静态图标
			Drawable background = spaceshipImage.getBackground();
			if (background instanceof AnimationDrawable) {
				((AnimationDrawable) background).stop();
			}
			spaceshipImage.setBackgroundDrawable(null);
			if (num == KIND_FAILURE) {
				spaceshipImage.setImageResource(R.drawable.times_circle);
			} else {
				spaceshipImage.setImageResource(R.drawable.check_circle);
			}
		} else {
			// 加载动画
			Drawable background = spaceshipImage.getBackground();
			if (background instanceof AnimationDrawable) {
				AnimationDrawable aDrawable = (AnimationDrawable) background;
				aDrawable.setOneShot(false);
				aDrawable.start();
			}
		}
		tipTextView.setText(msg);// 设置提示信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
		if (num == KIND_LOADING) {
			loadingDialog.setCancelable(true);// 加载中可用“返回键”取消
		} else {
			loadingDialog.setCancelable(false);// 提示框由调用者2秒后关闭
		}

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}
}
