// Replacement for the ywl5320 sex picker dialog (not served): picks 男 or 女.
package com.ywl5320.address;

import android.content.Context;
import android.widget.NumberPicker;

public class ChangeSexDialog extends PickerDialog {

	/** The callers' name; both arguments get the picked sex. */
	public interface OnSexCListener {
		void onClick(String sex, String sex2);
	}

	private final NumberPicker sex;

	private OnSexCListener listener;

	public ChangeSexDialog(Context context) {
		this(context, new NumberPicker(context));
	}

	private ChangeSexDialog(Context context, NumberPicker sex) {
		super(context, "选择性别", sex);
		this.sex = sex;
		setTexts(sex, new String[] { "男", "女" });
	}

	/** The callers' name: turns the wheel to sex (the second argument is the same). */
	public void setAddress(String sex, String sex2) {
		select(this.sex, sex);
	}

	public void setSexkListener(OnSexCListener listener) {
		this.listener = listener;
	}

	@Override
	void confirm() {
		if (listener != null) {
			String picked = sex.getDisplayedValues()[sex.getValue()];
			listener.onClick(picked, picked);
		}
	}
}
