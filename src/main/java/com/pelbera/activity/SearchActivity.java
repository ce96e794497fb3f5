/*
 * Searches stored senders by the text typed into the box and lists the matching ones, opening a
 * sender's detail screen on tap. Each trigger (a text change, the clear button, resuming) calls
 * postSearch, which queues message 1 on mHandler. Handling message 1 runs Search, which reloads
 * allSenders for the stored phone and queues message 2. Handling message 2 filters allSenders into
 * list, lowers each sender's num for expired unread entries, and refreshes the adapter. list is
 * the object the adapter was given. Touches that no child view handles hide the keyboard and may
 * close the screen.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelbera.adapter.Xxtzadapter;
import com.pelbera.custom.ExitApplication;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBXctbinfo;
import com.pelbera.model.DBXctbsjxxinfo;

import java.util.ArrayList;
import java.util.Date;

public class SearchActivity extends Activity implements OnClickListener{
	private RadioButton img_cancel;
	private ImageButton img_wzxx;
	private EditText et_Search;
	private ListView searchlistview;
	private Xxtzadapter madapter;
	private ArrayList<DBXctbsjxxinfo> list;
	private ArrayList<DBXctbsjxxinfo> allSenders;
	private LinearLayout lv_dianji;
	SharedPreferences login;
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		
		login = getSharedPreferences("login.txt", MODE_PRIVATE);
		// The phone comes from the login.txt preferences, with "123456" used when none is stored;
		// every database query below is scoped to it.
		phone = login.getString("phone", "123456");
		
		lv_dianji=(LinearLayout)findViewById(R.id.lv_dianji);
		et_Search=(EditText)findViewById(R.id.et_Search);
		img_cancel=(RadioButton)findViewById(R.id.img_cancel);
		img_wzxx=(ImageButton)findViewById(R.id.img_wzxx);
		img_wzxx.setOnClickListener(this);
		img_cancel.setOnClickListener(this);
		lv_dianji.setOnClickListener(this);
		searchlistview=(ListView)findViewById(R.id.searchlistview);
		list=new ArrayList<DBXctbsjxxinfo>();
		allSenders=new ArrayList<DBXctbsjxxinfo>();
		// The adapter is given this list object, and the code below only clears and refills it in
		// place; it never reassigns it.
		madapter=new Xxtzadapter(SearchActivity.this, list);
		searchlistview.setAdapter(madapter);
		et_Search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				// Each keystroke queues a full reload and filter, not a refilter of the current
				// rows. The clear button shows only while the box holds text.
				postSearch();
				
				if(s.length()==0){
					img_wzxx.setVisibility(View.GONE);
				}else{
					img_wzxx.setVisibility(View.VISIBLE);
				}
			}
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
				
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		searchlistview.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent xxtzck=new Intent(SearchActivity.this,XxtzckActivity.class);
				// position indexes list, the object the adapter shows, so the tapped row's sender
				// and no are passed on to XxtzckActivity.
				xxtzck.putExtra("sender", list.get(position).sender);
				xxtzck.putExtra("no", list.get(position).no);
				startActivity(xxtzck);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs for touches no child view consumed. The keyboard is hidden in both branches,
		// and with no results shown the screen also closes. Any view in this window can supply the
		// token; img_cancel is used here.
		if(list.size()==0){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(img_cancel.getWindowToken(), 0);
			finish();
		}else{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(img_cancel.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cancel:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(img_cancel.getWindowToken(), 0);
			finish();
			break;
		case R.id.img_wzxx:
			// setText also fires onTextChanged, which queues its own search. With the box now
			// empty, the filter adds nothing and the list goes blank.
			et_Search.setText("");
			img_wzxx.setVisibility(View.GONE);
			postSearch();
			break;
		case R.id.lv_dianji:
			InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imms.hideSoftInputFromWindow(img_cancel.getWindowToken(), 0);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		// Reloading on every resume picks up changed counts and deleted senders, including after
		// returning from XxtzckActivity.
		postSearch();
		super.onResume();
	}
	
	private void postSearch() {
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The Handler is built without a Looper, so it binds to the thread that creates the activity,
	 * the main thread. Messages run there one at a time in queue order, which is why message 2
	 * from Search only runs after Search has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Search();
			} else if (msg.what == 2) {
				// Only senders whose name contains the typed text are kept. With an empty box
				// nothing is added, so the list shows nothing rather than everything. The list is
				// emptied first, since two queued reloads each post this step.
				list.clear();
				for(int i=0;i<allSenders.size();i++){
					if((et_Search.getText().toString().length()!=0)&&(allSenders.get(i).sender.indexOf(et_Search.getText().toString()) != -1)){
						list.add(DBXctbsjxxinfo.Selectsender(allSenders.get(i).sender,phone));
					}
				}
				for(int i=0;i<list.size();i++){
					for (int j = 0; j < DBXctbinfo.Selectxxctck(list.get(i).sender,phone).size(); j++) {
						// validdate is in seconds. Multiplying by 1000L gives milliseconds as a
						// long, e.g. 100 becomes 100000, so it can be compared with the current
						// time.
						Date validUntil = new Date(DBXctbinfo.Selectxxctck(list.get(i).sender,phone).get(j).validdate * 1000L);
						Date now = new Date();
						if (validUntil.getTime() < now.getTime()) {
							// Only expired entries whose read field, looked up again by their no,
							// equals "否" lower the sender's num, by one each. Expired entries with
							// any other read value leave num unchanged.
							if (DBXctbinfo.Selectno(DBXctbinfo.Selectxxctck(list.get(i).sender,phone).get(j).no,phone).read.equals("否")) {
								list.get(i).num=list.get(i).num-1;
							}
						}
					}
					// A sender with no remaining entries is deleted, and both lists are rebuilt
					// from the database with the current filter; the outer loop then starts over,
					// since the rebuilt entries no longer carry the counts taken off above.
					if(DBXctbinfo.Selectsenderandno(list.get(i).sender, phone).size()==0){
						DBXctbsjxxinfo.Deletesender(list.get(i).sender, phone);
						list.clear();
						allSenders.clear();//最近的状态
						allSenders.addAll(DBXctbsjxxinfo.Selectmaxno(phone));
						for(int a=0;a<allSenders.size();a++){
							if((et_Search.getText().toString().length()!=0)&&(allSenders.get(a).sender.indexOf(et_Search.getText().toString()) != -1)){
								list.add(DBXctbsjxxinfo.Selectsender(allSenders.get(a).sender,phone));
							}
						}
						// i is set to -1 because the loop's i++ runs next, restarting the scan at
						// index 0.
						i = -1;
					}
				}
				madapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Reloads allSenders for the stored phone, then posts message 2 so filtering runs as a
	 * separate later step; list stays empty, and the list view is told so, until that step runs.
	 */
	public void Search(){
		list.clear();
		madapter.notifyDataSetChanged();
		allSenders.clear();//最近的状态
		allSenders.addAll(DBXctbsjxxinfo.Selectmaxno(phone));
		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}
	
}
