/*
 * Shows a centred dialog, 90% of the screen width, with album, camera and cancel labels and a
 * delete row. The delete row is made visible when the constructor's flag is true. Tapping album or
 * camera only writes a log entry. Every tap on one of the four labels dismisses the dialog. A URL
 * can be stored with setUrl, but the shown code never reads it.
 */
package com.velvolix.casting.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolix.casting.R;

public class SelectPictureDialog extends AlertDialog{
	
	Context context;
	TextView txt_cancel,txt_album,txt_camera,txt_delete;
	private LinearLayout layout_delete;
	String url,content;
	boolean delete;
	String title;
	int pos;

	/**
	 * Unboxing a null delete argument here throws NullPointerException.
	 */
	public SelectPictureDialog(Context c,Boolean delete,String content) {
		super(c);
		this.context = c;
		this.content = content;
		this.delete = delete;
	}
	
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_modifyheadimage, null);
		setContentView(view);
		
		txt_cancel = (TextView)view.findViewById(R.id.txt_cancel);
		txt_album = (TextView)view.findViewById(R.id.txt_album);
		txt_camera = (TextView)view.findViewById(R.id.txt_camera);
		
		// The dialog's own findViewById works here because setContentView has already attached the
		// inflated view to the window.
		txt_delete = (TextView)findViewById(R.id.txt_delete);
		txt_delete.setOnClickListener(new clickListener());
		
		txt_album.setOnClickListener(new clickListener());
		txt_camera.setOnClickListener(new clickListener());
		txt_cancel.setOnClickListener(new clickListener());
		
		layout_delete = (LinearLayout)findViewById(R.id.layout_delete);
		
		// The row is only ever switched on, so when the flag is false the visibility set in the
		// layout file decides whether it shows.
		if(delete){
			layout_delete.setVisibility(View.VISIBLE);
		}
		
		//设置宽度为屏幕宽度
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用 
		
		// The cast truncates, so a 1080-pixel-wide screen gives 972 pixels and a 1081-pixel one
		// gives 972 as well.
		lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕宽度90%
		
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		dialogWindow.setAttributes(lp);
		
	}
	
	public void setUrl(String Url){
		this.url = Url;
	}
	
	private class clickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Cancel and delete have no case, so tapping them only dismisses the dialog.
			switch(id){
			case R.id.txt_album:
				Log.v("res","txt_album");
				break;
			case R.id.txt_camera:
				Log.v("res","txt_camera");
				break;
		
			}
			dismiss();
		}
		
	}
}
