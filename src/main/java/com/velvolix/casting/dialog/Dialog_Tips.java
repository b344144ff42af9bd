/*
 * Shows a yes/no prompt whose title is fixed and whose message is chosen in onCreate by the flag
 * given to the constructor. Tapping confirm calls the caller's ITips.ShowTips() and then closes
 * the dialog. Close and cancel only close it.
 */
package com.velvolix.casting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolix.casting.R;

public class Dialog_Tips extends Dialog{

	ImageView close;
	TextView txt_ok, txt_cancel, txt_data, txt_title;
	int flag;
	Context context;

	/**
	 * mTips is called without a null check when confirm is tapped, so it must be non-null whenever
	 * that button can be reached.
	 */
	public Dialog_Tips(Context context, int theme, int flag, ITips mTips) {
		super(context, theme);
		this.context = context;
		this.flag = flag;
		this.iTips = mTips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_bundling, null);
		setContentView(view);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new clickListener());
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_data = (TextView) view.findViewById(R.id.txt_data);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_ok = (TextView) findViewById(R.id.txt_ok);
		
		txt_title.setText("提示");
		// A flag outside 1 to 6 leaves txt_data with whatever text the layout gives it.
		if (flag == 1) {
			txt_data.setText("您还没有上传视频介绍哦，前往录制?");
		}else if(flag == 2) {
			txt_data.setText("放弃对资料的修改?");
		}else if(flag == 3) {
			txt_data.setText("您已经有认证视频,是否修改?");
		}else if(flag == 4) {
			txt_data.setText("确定退出登录?");
		}else if(flag == 5) {
			txt_data.setText("听说，你要对我取消关注？ 我这么爱你你真的要继续取消关注吗?");
		}else if(flag == 6) {
			txt_data.setText("您确定放弃这段视频吗?");
		}
		
		txt_cancel.setOnClickListener(new clickListener());
		txt_ok.setOnClickListener(new clickListener());

	}

	/**
	 * Implemented by the caller. Its single method runs only for the confirm button, before the
	 * dialog closes.
	 */
	public interface ITips {
		void ShowTips();
	}

	private ITips iTips;

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {

			case R.id.close:
				dismiss();
				break;

			case R.id.txt_ok:
				iTips.ShowTips();
				break;

			}
			// Runs for every button. After close it is a second dismiss, which Dialog ignores once
			// the dialog is already dismissed.
			Dialog_Tips.this.dismiss();
		}

	}
}
