/*
 * Changes the account phone number in two server steps. The old number comes from the "phone"
 * intent extra. The code button checks the new number and asks the server for a code. On "ok",
 * PinCodes starts a countdown on that button. The confirm button checks both fields and opens a
 * dialog. Confirming in the dialog calls Sure, which sends the change. On success it updates the
 * local DBWoinfo record, logs the user out and opens LoginActivity. onPause and onRestart pass the
 * remaining countdown between the PinCodes and Times singletons.
 */
package com.pelbera.shezi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.activity.LoginActivity;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.MobileNO;
import com.pelbera.custom.PinCodes;
import com.pelbera.custom.Times;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.COMReasonResponse;
import com.pelbera.model.COMUpdatePhonePinCodeRequest;
import com.pelbera.model.COMUpdatePhoneRequest;
import com.pelbera.model.DBWoinfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LxfsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rv_Back;
	private TextView txt_alltitle, txt_zi, tv_phone;
	private EditText et_newphone, et_yzm;
	private RadioButton btn_yzm;
	private Button btn_sure;
	private Dialog mDialog;
	/**
	 * This is only assigned inside Sure's success callback, just before the login state is
	 * cleared.
	 */
	SharedPreferences login;
	
	/**
	 * This holds the countdown in seconds while it moves between PinCodes and Times.
	 */
	private int num ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lxfs);

		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("号码修改");

		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("设置");

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// The old number is read from the intent each time it is needed. It serves as the shown
		// number, as the "phone" field of both requests, and as the value the new number must
		// differ from.
		tv_phone.setText(getIntent().getStringExtra("phone"));
		et_newphone = (EditText) findViewById(R.id.et_newphone);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		btn_yzm = (RadioButton) findViewById(R.id.btn_yzm);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		rv_Back.setOnClickListener(this);
		btn_yzm.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_Back:
			finish();
			break;
		case R.id.btn_yzm:
			// The checks run in order: empty, unchanged, bad format, no network. Only input that
			// passes all four reaches Pincodeverify, and each failure shows its own toast.
			if (et_newphone.getText().length() == 0) {
				Toast.makeText(LxfsActivity.this, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
			} else if (et_newphone.getText().toString()
					.equals(getIntent().getStringExtra("phone"))) {
				Toast.makeText(LxfsActivity.this, "请输入新的手机号！", Toast.LENGTH_SHORT).show();
			} else {
				if (MobileNO.getInstance().isMobileNO(
						et_newphone.getText().toString())) {
					if (Internet.getInstance().isOpenNetwork(this)) {
						Pincodeverify();
					} else {
						Toast.makeText(LxfsActivity.this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(LxfsActivity.this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_sure:
			if (et_newphone.getText().length() == 0) {
				Toast.makeText(LxfsActivity.this, "电话号码不能为空！", Toast.LENGTH_SHORT).show();
			} else if (et_yzm.getText().length() == 0) {
				Toast.makeText(LxfsActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			} else if (et_newphone.getText().toString()
					.equals(getIntent().getStringExtra("phone"))) {
				Toast.makeText(LxfsActivity.this, "请输入新的手机号！", Toast.LENGTH_SHORT).show();
			} else if (et_yzm.getText().length() != 6) {
				Toast.makeText(LxfsActivity.this, "验证码不正确！", Toast.LENGTH_SHORT).show();
			} else {

				if (MobileNO.getInstance().isMobileNO(
						et_newphone.getText().toString())) {
					// The dialog is kept in mDialog because Sure's callbacks and the dialog's
					// cancel button close it through this field.
					mDialog = createConfirmDialog(this);
					mDialog.show();
				} else {
					Toast.makeText(LxfsActivity.this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	public void Pincodeverify() {
		COMUpdatePhonePinCodeRequest updatephonePinCodeRequest = new COMUpdatePhonePinCodeRequest();
		updatephonePinCodeRequest.phone = getIntent().getStringExtra("phone");
		updatephonePinCodeRequest.newphone = et_newphone.getText().toString();
		Callback<COMReasonResponse> reasonResponse = new Callback<COMReasonResponse>() {

			@Override
			public void success(COMReasonResponse mpinCodesResponse,
					Response response) {
				if ("ok".compareTo(mpinCodesResponse.result) == 0) {
					// This gives btn_yzm to PinCodes and starts it with 60 seconds. It then copies
					// PinCodes' own num back into this screen's num.
					PinCodes.getInstance().Btn(btn_yzm,LxfsActivity.this);
					num = 60;
					PinCodes.getInstance().Time(num);
					num=PinCodes.getInstance().num;
					
				} else {
					Toast.makeText(LxfsActivity.this,
							mpinCodesResponse.reason, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(LxfsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		};
		// Retrofit 1 sends this request off the main thread and runs the callback on the main
		// thread, so the toasts and button changes in it can touch views directly.
		ApiClient.getApiClient().getupdatephonepincode(updatephonePinCodeRequest,
				reasonResponse);// 回调
	}

	/**
	 * Sure is only called from the dialog's confirm button, so mDialog is already set when its
	 * callbacks cancel it.
	 */
	public void Sure() {
		COMUpdatePhoneRequest updatePhoneRequest = new COMUpdatePhoneRequest();
		updatePhoneRequest.phone = getIntent().getStringExtra("phone");
		updatePhoneRequest.newphone = et_newphone.getText().toString();
		updatePhoneRequest.pincode = et_yzm.getText().toString();
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {
			@Override
			public void success(COMNormalResponse normalResponse,
					Response response) {
				if ("ok".compareTo(normalResponse.result) == 0) {
					// 修改数据库数据
					DBWoinfo update = DBWoinfo.Updatephone(getIntent()
							.getStringExtra("phone"));
					update.phone = et_newphone.getText().toString();
					update.save();
					
					// 注销登录
					login = getSharedPreferences("login.txt",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = login.edit();
					// The saved login phone is blanked because it still holds the old number, and
					// "login" is set to "no" so the next start asks for a login.
					editor.putString("phone", "");
					editor.putString("login", "no");
					editor.putBoolean("success", true);
					editor.commit();
					// The dialog is cancelled before this activity finishes, so it is not left
					// showing over a finished activity.
					mDialog.cancel();
					// 跳转登录页面
					Intent mIntent = new Intent(LxfsActivity.this,
							LoginActivity.class);
					startActivity(mIntent);
					// Finishing removes this screen, so pressing back on the login screen does not
					// return to it.
					finish();
				} else {
					mDialog.cancel();
					Toast.makeText(LxfsActivity.this, normalResponse.reason, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				mDialog.cancel();
				Toast.makeText(LxfsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		};
		ApiClient.getApiClient().updatephone(updatePhoneRequest,
				normalResponse);// 回调
	}

	@Override
	protected void onPause() {
		// If PinCodes.num is 42 at pause, Times.Time(42) receives it and PinCodes.num becomes 0.
		num = PinCodes.getInstance().num;
		Times.getInstance().Time(num);
		PinCodes.getInstance().num = 0;
		super.onPause();
	}

	@Override
	protected void onRestart() {
        // Android only calls onRestart after onStop. A pause that does not reach stop passes the
        // count to Times but does not take it back here. When it does run, whatever Times.num
        // holds restarts PinCodes on btn_yzm, and Times is then zeroed.
        num = Times.getInstance().num;
        PinCodes.getInstance().Btn(btn_yzm,this);
        PinCodes.getInstance().Time(num);
        Times.getInstance().num = 0;
		super.onRestart();
	}

	/**
	 * This builds a dialog from the alert_dialog layout. Its confirm button checks the network and
	 * then calls Sure, and its cancel button closes mDialog. Both views found here are local and
	 * differ from the activity's btn_sure field.
	 */
	public Dialog createConfirmDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.alert_dialog,
				null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		RadioButton btn_sure = (RadioButton) v.findViewById(R.id.btn_sure);
		RadioButton btn_cancel = (RadioButton) v.findViewById(R.id.btn_cancel);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Internet.getInstance().isOpenNetwork(LxfsActivity.this)) {
					Sure();
				} else {
					Toast.makeText(LxfsActivity.this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		Dialog confirmDialog = new Dialog(context, R.style.alertdialog);// 创建自定义样式dialog
		// Touching outside the dialog leaves it open, but the back key still cancels it.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(true);
		confirmDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = getWindowManager().getDefaultDisplay().getWidth();
		wl.y = 0;
		wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		confirmDialog.onWindowAttributesChanged(wl);
		return confirmDialog;
	}

}
