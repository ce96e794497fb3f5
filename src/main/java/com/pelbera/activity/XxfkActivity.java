/*
 * Collects free-text feedback on a notice and sends it to the server. The send label tv_qs starts
 * grey and unclickable, and the text watcher turns it on while the box holds any text. A tap
 * checks for a network and then calls XXfksc. XXfksc builds the request from the "no" and "phone"
 * intent extras plus the typed text, shows a loading dialog and calls ApiClient feedback. The
 * callback always closes the dialog. On success it locks the label and finishes after a second;
 * otherwise it shows the server's reason or a network error.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.ProgressDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.COMXctbfkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 类说明：信息反馈
 */
public class XxfkActivity extends Activity implements View.OnClickListener {
	private TextView txt_alltitle, txt_zi, tv_qs;
	private RelativeLayout rv_Back;
	private EditText et_content;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xxfk);
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("信息反馈");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("返回");
		tv_qs = (TextView) findViewById(R.id.tv_qs);
		tv_qs.setText("发送");
		tv_qs.setTextColor(getResources().getColor(R.color.xxcktz));
		tv_qs.setOnClickListener(this);
		// This has to come after setOnClickListener, which would otherwise make the view clickable
		// again; the result is that sending stays off until text is typed.
		tv_qs.setClickable(false);
		et_content = (EditText) findViewById(R.id.et_content);
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {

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
				// Only length is checked, so whitespace-only text such as "  " still enables
				// sending.
				if (s.length() == 0) {
					tv_qs.setTextColor(getResources().getColor(R.color.xxcktz));
					tv_qs.setClickable(false);
				} else {
					tv_qs.setTextColor(getResources().getColor(R.color.white));
					tv_qs.setClickable(true);
				}
			}
		});
	}

	public void XXfksc() {

		mDialog = ProgressDialogs.createLoadingDialog(XxfkActivity.this,
				"提交中...", 2);
		mDialog.show();
		COMXctbfkRequest xctbfk = new COMXctbfkRequest();
		// Both extras come from the launching screen; XxtzxqActivity puts "no" and "phone".
		xctbfk.no = getIntent().getStringExtra("no");
		xctbfk.phone = getIntent().getStringExtra("phone");
		xctbfk.txt = et_content.getText().toString();

		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {

			@Override
			public void success(COMNormalResponse normalResponse,
					Response response) {
				// The match is exact and case-sensitive: only a result of "ok" counts as success.
				if ("ok".compareTo(normalResponse.result) == 0) {
					tv_qs.setText("已发送");
					tv_qs.setTextColor(getResources().getColor(R.color.xxcktz));
					tv_qs.setClickable(false);
					mDialog.cancel();
					Toast.makeText(XxfkActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
					// The one-second delay keeps the screen up so the toast and the 已发送 label are
					// seen before finish closes it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} else {
					// The label stays white and clickable here, so the user can try sending again.
					Toast.makeText(XxfkActivity.this, normalResponse.reason, Toast.LENGTH_SHORT)
							.show();
					mDialog.cancel();
				}

			}

			@Override
			public void failure(RetrofitError retrofitError) {
				Toast.makeText(XxfkActivity.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
				mDialog.cancel();

			}
		};
		ApiClient.getApiClient().feedback(xctbfk, normalResponse);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_Back: // 返回
			finish();
			break;
		case R.id.tv_qs: // 发送
			// The label is only clickable with non-empty text, so a tap always has something to
			// send; the network check stops the request before a dialog opens.
			if (Internet.getInstance().isOpenNetwork(XxfkActivity.this)) {
				XXfksc();
			} else {
				Toast.makeText(XxfkActivity.this, "无可用网络，不能反馈信息！",
						Toast.LENGTH_SHORT).show();

			}
			break;
		}
	}
}
