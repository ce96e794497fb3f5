/*
 * Sets or clears a four-character sign-in password kept in a local DBqdmminfo record keyed by the
 * phone number saved in the "login.txt" preferences. Each of the four one-character fields has a
 * TextWatcher that stores its current length and moves focus forward or back, then calls QDmm.
 * QDmm enables the confirm button only when the stored lengths add up to 4. Confirming joins the
 * four fields and saves the record with the set flag; the clear button asks first, then marks the
 * record as not set. Both paths close the activity after a one-second message.
 */
package com.pelbera.shezi;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.LoginDialogs;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBqdmminfo;

public class XpmmActivity extends Activity implements OnClickListener {
	private TextView txt_alltitle;
	private TextView txt_zi;
	private RelativeLayout rv_Back;
	private EditText edit_fzmmone;
	private EditText edit_fzmmtwo;
	private EditText edit_fzmmthree;
	private EditText edit_fzmmfour;
	private Dialog mDialog;
	private Button btn_sure;
	private Button btn_qk;
	/**
	 * num is the sum of numone to numfour, and each of those is the current text length of its
	 * matching field.
	 */
	int num;
	int numone;
	int numtwo;
	int numthree;
	int numfour;
	SharedPreferences login;
	String lockerphone;//用户名
	String password;//密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xpmm);
		// Counters start at zero so QDmm sees an empty form until the fields are edited.
		numfour=0;
		numthree=0;
		numtwo=0;
		numone=0;
		txt_alltitle = (TextView) findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("签到密码");
		txt_zi = (TextView) findViewById(R.id.txt_zi);
		txt_zi.setText("设置");
		rv_Back = (RelativeLayout) findViewById(R.id.rv_Back);
		rv_Back.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		// The confirm button starts disabled and greyed out; only QDmm re-enables it.
		btn_sure.setClickable(false);
		btn_sure.setTextColor(getResources().getColor(R.color.qdmmrexg));
		btn_sure.setBackgroundResource(R.drawable.do_not_click);
		btn_qk = (Button) findViewById(R.id.btn_qk);
		btn_qk.setOnClickListener(this);
		edit_fzmmone = (EditText) findViewById(R.id.edit_fzmmone);
		edit_fzmmtwo = (EditText) findViewById(R.id.edit_fzmmtwo);
		edit_fzmmthree = (EditText) findViewById(R.id.edit_fzmmthree);
		edit_fzmmfour = (EditText) findViewById(R.id.edit_fzmmfour);
		edit_fzmmone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The first field only moves focus forward, because no field comes before it.
				numone = s.length();
				if (s.length() == 1) {
					edit_fzmmtwo.requestFocus();
				}
				QDmm();
			}
		});
		edit_fzmmtwo.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				numtwo = s.length();
				// Any length other than 1, such as after a delete, sends focus back to the
				// previous field.
				if (s.length() == 1) {
					edit_fzmmthree.requestFocus();
				} else {
					edit_fzmmone.requestFocus();
				}
				QDmm();
			}
		});
		edit_fzmmthree.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				numthree = s.length();
				if (s.length() == 1) {
					edit_fzmmfour.requestFocus();
				} else {
					edit_fzmmtwo.requestFocus();
				}
				QDmm();
			}
		});
		edit_fzmmfour.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The last field only moves focus backward, when it becomes empty.
				numfour = s.length();
				if (s.length() == 0) {
					edit_fzmmthree.requestFocus();
				}
				QDmm();
			}
		});
		login = getSharedPreferences("login.txt", MODE_PRIVATE);
		// If no phone has been saved, the literal "phone" is used as the lookup key.
		lockerphone=login.getString("phone", "phone");
	}

	/**
	 * 签到密码确认是否可以点击
	 */
	public void QDmm(){
		// Example: the fields "1", "2", "", "4" give 1+1+0+1 = 3, so the button stays disabled.
		// One character in each field gives 4, which enables it.
		num =numone+numtwo+numthree+numfour;
		if (num == 4) {
			btn_sure.setClickable(true);
			btn_sure.setTextColor(getResources().getColor(R.color.white));
			btn_sure.setBackgroundResource(R.drawable.all_button);
		}else {
			btn_sure.setClickable(false);
			btn_sure.setTextColor(getResources().getColor(R.color.qdmmrexg));
			btn_sure.setBackgroundResource(R.drawable.do_not_click);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// The four fields are joined in order, for example "1", "2", "3", "4" become "1234".
			password = edit_fzmmone.getText().toString() + edit_fzmmtwo.getText().toString()
					+ edit_fzmmthree.getText().toString() + edit_fzmmfour.getText().toString();
			// The success message appears before the record is written, and the write happens
			// synchronously below.
			mDialog=LoginDialogs.createLoadingDialog(this, "签到密码修改成功！",3);
			mDialog.show();
			// With no record for this phone, a new one is created; otherwise the existing record
			// is fetched again and overwritten with the new password and the set flag.
			DBqdmminfo qdmm=DBqdmminfo.Selectphone(lockerphone);
			if (qdmm==null) {
				DBqdmminfo newQdmm =new DBqdmminfo();
				newQdmm.lockerphone=lockerphone;
				newQdmm.password=password;
				newQdmm.sfszqdmm="是";
				newQdmm.save();
			}else {
				DBqdmminfo updateqdmm=DBqdmminfo.Selectphone(lockerphone);
				updateqdmm.lockerphone=lockerphone;
				updateqdmm.password=password;
				updateqdmm.sfszqdmm="是";
				updateqdmm.save();
			}
			
			// After 1000 ms the message closes and the screen finishes.
			new Handler().postDelayed(new Runnable()   
            {
				@Override
			public void run() {
					mDialog.cancel();
					XpmmActivity.this.finish();
				}}, 1000);
			break;
		case R.id.btn_qk:
			// Clearing always goes through the confirmation dialog first.
			createAlertDialog(this, "清空后，签到时可不输入密\n码，是否清空?");
			break;
		case R.id.rv_Back:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Uses the same confirmation layout as the password-change screen, but relabels the confirm
	 * button and performs the clear on confirm.
	 */
	public void createAlertDialog(final Activity activity, String content) {
		View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialog,
				null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

		 final Dialog confirmDialog = new Dialog(activity, R.style.alertdialog);
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(true);
		confirmDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = activity.getWindowManager().getDefaultDisplay().getWidth();
		wl.y = 0;
		// 这里设置dialog宽高
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		confirmDialog.onWindowAttributesChanged(wl);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(content);
		RadioButton btn_sure = (RadioButton) v.findViewById(R.id.btn_sure);
		btn_sure.setText("清空");
		RadioButton btn_cancel = (RadioButton) v.findViewById(R.id.btn_cancel);
		
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
				mDialog=LoginDialogs.createLoadingDialog(XpmmActivity.this, "签到密码已清空！",3);
				mDialog.show();
				// The record is only changed if one exists, and its flag becomes "否". Its password
				// takes this instance's password field, which is null unless confirm was pressed
				// earlier.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						DBqdmminfo qdmm=DBqdmminfo.Selectphone(lockerphone);
						if (qdmm!=null) {
							DBqdmminfo updateqdmm=DBqdmminfo.Selectphone(lockerphone);
							updateqdmm.lockerphone=lockerphone;
							updateqdmm.password=password;
							updateqdmm.sfszqdmm="否";
							updateqdmm.save();
						}
						// Each setText("") runs that field's watcher, which resets its count and
						// calls QDmm, leaving the confirm button disabled.
						edit_fzmmone.setText("");
						edit_fzmmtwo.setText("");
						edit_fzmmthree.setText("");
						edit_fzmmfour.setText("");
						edit_fzmmone.requestFocus();
						mDialog.cancel();
						// Finishes the activity passed in, which is this screen when called from
						// onClick.
						activity.finish();
					}
				}, 1000);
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

}
