/*
 * Lets a signed-in user change the account password: onClick checks the three fields,
 * createAlertDialog asks for confirmation, and XGmm sends the request through ApiClient. One
 * shared mDialog field holds whichever loading or message dialog is on screen, and each step
 * cancels it before replacing it. On a successful reply the saved login preferences are reset and,
 * after a short delay, the login screen is opened.
 */
package com.pelbera.shezi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.activity.LoginActivity;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.LineEditText;
import com.pelbera.custom.LoginDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.COMUpdatePasswordRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class XgmmActivity extends Activity implements OnClickListener {
	private TextView txt_alltitle;
	private TextView txt_zi;
	private RelativeLayout rv_Back;
	private Button btn_Sure;
	/**
	 * Reused for the loading, failure and success dialogs in turn, so each callback cancels the
	 * current one before assigning a new one.
	 */
	private Dialog mDialog;
	private LineEditText et_OldPassword;
	private LineEditText et_NewPassword;
	private LineEditText et_NewPasswordAgain;
	/**
	 * Only assigned in the success callback of XGmm.
	 */
	SharedPreferences login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xgmm);
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("密码修改");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("设置");
		et_OldPassword = (LineEditText) findViewById(R.id.et_OldPassword);
		et_NewPassword = (LineEditText) findViewById(R.id.et_NewPassword);
		et_NewPasswordAgain = (LineEditText) findViewById(R.id.et_NewPasswordAgain);
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		btn_Sure = (Button) findViewById(R.id.btn_Sure);
		rv_Back.setOnClickListener(this);
		btn_Sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Sure:
			// Checks run in a fixed order and only the first one that fails shows a toast: empty
			// old password, then an empty new or repeated field, then a length under 6, then a
			// mismatch. Example: old "abc", new "12345", repeat "12345" passes the first two
			// checks and stops at the length check.
			if (et_OldPassword.getText().length() == 0) {
				Toast.makeText(this, "初始密码不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			if (et_NewPassword.getText().length() != 0
					&& et_NewPasswordAgain.getText().length() != 0) {
				if (et_NewPassword.getText().length() >= 6
						&& et_NewPasswordAgain.getText().length() >= 6) {
					if (et_NewPassword.getText().toString()
							.equals(et_NewPasswordAgain.getText().toString())) {
						// Nothing is sent here; the request starts only from the confirm button of
						// this dialog.
						createAlertDialog(this, "密码修改后需重新登录，\n确认修改?");
					} else {
						Toast.makeText(this, "两次密码不同！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "密码至少六位数！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.rv_Back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	public void XGmm() {
		mDialog = LoginDialogs
				.createLoadingDialog(this, "密码修改中...", 1);
		mDialog.show();
		COMUpdatePasswordRequest xgmmRequest = new COMUpdatePasswordRequest();
		// The phone number is read from the "phone" extra of the Intent that started this
		// activity, not from preferences.
		xgmmRequest.phone = getIntent().getStringExtra("phone");
		xgmmRequest.oldpassword = et_OldPassword.getText().toString();
		xgmmRequest.newpassword = et_NewPassword.getText().toString();
		// Retrofit calls exactly one of these two methods once the asynchronous request finishes.
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {

			@Override
			public void failure(RetrofitError retrofitError) {
				// On a network failure the loading dialog gives way to an error dialog, which a
				// Handler cancels 2000 ms later; the form keeps its input so the user can retry.
				mDialog.cancel();
				mDialog = LoginDialogs
						.createLoadingDialog(XgmmActivity.this, "修改密码失败，请检查网络链接！", 2);
				mDialog.show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mDialog.cancel();
					}
				}, 2000);
			}

			@Override
			public void success(COMNormalResponse normalResponse,
					Response response) {
				mDialog.cancel();
				// Only a result exactly equal to "ok" counts as success; any other result shows
				// the server's reason as a toast and keeps the user on this screen.
				if ("ok".compareTo(normalResponse.result) == 0) {
					// The stored phone is blanked, "login" is set to "no" and "success" is set
					// before the login screen opens, and commit() writes synchronously.
					login = getSharedPreferences("login.txt", MODE_PRIVATE);
					SharedPreferences.Editor editor = login.edit();
					editor.putString("phone", "");
					editor.putString("login", "no");
					editor.putBoolean("success", true);
					editor.commit();
					mDialog = LoginDialogs.createLoadingDialog(XgmmActivity.this,
							"修改成功，即将跳转至登录界面！", 3);
					mDialog.show();
					// After 2000 ms the message closes and LoginActivity starts; this activity is
					// not finished, so it stays on the back stack.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mDialog.cancel();
							Intent mIntent = new Intent(XgmmActivity.this, LoginActivity.class);
							startActivity(mIntent);
						}
					}, 2000);
				} else {
					Toast.makeText(XgmmActivity.this, normalResponse.reason,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Returns at once; the outcome arrives later through the callbacks above.
		ApiClient.getApiClient().updatepassword(xgmmRequest, normalResponse);

	}

	/**
	 * Builds a custom confirmation dialog from the alert_dialog layout: its confirm button checks
	 * connectivity and then calls XGmm, and its cancel button only closes it.
	 */
	public void createAlertDialog(Activity activity, String content) {
		View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialog,
				null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

		final Dialog confirmDialog = new Dialog(activity, R.style.alertdialog);
		// The back key can still close it, but a touch outside cannot.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(true);
		confirmDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = activity.getWindowManager().getDefaultDisplay().getWidth();
		wl.y = 0;
		// 这里是设置dialog的width
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Pushes the edited width, height and offsets to the dialog window before it is shown.
		confirmDialog.onWindowAttributesChanged(wl);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(content);
		RadioButton btn_sure = (RadioButton) v.findViewById(R.id.btn_sure);
		RadioButton btn_cancel = (RadioButton) v.findViewById(R.id.btn_cancel);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
				// Connectivity is checked when the user confirms, not when the form is validated.
				if (Internet.getInstance().isOpenNetwork(XgmmActivity.this)) {
					XGmm();
				} else {
					Toast.makeText(XgmmActivity.this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
			}
		});
		confirmDialog.show();

	}
}
