/*
 * Final step of registration: the user types a password twice, and once the checks pass, Registers
 * sends it with the phone taken from the "phone" intent extra. The server's result is shown in
 * timed dialogs, and on "ok" the login screen opens two seconds later. Cancel is the shared helper
 * that shows whatever dialog mDialog holds and dismisses it after two seconds.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.LoginDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.COMRegisterRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterPasswordActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout rv_Back;
	private EditText et_Password, et_PasswordAgain;
	private Button btn_Register;
	/**
	 * Copied from the fields on each register tap. Registers reads password from here, so it must
	 * run after onClick sets it.
	 */
	private String password, passwordAgain;
	private TextView txt_alltitle, txt_zi;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_registerpassword);
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("密码设置");

		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("返回");

		et_Password = (EditText) findViewById(R.id.et_Password);
		et_PasswordAgain = (EditText) findViewById(R.id.et_PasswordAgain);
		btn_Register = (Button) findViewById(R.id.btn_Register);
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(this);
		btn_Register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_Back:
			finish();
			break;
		case R.id.btn_Register:
			password = et_Password.getText().toString();
			passwordAgain = et_PasswordAgain.getText().toString();
			// Checks run in order and stop at the first failure: an empty field, a length under
			// six in either field, unequal texts, then no network. With "12345" typed in both
			// fields, the length check fires before equality is tested.
			if (password.length() == 0 || passwordAgain.length() == 0) {
				Toast.makeText(this, "请设置密码！", Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6 || passwordAgain.length() < 6) {
				Toast.makeText(this, "密码至少为六位数！", Toast.LENGTH_SHORT).show();
			} else if (password.compareTo(passwordAgain) != 0) {
				Toast.makeText(this, "两次输入密码不同！", Toast.LENGTH_SHORT).show();
			} else if (Internet.getInstance().isOpenNetwork(this)) {
				Registers();
			} else {
				Toast.makeText(this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public void Registers() {

		mDialog = LoginDialogs.createLoadingDialog(this,
				"注册中...", 1);
		mDialog.show();
		COMRegisterRequest registerRequest = new COMRegisterRequest();
		registerRequest.phone = getIntent().getStringExtra("phone");
		registerRequest.password = password;

		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {

			@Override
			public void success(COMNormalResponse registerResponse,
					Response response) {
				mDialog.cancel();
				// Only an exact "ok" result counts as success. The success dialog cancels itself
				// and opens LoginActivity after 2000 ms, and this activity is not finished here.
				if ("ok".compareTo(registerResponse.result) == 0) {
					mDialog = LoginDialogs.createLoadingDialog(
							RegisterPasswordActivity.this, "注册成功，即将跳转至登录界面！", 3);
					mDialog.show();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mDialog.cancel();
							Intent mIntent = new Intent(
									RegisterPasswordActivity.this,
									LoginActivity.class);
							startActivity(mIntent);
						}
					}, 2000);
				} else {
					// The dialog is built with the server's reason and stored in mDialog first,
					// because Cancel shows and later dismisses whatever mDialog holds.
					mDialog = LoginDialogs.createLoadingDialog(
							RegisterPasswordActivity.this,
							registerResponse.reason, 2);
					Cancel();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// The loading dialog is cancelled before mDialog is overwritten, since no
				// reference to it would remain afterwards.
				mDialog.cancel();
				mDialog = LoginDialogs.createLoadingDialog(
						RegisterPasswordActivity.this, "注册失败，请检查网络链接！", 2);
				Cancel();
			}

		};
		ApiClient.getApiClient().register(registerRequest, normalResponse);

	}

	// Shows the current dialog and dismisses it after two seconds
	public void Cancel() {

		mDialog.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mDialog.cancel();
			}
		}, 2000);
	}
}
