/*
 * Edits one text value: the hint shows the current data, and an optional section offers two
 * checkboxes that act like a pair of radio buttons. On confirm, the typed text and a two-character
 * visibility code are handed to IGetName.getname, and then the dialog closes. When the window
 * first gains focus, a timer shows the soft keyboard after a short delay.
 */
package com.velvolix.casting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolix.casting.R;
import com.velvolix.casting.util.L;

import java.util.Timer;
import java.util.TimerTask;

public class EditUserDataDialog extends Dialog {
	ImageView close;
	EditText et_edit_data;
	TextView txt_ok, txt_cancel, txt_title;
	CheckBox cb_public,cb_authenticate;
	Context context;
	String title;
	/**
	 * visibility stays null until confirm is tapped with exactly one box checked.
	 */
	String data, url, visibility;
	/** cb_public 是否勾选 */
	Boolean left = false;
	/** cb_authenticate 是否勾选 */
	Boolean right = false;
	public LinearLayout layout_secret;
	/**
	 * content decides whether layout_secret is shown. It is unboxed in onCreate, so passing null
	 * throws there.
	 */
	Boolean content;
	int pos;
	/** 可见范围取值，决定初始勾选哪一项 */
	private int value;

	public EditUserDataDialog(Context context, int theme, String title,int value,
    		Boolean content, String data, IGetName mGetName) {
		super(context, theme);
		this.context = context;
		this.content = content;
		this.title = title;
		this.mGetName = mGetName;
		this.data = data;
		this.value = value;
	}

	/**
	 * This constructor leaves value at 0, so onCreate pre-checks neither box.
	 */
	public EditUserDataDialog(Context context, int theme, String title,
			Boolean content, String data, IGetName mGetName) {
		super(context, theme);
		this.context = context;
		this.content = content;
		this.title = title;
		this.mGetName = mGetName;
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_edit_data, null);
		setContentView(view);
		cb_public = (CheckBox) findViewById(R.id.cb_public);
		// Checking one box unchecks the other, so at most one stays checked. This listener uses
		// cb_authenticate, which is only assigned a few lines below, so nothing may check
		// cb_public before that assignment.
		cb_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					left = true;
					cb_authenticate.setChecked(false);
				}else {
					left = false;
				}
				
			}
		});
		cb_authenticate = (CheckBox) findViewById(R.id.cb_authenticate);
		cb_authenticate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					right = true;
					cb_public.setChecked(false);
				}else {
					right = false;
				}
			}
		});
		// A value of 1, 4 or 16 starts with cb_public checked, and 2, 8 or 32 with
		// cb_authenticate. Any other value, such as 0, leaves both as the layout sets them. The
		// listeners are already attached, so these calls also set left and right.
		if (value == 4 || value == 1 || value == 16) {
			cb_public.setChecked(true);
			cb_authenticate.setChecked(false);
		}
		if (value == 8 || value == 2 || value == 32) {
			cb_authenticate.setChecked(true);
			cb_public.setChecked(false);
		}
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new clickListener());
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		et_edit_data = (EditText) view.findViewById(R.id.et_edit_data);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_ok = (TextView) findViewById(R.id.txt_ok);
		layout_secret = (LinearLayout) findViewById(R.id.layout_secret);

		if (content) {
			layout_secret.setVisibility(View.VISIBLE);
		} else {
			layout_secret.setVisibility(View.GONE);
		}
		txt_title.setText(title);
		// Concatenating with "" turns a null data into the hint text "null" instead of passing
		// null.
		et_edit_data.setHint("" + data);

		txt_cancel.setOnClickListener(new clickListener());
		txt_ok.setOnClickListener(new clickListener());

	}

	boolean isFirst = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 对没有焦点的dialog不作处理直接返回
		if (!hasFocus || isFirst) {
			return;
		}
		// 写个计划任务延时触发键盘显示模块
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// 显示输入键盘
				InputMethodManager inputManager = (InputMethodManager) et_edit_data
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_edit_data, 0);
			}
		};
		// 显示键盘需要一定的时间,等一等再弹出
		timer.schedule(task, 118);
	}

	public interface IGetName {
		void getname(String data, String visibility);
	}

	private IGetName mGetName;

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
			case R.id.close:
				dismiss();
				break;

			case R.id.txt_ok:
				// With left true and right false the code is "01", and the reverse gives "10".
				// With neither box checked, visibility keeps its earlier value, which is null the
				// first time.
				if (left &&!right) {
					visibility = "01";
				}else if (!left &&right) {
					visibility = "10";
				}
				L.v("et_edit_data:"+et_edit_data.getText().toString()+" "+"visibility:"+visibility);
				// Both branches pass the text on, so an empty entry still reaches getname. Only
				// the log line differs between them.
				if (et_edit_data.getText().toString() != null && et_edit_data.getText().toString().length()!= 0) {
					mGetName.getname(et_edit_data.getText().toString(), visibility);
					L.v("confirm_btn1111111111");
				}else {
					mGetName.getname(et_edit_data.getText().toString(), visibility);
					L.v("confirm_btn222222222");
				}
				break;

			}
			// Runs after every button, so confirm always closes the dialog after the callback
			// returns.
			EditUserDataDialog.this.dismiss();
		}

	}
}
