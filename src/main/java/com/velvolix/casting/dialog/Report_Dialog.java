/*
 * Shows a bottom action sheet whose main entry either deletes or reports a video, depending on
 * isDelete. Delete hands off to the hosting context through IDeleteVideo. Report posts the title
 * as Type and the content as VideoID to the SetillegalVideo endpoint, and getResult then shows a
 * toast chosen by the reply's Result. The sheet closes after every tap, before any reply arrives.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.IDeleteVideo;
import com.velvolix.casting.util.L;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Report_Dialog extends AlertDialog {
	
	TextView txt_wx, txt_friend, txt_cancel;
	Context context;
	int pos;
	Boolean isDelete;
	String title,content;
	BaseApplication application;
	
	/**
	 * title and content are sent as the report's Type and VideoID. isDelete is unboxed in both
	 * onCreate and onClick, so it must be non-null.
	 */
	public Report_Dialog(Context context, int theme,String title,String content,Boolean isDelete) {
		super(context, theme);
		this.context = context;
		this.content = content;
		this.title=title;
		this.isDelete = isDelete;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_report, null);
		setContentView(view);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_friend = (TextView) view.findViewById(R.id.txt_friend);
		txt_cancel.setOnClickListener(new clickListener());
		txt_friend.setOnClickListener(new clickListener());
		// The same button serves both modes, and only its label changes here.
		if (isDelete) {
			txt_friend.setText("删除视频");
		}else {
			txt_friend.setText("举报视频");
		}
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels * 1; // 宽度为屏幕宽度
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		dialogWindow.setAttributes(lp);
		// application is needed only by the report request, which can run only after this onCreate
		// has finished.
		application = (BaseApplication) context.getApplicationContext();
	}
	
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			Intent intent = new Intent();
			intent.setClass(context, Login_Dialog.class);
			switch (id) {
			case R.id.txt_friend:
				// Delete mode requires the context passed to the constructor to implement
				// IDeleteVideo, or the cast throws ClassCastException. The deletion itself is left
				// to that implementation.
				if(isDelete){
					((IDeleteVideo)context).DeleteVideoDialog();
				}else{
					RequestParams params = new RequestParams();
					// Concatenating with "" sends the text "null" rather than null when title or
					// content is missing.
					params.put("Type", ""+title);
					params.put("VideoID", ""+content);
					HttpUtil.post_http(application, "SetillegalVideo", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									Log.v("resTra", "rec = "+ new String(arg2));
									// By the time this runs the sheet is already dismissed, so
									// getResult relies only on context for its toasts.
									getResult(new String(arg2), 0);
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									// The failure body can be null, for example when no response
									// came back, so it is logged only when present.
									if (arg2 != null) {
										Log.v("resTra", "rec = "+ new String(arg2));
									}
								}
							});
				}
				
				
				break;
			}
			Report_Dialog.this.dismiss();
		}

	}
	
	/**
	 * A Result of "0" shows the success toast and "-1" the failure toast. Any other value shows
	 * nothing, and the Message is then logged. For example, {"Result":"-1","Message":"x"} toasts
	 * the failure text and logs "Message = x". Malformed JSON or a missing key is caught and
	 * printed.
	 */
	public void getResult(String result, int flag) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			
			if (jsonObject.getString("Result").equals("0")) {
				L.toast_S(context, "举报视频成功");
			} else if (jsonObject.getString("Result").equals("-1")) {
				L.toast_S(context, "举报视频失败");
			}
			
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
