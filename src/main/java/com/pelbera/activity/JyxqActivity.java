/*
 * Shows one transaction, chosen by the "transactionid" intent extra. Its item rows fill a grid
 * through Pzadapter, and one summary record fills the cost, name, phone and address labels.
 * Tapping a grid cell passes that row's picstring to AlertDialogs, and the back row finishes the
 * activity.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbera.adapter.Pzadapter;
import com.pelbera.custom.AlertDialogs;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.MyGridView;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBJyxqinfo;
import com.pelbera.model.DBJyxxinfo;

import java.util.ArrayList;

public class JyxqActivity extends Activity {
	private RelativeLayout rv_Back;
	private MyGridView jyxqgridView;
	private Pzadapter madapter;
	private ArrayList<DBJyxqinfo> jyxq;
	private TextView txt_alltitle,txt_money,txt_zi,txt_name,txt_phone,txt_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jyxq);
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("交易详情");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("历史交易");
		
		
		
		txt_money = (TextView) findViewById(R.id.txt_money);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_address = (TextView) findViewById(R.id.txt_address);
		
		
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		jyxqgridView = (MyGridView) findViewById(R.id.jyxqgridview);
		jyxq = new ArrayList<DBJyxqinfo>();
		
		// The grid's backing list is filled once here. The click handler indexes this same list,
		// so grid positions and list positions match as long as it is not changed.
		jyxq.addAll(DBJyxqinfo.Selecttransactionid(getIntent().getStringExtra("transactionid")));
		madapter = new Pzadapter(this, jyxq);
		jyxqgridView.setAdapter(madapter);
		
		DBJyxxinfo jyxx=DBJyxxinfo.Selecttransactionid(getIntent().getStringExtra("transactionid"));
		// The cost is shown with a yuan sign in front, so a cost of 25 displays as ￥25.
		txt_money.setText("￥"+jyxx.cost);
		txt_name.setText(jyxx.name);
		txt_phone.setText(jyxx.phone);
		txt_address.setText(jyxx.address);
		
		jyxqgridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String url=jyxq.get(position).picstring;
				AlertDialogs.getInstance().showDialog(JyxqActivity.this, url);
			}
			
		});
		
	}
}
