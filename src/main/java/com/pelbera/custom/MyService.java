/*
 * Sends the device's position to the server while running. onCreate starts a high-accuracy
 * LocationClient with a 5000 ms scan span. Each fix delivered to MyLocationListener goes to
 * Location(), which builds a COMBjRequest with the saved phone, address, coordinates and a seconds
 * timestamp and posts it through ApiClient.location. onDestroy stops the client. Each fix gives
 * one upload, with no batching or retry, and the result is only logged.
 */
package com.pelbera.custom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelbera.api.ApiClient;
import com.pelbera.model.COMBjRequest;
import com.pelbera.model.COMNormalResponse;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 后台定位服务：登录后由MainActivity启动，注销时停止。
 * 每收到一次定位就把当前登录手机号的位置上传（location.do）。
 * 
 */
public class MyService extends Service {

	public LocationClient mLocationClient = null;
	/**
	 * Created with the service object, before onCreate registers it with the client.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 定位
		BLS();
	}

	@Override
	public void onDestroy() {
		// 停止定位
		mLocationClient.stop();
		super.onDestroy();
	}

	/*
	 * @desc 定位初始化
	 */
	public void BLS() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		// The longitude and latitude uploaded in Location() are in this gcj02 system.
		option.setCoorType("gcj02");// 设置返回经纬度坐标类型
		// At most one fix, and so one upload, about every 5 s while the service runs.
		option.setScanSpan(5000);// 设置发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);// 设置需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start(); // 开启定位功能
	}

	/**
	 * @desc 上传位置
	 */
	public void Location(BDLocation location) {
		SharedPreferences login = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
		final COMBjRequest bj = new COMBjRequest();
		// 与签到一样：没有保存手机号时用"phone"
		bj.phone = login.getString("phone", "phone");
		String address = location.getAddrStr();
		// getAddrStr can be null when no address was resolved, and an empty string is sent
		// instead.
		bj.gps = address == null ? "" : address;
		bj.longitude = location.getLongitude();
		bj.latitude = location.getLatitude();
		Date time = new Date();
		// 秒
		bj.time = time.getTime() / 1000;
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {
			@Override
			public void success(COMNormalResponse normalResponse, Response response) {
				Log.v("boywang", "位置上传：" + normalResponse.result);
			}

			@Override
			public void failure(RetrofitError error) {
				Log.v("boywang", "位置上传失败");
			}
		};
		// The call is asynchronous, and neither callback changes any state.
		ApiClient.getApiClient().location(bj, normalResponse);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 每次定位都上传，定位不停止
			Location(location);
		}
	}

}
