package com.velvolix.casting.setactivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.view.TimeButton;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：绑定手机
 */
public class BundlingMobileActivity extends BaseActivity {
	private EditText phone_number;
	private EditText identifying_code;
	private EditText et_pswd;
	private Button finish_btn;
	private TimeButton get_identifying_code;
	private TextView text1;	
	private TextView text3;	
	private TextView phone;	
	private LinearLayout layout_phone;
	private int stype = 0;//1:绑定 2:修改
	BaseApplication application;
	boolean isFirst = false;
	String NowUserid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_bundling_mobile);
		application = (BaseApplication) getApplicationContext();
        get_identifying_code = (TimeButton) findViewById(R.id.get_identifying_code);
        get_identifying_code.onCreate(savedInstanceState);
   	    get_identifying_code.setTextAfter("秒后重新获取").setTextBefore("获取验证码").setLenght(60*1000).setStart(false);
        phone_number = (EditText) findViewById(R.id.phone_number);
        identifying_code = (EditText) findViewById(R.id.identifying_code);
        et_pswd = (EditText) findViewById(R.id.et_pswd);
        
        text1 = (TextView) findViewById(R.id.text1);
        text3 = (TextView) findViewById(R.id.text3);
        phone = (TextView) findViewById(R.id.phone);
        layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
        
        String style = getIntent().getStringExtra("style");
        if(style!=null&&style.equals("change"))
        {
        	text1.setVisibility(View.VISIBLE);
        	layout_phone.setVisibility(View.VISIBLE);
        }
        
        if(application.getLoginData().getTelephone()!=null&&application.getLoginData().getTelephone().length()!=0)
        {
        	phone.setText(""+application.getLoginData().getTelephone());
        	text3.setVisibility(View.GONE);
        	stype = 2;
        }else
        {
        	phone.setText("");
        }
        
        if(style!=null&&style.equals("bunding"))
        {
        	stype = 1;
        	et_pswd.setVisibility(View.VISIBLE);
        }
        
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		if(!CommonUtils.isFastClick())
				finish();
        	}
        });
        
        get_identifying_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!CommonUtils.isFastClick()){
					if(phone_number.getText().toString()==null||phone_number.getText().toString().length()==0)
					{
						Toast.makeText(BundlingMobileActivity.this, "请输入您的手机号,再获取验证码" , Toast.LENGTH_SHORT).show();
					}else if(phone_number.getText().toString().length()!=11)
					{
						Toast.makeText(BundlingMobileActivity.this, "请输入您11位手机号" , Toast.LENGTH_SHORT).show();
					}else
					{
						GetCode();
					}
				}
			}
		});
        
        finish_btn = (Button) findViewById(R.id.finish_btn);
        finish_btn.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				if(!CommonUtils.isFastClick())
					BundingMobile();
			}
		});
        
        
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&!isFirst)
		{
			Timer timer = new Timer();    
			timer.schedule(new TimerTask() {    
			    public void run() {    
			        InputMethodManager inputManager =   
			        (InputMethodManager)phone_number.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
			        inputManager.showSoftInput(phone_number, 0);
			    }
			}, 118); 
		}
	}
	
	public void BundingMobile() {
		if(phone_number.getText().toString()==null||phone_number.getText().toString().length()==0)
		{
			Toast.makeText(BundlingMobileActivity.this, "请输入您的手机号！" , Toast.LENGTH_SHORT).show();
		}else if(phone_number.getText().toString().length()!=11)
		{
			Toast.makeText(BundlingMobileActivity.this, "请输入11位手机号！" , Toast.LENGTH_SHORT).show();
		}else{
			if(stype == 1)
			{
				if(et_pswd.getText().toString()==null||et_pswd.getText().toString().length()==0)
				{
					Toast.makeText(BundlingMobileActivity.this, "请输入您的密码！" , Toast.LENGTH_SHORT).show();
					return;
				}else if(et_pswd.getText().toString().length()<6||et_pswd.getText().toString().length()>20)
				{
					Toast.makeText(BundlingMobileActivity.this, "请输入密码(6-20位数字或英文)！" , Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			if(identifying_code.getText().toString()==null||identifying_code.getText().toString().length()==0)
			{
				Toast.makeText(BundlingMobileActivity.this, "请输入验证码！" , Toast.LENGTH_SHORT).show();
			}else{
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					Toast.makeText(this, getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
				}else{
					if(stype == 1)
						ActionBdPhone();
					else if(stype == 2)
						changePhone();
				}
			}
			
		}
	}
	
	//换手机号
	private void changePhone() {		
		RequestParams params = new RequestParams();
		params.put("ID", application.getLoginData().getTelephone());//手机号
		params.put("ID2", phone_number.getText().toString());//手机号
		params.put("Code", identifying_code.getText().toString());//验证码
		
		HttpUtil.post_http(application, "UpdateUserInfo6", params,  new AsyncHttpResponseHandler() {
			 @Override
			 public void onSuccess(int arg0, Header[] headers, byte[] response) {
				 Log.v("resTra", "rec = "+new String(response));
				 getResult(new String(response),2);
			}

			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2,
					Throwable arg3) {

			}
		});	
	}
	
	
	private void ActionBdPhone() {		
		RequestParams params = new RequestParams();
		params.put("ID", phone_number.getText().toString());//手机号
		String pwd=Md5Cipher.encrypt(et_pswd.getText().toString());
		params.put("Password", pwd);//密码
		params.put("Code", identifying_code.getText().toString());//验证码
		
		HttpUtil.post_http(application, "UpdateUserInfo4", params,  new AsyncHttpResponseHandler() {
			 @Override
			 public void onSuccess(int arg0, Header[] headers, byte[] response) {
				 Log.v("resTra", "rec = "+new String(response));
				 getResult(new String(response),1);
			}

			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2,
					Throwable arg3) {

			}
		});	
	}
	
	
	public void GetCode() {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
		}else{
			if(phone_number.getText().toString()==null||phone_number.getText().toString().length()==0)
			{
				Toast.makeText(BundlingMobileActivity.this, "请输入您的手机号！" , Toast.LENGTH_SHORT).show();
			}else if(phone_number.getText().toString().length()!=11)
			{
				Toast.makeText(BundlingMobileActivity.this, "请输入11位手机号！" , Toast.LENGTH_SHORT).show();
			}else{
				NowUserid = phone_number.getText().toString();
				RequestParams params = new RequestParams();
				params.put("UserName", NowUserid);//手机号
				params.put("ActionType", "2");//是否已经注册：0未注册 1:已注册
				HttpUtil.post_http(application, "GetValidateCode", params,  new AsyncHttpResponseHandler() {
					 @Override
					 public void onSuccess(int arg0, Header[] headers, byte[] response) {
						 Log.v("resTra", "rec = "+new String(response));
						 getResult(new String(response),0);
					}

					@Override
					public void onFailure(int arg0, Header[] headers, byte[] arg2,
							Throwable arg3) {
						
					}
				});	
			}
		}
	}
	
	
	public void getResult(String result,int flag){
		try {
			JSONObject jsonObject=new JSONObject(result);
			if(jsonObject.getString("Result").equals("0")){ 
				if(flag == 2)//换绑手机号
				{
					L.toast_L(this, "更换手机成功,当前手机号为:"+NowUserid);
					application.getLoginData().setTelephone(NowUserid);
					setResult(11);
					finish();
				}else if(flag == 1)//绑定手机号
				{
					L.toast_L(this, "绑定手机成功");
					application.getLoginData().setTelephone(NowUserid);
					setResult(10);
					finish();
				}else if(flag == 0)//获取验证码
				{
					get_identifying_code.setEnabled(true);  
					get_identifying_code.setClickable(true);
					get_identifying_code.setStart(true);
					L.toast_L(this, jsonObject.getString("Message"));
				}
			}
			else{
				L.toast_L(this, jsonObject.getString("Message"));
			}
			Log.v("resTra", "Message = "+jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
