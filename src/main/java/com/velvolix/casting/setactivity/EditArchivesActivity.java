/*
 * Shows and edits a signed-in user's professional profile (height, weight, education, language,
 * specialty, hometown, works, brokerage firm, agent). On creation it binds the views, then posts
 * the user ID to "GetUserInfo2"; getResult parses the reply into professionalInfoData and sends
 * message 0 to the handler, which fills each TextView or shows a grey "未填写" hint. Tapping a row
 * opens a picker or text dialog whose callback writes straight into that row's TextView and sets
 * isChange. Save reads the TextViews back, strips the unit suffixes and posts them to
 * "UpdateUserInfo2"; back asks for confirmation first once isChange is set.
 */
package com.velvolix.casting.setactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.BaseInfoData;
import com.velvolix.casting.data.ProfessionalInfoData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.EditUserDataDialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.L;
import com.ywl5320.address.ChangeAddressDialog;
import com.ywl5320.address.ChangeHeightDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditArchivesActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Cast from the application context in onCreate; it supplies the user ID and is the context
	 * handed to HttpUtil for both requests.
	 */
	BaseApplication application;
    private RelativeLayout layout_height,layout_weight,layout_edu,layout_language,layout_special,
			layout_hometown,layout_works,layout_company,layout_agent;
	private TextView txt_height,txt_weight,txt_edu,txt_language,txt_special,txt_hometown,
			txt_works,txt_company,txt_agent;
	private Button save_btn;
	/**
	 * Set to true by the dialog callbacks and read only by the back button; nothing here resets
	 * it, and saving does not consult it.
	 */
	private Boolean isChange = false;
	/**
	 * Stays null until getResult parses a reply whose Result is "0"; handler case 0 reads it and
	 * skips all view updates while it is null.
	 */
	private ProfessionalInfoData professionalInfoData;  // 用户专业信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_archives);
        application = (BaseApplication) getApplicationContext();
		// The views must be bound before GetUserInfo2 runs, because its reply ends in the handler
		// writing to these txt_ fields.
		InitView();
		GetUserInfo2();
	}
	
	/**
	 * Binds every row and its value TextView, and routes all clicks, including back and save, to
	 * the single onClick below.
	 */
	public void InitView(){
		ImageView back = (ImageView)findViewById(R.id.back);
		txt_height = (TextView)findViewById(R.id.txt_height);
		txt_weight = (TextView)findViewById(R.id.txt_weight);
		txt_edu = (TextView)findViewById(R.id.txt_edu);
		txt_language = (TextView)findViewById(R.id.txt_language);
		txt_special = (TextView)findViewById(R.id.txt_special);
		txt_hometown = (TextView)findViewById(R.id.txt_hometown);
		txt_works = (TextView)findViewById(R.id.txt_works);
		txt_company = (TextView)findViewById(R.id.txt_company);
		txt_agent = (TextView)findViewById(R.id.txt_agent);

		layout_height = (RelativeLayout)findViewById(R.id.layout_height);
		layout_weight = (RelativeLayout)findViewById(R.id.layout_weight);
		layout_edu = (RelativeLayout)findViewById(R.id.layout_edu);
		layout_language = (RelativeLayout)findViewById(R.id.layout_language);
		layout_special = (RelativeLayout)findViewById(R.id.layout_special);
		layout_hometown = (RelativeLayout)findViewById(R.id.layout_hometown);
		layout_works = (RelativeLayout)findViewById(R.id.layout_works);
		layout_company = (RelativeLayout)findViewById(R.id.layout_company);
		layout_agent = (RelativeLayout)findViewById(R.id.layout_agent);
		save_btn = (Button)findViewById(R.id.save_btn);
		
		save_btn.setOnClickListener(this);
		layout_height.setOnClickListener(this);
		layout_weight.setOnClickListener(this);
		layout_edu.setOnClickListener(this);
		layout_language.setOnClickListener(this);
		layout_special.setOnClickListener(this);
		layout_hometown.setOnClickListener(this);
		layout_works.setOnClickListener(this);
		layout_company.setOnClickListener(this);
		layout_agent.setOnClickListener(this);
		
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.back:
				// Once any dialog has changed a value, leaving goes through a confirmation dialog
				// whose callback closes the screen; otherwise the screen closes at once.
				if(isChange){
					Dialog_Tips mDialog_Tips = new Dialog_Tips(this, R.style.MyDialog2,2,new Dialog_Tips.ITips() {
						
						@Override
						public void ShowTips() {
							finish();
						}
					});

					mDialog_Tips.show();
				}else{
					finish();
				}
				break;
			case R.id.save_btn:
				UpdateUserInfo2();
				break;
			// The height picker returns three digit strings; leading "0" digits are dropped before
			// joining, so "1","7","5" gives "175CM", "0","8","5" gives "85CM" and "0","0","9"
			// gives "9CM", while "0","0","0" switches the row to the grey hint style.
			case R.id.layout_height:{
				ChangeHeightDialog mChangeHeightDialog = new ChangeHeightDialog(this);
				mChangeHeightDialog.show();
				// The listener is attached after show(), which is fine because the picker only
				// calls it when the user confirms.
				mChangeHeightDialog.setBirthdayListener1(new ChangeHeightDialog.OnBirthListener1() {

					@Override
					public void onClick(String pointday1, String pointday2,String pointday3) {

						if(!pointday1.equals("0")){
							isChange = true;
							txt_height.setText(pointday1+pointday2+pointday3+"CM");
							txt_height.setTextColor(getResources().getColor(R.color.C1));
							txt_height.setTextSize(14);
						}else if(pointday1.equals("0")&&!pointday2.equals("0")){
							isChange = true;
							txt_height.setText(pointday2+pointday3+"CM");
							txt_height.setTextColor(getResources().getColor(R.color.C1));
							txt_height.setTextSize(14);
						}else if(pointday1.equals("0")&&pointday2.equals("0")&&!pointday3.equals("0")){
							isChange = true;
							txt_height.setText(pointday3+"CM");
							txt_height.setTextColor(getResources().getColor(R.color.C1));
							txt_height.setTextSize(14);
						}else if(pointday1.equals("0")&&pointday2.equals("0")&&pointday3.equals("0")){
							isChange = true;
							txt_height.setHint("未填写");
							txt_height.setTextSize(12);
							txt_height.setTextColor(getResources().getColor(R.color.C3));
						}


					}
				});
			}
				break;
			// Weight reuses the three-digit height picker with the same leading-zero rule and a
			// "KG" suffix, so "0","6","0" shows "60KG".
			case R.id.layout_weight:{
				ChangeHeightDialog mChangeWeightDialog = new ChangeHeightDialog(this);
				mChangeWeightDialog.show();
				mChangeWeightDialog.setBirthdayListener1(new ChangeHeightDialog.OnBirthListener1() {
					
					@Override
					public void onClick(String pointday1, String pointday2,String pointday3) {

						if(!pointday1.equals("0")){
							isChange = true;
							txt_weight.setText(pointday1+pointday2+pointday3+"KG");
							txt_weight.setTextColor(getResources().getColor(R.color.C1));
							txt_weight.setTextSize(14);
						}else if(pointday1.equals("0")&&!pointday2.equals("0")){
							isChange = true;
							txt_weight.setText(pointday2+pointday3+"KG");
							txt_weight.setTextColor(getResources().getColor(R.color.C1));
							txt_weight.setTextSize(14);
						}else if(pointday1.equals("0")&&pointday2.equals("0")&&!pointday3.equals("0")){
							isChange = true;
							txt_weight.setText(pointday3+"KG");
							txt_weight.setTextColor(getResources().getColor(R.color.C1));
							txt_weight.setTextSize(14);
						}else if(pointday1.equals("0")&&pointday2.equals("0")&&pointday3.equals("0")){
							isChange = true;
							txt_weight.setHint("未填写");
							txt_weight.setTextSize(12);
							txt_weight.setHintTextColor(getResources().getColor(R.color.C3));
						}

					}
				});
			}
				break;
			// Free-text rows open GetData with the row's current text prefilled, which may be an
			// empty string when only the hint is showing.
			case R.id.layout_edu:
				GetData("编辑教育信息",txt_edu,txt_edu.getText().toString());
				break;
			case R.id.layout_language:
				GetData("编辑语言",txt_language,txt_language.getText().toString());
				break;
			case R.id.layout_special:
				GetData("编辑特长",txt_special,txt_special.getText().toString());
				break;
			case R.id.layout_hometown:{
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
				// The picker opens on a preset province and city; the confirmed choice is shown as
				// "province-city".
				mChangeAddressDialog.setAddress("福建", "福州");
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
					
					@Override
					public void onClick(String province, String city) {
						isChange = true;
						txt_hometown.setText(province+"-"+city);
						txt_hometown.setTextColor(getResources().getColor(R.color.C1));
						txt_hometown.setTextSize(14);
					}
				});
			}
				break;
			case R.id.layout_works:
				GetData("编辑代表作",txt_works,txt_works.getText().toString());
				break;
			case R.id.layout_company:
				GetData("编辑经纪公司",txt_company,txt_company.getText().toString());
				break;
			case R.id.layout_agent:
				GetData("编辑经纪人",txt_agent,txt_agent.getText().toString());
				break;
		}
	}
	
	//保存用户信息
	public void UpdateUserInfo2(){
		RequestParams	params = new RequestParams();
		params.put("Height", ""+txt_height.getText().toString().replace("CM", ""));
		params.put("Weight", ""+txt_weight.getText().toString().replace("KG", ""));
		params.put("EduInfo", ""+txt_edu.getText().toString());
		params.put("Language", ""+txt_language.getText().toString());
		params.put("Specialty", ""+txt_special.getText().toString());
		params.put("HomeTown", ""+txt_hometown.getText().toString());
		params.put("MagnumOpus", ""+txt_works.getText().toString());
		params.put("BrokerageFirm", ""+txt_company.getText().toString());
		params.put("Agent", ""+txt_agent.getText().toString());
		// The success callback only logs the body before showing a toast and closing; the failure
		// callback does nothing, so the screen stays open with the edits in place.
		HttpUtil.post_http(application, "UpdateUserInfo2", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				L.v("rec = " + new String(responseBody));
				Toast.makeText(EditArchivesActivity.this, "保存信息成功", Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread and may touch views; getResult reaches the UI only through message 0.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 0:
					// Each field follows one rule: non-null and non-empty shows the value in
					// colour C1 at size 14, otherwise colour C3 at size 12 with the "未填写" hint.
					// Height "175" shows "175CM"; a height of null or "" shows the hint.
					if (professionalInfoData != null) {

						if (professionalInfoData.getHeight() != null && professionalInfoData.getHeight().length() != 0) {
							txt_height.setTextColor(getResources().getColor(R.color.C1));
							txt_height.setTextSize(14);
							txt_height.setText("" + professionalInfoData.getHeight()+"CM");
						} else {
							txt_height.setTextColor(getResources().getColor(R.color.C3));
							txt_height.setTextSize(12);
							txt_height.setHint("未填写");
						}

						if (professionalInfoData.getWeight() != null && professionalInfoData.getWeight().length() != 0) {
							txt_weight.setTextColor(getResources().getColor(R.color.C1));
							txt_weight.setTextSize(14);
							txt_weight.setText("" + professionalInfoData.getWeight()+"KG");
						} else {
							txt_weight.setTextColor(getResources().getColor(R.color.C3));
							txt_weight.setTextSize(12);
							txt_weight.setHint("未填写");
						}

						if (professionalInfoData.getEduInfo() != null && professionalInfoData.getEduInfo().length() != 0) {
							txt_edu.setTextColor(getResources().getColor(R.color.C1));
							txt_edu.setTextSize(14);
							txt_edu.setText("" + professionalInfoData.getEduInfo());
						} else {
							txt_edu.setTextColor(getResources().getColor(R.color.C3));
							txt_edu.setTextSize(12);
							txt_edu.setHint("未填写");
						}

						if (professionalInfoData.getLanguage() != null && professionalInfoData.getLanguage().length() != 0) {
							txt_language.setTextColor(getResources().getColor(R.color.C1));
							txt_language.setTextSize(14);
							txt_language.setText("" + professionalInfoData.getLanguage());
						} else {
							txt_language.setTextColor(getResources().getColor(R.color.C3));
							txt_language.setTextSize(12);
							txt_language.setHint("未填写");
						}

						if (professionalInfoData.getSpecialty() != null && professionalInfoData.getSpecialty().length() != 0) {
							txt_special.setTextColor(getResources().getColor(R.color.C1));
							txt_special.setTextSize(14);
							txt_special.setText("" + professionalInfoData.getSpecialty());
						} else {
							txt_special.setTextColor(getResources().getColor(R.color.C3));
							txt_special.setTextSize(12);
							txt_special.setHint("未填写");
						}

						if (professionalInfoData.getHomeTown() != null && professionalInfoData.getHomeTown().length() != 0) {
							txt_hometown.setTextColor(getResources().getColor(R.color.C1));
							txt_hometown.setTextSize(14);
							txt_hometown.setText("" + professionalInfoData.getHomeTown());
						} else {
							txt_hometown.setTextColor(getResources().getColor(R.color.C3));
							txt_hometown.setTextSize(12);
							txt_hometown.setHint("未填写");
						}

						if (professionalInfoData.getMagnumOpus() != null && professionalInfoData.getMagnumOpus().length() != 0) {
							txt_works.setTextColor(getResources().getColor(R.color.C1));
							txt_works.setTextSize(14);
							txt_works.setText("" + professionalInfoData.getMagnumOpus());
						} else {
							txt_works.setTextColor(getResources().getColor(R.color.C3));
							txt_works.setTextSize(12);
							txt_works.setHint("未填写");
						}

						if (professionalInfoData.getBrokerageFirm() != null && professionalInfoData.getBrokerageFirm().length() != 0) {
							txt_company.setTextColor(getResources().getColor(R.color.C1));
							txt_company.setTextSize(14);
							txt_company.setText("" + professionalInfoData.getBrokerageFirm());
						} else {
							txt_company.setTextColor(getResources().getColor(R.color.C3));
							txt_company.setTextSize(12);
							txt_company.setHint("未填写");
						}

						if (professionalInfoData.getAgent() != null && professionalInfoData.getAgent().length() != 0) {
							txt_agent.setTextColor(getResources().getColor(R.color.C1));
							txt_agent.setTextSize(14);
							txt_agent.setText("" + professionalInfoData.getAgent());
						} else {
							txt_agent.setTextColor(getResources().getColor(R.color.C3));
							txt_agent.setTextSize(12);
							txt_agent.setHint("未填写");
						}

					}

					break;

				default:
					break;
			}}};
	
	/**
	 * Opens the text dialog with the given title and the current text. Its callback always sets
	 * isChange, but it writes the returned string into v, in the filled-in style, only when it is
	 * non-null and non-empty, so returning "" leaves the old text in place; the Visibility
	 * argument is not read. v is final because the anonymous callback captures it.
	 */
	public void GetData(String title ,final TextView v,String data){
		EditUserDataDialog dialog = new EditUserDataDialog(this, R.style.MyDialog2, title,false, "" + data,
				new EditUserDataDialog.IGetName() {

					@Override
					public void getname(String string, String Visibility) {
                        isChange = true;
						if(string!=null&&string.length()!=0){
							v.setText(string);
							v.setTextColor(getResources().getColor(R.color.C1));
							v.setTextSize(14);
							L.v(string);
						}

					}
				});
		
		dialog.show();
	}
	
    //获取用户信息(通过用户的ID)
	public void GetUserInfo2() {
		// With no user ID no request is made, and the rows keep whatever the layout defines.
		if(application.getUserID() != null)
		{
			RequestParams params = new RequestParams();
			params.put("ID", "" + application.getUserID());
			HttpUtil.post_http(application, "GetUserInfo2", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							L.v("rec = " + new String(responseBody));
							// The body is decoded with the platform default charset before
							// parsing.
							getResult(new String(responseBody), 1);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed profile load shows the network-error string and closes the
							// screen, so the user cannot edit on top of data that never loaded.
							Toast.makeText(EditArchivesActivity.this, getResources().getString(R.string.err_network), Toast.LENGTH_LONG).show();
							finish();
						}
					});
		}

	}


	/**
	 * Expects a JSON object with "Result", "Info" and "Message". Only Result "0" is handled: Info
	 * is read as a string, parsed again, and its "BaseInfo" and "ProfessionalInfo" entries are
	 * mapped with Gson before message 0 is posted. "-1" and any other Result leave the views as
	 * they are.
	 */
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				Gson gson = new Gson();
				String info = jsonObject.getString("Info");
				JSONObject mJsonObject = new JSONObject(info);
				BaseInfoData baseInfoData = gson.fromJson(mJsonObject.getString("BaseInfo"),BaseInfoData.class);
				// Stored in the field rather than sent in the Message, so the handler reads
				// whatever this assignment last left there.
				professionalInfoData = gson.fromJson(mJsonObject.getString("ProfessionalInfo"),ProfessionalInfoData.class);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			} else if (jsonObject.getString("Result").equals("-1")) {

			}
			// Runs for every Result value; if "Message", or any key read above, is missing,
			// getString throws a JSONException that the catch below reports, and after that
			// nothing else in this method happens.
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
