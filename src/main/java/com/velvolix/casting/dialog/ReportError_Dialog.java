/*
 * Offers a bottom action sheet whose main entry reports the item identified by ID. Tapping it
 * checks connectivity, then posts the ID to the GetPlotError endpoint through HttpUtil. The dialog
 * closes at once, without waiting for the reply. When the reply arrives, getResult parses it as
 * JSON and logs its Message.
 */
package com.velvolix.casting.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.L;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportError_Dialog extends AlertDialog {
	
	TextView txt_wx, txt_friend, txt_cancel;
	Context context;
	int pos;
	String ID;
	BaseApplication application;
	
	/**
	 * ID is the only value sent to the server.
	 */
	public ReportError_Dialog(Context context, int theme,String ID) {
		super(context, theme);
		this.context = context;
		this.ID=ID;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_report_error, null);
		setContentView(view);
		// application is set here, so GetPlotError depends on onCreate having run. It is only
		// reached from a click, which comes after onCreate.
		application = (BaseApplication) context.getApplicationContext();
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_friend = (TextView) view.findViewById(R.id.txt_friend);
		txt_cancel.setOnClickListener(new clickListener());
		txt_friend.setOnClickListener(new clickListener());
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels * 1; // 宽度为屏幕宽度
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		dialogWindow.setAttributes(lp);
	}
	
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			Intent intent = new Intent();
			intent.setClass(context, Login_Dialog.class);
			switch (id) {
			case R.id.txt_friend:
				GetPlotError(ID);
				break;
			}
			// The dialog is dismissed as soon as the request starts. The reply is handled later,
			// and getResult touches no views, so it does not need the dialog to still be showing.
			ReportError_Dialog.this.dismiss();
		}

	}
	
	private void GetPlotError(String ID){
		// Without a network connection the user sees a toast and no request is sent, but the
		// dialog still closes.
		if (!CommonUtils.isNetWorkConnected(context)) {
			Toast.makeText(context, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		RequestParams params = new RequestParams();
		// The server receives the ID under the key "ID", in whatever form the caller supplied it.
		params.put("ID", ID);
		HttpUtil.post_http(application, "GetPlotError", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {
						Log.v("resTra", "rec = "+ new String(arg2));
						getResult(new String(arg2), 3);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});
	}
	
	/**
	 * A body that is not a JSON object, or one without a Result or Message key, makes getString or
	 * the constructor throw JSONException. That exception is caught and printed, so nothing
	 * propagates into the HTTP callback. For example, {"Result":"0","Message":"ok"} only logs
	 * "Message = ok".
	 */
	public void getResult(String result, int flag) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			
			if (jsonObject.getString("Result").equals("0")) {

			} else if (jsonObject.getString("Result").equals("-1")) {

			}
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
