/*
 * Shows a full-width dialog pinned to the bottom of the screen with a cancel label and a request
 * label. When the application still reports a first login, tapping the request label opens
 * Login_Dialog. Otherwise it sends the Message given to the constructor to the handler of the
 * hosting PlotActivity. Any tap on a label with a click listener dismisses the dialog, and a flag
 * of 2 changes the request label's text.
 */
package com.velvolix.casting.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.mainactivity.PlotActivity;

public class Request_Dialog extends AlertDialog{
	
	Context context;
	TextView txt_cancel,txt_request,txt_wx;
	BaseApplication application;
	Message msg;
	Handler mHander;
	int pos;
	int flag;

	public Request_Dialog(Context c,int theme,Message msg,int flag) {
		super(c,theme);
		this.context = c;
		this.msg = msg;
		this.flag = flag;
		// The cast throws ClassCastException unless the application context is a BaseApplication.
		application = (BaseApplication) c.getApplicationContext();
	}
	
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_request, null);
		setContentView(view);
		
		txt_cancel = (TextView)view.findViewById(R.id.txt_cancel);
		txt_request = (TextView)view.findViewById(R.id.txt_request);
		
		txt_cancel.setOnClickListener(new clickListener());
		txt_request.setOnClickListener(new clickListener());
		
		// Any other flag keeps the request label's text from the layout.
		if(flag == 2){
			txt_request.setText("删除评论");
		}
		
		//设置宽度为屏幕宽度
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用 
		
		// Multiplying by 1 keeps the full pixel width, so on a 1080-pixel screen the dialog is
		// 1080 pixels wide.
		lp.width = d.widthPixels * 1; // 宽度为屏幕宽度

		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle);
		// The new width is applied only here, after the gravity and animation are set on the same
		// window.
		dialogWindow.setAttributes(lp);
		
	}
	
	private class clickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			
				case R.id.txt_request:
					if(application.getIsFirstLogin()){
						Intent intent = new Intent();
						intent.setClass(context, Login_Dialog.class);
						context.startActivity(intent);
					}else{
						// This assumes the dialog was built with a PlotActivity as its context;
						// any other context makes this cast fail.
						mHander = ((PlotActivity)context).getHandler();
						mHander.sendMessage(msg);
					}
					break;
				
			}
			// Cancel has no case in the switch, so it reaches only this dismiss.
			dismiss();
		}	
	}
}
