/*
 * Lock-opening registration screen: the caller's "suo" extra (1 house, 2 car, 3 safe, 4 other)
 * sets the title, whether the VIN photo row appears and which proof types are offered. A Baidu
 * location client fills the address field from the first fix. Camera photos go through shared
 * state: zjz names the pending slot, TakePicture points the camera at that slot's file, and
 * onActivityResult decodes it, shows it and marks the slot taken. The finish button validates the
 * fields and the photo flags, then Finish sends the text, location, lock group and photo file
 * paths to WcActivity.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelbera.custom.AlertDialogs;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.LineEditText;
import com.pelbera.custom.ProgressDialogs;
import com.pelbera.kshyapp.R;

import java.io.File;

/***
 * 开锁登记：填写信息并拍照
 */
public class SdjActivity extends Activity implements View.OnClickListener {
	private LineEditText et_name, et_phone, et_money, et_address;
	private ImageButton img_xczp, img_cjh, img_qtzm;
	private TextView txt_zi, txt_cjh, txt_qtzm, txt_alltitle;
	/**
	 * Address text from the last location fix; stays null if no fix arrives, and Finish then sends
	 * "".
	 */
	String currentlocation;
	private LinearLayout linear_cjh;
	/**
	 * Lock type from the caller; -1 when the extra is absent, in which case no title branch
	 * matches and Finish sends a null lockgroup and title.
	 */
	int suo;
	/**
	 * Proof document type 1 to 6, turned into the txt_qtzm label in onActivityResult; 0 until a
	 * proof button is pressed.
	 */
	int wz;
	/**
	 * Photo slot of the pending camera request: 1 scene, 2 VIN, 3 proof. TakePicture and
	 * onActivityResult must both see the same value, so it must not change while the camera is
	 * open.
	 */
	int zjz;
	Double longitude, latitude;
	private Button  btn_finish;
	Bitmap zxj;
	private RadioButton  btn_sfbz;
	private RelativeLayout rv_Back;
	File fileone, filetwo, filethree;
	Uri uri;
	/**
	 * Set to 2 only by a RESULT_OK camera return, so a cancelled retake keeps the earlier flag and
	 * file.
	 */
	int xczp = 1;
	int cjh = 1;
	int qtzp = 1;

	Intent wc;
	Dialog dialog, dialogtwo;
	private Dialog mDialog;

	/**
	 * Created and started in BLS; the listener stops it after the first non-null fix and onDestroy
	 * stops it again.
	 */
	public LocationClient mLocationClient = null;

	public BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_sdj);
		BLS(); //百度地图

		// 获取传过来的值
		Intent intent = getIntent();
		suo = intent.getIntExtra("suo", -1);
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);

		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("开锁登记");
		txt_qtzm = (TextView) findViewById(R.id.txt_qtzm);
		txt_cjh = (TextView) findViewById(R.id.txt_cjh);
		et_name = (LineEditText) findViewById(R.id.et_name);
		et_phone = (LineEditText) findViewById(R.id.et_phone);
		et_money = (LineEditText) findViewById(R.id.et_money);
		et_address = (LineEditText) findViewById(R.id.et_address);
		img_xczp = (ImageButton) findViewById(R.id.img_xczp);
		img_cjh = (ImageButton) findViewById(R.id.img_cjh);
		img_qtzm = (ImageButton) findViewById(R.id.img_qtzm);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		
		rv_Back.setOnClickListener(this);
		img_xczp.setOnClickListener(this);
		img_cjh.setOnClickListener(this);
		img_qtzm.setOnClickListener(this);
		btn_finish.setOnClickListener(this);

		linear_cjh = (LinearLayout) findViewById(R.id.linear_cjh);

		if (suo == 1) {
			txt_alltitle.setText("房门锁登记");
		} else if (suo == 2) {
			txt_alltitle.setText("车门锁登记");
			// Only car locks (suo == 2) show the VIN photo row.
			linear_cjh.setVisibility(View.VISIBLE);
		} else if (suo == 3) {
			txt_alltitle.setText("保险箱登记");
		} else if (suo == 4) {
			txt_alltitle.setText("其他锁登记");
		}

		btn_sfbz = (RadioButton) findViewById(R.id.btn_sfbz);
		btn_sfbz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sfbz:
			Intent sfbz = new Intent(SdjActivity.this, SfbzActivity.class);
			startActivity(sfbz);
			break;
		case R.id.img_xczp:
			zjz = 1;
			TakePicture();
			break;
		case R.id.img_cjh:
			zjz = 2;
			TakePicture();
			// The label is set after the camera has been launched, since startActivityForResult
			// returns at once.
			txt_cjh.setText("车架号");
			break;
		case R.id.img_qtzm:
			// House and car locks get the dialog with type-specific document buttons; safes, other
			// locks and a missing type get the second dialog.
			if (suo == 1 || suo == 2) {
				showDialog();
			} else {
				showDialogtwo();
			}
			break;
		case R.id.btn_finish:
			// Disabled to block a double submit; each rejecting branch below re-enables it, and
			// onResume re-enables it after returning from WcActivity.
			btn_finish.setClickable(false);
			int money;
			// An empty amount already fails the next check, so the money <= 0 branch only catches
			// typed values such as "0".
			if (et_money.getText().length() == 0) {
				money = 0;
			} else {
				money = Integer.parseInt(et_money.getText().toString());
			}
			if (et_name.getText().length() == 0 || et_phone.getText().length() == 0
					|| et_money.getText().length() == 0 || et_address.getText().length() == 0) {
				Toast.makeText(this, "请填写信息！", Toast.LENGTH_SHORT).show();
				btn_finish.setClickable(true);
			} else if (et_phone.getText().length() < 8) {
				Toast.makeText(this, "电话号码不正确！", Toast.LENGTH_SHORT).show();
				btn_finish.setClickable(true);
			}
			else if (money <= 0) {
				Toast.makeText(this, "交易金额不正确！", Toast.LENGTH_SHORT).show();
				btn_finish.setClickable(true);
			} else {
				// 照片标记为 1 表示尚未拍摄
				if (suo == 2) {
					// Car locks need scene, VIN and proof photos; other types need only scene and
					// proof, because the VIN row is shown only for suo 2.
					if (xczp == 1 || cjh == 1 || qtzp == 1) {
						Toast.makeText(this, "照片信息不全！", Toast.LENGTH_SHORT).show();
						btn_finish.setClickable(true);
					} else {
						Finish();
					}
				} else {
					if (xczp == 1 || qtzp == 1) {
						Toast.makeText(this, "照片信息不全！", Toast.LENGTH_SHORT).show();
						btn_finish.setClickable(true);
					} else {
						Finish();
					}
				}
			}
			break;
		case R.id.rv_Back:
			AlertDialogs.getInstance().createAlertDialog(this, "返回后输入的信息将清空,\n是否返回开锁登记？");
			break;
		}
	}
	
 

	public void Finish() { 
		// 进入提示框
		mDialog = ProgressDialogs.createLoadingDialog(SdjActivity.this, "信息提交中...", 1);
		mDialog.show();
		wc = new Intent(SdjActivity.this, WcActivity.class);
		// 传递文本信息
		wc.putExtra("name", et_name.getText().toString());
		wc.putExtra("phone", et_phone.getText().toString());
		wc.putExtra("money", et_money.getText().toString());
		wc.putExtra("address", et_address.getText().toString());
		// 传经纬度
		if (currentlocation == null) {
			currentlocation = "";
		}
		if (longitude == null) {
			longitude = 0.0;
		}
		if (latitude == null) {
			latitude = 0.0;
		}
		wc.putExtra("gps", currentlocation);
		wc.putExtra("longitude", longitude);
		wc.putExtra("latitude", latitude);
		String lockgroup = null;
		String title = null;
		if (suo == 1) {
			lockgroup = "1";
			title = "房门锁登记";
		}
		else if (suo == 2) {
			lockgroup = "2";
			title = "车门锁登记";
		} else if (suo == 3) {
			lockgroup = "3";
			title = "保险箱登记";
		} else if (suo == 4) {
			lockgroup = "4";
			title = "其他锁登记";
		}

		wc.putExtra("lockgroup", lockgroup);
		wc.putExtra("title", title);


			// Only file paths travel in the Intent, so WcActivity must read the photos from
			// storage. The receiver gets suo 2 for car locks and 1 for every other type.
			if (suo == 2) {
				// 传递照片的存储地址
				wc.putExtra("picnamexczp", "现场照片");
				wc.putExtra("xczp", fileone.getAbsolutePath());
				Log.v("picstring", "xczp      " + fileone.getAbsolutePath());
				wc.putExtra("picnamecjh", "车架号");// 车架号
				wc.putExtra("cjh", filetwo.getAbsolutePath());
				Log.v("picstring", "cjh      " + filetwo.getAbsolutePath());
				wc.putExtra("picnameqtzm", txt_qtzm.getText().toString());// 其他证明
				wc.putExtra("qtzm", filethree.getAbsolutePath());
				Log.v("picstring", "qtzm      " + filethree.getAbsolutePath());
				wc.putExtra("suo", 2);
			} else {
				// 传递照片的存储地址
				wc.putExtra("picnamexczp", "现场照片");
				wc.putExtra("xczp", fileone.getAbsolutePath());
				Log.v("picstring", "xczp      " + fileone.getAbsolutePath());
				wc.putExtra("picnameqtzm", txt_qtzm.getText().toString());// 其他证明
				wc.putExtra("qtzm", filethree.getAbsolutePath());
				Log.v("picstring", "qtzm      " + filethree.getAbsolutePath());
				wc.putExtra("suo", 1);
			}
		startActivity(wc);
		// startActivity does not wait for WcActivity, so the loading dialog closes almost at once.
		mDialog.cancel();
	}
	
	@Override
	protected void onDestroy() {
		// The screen may close before the first fix has stopped the client.
		mLocationClient.stop();
		super.onDestroy();
	}

//	百度地图定位
	public void BLS() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		// 配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("gcj02");// 设置返回定位结果是国测局经纬度
		// Fixes repeat every 1000 ms, but the listener stops the client on the first non-null fix.
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * 弹出选择证明类型的对话框
	 */
	private void showDialog() {

		// 找到dialog的布局文件
		View view = this.getLayoutInflater().inflate(R.layout.dialog_pz, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyleewm);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button btn_fcz = (Button) view.findViewById(R.id.btn_fcz);
		// These labels match the wz codes chosen in on_click: for suo 1 the buttons mean 2 and 3,
		// otherwise 5 and 6.
		if (suo == 1) {
			btn_fcz.setText("房产证");
		} else {
			btn_fcz.setText("驾驶证");
		}
		Button btn_jsz = (Button) view.findViewById(R.id.btn_jsz);
		if (suo == 1) {
			btn_jsz.setText("物业证明");
		} else {
			btn_jsz.setText("行驶证");
		}
		/***
		 * 创建dialog // 在创建时 , 我们需要设置 AnimationStyle属性 .
		 */
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置dialog的属性 , 为LayoutParams一般我们都使用MATCH
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击dialog以外的区域也可以取消dialog
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void showDialogtwo() {

		// 找到dialog的布局文件
		View view = this.getLayoutInflater().inflate(R.layout.dialog_pztwo, null);
		dialogtwo = new Dialog(this, R.style.transparentFrameWindowStyleewm);
		dialogtwo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogtwo.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		/***
		 * 创建dialog // 在创建时 , 我们需要设置 AnimationStyle属性 .
		 */
		Window window = dialogtwo.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		// 设置dialog的属性 , 为LayoutParams一般我们都使用MATCH
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogtwo.onWindowAttributesChanged(wl);
		// 设置点击dialog以外的区域也可以取消dialog
		dialogtwo.setCanceledOnTouchOutside(true);
		dialogtwo.show();
	}

	/**
	 * Handles the proof-type dialog buttons. zjz is set to 3 before the switch, so any photo taken
	 * here goes to the proof slot.
	 */
	public void on_click(View v) {
		zjz = 3;
		switch (v.getId()) {
		case R.id.btn_cancel:
			dialog.cancel();
			break;
		case R.id.btn_fcz:
			// wz is set after the camera starts, which still works because onActivityResult reads
			// it only when the camera returns.
			TakePicture();
			if (suo == 1) {
				wz = 2;
			} else {
				wz = 5;
			}

			dialog.cancel();
			break;
		case R.id.btn_jsz:
			TakePicture();
			if (suo == 1) {
				wz = 3;
			} else {
				wz = 6;
			}

			dialog.cancel();
			break;
		case R.id.btn_hz:
			TakePicture();
			wz = 4;
			dialog.cancel();
			break;

		case R.id.btn_sfz:
			TakePicture();
			wz = 1;
			dialog.cancel();
			break;
		}
	}

	/**
	 * Same as on_click but for the second dialog: it has no btn_jsz case, and btn_fcz always maps
	 * to code 2 whatever the lock type.
	 */
	public void on_clicktwo(View v) {
		zjz = 3;
		switch (v.getId()) {
		case R.id.btn_cancel:
			dialogtwo.cancel();
			break;
		case R.id.btn_fcz:
			TakePicture();
			wz = 2;

			dialogtwo.cancel();
			break;
		case R.id.btn_hz:
			TakePicture();
			wz = 4;
			dialogtwo.cancel();
			break;

		case R.id.btn_sfz:
			TakePicture();
			wz = 1;
			dialogtwo.cancel();
			break;
		}
	}

	/**
	 * 实现调取系统拍照
	 */
	public void TakePicture() {
		// Intent实例化并使常量
		Intent img = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		img.putExtra("autofocus", true);
		img.putExtra("fullScreen", true);
		img.putExtra("showActionIcons", false);

		// 传递照片的存储地址
		if (zjz == 1) {
			fileone = new File(Environment.getExternalStorageDirectory() + "/imgxczp.jpg");
			uri = Uri.fromFile(fileone.getAbsoluteFile());
		} else if (zjz == 2) {
			filetwo = new File(Environment.getExternalStorageDirectory() + "/imgcjh.jpg");
			uri = Uri.fromFile(filetwo.getAbsoluteFile());
		}
		else if (zjz == 3) {
			filethree = new File(Environment.getExternalStorageDirectory() + "/imgqtzm.jpg");
			uri = Uri.fromFile(filethree.getAbsoluteFile());
		}

		// With EXTRA_OUTPUT the camera writes the full image to this file, which onActivityResult
		// then reads back by path.
		img.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		// Request code 1001 is the only one onActivityResult handles.
		startActivityForResult(img, 1001);
	}

	// 写方法回显图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed captures fall through, leaving the flags, previews and label
		// unchanged.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500, a
			// quarter of the pixels.
			options.inSampleSize = 2;
			if (zjz == 1) {
				zxj = BitmapFactory.decodeFile(fileone.getAbsolutePath(), options);
				xczp = 2;
			} else if (zjz == 2) {
				zxj = BitmapFactory.decodeFile(filetwo.getAbsolutePath(), options);
				cjh = 2;
			}
			else if (zjz == 3) {
				zxj = BitmapFactory.decodeFile(filethree.getAbsolutePath(), options);
				qtzp = 2;
			}

			if (zjz == 1) {
				img_xczp.setImageBitmap(zxj);
			} else if (zjz == 2) {
				img_cjh.setImageBitmap(zxj);
			}
			else if (zjz == 3) {
				img_qtzm.setImageBitmap(zxj);
			}

			// The label is rewritten on every successful photo, including scene and VIN shots,
			// from whatever wz the last proof button set; with wz 0 no branch runs.
			if (wz == 1) {
				txt_qtzm.setText("身份证");
			} else if (wz == 2) {
				txt_qtzm.setText("房产证");
			} else if (wz == 3) {
				txt_qtzm.setText("物业证明");
			} else if (wz == 4) {
				txt_qtzm.setText("护照");
			} else if (wz == 5) {
				txt_qtzm.setText("驾驶证");
			} else if (wz == 6) {
				txt_qtzm.setText("行驶证");
			}

		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results are ignored. The first real fix replaces whatever is in the address
			// field, including text the user typed.
			if (location != null) {
				currentlocation = location.getAddrStr();
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				et_address.setText(currentlocation);
				mLocationClient.stop();
			}
		}

	}

//	返回按钮弹出对话框
	@Override
	public void onBackPressed() {
		// super is not called, so Back only opens the confirmation dialog and never closes the
		// screen directly.
		AlertDialogs.getInstance().createAlertDialog(this, "返回输入的信息将清空，\n是否返回开锁登记？");
	}
	
	/**
	 * 此方法重置button为可点击
	 */
	@Override
	protected void onResume() {
		// Makes the finish button clickable again after WcActivity or any other screen returns
		// here.
		btn_finish.setClickable(true);
		super.onResume();
	}
}
