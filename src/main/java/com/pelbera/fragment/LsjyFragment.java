/*
 * Shows one month of past transactions for the phone saved in the "login.txt" preferences: it
 * lists the records stored locally for the chosen year and month, shows the sum of their cost as
 * income, and then asks the server for more. The chosen month lives in the string fields years and
 * months and is shared by arrow navigation (getTime), the month picker (showDialog) and getLoad.
 * Each path refills list from DBJyxxinfo.Selectloryorm, notifies the adapter, resets the income
 * text and then calls getLoad. getLoad picks a lower time bound and calls Lsjy, whose callback
 * saves the returned records and their pictures and then reloads the list the same way. Tapping a
 * row opens JyxqActivity with that row's transaction id.
 */
package com.pelbera.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.activity.JyxqActivity;
import com.pelbera.adapter.Lsjyadapter;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.Internet;
import com.pelbera.custom.ProgressDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMLsjyRequest;
import com.pelbera.model.COMLsjyResponse;
import com.pelbera.model.DBJyxqinfo;
import com.pelbera.model.DBJyxxinfo;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
@desc 历史交易管理类
 */
public class LsjyFragment extends Fragment implements View.OnClickListener {
	private TextView txt_sr;
	/**
	 * The same ArrayList is handed to the adapter, so every reload clears and refills it in place
	 * before notifyDataSetChanged; assigning a new list here would leave the adapter showing the
	 * old rows.
	 */
	private ArrayList<DBJyxxinfo> list;
	private Lsjyadapter madapter;
	private ListView lsjylistview;
	private Button btn_time;
	private ImageButton img_left;
	private ImageButton img_right;
	private TextView txt_alltitle;
	/**
	 * years holds four digits and months always two (for example "03"), because both go to
	 * Selectloryorm and into the request and are parsed back with the pattern "yyyy-MM".
	 */
	private String years,months;
	/**
	 * Working values for the picker dialog, with monthss counted from 1; years and months change
	 * only when the user confirms.
	 */
	int yearss,monthss;
	Dialog dialog;
	Date date;
	private String lockerphone;
	SharedPreferences login;
	private Dialog mDialog;
	/**
	 * Lower time bound in seconds since the epoch, set by getLoad just before Lsjy sends it.
	 */
	long localmaxtransactiontime;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lsjy_fragment,null);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		txt_alltitle = (TextView)getView().findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("历史交易");
		txt_sr = (TextView)getView().findViewById(R.id.txt_sr);
		btn_time = (Button)getView().findViewById(R.id.btn_time);
		img_left = (ImageButton)getView().findViewById(R.id.img_left);
		img_right = (ImageButton)getView().findViewById(R.id.img_right);
		btn_time.setOnClickListener(this);
		img_left.setOnClickListener(this);
		img_right.setOnClickListener(this);
		login = getActivity().getSharedPreferences("login.txt",Context.MODE_PRIVATE);
		// Falls back to "123" when no phone has been stored.
		lockerphone = login.getString("phone","123");
		SimpleDateFormat yyyy = new  SimpleDateFormat("yyyy");
		years = yyyy.format(new Date());
		SimpleDateFormat mm = new  SimpleDateFormat("MM");
		months = mm.format(new Date());
		btn_time.setText(years+"年"+months+"月");
		lsjylistview = (ListView)getView().findViewById(R.id.lsjylistview);
		list =new ArrayList<>();
		// Local records are shown first; getLoad at the end of this method then fetches newer
		// ones.
		list.addAll(DBJyxxinfo.Selectloryorm(lockerphone,years,months));
		madapter = new Lsjyadapter(getActivity(),list);
		lsjylistview.setAdapter(madapter);
		if(list.size() == 0){
			txt_sr.setText("收入：0");
		} else {
			txt_sr.setText("收入："+ScoreMoney());
		}
		lsjylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent jyxq = new Intent(getActivity(),JyxqActivity.class);
				// position indexes list directly, which matches the rows because the adapter was
				// built on this same list.
				jyxq.putExtra("transactionid",list.get(position).transactionid);
				startActivity(jyxq);
			}
		});
		getLoad();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_left:
				getTime(1);
				break;
			case R.id.btn_time:
				showDialog();
				break;
			case R.id.img_right:
				getTime(2);
				break;
		}
	}
	/**
	 * num 1 steps back one month and any other value steps forward; months "01" with num 1 gives
	 * "12" and years one lower, because Calendar.add carries across the year boundary.
	 */
	public void getTime(int num){
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		try {
			date = sdf.parse(years+"-"+months);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ca.setTime(date);
		if (num == 1) {
			ca.add(Calendar.MONTH, -1);
		} else {
			ca.add(Calendar.MONTH, 1);
		}
		years = String.valueOf(ca.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, hence the +1; the leading zero keeps months at two digits.
		if(ca.get(Calendar.MONTH)+1 <10){
			months = "0"+String.valueOf(ca.get(Calendar.MONTH)+1);
		}else {
			months = String.valueOf(ca.get(Calendar.MONTH)+1);
		}
		btn_time.setText(years+"年"+months+"月");
		list.clear();
		list.addAll(DBJyxxinfo.Selectloryorm(lockerphone,years,months));
		madapter.notifyDataSetChanged();
		if(list.size() == 0){
			txt_sr.setText("收入：0");
		} else {
			txt_sr.setText("收入："+ScoreMoney());
		}
		getLoad();
	}

	/**
	 * Builds a month-only picker that slides in at the bottom of the screen; turning the spinners
	 * updates the button text at once, confirming commits the choice and reloads, and cancelling
	 * puts the button text back.
	 */
	private void showDialog(){
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_date, null);
		DatePicker date = (DatePicker) view.findViewById(R.id.date); 
		hideDay(date);
		// On API 20 and above, the child at index 2 of the picker's first nested layout group is
		// also hidden, in addition to the reflection in hideDay.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH){
			((ViewGroup) ((ViewGroup) date.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}
		date.setCalendarViewShown(false);
		// Blocks focus from reaching the spinners' inner text fields, so the values can only be
		// changed by scrolling.
		date.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyleewm);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置窗口的大小及位置
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset equal to the screen height places the window at the bottom edge.
		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置属性
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Dialog.cancel posts its cancel message, so after btn_sure this listener runs once years
		// and months already hold the new choice; after an outside touch or btn_cancel it restores
		// the old text.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				btn_time.setText(years+"年"+months+"月");
			}
		});
		yearss = Integer.parseInt(years);
		monthss = Integer.parseInt(months);
		// DatePicker months count from 0, so monthss-1 seeds it with the current selection.
		date.init(yearss, monthss-1, 12, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				yearss = year;
				monthss = monthOfYear +1;
				if (monthOfYear + 1 < 10) {
					btn_time.setText(year + "年0" + (monthOfYear + 1) + "月");
				} else {
					btn_time.setText(year + "年" + (monthOfYear + 1) + "月");
				}
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling before the fields change is harmless, because the cancel listener
				// runs later through the message queue.
				dialog.cancel();
				years = String.valueOf(yearss);
				if(monthss <10){
					months = "0"+monthss;
				}else {
					months = String.valueOf(monthss);
				}
				list.clear();
				list.addAll(DBJyxxinfo.Selectloryorm(lockerphone,years,months));
				madapter.notifyDataSetChanged();
				if(list.size() == 0){
					txt_sr.setText("收入：0");
				} else {
					txt_sr.setText("收入："+ScoreMoney());
				}
				getLoad();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_time.setText(years+"年"+months+"月");
				dialog.cancel();
			}
		});
	}

	/** 隐藏DatePICKER 日期 */
	private void hideDay(DatePicker datePicker) {
		// Only fields declared on the picker's runtime class are scanned; when neither mDaySpinner
		// nor mDayPicker is found, nothing is hidden.
		Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
		for (Field datePickerField : datePickerFields) {
			Log.v("HideDay", ">>"+datePickerField.getName());
			if ("mDaySpinner".equals(datePickerField.getName()) || "mDayPicker".equals(datePickerField.getName())) {
//通过反射获得私有的变量
				datePickerField.setAccessible(true);
				Object dayPicker = new Object();
				try {
				dayPicker = datePickerField.get(datePicker);
				} catch (IllegalAccessException e) {
				e.printStackTrace();
				} catch (IllegalArgumentException e) {
				e.printStackTrace();
				}
				((View) dayPicker).setVisibility(View.GONE);
			}
		}
	}

	/*
	@desc 加载数据
	 */
	public void getLoad(){
		// With no local records for the month, the bound is the first day of that month at local
		// midnight; otherwise it is the date of the first row in the order Selectloryorm returns
		// them.
		if (Internet.getInstance().isOpenNetwork(getActivity())){
			if(DBJyxxinfo.Selectloryorm(lockerphone,years,months).size() == 0){
				SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd");
				String times= years+"-"+months+"-"+"01";
				try {
					Date dates=format.parse(times);
					// getTime gives milliseconds; dividing by 1000 gives the seconds the server
					// expects.
					localmaxtransactiontime = dates.getTime()/1000;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else {
				localmaxtransactiontime = DBJyxxinfo.Selectloryorm(lockerphone,years,months).get(0).date;
			}
			Lsjy();
		} else {
			Toast.makeText(getActivity(), "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}

	public void Lsjy(){
		// Every branch of the callback below cancels this dialog, so it stays visible until the
		// server answers or the call fails.
		mDialog = ProgressDialogs.createLoadingDialog(getActivity(),"交易获取中...", 2);
		mDialog.show();
		// The answer may come after this fragment has left its activity, when getActivity() is null.
		final Context context = getActivity();
		final COMLsjyRequest lsjy = new COMLsjyRequest();
		lsjy.lockerphone = lockerphone;
		lsjy.year = years;
		lsjy.month = months;
		lsjy.localmaxtransactiontime = localmaxtransactiontime;
		Log.v("LsjyRequest", ">>"+lockerphone+">>"+ years +">>"+ months+">>"+localmaxtransactiontime);
		Callback<COMLsjyResponse> lsjyResponse = new Callback<COMLsjyResponse>() {
			@Override
			public void success(COMLsjyResponse lsjyResponse, Response response) {
				if(lsjyResponse.result.equals("ok")){
					// A sum of 0 means there is nothing new to store; only a confirmation toast is
					// shown.
					if(lsjyResponse.sum == 0){
						mDialog.cancel();
						Toast.makeText(context,"刷新成功",Toast.LENGTH_SHORT).show();
					} else{
						// Each record's year and month come from its own timestamp, so it is filed
						// under its real month, which may differ from the one requested.
						for (int i = 0;i < lsjyResponse.records.size(); i++) {
							DBJyxxinfo jyxx = new DBJyxxinfo();
							jyxx.lockerphone = lockerphone;
							jyxx.transactionid = lsjyResponse.records.get(i).transactionid;
							SimpleDateFormat  sdfyear = new SimpleDateFormat("yyyy");
							// Multiplying by 1000L forces long arithmetic, so large second counts
							// do not overflow when converted to milliseconds.
							String year = sdfyear.format(new Date(lsjyResponse.records.get(i).date*1000L));
							SimpleDateFormat  sdfmonth = new SimpleDateFormat("MM");
							String month = sdfmonth.format(new Date(lsjyResponse.records.get(i).date*1000L));
							jyxx.year = year;
							jyxx.month = month;
							jyxx.date = lsjyResponse.records.get(i).date;
							jyxx.address = lsjyResponse.records.get(i).address;
							jyxx.name = lsjyResponse.records.get(i).name;
							jyxx.cost = lsjyResponse.records.get(i).cost;
							jyxx.locktype = lsjyResponse.records.get(i).locktype;
							jyxx.phone = lsjyResponse.records.get(i).phone;
							jyxx.save();
							// Pictures are saved as separate rows tied to the record by
							// transactionid.
							for (int j = 0;j < lsjyResponse.records.get(i).pics.size(); j++) {
								DBJyxqinfo jyxq = new DBJyxqinfo();
								jyxq.transactionid = lsjyResponse.records.get(i).transactionid;
								jyxq.picname = lsjyResponse.records.get(i).pics.get(j).picname;
								jyxq.picstring = lsjyResponse.records.get(i).pics.get(j).picstring;
								jyxq.save();
							}
						}
						// The list is reloaded from the local store rather than from the response,
						// so it shows exactly what Selectloryorm returns for the chosen month.
						list.clear();
						list.addAll(DBJyxxinfo.Selectloryorm(lockerphone,years,months));
						madapter.notifyDataSetChanged();
						if(list.size() == 0){
							txt_sr.setText("收入：0");
						} else {
							txt_sr.setText("收入："+ScoreMoney());
						}
						mDialog.cancel();
					}
				} else {
					Toast.makeText(context,lsjyResponse.reason,Toast.LENGTH_SHORT).show();
					mDialog.cancel();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.v("LsjyFailure", "getregisterpincode http response is NOT OK:200");
				Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
				mDialog.cancel();
			}

		};
		ApiClient.getApiClient().downloadrecords(lsjy,lsjyResponse);
	}
	/**
	 * @desc 求出总价格
	 */
	public Integer ScoreMoney(){
		int scoremoney = 0;
		for (int i = 0; i < list.size(); i++){
			scoremoney = scoremoney+list.get(i).cost;
		}
		return scoremoney;
	}


}
