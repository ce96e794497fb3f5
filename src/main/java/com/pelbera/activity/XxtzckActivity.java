/*
 * Lists the notices from one sender (the "sender" intent extra) for the phone stored in the
 * "login.txt" preferences, loaded from the local database. Tapping a notice that has not expired
 * marks it read, lowers the unread counter keyed by the "no" extra, and opens XxtzxqActivity. A
 * long press opens a popup whose delete button does the same read bookkeeping, then removes the
 * row from the database and from the list. The adapter shares the list instance, so each change is
 * followed by notifyDataSetChanged. onResume reloads the list so that changes made on the detail
 * screen show up.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbera.adapter.Xxtzckadapter;
import com.pelbera.custom.ExitApplication;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBXctbinfo;
import com.pelbera.model.DBXctbsjxxinfo;

import java.util.ArrayList;
import java.util.Date;

/*
 类说明：消息提醒查看
 */
public class XxtzckActivity extends Activity implements View.OnClickListener {
	private TextView txt_alltitle, txt_zi; // 标题
	private RelativeLayout rv_Back;
	private ListView xxtzcklistview;
	private Xxtzckadapter madapter;
	View popupView;
	PopupWindow mPopupWindow;
	private ArrayList<DBXctbinfo> list;
	TextView txt_popu;
	/**
	 * Set by the long press and read later by the delete button, since the popup's click handler
	 * cannot see the position parameter.
	 */
	int selectedPosition;
	SharedPreferences login;
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xxtzck);
		login = this.getSharedPreferences("login.txt", Activity.MODE_PRIVATE);
		// With no stored phone, every query runs against "123456".
		phone = login.getString("phone", "123456");
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText(getIntent().getStringExtra("sender"));
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("消息通知");
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(this);

		xxtzcklistview = (ListView) findViewById(R.id.xxtzcklistview);
		list = new ArrayList<DBXctbinfo>();
		list.addAll(DBXctbinfo.Selectxxctck(
				getIntent().getStringExtra("sender"), phone));
		madapter = new Xxtzckadapter(this, list);
		xxtzcklistview.setAdapter(madapter);
		xxtzcklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// validdate is in seconds; multiplying by 1000L gives milliseconds in long
				// arithmetic, for example 1700000000 becomes 1700000000000. A notice whose time is
				// now or earlier is ignored when tapped.
				Date validUntil = new Date(list.get(position).validdate * 1000L);
				Date now = new Date();
				if (validUntil.getTime() > now.getTime()) {
					DBXctbinfo selectno = DBXctbinfo.Selectno(
							list.get(position).no, phone);
					// Only a notice still marked 否 (unread) lowers the counter, so each notice
					// decrements it at most once.
					if (selectno.read.equals("否")) {
						DBXctbinfo xxtb = DBXctbinfo.Selectno(
								list.get(position).no, phone);
						xxtb.read = "是";
						xxtb.save();
						// The counter row is found by the screen's own "no" extra, not by the
						// tapped notice's no.
						DBXctbsjxxinfo sjxxinf = DBXctbsjxxinfo.updatenum(
								getIntent().getStringExtra("no"), phone);
						sjxxinf.num--;
						sjxxinf.save();
					}
					Intent xxtzxq = new Intent(XxtzckActivity.this,
							XxtzxqActivity.class);
					xxtzxq.putExtra("no", list.get(position).no);
					startActivity(xxtzxq);
				}
			}
		});

		xxtzcklistview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						selectedPosition = position;
						popupView = LayoutInflater.from(XxtzckActivity.this).inflate(
								R.layout.popu_sc, null);
						// txt_popu is looked up inside the pressed row, so the popup drops down
						// under that row.
						txt_popu = (TextView) view.findViewById(R.id.txt_popu);
						mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// 删除按钮
						ImageButton btn_delete = (ImageButton) popupView
								.findViewById(R.id.btn_delete);
						// A background together with focusable and outside-touchable lets a touch
						// outside the popup dismiss it.
						mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
						mPopupWindow.setFocusable(true);
						mPopupWindow.setOutsideTouchable(true);
						btn_delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DBXctbinfo selectno = DBXctbinfo.Selectno(
										list.get(selectedPosition).no, phone);
								// Deleting an unread notice first counts it as read, so the unread
								// counter does not keep a notice that no longer exists.
								if (selectno.read.equals("否")) {
									DBXctbinfo xxtb = DBXctbinfo.Selectno(
											list.get(selectedPosition).no, phone);
									xxtb.read = "是";
									xxtb.save();
									DBXctbsjxxinfo sjxxinf = DBXctbsjxxinfo
											.updatenum(getIntent()
													.getStringExtra("no"),
													phone);
									sjxxinf.num--;
									sjxxinf.save();
								}

								// The database row is deleted before the list entry, while
								// list.get(selectedPosition) still refers to it.
								DBXctbinfo.Deleteno(list.get(selectedPosition).no, phone);
								list.remove(selectedPosition);
								madapter.notifyDataSetChanged();
								mPopupWindow.dismiss();
							}
						});
						showpopu();
						return true;
					}
				});
	}

	// 显示删除弹出框
	public void showpopu() {
		// 显示PopupWindow
		if (mPopupWindow.isShowing()) {
			// When called from the long-press handler the window has just been created, so the
			// else branch runs and shows it under the row at zero offset.
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAsDropDown(txt_popu, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_Back: // 返回
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so on the first start the list is loaded twice;
		// after the detail screen closes it picks up read changes.
		list.clear();
		list.addAll(DBXctbinfo.Selectxxctck(
				getIntent().getStringExtra("sender"), phone));
		madapter.notifyDataSetChanged();
		super.onResume();
	}
}
