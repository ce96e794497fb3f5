/*
 * Builds a loading dialog with a looping frame animation and a message. createLoadingDialog is
 * static, so callers do not need the getInstance singleton to use it. The dialog is returned
 * unshown, and the caller must show and dismiss it.
 */
package com.pelbera.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbera.kshyapp.R;

public class ProgressDialogs {

	private Context mContext;
	private TextView edit_nr;
	private String str;

	private static ProgressDialogs instance;

	private ProgressDialogs() {

	}

	public static synchronized ProgressDialogs getInstance() {
		if (instance == null) {
			instance = new ProgressDialogs();
		}
		return instance;
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @param msg 提示文字
	 * @param num 为1时可用“返回键”取消
	 * @return 加载dialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg,int num) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		AnimationDrawable aDrawable = (AnimationDrawable) loadingImage.getBackground();  
        aDrawable.start();  
        aDrawable.setOneShot(false); 
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
		// Only num equal to 1 lets the back key cancel; 0 or any other value blocks it. Outside
		// taps never cancel.
		if (num==1) {
			loadingDialog.setCancelable(true);
		}else {
			loadingDialog.setCancelable(false);
		}
		
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}
}
