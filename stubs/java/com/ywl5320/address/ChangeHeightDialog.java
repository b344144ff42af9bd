// Replacement for the ywl5320 height picker dialog (not served): picks a number as three digits.
package com.ywl5320.address;

import android.content.Context;
import android.widget.NumberPicker;

/** Used for height (cm) and weight (kg): hundreds, tens and units, each 0-9. */
public class ChangeHeightDialog extends PickerDialog {

	/** The callers' names; the three digits as strings, hundreds first. */
	public interface OnBirthListener1 {
		void onClick(String hundreds, String tens, String units);
	}

	private final NumberPicker[] digits;

	private OnBirthListener1 listener;

	public ChangeHeightDialog(Context context) {
		this(context, new NumberPicker[] { wheel(context, 0, 9), wheel(context, 0, 9), wheel(context, 0, 9) });
	}

	private ChangeHeightDialog(Context context, NumberPicker[] digits) {
		super(context, "请选择", digits);
		this.digits = digits;
	}

	public void setBirthdayListener1(OnBirthListener1 listener) {
		this.listener = listener;
	}

	@Override
	void confirm() {
		if (listener != null) {
			listener.onClick("" + digits[0].getValue(), "" + digits[1].getValue(), "" + digits[2].getValue());
		}
	}
}
