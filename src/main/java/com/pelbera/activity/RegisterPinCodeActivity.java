/*
 * Collects a licence number, an 18-character ID number, a phone number and a six-character code,
 * and drives two server calls from them. The Next button checks the first three fields and asks
 * the server to text a code, while the btn_GetPinCode button checks all four and asks the server
 * to verify the code, opening the password screen with the phone number on "ok". Both calls share
 * mDialog: a loading dialog shows while a request runs, and on a network failure it is replaced by
 * a message dialog that Cancel closes two seconds later. A count is passed between the PinCodes
 * and Times singletons on pause and on restart.
 */
package com.pelbera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbera.api.ApiClient;
import com.pelbera.custom.AlertDialogs;
import com.pelbera.custom.ExitApplication;
import com.pelbera.custom.Internet;
import com.pelbera.custom.LoginDialogs;
import com.pelbera.custom.MobileNO;
import com.pelbera.custom.PinCodes;
import com.pelbera.custom.Times;
import com.pelbera.kshyapp.R;
import com.pelbera.model.COMReasonResponse;
import com.pelbera.model.COMRegisterPinCodeRequest;
import com.pelbera.model.COMVerifyRegisterPinCodeRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registration screen: checks licence number, 18-character ID and phone and has a code texted,
 * then, once the server accepts the code, opens RegisterPasswordActivity with the phone number.
 */
public class RegisterPinCodeActivity extends Activity implements View.OnClickListener{
	private TextView txt_alltitle,txt_zi;
	private EditText et_zjbh,et_ID,et_Phone,et_PinCode;
	private RadioButton btn_GetPinCode;
	private Button btn_Next; 
	private RelativeLayout rv_Back;
	/**
	 * Every click fills these from the four inputs. The request builders and the verify callback
	 * read them here, so the phone passed to the password screen is the one read at the latest
	 * click.
	 */
	private String licenceid,id,phone,pincode;
	/**
	 * num carries the count from one singleton to the other in onPause and onRestart.
	 */
	private int times,num;
	/**
	 * Both requests and both failure paths share this field. Each new request or failure replaces
	 * it, so only the latest dialog can be cancelled through it.
	 */
	private Dialog mDialog ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_registerpincode);
		
		txt_alltitle=(TextView)findViewById(R.id.txt_alltitle);
		txt_alltitle.setText("注册");
		txt_zi=(TextView)findViewById(R.id.txt_zi);
		txt_zi.setText("登录");
		et_zjbh=(EditText)findViewById(R.id.et_zjbh);
        et_ID=(EditText)findViewById(R.id.et_ID);
        et_Phone=(EditText)findViewById(R.id.et_Phone);
        et_PinCode=(EditText)findViewById(R.id.et_PinCode);
        
        btn_GetPinCode=(RadioButton)findViewById(R.id.btn_GetPinCode);
        btn_Next=(Button)findViewById(R.id.btn_Next);
        rv_Back=(RelativeLayout)findViewById(R.id.rv_Back);
        
        rv_Back.setOnClickListener(this);
        btn_GetPinCode.setOnClickListener(this);
        btn_Next.setOnClickListener(this);
        
        et_Phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// btn_GetPinCode is enabled only while the phone field has text. An empty field
				// disables it and uses the srwz colour; otherwise it uses dlzc.
				if(s.length() == 0){
					btn_GetPinCode.setEnabled(false);
					btn_GetPinCode.setTextColor(getResources().getColor(R.color.srwz));
				}else{
					btn_GetPinCode.setEnabled(true);
					btn_GetPinCode.setTextColor(getResources().getColor(R.color.dlzc));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
        //证件编号
             licenceid=et_zjbh.getText().toString();
        //身份证号
             id=et_ID.getText().toString();
        //手机号
             phone=et_Phone.getText().toString();
        //验证码
        pincode=et_PinCode.getText().toString();
        
		// All four fields are read before the switch, even for the back control, so each branch
		// uses the values as typed at this click.
		switch (v.getId()) {
		case R.id.btn_GetPinCode:
			// The checks run in order and stop at the first failure. For example, a 17-character
			// ID shows the ID error even if the phone is also bad, and a five-character code shows
			// the code error. Only after all checks pass is the network tested.
			if(licenceid.length()==0){
				   Toast.makeText(this, "证件编号不能为空！",Toast.LENGTH_SHORT).show();   
			}else if(id.length()!=18){
				      Toast.makeText(this, "身份证输入有误！",Toast.LENGTH_SHORT).show();  
			}else if(!(MobileNO.getInstance().isMobileNO(phone))){
				      Toast.makeText(this, "手机号输入有误！",Toast.LENGTH_SHORT).show();  
			}else if(pincode.length()==0){
				       Toast.makeText(this, "请填写验证码!",Toast.LENGTH_SHORT).show();
			}else if(pincode.length()!=6){
					   Toast.makeText(this, "验证码错误!",Toast.LENGTH_SHORT).show();
			}else if(Internet.getInstance().isOpenNetwork(this)){
				Pincodeverify();	
			}else{
				  //没有网络
				   Toast.makeText(this, "无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();  
			}
			break;
		case R.id.btn_Next:
			// This path does not look at the code field: it has the code texted to the phone.
			if(licenceid.length()==0){
				   Toast.makeText(this, "证件编号不能为空！",Toast.LENGTH_SHORT).show();   
			}else if(id.length()!=18){
				      Toast.makeText(this, "身份证输入有误！",Toast.LENGTH_SHORT).show();  
			}else if(!(MobileNO.getInstance().isMobileNO(phone))){
				      Toast.makeText(this, "手机号输入有误！",Toast.LENGTH_SHORT).show();  
			}else if(Internet.getInstance().isOpenNetwork(this)){
				 Register();
			}else{
				  //没有网络
				   Toast.makeText(this, "无可用网络，请检查网络！",Toast.LENGTH_SHORT).show();  
			}
			break;
		// The back control finishes at once, unlike the hardware back key, which onBackPressed
		// turns into an alert.
		case R.id.rv_Back:
			finish();
			break;
		default:
			break;
		}

	}
	
	//注册
	public void Register(){
		//校验成功后跳转到下一步
		mDialog = LoginDialogs.createLoadingDialog(this, "校验信息中...",1);
		mDialog.show();
		// The send request carries the licence, ID and phone, but no code.
		COMRegisterPinCodeRequest registerPinCodeRequest=new COMRegisterPinCodeRequest();
		registerPinCodeRequest.licenceid=licenceid;
		registerPinCodeRequest.personalid=id;
		registerPinCodeRequest.phone=phone;
		
		Callback<COMReasonResponse> reasonResponse=new Callback<COMReasonResponse>() {
			@Override
			public void success(COMReasonResponse reasonResponse, Response response) {
				// An exact "ok" means the code was texted; the password screen opens only after
				// the code passes btn_GetPinCode's check. Any other result shows the server's reason.
				if("ok".compareTo(reasonResponse.result) == 0){
					mDialog.cancel();
					//正确
					Toast.makeText(RegisterPinCodeActivity.this , "验证码已发送",Toast.LENGTH_SHORT).show();
				}else{
					   mDialog.cancel();
					   Toast.makeText(RegisterPinCodeActivity.this , reasonResponse.reason,Toast.LENGTH_SHORT).show();
					}
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				 // On failure, the loading dialog is swapped for a type-2 message dialog, which
				 // Cancel shows and then closes after two seconds.
				 mDialog.cancel();
				 mDialog = LoginDialogs.createLoadingDialog(RegisterPinCodeActivity.this, "校验信息失败，请检查网络链接！",2);
				 Cancel();
			}

			
		};
		// Retrofit delivers the callback later on the main thread, so the loading dialog stays up
		// until one of the two methods above cancels it.
		ApiClient.getApiClient().getregisterpincode(registerPinCodeRequest, reasonResponse);
	}
	
	//检查验证码
	public void Pincodeverify(){
		mDialog = LoginDialogs.createLoadingDialog(this, "验证中...",1);
		mDialog.show();
		COMVerifyRegisterPinCodeRequest verifyRegisterPinCodeRequest =new COMVerifyRegisterPinCodeRequest();
		verifyRegisterPinCodeRequest.phone=phone;
		verifyRegisterPinCodeRequest.pincode=pincode;
		
		Callback<COMReasonResponse> verifyRegisterPinCodeResponse=new Callback<COMReasonResponse>() {
			@Override
			public void success(COMReasonResponse reasonResponse, Response response) {
				  // The dialog is cancelled before the result is checked, so it closes whether the
				  // code is accepted or rejected.
				  mDialog.cancel();
				  // Only an exact "ok" opens RegisterPasswordActivity. This screen is not
				  // finished, so it stays beneath the password screen. Any other result shows the
				  // server's reason.
				  if("ok".compareTo(reasonResponse.result) == 0){
				    	//验证码正确
				    	Intent mIntent = new Intent(RegisterPinCodeActivity.this, RegisterPasswordActivity.class);
		                mIntent.putExtra("phone", phone);
		                RegisterPinCodeActivity.this.startActivity(mIntent);
				    }else{
				     //验证码错误
				    	Toast.makeText(RegisterPinCodeActivity.this , reasonResponse.reason,Toast.LENGTH_SHORT).show();
				    }
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
				mDialog.cancel();
				 // This failure path works like Register's, but with the verification message.
				 mDialog = LoginDialogs.createLoadingDialog(RegisterPinCodeActivity.this, "验证失败，请检查网络链接！",2);
				 Cancel();
			}
			
		};
		ApiClient.getApiClient().verifyregisterpincode(verifyRegisterPinCodeRequest, verifyRegisterPinCodeResponse);
	}
	
	//计时器
	@Override
	protected void onPause() {
		// The count moves from PinCodes to Times, and PinCodes' copy is zeroed, so only Times
		// holds it while the screen is away.
		num=PinCodes.getInstance().num;
		Times.getInstance().Time(num);
		PinCodes.getInstance().num = 0;
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		// This reverses the handoff: PinCodes is rebound to btn_GetPinCode and given Times' count,
		// then Times is zeroed. onRestart runs only when the screen returns from being stopped,
		// not on first creation.
		num=Times.getInstance().num;
		PinCodes.getInstance().Btn(btn_GetPinCode,this);
		PinCodes.getInstance().Time(num);
		Times.getInstance().num = 0;
		super.onRestart();
	}
	
	//显示提示框，2秒后关闭
	 public void Cancel(){
			mDialog.show();
			// The Handler is created on the calling thread, which for these callbacks is the main
			// thread. After 2000 ms it cancels whatever mDialog holds at that moment, which may be
			// a newer dialog if another request started in between.
			new Handler().postDelayed(new Runnable(){    
				@Override
				public void run() {    
					mDialog.cancel();
				}    
		}, 2000);  
		}
	
	//用户点击返回键的方法
		@Override
		public void onBackPressed(){
			// super is not called, so the back key alone does not finish this screen; the alert is
			// shown instead.
			AlertDialogs.getInstance().createAlertDialog(this, "返回后注册信息将清空，\n是否返回登录？");
		}
	
}
