/*
 * Shows and edits a user's contact details: email, assistant phone, broker phone, phone, WeChat
 * and mailing address. On creation it decodes a saved visibility bitmask into three per-field
 * flags, binds the rows, then asks the server for the profile. The reply is parsed in the response
 * callback and passed through a Handler that fills the six text views. Tapping a row opens an edit
 * dialog whose callback writes the new text into the view and sets isChange, and the last three
 * fields are also stored in KBConfig at once. The save button posts all six texts plus the summed
 * visibility flags and closes the screen on success.
 */
package com.velvolix.casting.setactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.data.BaseInfoData;
import com.velvolix.casting.data.ProfessionalInfoData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.Dialog_Tips.ITips;
import com.velvolix.casting.dialog.EditUserDataDialog;
import com.velvolix.casting.dialog.EditUserDataDialog.IGetName;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：	联系方式
 */
public class ContactActivity extends BaseActivity implements OnClickListener{

	/**
	 * The six value views double as the form state: whatever text they hold is exactly what
	 * UpdateUserInfo3 sends.
	 */
	private TextView txt_email,txt_assistant_phone,txt_broker_phone,txt_phone,txt_wx,txt_address;
	private Button save_btn;
	/**
	 * Sum of the three per-field flags, computed just before saving.
	 */
	private int visibility;
	private BaseApplication application;
	/**
	 * Set by every edit callback, even one that returns empty text; read only by the back button
	 * to decide whether to ask before leaving.
	 */
	private Boolean isChange = false;
	/**
	 * Each field owns a pair of bits: email 1 or 2, assistant phone 4 or 8, broker phone 16 or 32.
	 * One value of each pair is held, so their sum records all three choices, for example 2+4+32 =
	 * 38.
	 */
	private int em_visibility=1,ap_visibility=4,bp_visibility=16;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact);
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);
		//初始值：全true，vivbility=1+4+16 = 21
		if(!FileUtils.isNULL(application.getVisibility())){
			// Decoding example: a saved 38 gives 38&2 = 2, so email becomes 2; 38&8 = 0 but 38&4 =
			// 4, so assistant stays 4; and 38&32 = 32, so broker becomes 32. The higher bit of
			// each pair is tested first and wins if both are set, and a pair with neither bit set
			// keeps its default. Integer.valueOf throws NumberFormatException on a non-numeric
			// string.
			int remind = Integer.valueOf(application.getVisibility());
			L.v("em_visibility = remind = "+(remind&2));
			if((remind&2) == 2){
				L.v("em_visibility = 2");
				em_visibility = 2;
			}else if((remind&1) == 1){
				em_visibility = 1;
				L.v("em_visibility = 2");
			}
			if((remind&8) == 8){
				L.v("ap_visibility = 8");
				ap_visibility = 8;
			}else if((remind&4) == 4){
				ap_visibility = 4;
				L.v("ap_visibility = 8");
			}
			if((remind&32) == 32){
				L.v("bp_visibility = 32");
				bp_visibility = 32;
			}else if((remind&16) == 16){
				bp_visibility = 16;
				L.v("bp_visibility = 16");
			}
		}
		// Views must be bound before the request starts, because the handler writes into these
		// fields when the reply arrives.
		InitView();
		GetUserInfo2();
	}
	private void InitView(){
		RelativeLayout layout_email = (RelativeLayout) findViewById(R.id.layout_email);
		RelativeLayout layout_assistant_phone = (RelativeLayout) findViewById(R.id.layout_assistant_phone);
		RelativeLayout layout_broker_phone = (RelativeLayout) findViewById(R.id.layout_broker_phone);
		RelativeLayout layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
		RelativeLayout layout_wx = (RelativeLayout) findViewById(R.id.layout_wx);
		RelativeLayout layout_address = (RelativeLayout) findViewById(R.id.layout_address);
		// All six rows share this activity as listener, and onClick dispatches on the view id.
		layout_email.setOnClickListener(this);
		layout_assistant_phone.setOnClickListener(this);
		layout_broker_phone.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_wx.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		
		txt_email = (TextView) findViewById(R.id.txt_email);
		txt_assistant_phone = (TextView) findViewById(R.id.txt_assistant_phone);
		txt_broker_phone = (TextView) findViewById(R.id.txt_broker_phone);
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_wx = (TextView) findViewById(R.id.txt_wx);
		txt_address = (TextView) findViewById(R.id.txt_address);
		
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Unsaved edits bring up a confirmation dialog whose callback closes the screen;
			// without edits it closes at once.
			if(isChange){
				Dialog_Tips mDialog_Tips = new Dialog_Tips(ContactActivity.this,R.style.MyDialog2,2,new ITips(){

					@Override
					public void ShowTips() {
						ContactActivity.this.finish();
					}});
				mDialog_Tips.show();
			}else{
				ContactActivity.this.finish();
			}
			
			break;
		case R.id.layout_email:
			EditUserDataDialog dialog_email = new EditUserDataDialog(ContactActivity.this,R.style.MyDialog2, "编辑电子邮件",em_visibility,true, ""+txt_email.getText().toString(), new IGetName(){

				@Override
				public void getname(String string,String Visibility) {
					isChange = true;
					// The dialog reports its choice as a string: "01" maps to the lower bit of the
					// pair and any other value to the higher one. The flag changes even when the
					// text comes back empty, in which case the view keeps its old text.
					if(Visibility.equals("01")){
						em_visibility = 1;
					}else{
						em_visibility = 2;
					}
					L.v("编辑电子邮件:"+string+"Visibility"+em_visibility);
					if(string!=null&&string.length()!=0){
						txt_email.setText(string);
						txt_email.setTextColor(getResources().getColor(R.color.C1));
						txt_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					
				}
				
			});
			dialog_email.show();
			break;
		case R.id.layout_assistant_phone:
			EditUserDataDialog dialog = new EditUserDataDialog(ContactActivity.this,R.style.MyDialog2, "编辑助理电话",ap_visibility,true, ""+txt_assistant_phone.getText().toString(), new IGetName(){

				@Override
				public void getname(String string,String Visibility) {
					isChange = true;
					// Same mapping as for email, on the 4/8 pair.
					if(Visibility.equals("01")){
						ap_visibility = 4;
					}else{
						ap_visibility = 8;
					}
					L.v("编辑助理电话:"+string+"Visibility"+ap_visibility);
					if(string!=null&&string.length()!=0){
						txt_assistant_phone.setText(string);
						txt_assistant_phone.setTextColor(getResources().getColor(R.color.C1));
						txt_assistant_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					
				}
				
			});
			dialog.show();
			break;
		case R.id.layout_broker_phone:
			EditUserDataDialog dialog2 = new EditUserDataDialog(ContactActivity.this,R.style.MyDialog2, "编辑经纪人电话",bp_visibility,true, ""+txt_broker_phone.getText().toString(), new IGetName(){

				@Override
				public void getname(String string,String Visibility) {
					isChange = true;
					// Same mapping on the 16/32 pair.
					if(Visibility.equals("01")){
						bp_visibility = 16;
					}else{
						bp_visibility = 32;
					}
					
					L.v("编辑助理电话:"+string+"Visibility"+bp_visibility);
					if(string!=null&&string.length()!=0){
						txt_broker_phone.setText(string);
						txt_broker_phone.setTextColor(getResources().getColor(R.color.C1));
						txt_broker_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					
				}
				
			});
			dialog2.show();
			break;
		case R.id.layout_phone:
			// Phone, WeChat and address have no visibility setting and go through the shared
			// GetData dialog.
			GetData("编辑电话",txt_phone,false,""+txt_phone.getText().toString());
			break;
		case R.id.layout_wx:
			GetData("编辑微信",txt_wx,false,""+txt_wx.getText().toString());
			break;
		case R.id.layout_address:
			GetData("编辑邮寄地址",txt_address,false,""+txt_address.getText().toString());
			break;
		case R.id.save_btn:
			UpdateUserInfo3();
			break;
		}
	}
	/**
	 * 修改用户信息
	 */
	public void UpdateUserInfo3(){
		RequestParams params = new RequestParams();
		// Empty rows show only a hint, and getText returns the text rather than the hint, so
		// unfilled fields go out as empty strings.
		params.put("Email", ""+txt_email.getText().toString());
		params.put("AssistantTelephone", ""+txt_assistant_phone.getText().toString());
		params.put("AgentTelephone", ""+txt_broker_phone.getText().toString());
		params.put("Telephone", ""+txt_phone.getText().toString());
		params.put("Weixin", ""+txt_wx.getText().toString());
		params.put("EmailAddress", ""+txt_address.getText().toString());
		
		// Each flag holds one value of its bit pair, so the sum never carries between pairs and
		// yields the same mask that onCreate decodes.
		visibility = bp_visibility + ap_visibility + em_visibility;
		params.put("Visibility", ""+visibility);
		HttpUtil.post_http(application,"UpdateUserInfo3", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				L.v("rec = " + new String(responseBody));
				// The screen closes only after the server answers successfully; on failure it
				// stays open with the edits intact.
				ContactActivity.this.finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}
	/**
	 * Edit dialog for fields without a visibility choice; the Visibility argument the dialog
	 * returns is only logged here.
	 */
	public void GetData(final String title, final TextView v,Boolean secret, String data){
    	EditUserDataDialog dialog = new EditUserDataDialog(ContactActivity.this,R.style.MyDialog2, title,secret, ""+data, new IGetName(){

			@Override
			public void getname(String string,String Visibility) {
				isChange = true;
				L.v("输入的内容:"+string+"Visibility:"+Visibility);
				if(string!=null&&string.length()!=0){
					v.setText(string);
					v.setTextColor(getResources().getColor(R.color.C1));
					v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				// The title string selects which KBConfig setter stores the value, so the titles
				// passed from onClick must match these literals exactly. The value is read back
				// from the view, so an empty entry stores the text the view already held. Storing
				// happens on confirm, before and independent of any save request.
				if(title.equals("编辑电话")){
					KBConfig.setUserPhone(""+v.getText().toString());
				}else if(title.equals("编辑微信")){
					KBConfig.setUserWx(""+v.getText().toString());
				}else if(title.equals("编辑邮寄地址")){
					KBConfig.setUserEmailAddress(""+v.getText().toString());
				}
				
			}
			
    	});
    	dialog.show();
    }
	/**
	 * 获取用户信息
	 */
	public void GetUserInfo2(){
		// With no user id no request is made, and the fields keep their layout defaults.
		if(application.getUserID()!=null){
			RequestParams params = new RequestParams();
			params.put("ID", ""+application.getUserID());
			HttpUtil.post_http(application,"GetUserInfo2", params, new AsyncHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					L.v("rec = " + new String(responseBody));
					getResult(new String(responseBody),1);
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A network failure shows a toast and leaves the screen, since there is no
					// loaded data to edit.
					L.toast_S(ContactActivity.this, getResources().getString(R.string.err_network));
					ContactActivity.this.finish();
				}
			});
		}
		
	}
	/**
	 * Expects a JSON object whose Result is "0" on success and whose Info is a string holding a
	 * further JSON object, whose BaseInfo and ProfessionalInfo strings are each parsed with Gson.
	 */
	public void getResult(String result,int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				
				Gson gson = new Gson();
				String info = jsonObject.getString("Info");
				JSONObject mJsonObject = new JSONObject(info);
				BaseInfoData data = gson.fromJson(mJsonObject.getString("BaseInfo"), BaseInfoData.class);
				ProfessionalInfoData professionalInfoData = gson.fromJson(mJsonObject.getString("ProfessionalInfo"), ProfessionalInfoData.class);
				// The professional data reaches the views through handler with what = 0, the only
				// case handleMessage acts on.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = professionalInfoData;
				handler.sendMessage(msg);
				
			} else if (jsonObject.getString("Result").equals("-1")) {
				
			}
			// getString throws JSONException when a key is absent, so a reply missing Result, Info
			// or Message is caught here and only printed; on a success without Message the handler
			// message has already been sent.
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built with the no-argument constructor, so it delivers messages on the looper of the thread
	 * that creates the activity.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ProfessionalInfoData data = (ProfessionalInfoData) msg.obj;
				if (data != null) {
					// Every field follows one rule: non-empty text shows in color C1 at 14sp,
					// while null or empty shows a 12sp C3 hint.
					if(data.getEmail()!=null && data.getEmail().length()!=0){
						txt_email.setTextColor(getResources().getColor(R.color.C1));
						txt_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						txt_email.setText(""+data.getEmail());
					} else{
						txt_email.setTextColor(getResources().getColor(R.color.C3));
						txt_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						txt_email.setHint("未填写");
					}
					if(data.getAssistantTelephone()!=null && data.getAssistantTelephone().length()!=0){
						txt_assistant_phone.setTextColor(getResources().getColor(R.color.C1));
						txt_assistant_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						txt_assistant_phone.setText(""+data.getAssistantTelephone());
					}else {
						txt_assistant_phone.setTextColor(getResources().getColor(R.color.C3));
						txt_assistant_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						txt_assistant_phone.setHint("未填写");
					}
					if(data.getAgentTelephone()!=null && data.getAgentTelephone().length() !=0){
						txt_broker_phone.setTextColor(getResources().getColor(R.color.C1));
						txt_broker_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						txt_broker_phone.setText(""+data.getAgentTelephone());
					}else{
						txt_broker_phone.setTextColor(getResources().getColor(R.color.C3));
						txt_broker_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						txt_broker_phone.setHint("未填写");
					}
					// The last three fields come from values held in KBConfig rather than from the
					// server reply, so they reflect what GetData stored on earlier edits.
					if(KBConfig.getUserPhone()!=null&&KBConfig.getUserPhone().length()!=0){
						txt_phone.setText(""+KBConfig.getUserPhone());
						txt_phone.setTextColor(getResources().getColor(R.color.C1));
						txt_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}else{
						txt_phone.setTextColor(getResources().getColor(R.color.C3));
						txt_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						txt_phone.setHint("未填写");
					}
					if(KBConfig.getUserWx()!=null&&KBConfig.getUserWx().length()!=0){
						txt_wx.setText(""+KBConfig.getUserWx());
						txt_wx.setTextColor(getResources().getColor(R.color.C1));
						txt_wx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}else{
						txt_wx.setTextColor(getResources().getColor(R.color.C3));
						txt_wx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						txt_wx.setHint("未填写");
					}
					if(KBConfig.getUserEmailAddress()!=null&&KBConfig.getUserEmailAddress().length()!=0){
						txt_address.setText(""+KBConfig.getUserEmailAddress());
						txt_address.setTextColor(getResources().getColor(R.color.C1));
						txt_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}else{
						txt_address.setTextColor(getResources().getColor(R.color.C3));
						txt_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						txt_address.setHint("未填写");
					}
					
				}
				break;
	
			}
		}
	};
}
