// Replacement for the ywl5320 picker dialogs (not served): the layout they share, built in code.
package com.ywl5320.address;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/** A title, a row of wheels and the buttons 取消 (cancel) and 确定 (confirm, which calls confirm()). */
abstract class PickerDialog extends Dialog {

	PickerDialog(Context context, String title, NumberPicker... wheels) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		TextView head = new TextView(context);
		head.setText(title);
		head.setTextSize(16);
		head.setTextColor(Color.BLACK);
		root.addView(head);
		LinearLayout row = new LinearLayout(context);
		for (NumberPicker w : wheels) {
			w.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			row.addView(w, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(row);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	abstract void confirm();

	/** A wheel over min..max, shown as numbers. */
	static NumberPicker wheel(Context context, int min, int max) {
		NumberPicker w = new NumberPicker(context);
		w.setMinValue(min);
		w.setMaxValue(max);
		return w;
	}

	/** Makes the wheel show these texts (values 0..n-1), keeping its place where it can. */
	static void setTexts(NumberPicker w, String[] texts) {
		w.setDisplayedValues(null);
		w.setMinValue(0);
		w.setMaxValue(texts.length - 1);
		w.setDisplayedValues(texts);
	}

	/** Turns the wheel to the text, if it shows it. */
	static void select(NumberPicker w, String text) {
		String[] texts = w.getDisplayedValues();
		for (int i = 0; texts != null && i < texts.length; i++) {
			if (texts[i].equals(text)) {
				w.setValue(i);
			}
		}
	}
}
