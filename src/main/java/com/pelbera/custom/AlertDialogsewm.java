/*
 * Shows a non-cancellable dialog with a QR code drawn from a given string, through one shared
 * instance. createAlertDialog builds and shows the dialog over the calling activity. Back and
 * outside taps are disabled, so the return button is the only way out. That button starts
 * MainActivity, finishes the calling activity and cancels the dialog.
 */
package com.pelbera.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.R;

/**
 * 单例模式的dialog
 * 
 */
public class AlertDialogsewm {

	private Context mContext;
	private TextView edit_nr;
	private String str;

	private static AlertDialogsewm instance;

	private AlertDialogsewm() {
	}

	/**
	 * synchronized keeps two concurrent first calls from creating two instances.
	 */
	public static synchronized AlertDialogsewm getInstance() {
		if (instance == null) {
			instance = new AlertDialogsewm();
		}
		return instance;
	}

	public void createAlertDialog(final Activity activity,String mycode) {
		View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialogewm, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

		final Dialog dialog = new Dialog(activity, R.style.alertdialog);// 创建自定义样式dialog

		
		dialog.setCanceledOnTouchOutside(false);// 点击外部和“返回键”均不可取消
		dialog.setCancelable(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		Window window = dialog.getWindow();

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = activity.getWindowManager().getDefaultDisplay().getWidth();
		wl.y = 0;

		// Stretches the dialog window to full width and lets its height fit the content.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		 wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);

		RadioButton btn_fh = (RadioButton)v.findViewById(R.id.btn_fh);
		ImageView img_ewm = (ImageView)v.findViewById(R.id.img_ewm);
		try {
			 // Encodes mycode into a 400-pixel QR bitmap. If encoding fails, the stack trace is
			 // printed and the image view keeps whatever the layout gave it.
			 Bitmap qrCodeBitmap = EncodingHandler.createQRCode(mycode, 400);
			 img_ewm.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		btn_fh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calling activity is finished after MainActivity starts, so the user does not
				// land back on it.
				Intent mIntent = new Intent(activity, MainActivity.class);
				activity.startActivity(mIntent);
				activity.finish();
				dialog.cancel();
			}
		});

		dialog.show();
	}

}
