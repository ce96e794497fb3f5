/*
 * Shows one notice, looked up in the local database by the "no" extra and the phone stored in
 * preferences: title, sender, formatted publish time, content and a grid of pictures. Tapping a
 * picture opens it in a dialog, and the feedback button starts XxfkActivity with the phone and the
 * notice no. The sign label tv_qs calls QSsc only while its text is 签收 and a network is available.
 * QSsc sends the sign request. On an "ok" result it changes the label and saves qs = 是 locally, so
 * later visits show the notice as already signed.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.adapter.Tpadapter;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.AlertDialogs;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.MyGridView;
import com.pelbera.custom.ProgressDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.COMXctbqsRequest;
import com.pelbera.model.DBXctbinfo;
import com.pelbera.model.DBXxtztp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 类说明：消息提醒详情
 */
public class XxtzxqActivity extends Activity implements View.OnClickListener {
	private TextView txt_alltitle, txt_zi, tv_qs; // 标题
	private RelativeLayout rv_Back;
	private Button btn_xxfk;
	private TextView Tv_title, Tv_sender, Tv_content, Tv_time;// 接受传过来的，给控件赋值
	private ArrayList<DBXxtztp> tplist;
	private MyGridView xxtzxqgridview;
	private Tpadapter madapter;
	Dialog dialog;
	SharedPreferences login;
	String phone;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xxtzxq);
		login = this.getSharedPreferences("login.txt", Activity.MODE_PRIVATE);
		phone = login.getString("phone", "123456");
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("消息详情");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("返回");
		tv_qs = (TextView) findViewById(R.id.tv_qs);
		DBXctbinfo selectno = DBXctbinfo.Selectno(
				getIntent().getStringExtra("no"), phone);
		// Only the exact value 是 counts as signed; any other value leaves signing available.
		if (selectno.qs.equals("是")) {
			tv_qs.setText("已签收");
			tv_qs.setTextColor(getResources().getColor(R.color.xxcktz));
			// setOnClickListener below makes the view clickable again, so the text check in
			// onClick is what actually blocks signing twice.
			tv_qs.setClickable(false);
		} else {
			tv_qs.setText("签收");
			tv_qs.setTextColor(getResources().getColor(R.color.white));
			tv_qs.setClickable(true);
		}
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		btn_xxfk = (Button) findViewById(R.id.btn_xxfk);
		rv_Back.setOnClickListener(this);
		tv_qs.setOnClickListener(this); // 签收
		btn_xxfk.setOnClickListener(this);// 点击信息反馈

		Tv_title = (TextView) findViewById(R.id.Tv_title);
		Tv_sender = (TextView) findViewById(R.id.Tv_sender);
		Tv_content = (TextView) findViewById(R.id.Tv_content);
		Tv_time = (TextView) findViewById(R.id.Tv_time);

		Tv_title.setText(selectno.title);
		Tv_sender.setText("发布作者：" + selectno.sender);
		SimpleDateFormat sdfs = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss EEEE");
		// publishertime is in seconds and becomes milliseconds via 1000L. The pattern adds the
		// full weekday name in the device's default locale, for example "2024-01-05 08:30:00
		// Friday" on an English locale.
		String time = sdfs.format(new Date(selectno.publishertime * 1000L));
		Tv_time.setText("发布时间：" + time);
		// The eight leading spaces indent the first line of the content.
		Tv_content.setText("        " + selectno.content);

		xxtzxqgridview = (MyGridView) findViewById(R.id.xxtzxqgridview);
		tplist = new ArrayList<DBXxtztp>();
		tplist.addAll(DBXxtztp.Selecttp(phone,
				getIntent().getStringExtra("no")));
		madapter = new Tpadapter(this, tplist);
		xxtzxqgridview.setAdapter(madapter);
		xxtzxqgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picture field is passed as the URL of the image to show.
				String url = tplist.get(position).picture;
				AlertDialogs.getInstance().showDialog(XxtzxqActivity.this, url);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_Back: // 返回
			finish();
			break;
		case R.id.btn_xxfk: // 信息反馈
			Intent mIntent = new Intent(XxtzxqActivity.this, XxfkActivity.class);
			// These two extras are what XxfkActivity reads to fill its request.
			mIntent.putExtra("phone", phone);
			mIntent.putExtra("no", getIntent().getStringExtra("no"));
			startActivity(mIntent);
			break;
		case R.id.tv_qs: // 签收
			// The label text, not clickability, decides whether signing is allowed, since the view
			// is clickable whenever a listener is set.
			if (tv_qs.getText().toString().equals("签收")) {
				if (Internet.getInstance().isOpenNetwork(XxtzxqActivity.this)) {
					QSsc();
				} else {
					Toast.makeText(XxtzxqActivity.this, "无可用网络，不能签收！",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	public void QSsc() {

		mDialog = ProgressDialogs.createLoadingDialog(XxtzxqActivity.this,
				"正在签收中...", 2);
		mDialog.show();
		COMXctbqsRequest xctbqs = new COMXctbqsRequest();
		xctbqs.no = getIntent().getStringExtra("no");
		xctbqs.phone = phone;
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {

			@Override
			public void success(COMNormalResponse normalResponse,
					Response response) {
				// Both the label and the local qs flag are updated, so reopening the notice starts
				// in the signed state.
				if ("ok".compareTo(normalResponse.result) == 0) {
					tv_qs.setText("已签收");
					tv_qs.setTextColor(getResources().getColor(R.color.xxcktz));
					DBXctbinfo xxtb = DBXctbinfo.Selectno(
							getIntent().getStringExtra("no"), phone);
					xxtb.qs = "是";
					xxtb.save();
					tv_qs.setClickable(false);
					mDialog.cancel();
					Toast.makeText(XxtzxqActivity.this, "签收成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The label keeps 签收, so the user can try again after a server refusal.
					mDialog.cancel();
					Toast.makeText(XxtzxqActivity.this, normalResponse.reason,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// The dialog is closed before the toast, and the label is unchanged, so signing
				// can be retried once a network is back.
				mDialog.cancel();
				Toast.makeText(XxtzxqActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();

			}
		};
		ApiClient.getApiClient().sign(xctbqs, normalResponse);
	}
}
