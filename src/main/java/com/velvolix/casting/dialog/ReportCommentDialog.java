/*
 * Shows a full-width action sheet at the bottom of the screen with report, delete, check and
 * cancel entries. The first three do no work themselves: each sends a Message with its own what
 * code to the caller's Handler, which decides what happens. Every tap closes the sheet.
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

public class ReportCommentDialog extends AlertDialog {
	
	private Context context;
	private Handler handler;
	
	private TextView txt_report, txt_cancle, txt_delete, txt_check;

	/**
	 * handler must be non-null, because every click, even cancel, obtains a Message from it.
	 */
	public ReportCommentDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_newcomment, null);
		setContentView(view);
		
		txt_report = (TextView) view.findViewById(R.id.txt_report);
		txt_delete = (TextView) view.findViewById(R.id.txt_delete);
		txt_check = (TextView) view.findViewById(R.id.txt_check);
		txt_cancle = (TextView) view.findViewById(R.id.txt_cancle);
		
		txt_cancle.setOnClickListener(new clickListener());
		txt_report.setOnClickListener(new clickListener());
		txt_delete.setOnClickListener(new clickListener());
		txt_check.setOnClickListener(new clickListener());
		
		// The window is adjusted after setContentView: its width is set to the screen width and it
		// is pinned to the bottom with the mystyle animation. setAttributes applies the changed
		// width.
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
			final Intent intent = new Intent();
			// A Message is obtained on each click, but only the three action cases send it, so
			// cancel just closes the sheet.
			Message message = handler.obtainMessage();
			switch (id) {
			case R.id.txt_report:
				// The Handler tells the actions apart only by what: 100 for report, 200 for
				// delete, 300 for check.
				message.what = 100;
				handler.sendMessage(message);
				break;
			case R.id.txt_delete:
				message.what = 200;
				handler.sendMessage(message);
				break;
			case R.id.txt_check:
				message.what = 300;
				handler.sendMessage(message);
				break;
			}
			
			ReportCommentDialog.this.dismiss();
		}
	}
}
