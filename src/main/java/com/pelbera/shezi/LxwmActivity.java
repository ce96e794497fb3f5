/*
 * Shows the contact screen, with its own header texts and a back row that closes it. Tapping the
 * Lv_vidn row sends an ACTION_VIEW intent with a web address. Android then gives it to whichever
 * installed app handles that address.
 */
package com.pelbera.shezi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbera.custom.ExitApplication;
import com.pelbera.kshyapp.R;

public class LxwmActivity extends Activity{
	private RelativeLayout rv_Back;
	private TextView txt_alltitle,txt_zi;
	private LinearLayout Lv_vidn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView, since Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_lxwm);
		
		
		txt_alltitle=(TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("联系我们");
		
		txt_zi=(TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("返回");
		
		rv_Back=(RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Lv_vidn=(LinearLayout) findViewById(R.id.Lv_vidn);
		Lv_vidn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent names no target app, so Android picks one that can view the URI.
				Intent intent = new Intent();
				intent.setData(Uri.parse("http://www.company.example/"));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		});
	}
}
