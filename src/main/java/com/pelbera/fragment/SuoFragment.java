/*
 * An Activity for signing in: it starts a location client, may ask for a four-digit sign-in
 * password stored per phone in DBqdmminfo, and on confirm sends a warn request with the phone,
 * address, coordinates and current time in seconds, closing itself when the server answers "ok".
 * MyLocationListener fills currentlocation, longitude and latitude and stops the client after the
 * first non-null fix. If no fix has arrived yet, Callpolice sends an empty address and 0.0
 * coordinates.
 */
package com.pelbera.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMBjRequest;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.model.DBqdmminfo;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
@desc 锁界面
 */
public class SuoFragment extends Activity {
	private Button btn_cancel;
	private Button btn_sure;
	private LinearLayout Lv_qdmm;
	private EditText edit_fzmmone;
	private EditText edit_fzmmtwo;
	private EditText edit_fzmmthree;
	private EditText edit_fzmmfour;
	private TextView txt_alltitle;
	/**
	 * "0" means no password is required; otherwise this holds the stored password that the four
	 * boxes must match.
	 */
	String password;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	String currentlocation;
	SharedPreferences login;
	String phone;
	/**
	 * Boxed so that null means no fix yet; Callpolice replaces null with 0.0.
	 */
	Double longitude;
	Double latitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.suo_fragment);
		//定位
		BLS();

		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_sure = (Button)findViewById(R.id.btn_sure);
		txt_alltitle = (TextView)findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("签到");
		Lv_qdmm = (LinearLayout)findViewById(R.id.Lv_qdmm);
		edit_fzmmone = (EditText)findViewById(R.id.edit_fzmmone);
		edit_fzmmtwo = (EditText)findViewById(R.id.edit_fzmmtwo);
		edit_fzmmthree = (EditText)findViewById(R.id.edit_fzmmthree);
		edit_fzmmfour = (EditText)findViewById(R.id.edit_fzmmfour);
		// The four boxes form a chain: one character moves focus forward and emptying a box moves
		// it back; the first box only moves forward and the last only moves back.
		edit_fzmmone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 1){
					edit_fzmmtwo.requestFocus();
				}
			}
		});
		edit_fzmmtwo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any length other than 1, including 0 after a delete, sends focus back to the
				// previous box.
				if(s.length() == 1){
					edit_fzmmthree.requestFocus();
				} else {
					edit_fzmmone.requestFocus();
				}
			}
		});
		edit_fzmmthree.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 1){
					edit_fzmmfour.requestFocus();
				} else {
					edit_fzmmtwo.requestFocus();
				}
			}
		});
		edit_fzmmfour.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					edit_fzmmthree.requestFocus();
				}
			}
		});
		login = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
		phone = login.getString("phone","phone");
		DBqdmminfo qdmm = DBqdmminfo.Selectphone(phone);
		// "否" marks a phone without a sign-in password, so the password row is hidden and the "0"
		// marker is used.
		if(qdmm.sfszqdmm.equals("否")){
			Lv_qdmm.setVisibility(View.GONE);
			password = "0";
		} else {
			Lv_qdmm.setVisibility(View.VISIBLE);
			password = qdmm.password;
		}
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(password.equals("0")){
					getLoad();
				} else {
					// Empty boxes just shorten the string, so only an exact match of all four
					// characters passes.
					String passwords = edit_fzmmone.getText().toString()+edit_fzmmtwo.getText().toString()+edit_fzmmthree.getText().toString()+edit_fzmmfour.getText().toString();//取出string型输入的签到密码
					if(passwords.length() == 0){
						Toast.makeText(SuoFragment.this,"请输入签到密码！",Toast.LENGTH_SHORT).show();
					} else if(!passwords.equals(password)){
						Toast.makeText(SuoFragment.this,"签到密码不正确！",Toast.LENGTH_SHORT).show();
					} else {
						getLoad();
					}
				}
			}
		});
		//取消点击事件
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SuoFragment.this.finish();
				SuoFragment.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Leaves with the same slide animation as the cancel button.
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
	@Override
	protected void onDestroy() {
		// The screen may close before the first fix has stopped the client.
		mLocationClient.stop();
		super.onDestroy();
	}
	/*
	@desc 定位初始化
	 */
	public void BLS(){
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
		option.setCoorType("gcj02");//设置返回经纬度坐标类型
		// Requests repeat every 5000 ms, but only until the listener stops the client after the
		// first fix.
		option.setScanSpan(5000);//设置发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);//设置需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();	//开启定位功能
	}

	/**
	 * Sends the request only when Internet reports an open network; otherwise a toast is shown and
	 * the screen stays open.
	 */
	public void getLoad() {
		if (Internet.getInstance().isOpenNetwork(SuoFragment.this)) {
			Callpolice();
		} else {
			Toast.makeText(this,"无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * @desc 警报
	 */
	public void Callpolice(){
		final COMBjRequest bj = new COMBjRequest();
		// Fills in defaults for any value the location listener has not yet set.
		if(currentlocation == null) {
			currentlocation = "";
		}if(longitude == null) {
			longitude = 0.0;
		}if(latitude == null) {
			latitude = 0.0;
		}
		bj.phone = phone;
		bj.gps = currentlocation;
		bj.longitude = longitude;
		bj.latitude = latitude;
		Date time = new Date();
		// Milliseconds are divided into seconds and narrowed to int for the request.
		bj.time = (int) (time.getTime()/1000);
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {
			@Override
			public void success(COMNormalResponse normalResponse, Response response) {
				// A result equal to "ok" closes the screen; any other result shows the server's
				// reason and keeps it open.
				if("ok".compareTo(normalResponse.result) == 0){
					SuoFragment.this.finish();
					SuoFragment.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				}else{
					Toast.makeText(SuoFragment.this,normalResponse.reason,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(SuoFragment.this,"网络错误",Toast.LENGTH_SHORT).show();
			}

		};
		ApiClient.getApiClient().warn(bj,normalResponse);

	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			if(location!=null){
				currentlocation = location.getAddrStr();
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				// Stopping here means the sent coordinates and address come from the first fix
				// only.
				mLocationClient.stop();
			}
		}
	}
}
