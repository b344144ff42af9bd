/*
 * Collects a feedback text and a contact string, posts them for the logged-in user and closes the
 * screen when the server accepts them. A text watcher caps the feedback at num characters and
 * shows how many remain. The save button first checks login state through the application object.
 * If the user is not logged in, it opens the login dialog. Otherwise SetUserSystemSubject
 * validates both fields and posts them, and getResult reads the JSON reply. After the window gains
 * focus, the keyboard is shown for the feedback box.
 */
package com.velvolix.casting.setactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.L;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FreeBackActivity extends BaseActivity{
	
	private EditText et_content,et_contact;
	private Button save_btn;
	BaseApplication application;
	private TextView txt_num;
	/**
	 * Maximum feedback length, and also the base for the remaining-character count shown in
	 * txt_num.
	 */
	private int num = 120;
	/**
	 * Checked in onWindowFocusChanged; the keyboard is scheduled only while it is false.
	 */
	boolean isFirst = false;;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_free_back);
        application = (BaseApplication) getApplicationContext();
        et_content = (EditText) findViewById(R.id.et_content);
        et_contact = (EditText) findViewById(R.id.et_contact);
        txt_num = (TextView) findViewById(R.id.txt_num);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
        	
        });
        save_btn = (Button) findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A true value from getIsFirstLogin counts as not logged in, so the login dialog
				// opens and nothing is sent.
				if (application.getIsFirstLogin()) { //没有登录
					Intent intent = new Intent();
					intent.setClass(FreeBackActivity.this, Login_Dialog.class);
					startActivity(intent);
				} else { //登录了
					SetUserSystemSubject();
				}
				
			}
        	
        });
        et_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Holds the full text after the edit, so afterTextChanged can compare its length
                // with num.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, with 5 characters typed the label shows 120 - 5 = 115.
                int number = num - s.length();
                txt_num.setText(number + "");
                selectionStart = et_content.getSelectionStart();
                selectionEnd = et_content.getSelectionEnd();
                //超出字数时删掉光标前的字符
                if (temp.length() > num) {
                	int tempSelection = selectionEnd;
                    s.delete(selectionStart - 1, selectionEnd);
                    et_content.setText(s);
                    // The old cursor end can now lie past the shortened text, so it is clamped to
                    // the new length, e.g. min(121, 120) = 120.
                    et_content.setSelection(Math.min(tempSelection, s.length()));//恢复光标位置
                }
            }
        });
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Focus alone is not enough; showSoftInput runs 118 ms later on the Timer's background
		// thread, not on the UI thread.
		if(hasFocus&&!isFirst)
        {
            Timer timer=new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    InputMethodManager inputManager = 
            				(InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
            				inputManager.showSoftInput(et_content, 0);
                }
            },118);
        }
	}
    //提交意见反馈
    public void SetUserSystemSubject() {
    	// Both fields must be non-empty, checked content first, so only one toast appears per tap.
    	if (et_content.getText().toString() != null && et_content.getText().toString().length() != 0) {
    		if (et_contact.getText().toString() != null && et_contact.getText().toString().length() != 0) {
    			RequestParams params = new RequestParams();
    			params.put("ID", application.getUserID());
    			params.put("Content",""+et_content.getText().toString());
    			params.put("Contact",""+et_contact.getText().toString());
    			// The reply is handled only in onSuccess, which hands the body text to getResult;
    			// onFailure shows nothing.
    			HttpUtil.post_http(application, "SetUserSystemSubject", params, new AsyncHttpResponseHandler() {

    				@Override
    				public void onSuccess(int statusCode, Header[] headers,
    						byte[] responseBody) {
    					L.v("rec = "+new String(responseBody));
    					getResult(new String(responseBody),0);
    				}

    				@Override
    				public void onFailure(int statusCode, Header[] headers,
    						byte[] responseBody, Throwable error) {
    					
    				}
    			});
			} else {
				L.toast_L(FreeBackActivity.this,"请输入您的联系方式");
			}
		} else {
			L.toast_L(FreeBackActivity.this,"请输入您的宝贵意见");
		}
	}
    
    public void getResult(String result,int j) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			// Result "0" shows success and closes the screen, "-1" shows failure, and any other
			// value only logs Message. A missing key throws JSONException, which is printed and
			// leaves the screen open.
			if (jsonObject.getString("Result").equals("0")) {
				L.toast_L(FreeBackActivity.this,"发送成功");
				FreeBackActivity.this.finish();
			} else if (jsonObject.getString("Result").equals("-1")) {
				L.toast_L(FreeBackActivity.this,"发送失败");
			}
			L.v("Message = "+jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
}
