/*
 * Completes a job by registering a cash-paid transaction with the server and mirroring it in the
 * local database. onCreate compresses two photos, or three when the "suo" extra is 2, into Base64
 * strings and stores them in the shared list. Pressing the cash button runs getLoad, which picks a
 * sync timestamp. Lsjy then downloads this month's newer records and stores them, and only after
 * that succeeds does it call XJzf to upload the new transaction. The button stays unclickable from
 * the press until an error or rejected response re-enables it, and the loading dialog opened in
 * Lsjy is cancelled by whichever callback ends the chain.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.AlertDialogsewm;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Imageys;
import com.pelbera.custom.Internet;
import com.pelbera.custom.ProgressDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMJydjRequest;
import com.pelbera.model.COMJydjResponse;
import com.pelbera.model.COMLsjyRequest;
import com.pelbera.model.COMLsjyResponse;
import com.pelbera.model.DBJyxqinfo;
import com.pelbera.model.DBJyxxinfo;
import com.pelbera.model.DBWxddinfo;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WcActivity extends Activity implements View.OnClickListener {
	private TextView txt_alltitle;
	private TextView txt_zi;
	private RelativeLayout rv_Back;
	private Button btn_xjzf, btn_wxzf;
	private LinearLayout linear_sao;
	SharedPreferences login;
	String lockphone;
	/**
	 * Seconds since the epoch, set by getLoad and sent by Lsjy as the point after which the server
	 * should return records.
	 */
	long localmaxtransactiontime;
	/**
	 * Four-digit year and two-digit month, captured once in onCreate; they select which month's
	 * local records getLoad checks and which month Lsjy downloads.
	 */
	private String years, months;
	private Imageys mimageys;
	COMJydjRequest jydj;
	private Dialog mDialog;
	private String phone;
	/**
	 * Holds maps with "picname" and "picstring" keys, filled in onCreate and sent unchanged as the
	 * pics of the XJzf request.
	 */
	ArrayList list;
	int num;
	String xczpzp;
	String cjhzp;
	String qtzmzp;
	/**
	 * Only the value 2 adds the cjh photo; every other value, including the default -1, uploads
	 * two photos.
	 */
	int suo = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wc);
		mimageys = new Imageys();
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("完成");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("返回");
		linear_sao = (LinearLayout) findViewById(R.id.linear_sao);
		btn_xjzf = (Button) findViewById(R.id.btn_xjzf);
		btn_wxzf = (Button) findViewById(R.id.btn_wxzf);
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(this);
		btn_xjzf.setOnClickListener(this);
		btn_wxzf.setOnClickListener(this);
		suo = getIntent().getIntExtra("suo", -1);
		// 获取本机登录的手机号
		login = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
		// Falls back to the literal "phone" when no login has been stored.
		lockphone = login.getString("phone", "phone");
		phone = getIntent().getStringExtra("phone");

		// 获得当前年份
		SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy");
		years = sdfyear.format(new Date());

		// 获得当前月份
		SimpleDateFormat sdfmonth = new SimpleDateFormat("MM");
		months = sdfmonth.format(new Date());
		list = new ArrayList();

		// 以屏幕大小作为图片压缩尺寸
		int[] picsize = new int[2];
		Display display = getWindowManager().getDefaultDisplay();
		picsize[0] = display.getWidth();
		picsize[1] = display.getHeight();

		// 现场照片的base64字符串
		Bitmap xczp = mimageys.createNewBitmapAndCompressByFile(
				getIntent().getStringExtra("xczp"), picsize);
		ByteArrayOutputStream baossxczp = new ByteArrayOutputStream();
		// JPEG quality 20 out of 100 keeps the Base64 text sent in the request small.
		xczp.compress(Bitmap.CompressFormat.JPEG, 20, baossxczp);
		byte[] bytessxczp = baossxczp.toByteArray();
		// Base64.DEFAULT inserts line breaks into the output.
		xczpzp = Base64.encodeToString(bytessxczp, Base64.DEFAULT);

		// 其他照片的base64字符串
		Bitmap qtzm = mimageys.createNewBitmapAndCompressByFile(
				getIntent().getStringExtra("qtzm"), picsize);
		ByteArrayOutputStream baossqtzm = new ByteArrayOutputStream();
		qtzm.compress(Bitmap.CompressFormat.JPEG, 20, baossqtzm);
		byte[] bytessqtzm = baossqtzm.toByteArray();
		qtzmzp = Base64.encodeToString(bytessqtzm, Base64.DEFAULT);

		// suo为2时多上传一张cjh照片
		if (suo == 2) {
			Bitmap cjh = mimageys.createNewBitmapAndCompressByFile(getIntent()
					.getStringExtra("cjh"), picsize);
			ByteArrayOutputStream baosscjh = new ByteArrayOutputStream();
			cjh.compress(Bitmap.CompressFormat.JPEG, 20, baosscjh);
			byte[] bytesscjh = baosscjh.toByteArray();
			cjhzp = Base64.encodeToString(bytesscjh, Base64.DEFAULT);
			// The order here is site, cjh, then other; the name array must use the same order
			// because the loop pairs name[i] with zp[i].
			String[] zp = { xczpzp, cjhzp, qtzmzp };
			String[] name = { getIntent().getStringExtra("picnamexczp"),
					getIntent().getStringExtra("picnamecjh"),
					getIntent().getStringExtra("picnameqtzm") };
			for (int i = 0; i < zp.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("picname", name[i]);
				map.put("picstring", zp[i]);
				list.add(map);
			}
		} else {
			// Any suo other than 2 uploads only the site and other photos, in that order.
			String[] zp = { xczpzp, qtzmzp };
			String[] name = { getIntent().getStringExtra("picnamexczp"),
					getIntent().getStringExtra("picnameqtzm") };
			for (int i = 0; i < zp.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("picname", name[i]);
				map.put("picstring", zp[i]);
				list.add(map);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_xjzf:
			// Disabling the button before the requests start stops a second tap from registering
			// the same transaction twice while the chain is still running.
			btn_xjzf.setClickable(false);
			getLoad();
			break;
		case R.id.btn_wxzf:
			// WeChat payment only reveals the scan layout; it sends no request and leaves the cash
			// button as it was.
			linear_sao.setVisibility(View.VISIBLE);
			break;
		case R.id.rv_Back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the transaction request from the intent extras and the photo list, posts it, and on
	 * an "ok" reply saves the transaction and its returned pictures locally, closes any pending
	 * order and shows the returned 2D code.
	 */
	public void XJzf() {
		jydj = new COMJydjRequest();
		jydj.lockerphone = lockphone;
		// A pending order for this locker and customer phone is linked through its number; when
		// there is none, the empty requestno later tells the success path not to close an order.
		DBWxddinfo wxddinfo = DBWxddinfo.Selectstates(lockphone, phone, "待处理");
		if (wxddinfo == null) {
			jydj.requestno = "";
		} else {
			jydj.requestno = wxddinfo.no;
		}
		jydj.name = getIntent().getStringExtra("name");
		jydj.phone = phone;
		// Integer.parseInt throws NumberFormatException if the "money" extra is missing or is not
		// a whole number.
		jydj.cost = Integer.parseInt(getIntent().getStringExtra("money"));
		jydj.locktype = getIntent().getStringExtra("lockgroup");
		jydj.paytype = "现金支付";
		jydj.address = getIntent().getStringExtra("address");
		jydj.gps = getIntent().getStringExtra("gps");
		// -1 is written when the intent carries no coordinate.
		jydj.longitude = getIntent().getDoubleExtra("longitude", -1);
		jydj.latitude = getIntent().getDoubleExtra("latitude", -1);
		jydj.pics = list;
		// 现金支付
		Callback<COMJydjResponse> jydjResponse = new Callback<COMJydjResponse>() {
			@Override
			public void success(COMJydjResponse jydjResponse, Response response) {
				if (jydjResponse.result.equals("ok")) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd EEEE");
					// The server date is in seconds, so multiplying by 1000L gives milliseconds as
					// a long; for example, 1000 becomes 1000000. Formatting and then parsing with
					// a day-only pattern leaves midnight of that day, and only its year and month
					// are used.
					String time = sdf.format(new Date(jydjResponse.date * 1000L));
					Date date = null;
					try {
						date = sdf.parse(time);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					DBJyxxinfo jyxx = new DBJyxxinfo();
					jyxx.lockerphone = lockphone;
					// Date.getYear counts from 1900 and getMonth starts at 0. The month is
					// zero-padded, so month 3 becomes "03", to match the "MM" strings that getLoad
					// and Lsjy query with.
					jyxx.year = String.valueOf(date.getYear() + 1900);
					if ((date.getMonth() + 1) < 10) {
						jyxx.month = "0" + String.valueOf(date.getMonth() + 1);
					} else {
						jyxx.month = String.valueOf(date.getMonth() + 1);
					}
					jyxx.transactionid = jydjResponse.transactionid;
					jyxx.date = jydjResponse.date;
					jyxx.address = getIntent().getStringExtra("address");
					jyxx.name = getIntent().getStringExtra("name");
					jyxx.cost = Integer
							.parseInt(getIntent().getStringExtra("money"));
					jyxx.locktype = getIntent().getStringExtra("lockgroup");
					jyxx.phone = phone;
					jyxx.save();

					// The pictures echoed by the server are stored under the new transaction id,
					// like the ones Lsjy stores for downloaded records.
					for (int i = 0; i < jydjResponse.pics.size(); i++) {
						DBJyxqinfo jyxq = new DBJyxqinfo();
						jyxq.transactionid = jydjResponse.transactionid;
						jyxq.picname = jydjResponse.pics.get(i).picname;
						jyxq.picstring = jydjResponse.pics.get(i).picstring;
						jyxq.save();
					}

					// The pending order is looked up again here, rather than reusing the earlier
					// lookup, and is marked completed; Changzt then switches the shared status
					// back to accepting orders.
					if (!jydj.requestno.equals("")) {

						DBWxddinfo wxdd = DBWxddinfo.Selectstates(lockphone,
								phone, "待处理");
						wxdd.lockerphone = lockphone;
						wxdd.state = "已完成";
						wxdd.save();

						Changzt();
					}

					// The loading dialog is closed before the dialog showing the returned 2D code
					// is opened, and the cash button is left disabled after success.
					mDialog.cancel();
					AlertDialogsewm.getInstance().createAlertDialog(
							WcActivity.this, jydjResponse.my2dcode);

				} else {
					// A rejected registration re-enables the button so the user can retry with the
					// same photos.
					mDialog.cancel();
					btn_xjzf.setClickable(true);
					Toast.makeText(WcActivity.this, jydjResponse.reason,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				mDialog.cancel();
				btn_xjzf.setClickable(true);
				Toast.makeText(WcActivity.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
			}
		};
		ApiClient.getApiClient().updaterecord(jydj, jydjResponse);
	}

	/**
	 * Chooses the sync point for Lsjy. If no local record exists for this month, the sync point is
	 * the start of the month; otherwise it is the date of the first record that Selectloryorm
	 * returns.
	 */
	public void getLoad() {
		if (Internet.getInstance().isOpenNetwork(WcActivity.this)) {
			if (DBJyxxinfo.Selectloryorm(lockphone, years, months).size() == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 日期格式yyyy-MM-dd
				String times = years + "-" + months + "-" + "01";
				try {
					Date dates = sdf.parse(times);
					// getTime is in milliseconds and the server uses seconds; for example, 1000000
					// ms becomes 1000. If parsing fails, the field keeps its previous value, which
					// starts at 0.
					localmaxtransactiontime = dates.getTime() / 1000;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				localmaxtransactiontime = DBJyxxinfo
						.Selectloryorm(lockphone, years, months).get(0).date;
			}
			Lsjy();
		} else {
			// Without a network, no dialog has been opened yet, so only the button needs
			// restoring.
			btn_xjzf.setClickable(true);
			Toast.makeText(WcActivity.this, "无可用网络，请检查网络！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the loading dialog that covers both requests. It downloads records newer than
	 * localmaxtransactiontime, saves each one with its pictures, and then starts XJzf, so the
	 * upload only begins after the history sync has succeeded.
	 */
	public void Lsjy() {
		// 拼接历史数据的后台请求字符串
		mDialog = ProgressDialogs.createLoadingDialog(this, "交易登记中...",
				2);
		mDialog.show();
		COMLsjyRequest lsjy = new COMLsjyRequest();
		lsjy.lockerphone = lockphone;
		lsjy.year = years;
		lsjy.month = months;
		lsjy.localmaxtransactiontime = localmaxtransactiontime;
		Log.v("TxnDebug", ">>" + lockphone + ">>" + years + ">>" + months + ">>"
				+ localmaxtransactiontime);
		Callback<COMLsjyResponse> lsjyResponse = new Callback<COMLsjyResponse>() {
			@Override
			public void success(COMLsjyResponse lsjyResponse, Response response) {
				if (lsjyResponse.result.equals("ok")) {
					Log.v("TxnDebug", ">>" + lsjyResponse.sum);
					// 如果不为空，先加入本地库
					if (lsjyResponse.sum != 0) {
						for (int i = 0; i < lsjyResponse.records.size(); i++) {
							DBJyxxinfo jyxx = new DBJyxxinfo();
							jyxx.lockerphone = lockphone;
							jyxx.transactionid = lsjyResponse.records.get(i).transactionid;
							// Year and month come from each record's own date, so every record is
							// filed under the month it belongs to, not the month being synced.
							SimpleDateFormat sdfyear = new SimpleDateFormat(
									"yyyy");
							String year = sdfyear.format(new Date(
									lsjyResponse.records.get(i).date * 1000L));
							SimpleDateFormat sdfmonth = new SimpleDateFormat(
									"MM");
							String month = sdfmonth.format(new Date(
									lsjyResponse.records.get(i).date * 1000L));
							jyxx.year = year;
							jyxx.month = month;
							jyxx.date = lsjyResponse.records.get(i).date;
							jyxx.address = lsjyResponse.records.get(i).address;
							jyxx.name = lsjyResponse.records.get(i).name;
							jyxx.cost = lsjyResponse.records.get(i).cost;
							jyxx.locktype = lsjyResponse.records.get(i).locktype;
							jyxx.phone = lsjyResponse.records.get(i).phone;
							jyxx.save();
							for (int j = 0; j < lsjyResponse.records.get(i).pics
									.size(); j++) {
								DBJyxqinfo jyxq = new DBJyxqinfo();
								jyxq.transactionid = lsjyResponse.records
										.get(i).transactionid;
								jyxq.picname = lsjyResponse.records.get(i).pics
										.get(j).picname;
								jyxq.picstring = lsjyResponse.records.get(i).pics
										.get(j).picstring;
								jyxq.save();
							}
						}
					}

					XJzf();

				} else {
					Toast.makeText(WcActivity.this, lsjyResponse.reason,
							Toast.LENGTH_SHORT).show();
					btn_xjzf.setClickable(true);
					mDialog.cancel();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				btn_xjzf.setClickable(true);
				mDialog.cancel();
				Toast.makeText(WcActivity.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
			}
		};
		ApiClient.getApiClient().downloadrecords(lsjy, lsjyResponse);
	}

	/**
	 * Writes "接单" with success=true to mxstatus.txt; commit writes synchronously. It then
	 * broadcasts RECEIVED_ACTION with indent "yes" to any receiver registered for that action.
	 */
	public void Changzt() {
		// 保存锁的通知为接单状态
		SharedPreferences mxstatus = getSharedPreferences("mxstatus.txt",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mxstatus.edit();
		editor.putString("mxstatus", "接单");
		editor.putBoolean("success", true);
		editor.commit();
		// 发出广播动作
		Intent msgIntent = new Intent("RECEIVED_ACTION");
		msgIntent.putExtra("indent", "yes");
		sendBroadcast(msgIntent);
	}

}
