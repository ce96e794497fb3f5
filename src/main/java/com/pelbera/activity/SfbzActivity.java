/*
 * Loads a list of fee standards from the server when the screen is created and shows it as an
 * expandable list whose groups are opened and cannot be collapsed by tapping. getLoad checks for a
 * network first and only then calls Sfbzupload. Sfbzupload shows a loading dialog and sends a new
 * COMSfbzRequest through ApiClient. On success, the callback appends the returned standards to the
 * adapter's list and expands every group. The dialog is cancelled in both the success and failure
 * callbacks.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.adapter.Sfbzadapter;
import com.pelbera.api.ApiClient;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.ProgressDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMSfbzRequest;
import com.pelbera.model.COMSfbzResponse;
import com.pelbera.model.COMSfbzResponse.Standard;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SfbzActivity extends Activity {
	private ExpandableListView sfbzExlist;
	private ArrayList<Standard> list;
	private Sfbzadapter madapter;
	private TextView txt_alltitle;
	private TextView txt_zi;
	private RelativeLayout rv_Back;
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sfbz);
		txt_alltitle = (TextView)findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("收费参考标准");
		txt_zi = (TextView)findViewById(R.id.txt_zi);
		txt_zi.setText("返回");
		rv_Back = (RelativeLayout)findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sfbzExlist=(ExpandableListView)findViewById(R.id.sfbzExlist);
		list=new ArrayList<Standard>();
		madapter=new Sfbzadapter(SfbzActivity.this, list);
		sfbzExlist.setAdapter(madapter);
		// No group indicator is drawn; groups are kept open by the click listener below.
		sfbzExlist.setGroupIndicator(null);
		sfbzExlist.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click means the expansion done after loading stays in
				// place.
				return true;//true不可以收起和展开  false可以收起和展开
			}
		});
		getLoad();
	}
	public void getLoad(){
		if(Internet.getInstance().isOpenNetwork(SfbzActivity.this)){
			Sfbzupload();
		}else{
			// Without a network no dialog is shown and nothing is requested, so the list stays
			// empty until getLoad runs again.
			Toast.makeText(SfbzActivity.this, "无可用网络，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}
	public void Sfbzupload(){
		mDialog = ProgressDialogs.createLoadingDialog(SfbzActivity.this, "正在加载中...", 1);
		mDialog.show();
		COMSfbzRequest sfbz=new COMSfbzRequest();
		Callback<COMSfbzResponse> sfbzResponse = new Callback<COMSfbzResponse>() {
            @Override
            public void success(COMSfbzResponse sfbzResponse, Response response) {
                // compareTo returns 0 only for an exact match, so only a result of "ok" counts as
                // success. Any other result shows the server's reason instead.
                if (0 == "ok".compareTo(sfbzResponse.result)) {
                	// addAll appends to whatever the list already holds; nothing clears it first.
                	list.addAll(sfbzResponse.standard);
                	madapter.notifyDataSetChanged();
                	// Expansion follows notifyDataSetChanged, so every group the adapter now
                	// reports is opened.
                	for(int i=0;i<madapter.getGroupCount();i++){
                		sfbzExlist.expandGroup(i);
                	}
                } else {
                	Toast.makeText(SfbzActivity.this, sfbzResponse.reason, Toast.LENGTH_SHORT).show();
                }
                mDialog.cancel();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            	Toast.makeText(SfbzActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            	mDialog.cancel();
            }
        };
        ApiClient.getApiClient().coststandard(sfbz, sfbzResponse);
	}
}
