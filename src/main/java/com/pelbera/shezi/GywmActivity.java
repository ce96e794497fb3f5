/*
 * Shows the about screen, which the settings screen opens, and sends every tap on it through one
 * onClick that switches on the view id. The back row closes the screen. The rating row opens this
 * app's store listing. The contact row opens LxwmActivity, and the statement text opens
 * SmActivity.
 */
package com.pelbera.shezi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.custom.ExitApplication;
import com.pelbera.kshyapp.R;

public class GywmActivity extends Activity implements View.OnClickListener{
	private RelativeLayout rv_Back;
	private TextView txt_alltitle,txt_zi,tv_sm;
	private RelativeLayout rv_qpf,rv_lxwm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_gywm);
		
		
		txt_alltitle=(TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("关于我们");
		
		txt_zi=(TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("设置");
		
		rv_Back=(RelativeLayout) findViewById(R.id.rv_Back);
		rv_qpf=(RelativeLayout) findViewById(R.id.rv_qpf);
		rv_lxwm=(RelativeLayout) findViewById(R.id.rv_lxwm);
		tv_sm=(TextView) findViewById(R.id.tv_sm);
		
		rv_Back.setOnClickListener(this);
		rv_qpf.setOnClickListener(this);
		rv_lxwm.setOnClickListener(this);
		tv_sm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.rv_Back:
			finish();
			break;
		case R.id.rv_qpf:
			Uri uri = Uri.parse("market://details?id="+getPackageName());
        	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        	// With this flag the store listing opens in its own task, not on top of this screen's
        	// task.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	try {
        		startActivity(intent);
        	} catch (ActivityNotFoundException e) {
        		// No app store is installed to show the listing.
        		Toast.makeText(this, "未找到应用市场", Toast.LENGTH_SHORT).show();
        	}
			break;
		case R.id.rv_lxwm:
			Intent lxwm = new Intent(this, LxwmActivity.class);
			startActivity(lxwm);
			break;
		case R.id.tv_sm:
			Intent sm = new Intent(this, SmActivity.class);
			startActivity(sm);
			break;
		}
	}

}
