/*
 * Signs a user in with phone and password and keeps a local DBWoinfo record of the account. On
 * start it reads the last phone from the "login.txt" preferences and refills the phone field from
 * the stored record, and also the password when remember-password was on. A login tap runs input
 * and network checks, then Login sends the request with the JPush registration id. On an "ok"
 * result the callback writes the record and the preferences, opens MainActivity and finishes. The
 * jzmm flag decides whether the password is stored.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.LoginDialogs;
import com.pelbera.custom.MobileNO;
import com.pelbera.kshyapp.MainActivity;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMLoginRequest;
import com.pelbera.model.COMLoginResponse;
import com.pelbera.model.DBWoinfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_Phone, et_Password;
	private Button btn_Login, img_wjmm, tv_GotoRegister;
	private Dialog mDialog;
	SharedPreferences login;
	private LinearLayout lv_jzmm;
	private ImageButton im_no;
	/**
	 * Remember-password flag. Its icon is jzmm_hover when the flag is true and jzmm when it is
	 * false, and every place that changes one also changes the other.
	 */
	private boolean jzmm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		et_Phone = (EditText) findViewById(R.id.et_ID);
		et_Password = (EditText) findViewById(R.id.et_Password);
		btn_Login = (Button) findViewById(R.id.btn_Login);
		btn_Login.setOnClickListener(this);
		img_wjmm = (Button) findViewById(R.id.img_wjmm);
		im_no = (ImageButton) findViewById(R.id.im_no);

		lv_jzmm = (LinearLayout) findViewById(R.id.lv_jzmm);
		img_wjmm.setOnClickListener(this);
		lv_jzmm.setOnClickListener(this);
		im_no.setOnClickListener(this);

		tv_GotoRegister = (Button) findViewById(R.id.tv_GotoRegister);
		tv_GotoRegister.setOnClickListener(this);
		login = getSharedPreferences("login.txt", Activity.MODE_PRIVATE);
		String phone = login.getString("phone", "");
		// An empty saved phone means no login has succeeded here yet, so the fields are cleared
		// and remember-password starts off.
		if (phone.length() != 0) {
			
			DBWoinfo woinfo = DBWoinfo.Selectphone(phone);
			// Only the stored value "no" turns remembering off. Any other value also fills the
			// saved password and shows the flag as on.
			if (woinfo.jzmm.equals("no")) {
				et_Phone.setText(woinfo.phone);
				im_no.setImageResource(R.drawable.jzmm);
				jzmm = false;
			}else {
				et_Phone.setText(woinfo.phone);
				et_Password.setText(woinfo.password);
				im_no.setImageResource(R.drawable.jzmm_hover);
				jzmm = true;
			}
		} else {
			et_Phone.setText("");
			et_Password.setText("");
			im_no.setImageResource(R.drawable.jzmm);
			jzmm = false;
		}

		// Clearing the phone number also clears the password
		et_Phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Deleting a single digit leaves the password in place; only a length of zero
				// clears it.
				if (s.length() == 0) {
					et_Password.setText("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The row and the icon run the same toggle, so tapping either one flips jzmm and swaps the
		// image.
		case R.id.lv_jzmm:		
			if (jzmm) {
				im_no.setImageResource(R.drawable.jzmm);
				jzmm = false;
			} else {
				im_no.setImageResource(R.drawable.jzmm_hover);
				jzmm = true;
			}
			break;
		case R.id.im_no:
			if (jzmm) {
				im_no.setImageResource(R.drawable.jzmm);
				jzmm = false;
			} else{
				im_no.setImageResource(R.drawable.jzmm_hover);
				jzmm = true;
			}
			break;
		
		case R.id.btn_Login:
			// The checks run in this order, and the first one that fails shows its toast and
			// stops: phone format through MobileNO, empty phone, empty password, then network
			// state. Login runs only when all of them pass.
			if (!MobileNO.getInstance()
					.isMobileNO(et_Phone.getText().toString())) {
				Toast.makeText(this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
			}else if (et_Phone.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
			} else if (et_Password.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
			} else if (Internet.getInstance().isOpenNetwork(this)) {
				Login();
			} else {
				Toast.makeText(this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.img_wjmm:
			startActivity(new Intent(this, ZhmmActivity.class));
			break;
		case R.id.tv_GotoRegister:
			Intent mIntent = new Intent(this, RegisterPinCodeActivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed to ExitApplication's exit instead of the default finish. This activity
		// registered itself there in onCreate.
		ExitApplication.getInstance().exit();
	}

	public void Login() {
		// The loading dialog is kept in mDialog so the callback can cancel it. The failure path
		// replaces it with a second dialog in the same field.
		mDialog = LoginDialogs.createLoadingDialog(this,
				"登录中...", 1);
		mDialog.show();
		COMLoginRequest loginRequest = new COMLoginRequest();
		loginRequest.phone = et_Phone.getText().toString();
		loginRequest.password = et_Password.getText().toString();
		Log.v("boywangq", "6666>>>"+JPushInterface.getRegistrationID(this));
		loginRequest.deviceid = JPushInterface.getRegistrationID(this);	
		Callback<COMLoginResponse> loginResponse = new Callback<COMLoginResponse>() {
			@Override
			public void success(COMLoginResponse loginResponse, Response response) {
				
				// Only a result string equal to "ok" counts as success. Anything else shows the
				// server's reason in a toast and stays on this screen.
				if ("ok".compareTo(loginResponse.result) == 0) {
					DBWoinfo woinfo = DBWoinfo.Selectphone(et_Phone.getText()
							.toString());
					// When no record exists for this phone, a new DBWoinfo is built; otherwise the
					// record returned by Updatephone is refreshed. Both branches copy the same
					// server fields and save.
					if (woinfo == null) {
						woinfo = new DBWoinfo();
						if (jzmm) {
							woinfo.jzmm = "yes";
						} else {
							woinfo.jzmm = "no";
						}
						woinfo.phone = et_Phone.getText().toString();
						// The password is kept only when remember-password is on.
						woinfo.password = jzmm ? et_Password.getText().toString() : "";
						woinfo.name = loginResponse.name;
						woinfo.pic = loginResponse.pic;
						woinfo.licenceid = loginResponse.licenceid;
						woinfo.personalid = loginResponse.personalid;
						woinfo.corp = loginResponse.corp;
						woinfo.validitystart = loginResponse.validitystart;
						woinfo.validityend = loginResponse.validityend;
						woinfo.my2dcode = loginResponse.my2dcode;
						woinfo.save();
					}else {
						woinfo = DBWoinfo.Updatephone(et_Phone.getText()
								.toString());	
						if (jzmm) {
							woinfo.jzmm = "yes";
						} else {
							woinfo.jzmm = "no";
						}
						woinfo.phone = et_Phone.getText().toString();
						woinfo.password = jzmm ? et_Password.getText().toString() : "";
						woinfo.name = loginResponse.name;
						woinfo.pic = loginResponse.pic;
						woinfo.licenceid = loginResponse.licenceid;
						woinfo.personalid = loginResponse.personalid;
						woinfo.corp = loginResponse.corp;
						woinfo.validitystart = loginResponse.validitystart;
						woinfo.validityend = loginResponse.validityend;
						woinfo.my2dcode = loginResponse.my2dcode;
						woinfo.save();
					}
					// The preferences keep the phone so the next onCreate can find the record. The
					// password key stays empty unless remember-password is on, which matches the
					// record.
					SharedPreferences.Editor editor = login.edit();
					editor.putString("login", "yes");					
					editor.putString("phone", et_Phone.getText().toString());
					editor.putString("password", jzmm ? et_Password.getText().toString() : "");
					editor.putBoolean("success", true);
					editor.commit();
					mDialog.cancel();
					Intent mIntent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(mIntent);
					// finish closes the login screen so it is not left underneath MainActivity.
					finish();
				} else {
					mDialog.cancel();
					Toast.makeText(LoginActivity.this, loginResponse.reason,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				mDialog.cancel();
				mDialog = LoginDialogs.createLoadingDialog(
						LoginActivity.this, "登录失败，请检查网络链接！", 2);
				mDialog.show();
				// The runnable reads mDialog when it fires two seconds later, so it cancels the
				// failure dialog unless the field has been reassigned by then.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mDialog.cancel();
					}
				}, 2000);
			}

		};
		// The call returns at once, and the success or failure callback above handles the outcome.
		ApiClient.getApiClient().login(loginRequest, loginResponse);
	}

}
