/*
 * Shows the statement screen, set up the same way as the other settings pages. It sets the header
 * texts and registers the activity with ExitApplication. Its back row only calls finish.
 */
package com.pelbera.shezi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbera.custom.ExitApplication;
import com.pelbera.kshyapp.R;

public class SmActivity extends Activity{
	private RelativeLayout rv_Back;
	private TextView txt_alltitle,txt_zi;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_sm);
		
		txt_alltitle=(TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("声明");
		
		txt_zi=(TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("返回");
		
		
		rv_Back=(RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
