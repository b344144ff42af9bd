// Replacement for the ywl5320 birthday picker dialog (not served): picks year, month and day.
package com.ywl5320.address;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

public class ChangeBirthDialog extends PickerDialog {

	/** year as 4 digits, month and day as 2 (the yyyy-MM-dd parts). */
	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	private final NumberPicker year, month, day;

	private OnBirthListener listener;

	public ChangeBirthDialog(Context context) {
		this(context, wheel(context, 1900, Calendar.getInstance().get(Calendar.YEAR)), wheel(context, 1, 12),
				wheel(context, 1, 31));
	}

	private ChangeBirthDialog(Context context, NumberPicker year, NumberPicker month, NumberPicker day) {
		super(context, "选择生日", year, month, day);
		this.year = year;
		this.month = month;
		this.day = day;
		NumberPicker.OnValueChangeListener fit = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		year.setOnValueChangedListener(fit);
		month.setOnValueChangedListener(fit);
	}

	/** month 1-12. */
	public void setDate(int y, int m, int d) {
		year.setValue(y);
		month.setValue(m);
		fitDays();
		day.setValue(Math.min(d, day.getMaxValue()));
	}

	public void setBirthdayListener(OnBirthListener listener) {
		this.listener = listener;
	}

	/** Gives the day wheel as many days as the chosen month has. */
	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	void confirm() {
		if (listener != null) {
			listener.onClick("" + year.getValue(), String.format("%02d", month.getValue()),
					String.format("%02d", day.getValue()));
		}
	}
}
