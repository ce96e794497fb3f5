/*
 * Keeps one shared instance that builds two kinds of dialog on demand. The first is a
 * confirm-to-leave box whose sure button also finishes the given activity. The second is a
 * full-screen picture viewer that loads a URL through the process-wide ImageLoader, initialising
 * it with defaults if no caller has. Neither method keeps the Dialog it creates, so each call
 * inflates a new layout and shows a new window.
 */
package com.pelbera.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelbera.kshyapp.R;

/**
 * 单例模式的dialog
 * 
 */
public class AlertDialogs {

	private static AlertDialogs instance;

	private AlertDialogs() {
	}

	/**
	 * synchronized stops two threads from both seeing null and each creating an instance. The
	 * class holds no other state, so the instance is only a shared entry point.
	 */
	public static synchronized AlertDialogs getInstance() {
		if (instance == null) {
			instance = new AlertDialogs();
		}
		return instance;
	}

	/**
	 * 确认离开的提示框：“确定”关闭提示框并结束当前页面，“取消”只关闭提示框
	 * 
	 * @param activity 当前页面
	 * @param content 提示内容
	 */
	public void createAlertDialog(final Activity activity, String content) {
		View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

		final Dialog confirmDialog = new Dialog(activity, R.style.alertdialog);// 创建自定义样式dialog

		confirmDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消，“返回键”可取消
		confirmDialog.setCancelable(true);
		confirmDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		Window window = confirmDialog.getWindow();

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = activity.getWindowManager().getDefaultDisplay().getWidth();
		wl.y = 0;
		// 这里设置dialog宽高
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// wl is the window's own attribute object, edited in place, so the full-width, wrap-height
		// size applies when the dialog is shown at the end of this method.
		confirmDialog.onWindowAttributesChanged(wl);

		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(content);
		RadioButton btn_sure = (RadioButton) v.findViewById(R.id.btn_sure);
		RadioButton btn_cancel = (RadioButton) v.findViewById(R.id.btn_cancel);
		// Both buttons close through cancel(), the same path the back key takes. Only the sure
		// button also ends the activity passed in, which is why that parameter is final.
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定：关闭提示框并离开当前页面
				confirmDialog.cancel();
				activity.finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消：只关闭提示框
				confirmDialog.cancel();
			}
		});

		confirmDialog.show();
	}

	/**
	 * 全屏显示大图，点击关闭
	 * 
	 * @param activity 当前页面
	 * @param url 图片地址
	 */
	public void showDialog(Activity activity, String url) {
		// Each call builds a separate full-screen dialog. A touch outside it or a tap on lv_cancel
		// closes it.
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_tx, null);
		final Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 设置高宽，全屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		// The picture is requested after show(), so the dialog appears first with the tx_no
		// placeholder while the image loads.
		dialog.show();
		ImageView iv_TP = (ImageView) view.findViewById(R.id.iv_Tp);
		// 初始化imageloader（调用者没有初始化时用默认配置）
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialising with the application context keeps the process-wide loader from holding a
		// reference to this activity.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tx_no) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.tx_no)// 设置图片Uri为空的时候显示的图片
				.cacheOnDisc(true).build(); // 设置下载的图片是否缓存在SD卡中
		// 载入图片
		imageLoader.displayImage(url, iv_TP, options);
		// lv_cancel is the only control inside the view that closes the dialog.
		LinearLayout lv_cancel = (LinearLayout) view.findViewById(R.id.lv_cancel);
		lv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

}
