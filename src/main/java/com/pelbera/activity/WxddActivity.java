/*
 * Shows this locker's WeChat orders from the local database and refreshes them from the server.
 * onCreate loads the stored orders into the list behind the adapter and, if a network is
 * available, calls Wxdd. Wxdd asks for orders after the first stored order's date, saves those
 * whose number is not yet stored, and reloads the list. Leaving through the back key or the
 * title-bar back area broadcasts "order" = "no" via Order. A newly stored order that is neither
 * cancelled nor completed switches the shared status to "不接单" through Changzt.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.adapter.Wxddadapter;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.ProgressDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMWxddRequest;
import com.pelbera.model.COMWxddResponse;
import com.pelbera.model.DBWxddinfo;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WxddActivity extends Activity {
	private ListView wxddlistview;
	private RelativeLayout rv_Back;
	private TextView txt_alltitle, txt_zi;
	private Wxddadapter madapter;
	private ArrayList<DBWxddinfo> list;
	SharedPreferences login;
	String lockerphone;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxdd);
		// 获取本机登录的手机号
		login = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
		// Falls back to "123" when no login has been stored.
		lockerphone = login.getString("phone", "123");
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("微信订单");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("消息通知");
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// finish does not end this method, so the broadcast is still sent after finishing
				// is requested.
				Order();
			}
		});
		wxddlistview = (ListView) findViewById(R.id.wxddlistview);
		list = new ArrayList<DBWxddinfo>();
		// The adapter keeps this same list, so refreshes must clear and refill it in place and
		// then call notifyDataSetChanged.
		list.addAll(DBWxddinfo.Selectdate(lockerphone));
		madapter = new Wxddadapter(this, list);
		wxddlistview.setAdapter(madapter);
		if (Internet.getInstance().isOpenNetwork(WxddActivity.this)) {
			Wxdd();
		} else {
			Toast.makeText(WxddActivity.this, "无可用网络，请检查网络！",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void Order() {
		Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		msgIntent.putExtra("order", "no");
		sendBroadcast(msgIntent);
	}

	@Override
	public void onBackPressed() {
		Order();
		super.onBackPressed();
	}

	public void Wxdd() {
		mDialog = ProgressDialogs.createLoadingDialog(this, "订单获取中...",
				2);
		mDialog.show();
		COMWxddRequest wxddRequest = new COMWxddRequest();
		wxddRequest.lockerphone = lockerphone;
		// With no stored orders, 0 asks for everything; otherwise the date of the first order
		// returned by Selectdate is the lower bound.
		if (list.size() == 0) {
			wxddRequest.localmaxrequesttime = 0;
		} else {
			wxddRequest.localmaxrequesttime = list.get(0).date;
		}

		Log.v("OrderTime", ">>>>>>>" + wxddRequest.localmaxrequesttime);

		Callback<COMWxddResponse> wxddResponse = new Callback<COMWxddResponse>() {

			@Override
			public void success(COMWxddResponse wxddResponse, Response response) {
				if ("ok".compareTo(wxddResponse.result) == 0) {
					Log.v("OrderDebug", ">>>" + wxddResponse.requests.size());
					if (wxddResponse.requests.size() != 0) {
						for (int i = 0; i < wxddResponse.requests.size(); i++) {
							// Orders are deduplicated by number, so an order already stored keeps
							// its old state even if the server now reports a different one.
							DBWxddinfo wxdd = DBWxddinfo
									.Selectno(wxddResponse.requests.get(i).no);
							if (wxdd == null) {
								DBWxddinfo wxddinfo = new DBWxddinfo();
								wxddinfo.lockerphone = lockerphone;
								wxddinfo.no = wxddResponse.requests.get(i).no;
								wxddinfo.name = wxddResponse.requests.get(i).name;
								wxddinfo.phone = wxddResponse.requests.get(i).phone;
								wxddinfo.address = wxddResponse.requests
										.get(i).address;
								wxddinfo.date = wxddResponse.requests.get(i).date;
								String state = wxddResponse.requests.get(i).orderstate;
								// Order state "3" or "4" is stored as cancelled and "5" as
								// completed. Any other value is stored as pending and calls
								// Changzt once for each such new order.
								if (state.equals("3") || state.equals("4")) {
									wxddinfo.state = "已取消";
								}
								else if(state.equals("5"))
								{
									wxddinfo.state="已完成";
								}
								else {
									wxddinfo.state = "待处理";
									Changzt();
								}
								wxddinfo.save();
							}
						}
					}
					Toast.makeText(WxddActivity.this, "订单刷新成功！",
							Toast.LENGTH_SHORT).show();
					// The list is rebuilt from the database rather than from the response, so it
					// also includes orders that were already stored.
					list.clear();
					list.addAll(DBWxddinfo.Selectdate(lockerphone));
					madapter.notifyDataSetChanged();
					mDialog.cancel();
				} else {
					Toast.makeText(WxddActivity.this, wxddResponse.reason,
							Toast.LENGTH_SHORT).show();
					mDialog.cancel();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				Toast.makeText(WxddActivity.this, "网络错误！", Toast.LENGTH_SHORT)
						.show();
				mDialog.cancel();
			}
		};
		ApiClient.getApiClient().request(wxddRequest, wxddResponse);
	}
	
	/**
	 * Counterpart to WcActivity.Changzt. It stores "不接单" with success=true and broadcasts
	 * RECEIVED_ACTION with indent "no".
	 */
	public void Changzt() {
		// 保存锁的通知为不接单状态
		SharedPreferences mxstatus = getSharedPreferences("mxstatus.txt",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mxstatus.edit();
		editor.putString("mxstatus", "不接单");
		editor.putBoolean("success",true);
		editor.commit();
		// 发出广播动作
		Intent msgIntent = new Intent("RECEIVED_ACTION");
		msgIntent.putExtra("indent", "no");
		sendBroadcast(msgIntent);
	}
}
