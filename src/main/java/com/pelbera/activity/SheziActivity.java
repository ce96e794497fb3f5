/*
 * Shows account settings. It displays the phone number from the launching intent, opens
 * sub-screens for password, contact and about pages, flips an on/off image, and logs the user out
 * after confirmation. Logging out first runs Tuichu, which opens LoginActivity, marks the stored
 * login as "no", resets the stored status, and stops MyService and JPush. Only after that, and
 * only if a network is available, Logout tells the server through ApiClient. The phone extra read
 * from getIntent is the value shared by these paths: it is displayed, forwarded to XgmmActivity
 * and LxfsActivity, and sent in the logout request.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import cn.jpush.android.api.JPushInterface;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.MyService;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMLogoutRequest;
import com.pelbera.model.COMNormalResponse;
import com.pelbera.shezi.GywmActivity;
import com.pelbera.shezi.LxfsActivity;
import com.pelbera.shezi.XgmmActivity;
import com.pelbera.shezi.XpmmActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SheziActivity extends Activity implements OnClickListener{
	
	private Button btn_logout;
	private RelativeLayout relative_ywzf;
	private RelativeLayout relative_xpmm;
	private RelativeLayout relative_lxfs;
	private RelativeLayout relative_xgmm;
	private RelativeLayout relative_gywm;
	private RelativeLayout rv_Back;
	private ImageButton img_kg;
	private TextView txt_lxfs;
	/**
	 * This holds the state of the img_kg toggle. It lives only in this field, starts false for
	 * each new instance, and nothing else here reads it.
	 */
	boolean kg;
	SharedPreferences login;
	private TextView txt_alltitle;
	private TextView txt_zi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shezi);
		Init();
	}
	
	public void Init(){
		txt_alltitle = (TextView)findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("设置");
		txt_zi = (TextView)findViewById(R.id.txt_zi);
		txt_zi.setText("我");
		txt_lxfs=(TextView)findViewById(R.id.txt_lxfs);
		// The phone comes only from the launching intent. Without a "phone" extra, getStringExtra
		// returns null, and that same null is forwarded and sent below.
		txt_lxfs.setText(getIntent().getStringExtra("phone"));
		rv_Back=(RelativeLayout)findViewById(R.id.rv_Back);
		btn_logout=(Button)findViewById(R.id.btn_logout);
		relative_ywzf=(RelativeLayout)findViewById(R.id.relative_ywzf);
		relative_xpmm=(RelativeLayout)findViewById(R.id.relative_xpmm);
		relative_lxfs=(RelativeLayout)findViewById(R.id.relative_lxfs);
		relative_xgmm=(RelativeLayout)findViewById(R.id.relative_xgmm);
		relative_gywm=(RelativeLayout)findViewById(R.id.relative_gywm);
		img_kg=(ImageButton)findViewById(R.id.img_kg);
		
		rv_Back.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		relative_ywzf.setOnClickListener(this);
		relative_xpmm.setOnClickListener(this);
		relative_lxfs.setOnClickListener(this);
		relative_xgmm.setOnClickListener(this);
		relative_gywm.setOnClickListener(this);
		img_kg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent gywm;
		Intent xpmm;
		Intent xgmm;
		switch (v.getId()) {
		case R.id.img_kg:
			// On the first tap kg is false, so the close image is shown and kg becomes true; the
			// next tap restores the open image.
			if(kg){
				img_kg.setImageResource(R.drawable.open);
				kg=false;
			}else{
				img_kg.setImageResource(R.drawable.close);
				kg=true;
			}
			break;
		case R.id.relative_ywzf:
			// This row only shows a notice and opens nothing.
			Toast.makeText(SheziActivity.this, "暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.relative_xpmm:
			xpmm=new Intent(SheziActivity.this,XpmmActivity.class);
			startActivity(xpmm);
			break;
		case R.id.relative_xgmm:
			xgmm=new Intent(SheziActivity.this,XgmmActivity.class);
			xgmm.putExtra("phone", getIntent().getStringExtra("phone"));
			startActivity(xgmm);
			break;
		case R.id.relative_lxfs:
			Intent lxfs=new Intent(SheziActivity.this,LxfsActivity.class);
			lxfs.putExtra("phone", getIntent().getStringExtra("phone"));
			startActivity(lxfs);
			break;
		case R.id.relative_gywm:
			gywm=new Intent(SheziActivity.this,GywmActivity.class);
			startActivity(gywm);
			break;
		case R.id.btn_logout:
			createAlertDialog(SheziActivity.this, "确定退出当前账号？");
			break;
		case R.id.rv_Back:
			finish();
			break;
		default:
			break;
		}
	}
	
	public void createAlertDialog(Activity activity, String content) {  
        View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);  
  
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);  
  
        // Touches outside the dialog do not dismiss it, but the back key still does because it
        // stays cancelable.
        final Dialog confirmDialog = new Dialog(activity, R.style.alertdialog);  
        confirmDialog.setCanceledOnTouchOutside(false);  
        confirmDialog.setCancelable(true);  
        confirmDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));  
        Window window = confirmDialog.getWindow();  
        WindowManager.LayoutParams wl = window.getAttributes();  
        // The window is offset horizontally by the display width in pixels and pinned at y 0,
        // spanning full width with height fitted to its content; onWindowAttributesChanged applies
        // these values.
        wl.x = activity.getWindowManager().getDefaultDisplay().getWidth();  
        wl.y = 0;  
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;  
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;  
        confirmDialog.onWindowAttributesChanged(wl);  
          
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);  
        tv_content.setText(content);  
        RadioButton btn_sure = (RadioButton) v.findViewById(R.id.btn_sure);  
        RadioButton btn_cancel = (RadioButton)v.findViewById(R.id.btn_cancel);  
        btn_sure.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                //确定  
                confirmDialog.cancel();
                // The local logout runs before the server call, so the device signs out even with
                // no network. finish inside Tuichu only schedules the close, so getIntent still
                // works when Logout runs afterwards.
                Tuichu();
                if(Internet.getInstance().isOpenNetwork(SheziActivity.this)){
                	Logout();
                }
                
            }
        });  
        btn_cancel.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                confirmDialog.cancel();  
            }  
        });  
        confirmDialog.show();  
    }
	
	/**
	 * Sends the intent's phone and the JPush registration ID as deviceid. Both callbacks leave the
	 * outcome unused, so a failed server logout shows nothing.
	 */
	public void Logout() {
		COMLogoutRequest logoutRequest = new COMLogoutRequest();
		logoutRequest.phone = getIntent().getStringExtra("phone");
		Log.v("devuser", "6666>>>"+JPushInterface.getRegistrationID(SheziActivity.this));
		logoutRequest.deviceid = JPushInterface.getRegistrationID(SheziActivity.this);
		Callback<COMNormalResponse> normalResponse = new Callback<COMNormalResponse>() {
			@Override
			public void success(COMNormalResponse normalResponse,Response response) {
				if (0 == "ok".compareTo(normalResponse.result)) {
				} else {
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			}
		};
		ApiClient.getApiClient().logout(logoutRequest,normalResponse);
	}
	
	public void Tuichu(){
		// LoginActivity is started before finish, so another screen opens as this one closes. The
		// preference writes below still run because finish does not end this method.
		Intent logout = new Intent(SheziActivity.this, LoginActivity.class);
		startActivity(logout);
		finish();
		
		login = getSharedPreferences("login.txt", MODE_PRIVATE);  
		SharedPreferences.Editor editor = login.edit();
		// login becomes "no" and success becomes true in login.txt, and commit writes them before
		// returning. The stored phone key is not touched here.
		editor.putString("login", "no");
		editor.putBoolean("success", true);
		editor.commit();
		
		SharedPreferences mxstatus = getSharedPreferences("mxstatus.txt", MODE_PRIVATE);  
		SharedPreferences.Editor editors = mxstatus.edit();
		// The status in mxstatus.txt is set back to "接单", with the same success flag.
		editors.putString("mxstatus", "接单");
		editors.putBoolean("success", true);
		editors.commit();
		
		//停止后台的Service
		Intent stopIntent = new Intent(SheziActivity.this, MyService.class);  
        // MyService is stopped through an explicit intent. JPush is then stopped with the
        // application context, which outlives this finishing activity.
        stopService(stopIntent); 
		
		//停止极光推送
		JPushInterface.stopPush(getApplicationContext());
	}
}
