/*
 * A password-reset screen: the user enters a phone number, asks for a pin code, then submits the
 * pin with a new password typed twice. onClick checks the inputs in a fixed order, shows a toast
 * for the first check that fails, and only calls Phone or Zhmm once every check passes and a
 * network is available. Both request methods show a loading dialog held in mDialog, send the
 * request through ApiClient, and cancel that dialog in whichever callback runs. On failure they
 * swap in a message dialog that Cancel shows for two seconds. The pin countdown value moves
 * between the PinCodes and Times singletons in onPause and onRestart.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.LoginDialogs;
import com.pelbera.custom.MobileNO;
import com.pelbera.custom.PinCodes;
import com.pelbera.custom.Times;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.COMPhoneRequest;
import com.pelbera.model.COMZhmmRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 找回密码
 * 
 */
public class ZhmmActivity extends Activity implements View.OnClickListener {
	private Button btn_sure;
	private RadioButton btn_GetPinCode;
	private RelativeLayout rv_Back;
	private TextView txt_alltitle, txt_zi;
	private EditText et_passwordagain, et_password, et_yzm, et_phone;
	/**
	 * Countdown value handed to PinCodes.Time or Times.Time; starts at 60 after a successful pin
	 * request.
	 */
	private int num;
	/**
	 * Shared by Phone, Zhmm and Cancel; the failure callbacks replace it, so Cancel shows
	 * whichever dialog was created last.
	 */
	private Dialog mDialog;
	/**
	 * Only assigned in Zhmm's success callback.
	 */
	SharedPreferences login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_zhmm);
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("重置密码");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("登录");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		et_password = (EditText) findViewById(R.id.et_password);
		et_passwordagain = (EditText) findViewById(R.id.et_passwordagain);
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_GetPinCode = (RadioButton) findViewById(R.id.btn_GetPinCode);
		btn_GetPinCode.setOnClickListener(this);
		rv_Back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		// Enables the pin button only while the phone field is non-empty; the number's format is
		// checked later, at click time.
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					btn_GetPinCode.setEnabled(false);
					btn_GetPinCode.setTextColor(getResources().getColor(R.color.srwz));
				} else {
					btn_GetPinCode.setEnabled(true);
					btn_GetPinCode.setTextColor(getResources().getColor(R.color.dlzc));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in this order: phone format, pin present, both passwords present, pin exactly
		// 6 characters, both passwords at least 6, passwords equal, then network; e.g. pin "12345"
		// with short passwords reports the pin error, because the length check on passwords is
		// never reached.
		case R.id.btn_sure:
			if (MobileNO.getInstance().isMobileNO(et_phone.getText().toString())) {
				if (et_yzm.getText().length() != 0) {
					if (et_password.getText().length() != 0 && et_passwordagain.getText().length() != 0) {
						if (et_yzm.getText().length() == 6) {
							if (et_password.getText().length() >= 6 && et_passwordagain.getText().length() >= 6) {
								if (et_password.getText().toString().equals(et_passwordagain.getText().toString())) {
									if (Internet.getInstance().isOpenNetwork(ZhmmActivity.this)) {
										Zhmm();
									} else {
										Toast.makeText(ZhmmActivity.this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(ZhmmActivity.this, "两次密码不同！", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ZhmmActivity.this, "密码至少为六位数！", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ZhmmActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ZhmmActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ZhmmActivity.this, "请填写验证码!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ZhmmActivity.this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
			}
			break;
		// A pin request needs only a valid phone number and a network.
		case R.id.btn_GetPinCode:
			if (MobileNO.getInstance().isMobileNO(et_phone.getText().toString())) {
				if (Internet.getInstance().isOpenNetwork(ZhmmActivity.this)) {
					Phone();
				} else {
					Toast.makeText(ZhmmActivity.this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ZhmmActivity.this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.rv_Back:
			finish();
			break;
		}
	}

	/**
	 * Sends the phone number to request a pin code; on "ok" it starts the button countdown,
	 * otherwise it shows the server's reason.
	 */
	public void Phone() {
		mDialog = LoginDialogs.createLoadingDialog(ZhmmActivity.this, "校验信息中...",1);
		mDialog.show();
		final COMPhoneRequest phoneRequest = new COMPhoneRequest();
		phoneRequest.phone = et_phone.getText().toString();
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {

			@Override
			public void failure(RetrofitError retrofitError) {
				mDialog.cancel();
				// Mode 2 builds a message dialog in place of the loading one; Cancel shows it and
				// closes it again.
				mDialog = LoginDialogs.createLoadingDialog(ZhmmActivity.this, "校验信息失败，请检查网络链接！",2);
				Cancel();
			}

			@Override
			public void success(COMNormalResponse normalResponse, Response response) {
				mDialog.cancel();
				// Only an exact "ok" result counts as success; any other value shows
				// normalResponse.reason instead.
				if ("ok".compareTo(normalResponse.result) == 0) {
					PinCodes.getInstance().Btn(btn_GetPinCode, ZhmmActivity.this);
					// 60 is passed to PinCodes.Time, and num is then read back from PinCodes.num
					// so the activity holds the singleton's current value.
					num = 60;
					PinCodes.getInstance().Time(num);
					num = PinCodes.getInstance().num;
				} else {
					Toast.makeText(ZhmmActivity.this, normalResponse.reason, Toast.LENGTH_SHORT).show();
				}

			}

		};
		ApiClient.getApiClient().phone(phoneRequest, normalResponse);
	}

	/**
	 * Submits phone, pin and new password; only the first password field is sent, since onClick
	 * has already checked that both fields are equal.
	 */
	public void Zhmm() {
		mDialog = LoginDialogs.createLoadingDialog(ZhmmActivity.this,"重置密码中...",1);
		mDialog.show();
		COMZhmmRequest zhmmRequest = new COMZhmmRequest();
		zhmmRequest.phone = et_phone.getText().toString();
		zhmmRequest.pincode = et_yzm.getText().toString();
		zhmmRequest.newpassword = et_password.getText().toString();
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {

			@Override
			public void failure(RetrofitError retrofitError) {
				mDialog.cancel();
				mDialog = LoginDialogs.createLoadingDialog(ZhmmActivity.this, "重置密码失败，请检查网络链接！",2);
				Cancel();
			}

			@Override
			public void success(COMNormalResponse normalResponse, Response response) {
				mDialog.cancel();
				if ("ok".compareTo(normalResponse.result) == 0) {
					// Clears the stored phone and sets success to true in the "login.txt"
					// preferences. It writes them with commit before opening LoginActivity, then
					// finishes this screen so Back does not return to it.
					login = getSharedPreferences("login.txt", MODE_PRIVATE);
					SharedPreferences.Editor editor = login.edit();
					editor.putString("phone", "");
					editor.putBoolean("success", true);
					editor.commit();
					Intent mIntent = new Intent(ZhmmActivity.this, LoginActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					Toast.makeText(ZhmmActivity.this, normalResponse.reason, Toast.LENGTH_SHORT).show();
				}

			}
		};
		ApiClient.getApiClient().zhmm(zhmmRequest, normalResponse);
	}

	@Override
	protected void onPause() {
		// Moves the remaining countdown from PinCodes into Times and zeroes PinCodes.num, so this
		// screen does not keep that count while it is not in front.
		num = PinCodes.getInstance().num;
		Times.getInstance().Time(num);
		PinCodes.getInstance().num = 0;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Runs only when the activity comes back after being stopped. It restores the count saved
		// in Times, rebinds the pin button with PinCodes.Btn and PinCodes.Time, then zeroes
		// Times.num so the same count is not restored twice.
		num = Times.getInstance().num;
		PinCodes.getInstance().Btn(btn_GetPinCode, ZhmmActivity.this);
		PinCodes.getInstance().Time(num);
		Times.getInstance().num = 0;
		super.onRestart();
	}

	/**
	 * Requires mDialog to be non-null. The Handler is bound to the calling thread's looper, and
	 * the posted runnable cancels whatever mDialog refers to 2000 ms later.
	 */
	public void Cancel() {
		mDialog.show();
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			public void run() {
				mDialog.cancel();
			}
		};
		handler.postDelayed(runnable, 2000);// 2秒后执行runnable.
	}

}
