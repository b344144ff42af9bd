// Replacement for the ywl5320 address picker dialog (not served): picks a province and a city from a small fixed list.
package com.ywl5320.address;

import android.content.Context;
import android.widget.NumberPicker;

public class ChangeAddressDialog extends PickerDialog {

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}

	private static final String[] PROVINCES = { "北京", "上海", "广东", "福建", "浙江", "四川" };

	private static final String[][] CITIES = {
			{ "东城区", "西城区", "朝阳区", "海淀区" },
			{ "黄浦区", "徐汇区", "浦东新区" },
			{ "广州", "深圳", "珠海" },
			{ "福州", "厦门", "泉州" },
			{ "杭州", "宁波", "温州" },
			{ "成都", "绵阳" } };

	private final NumberPicker province, city;

	private OnAddressCListener listener;

	public ChangeAddressDialog(Context context) {
		this(context, new NumberPicker(context), new NumberPicker(context));
	}

	private ChangeAddressDialog(Context context, NumberPicker province, NumberPicker city) {
		super(context, "选择地区", province, city);
		this.province = province;
		this.city = city;
		setTexts(province, PROVINCES);
		setTexts(city, CITIES[0]);
		province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setTexts(ChangeAddressDialog.this.city, CITIES[newVal]);
			}
		});
	}

	/** The callers' name (the listener's is setAddresskListener): turns the wheels to this place. */
	public void setAddress(String province, String city) {
		select(this.province, province);
		setTexts(this.city, CITIES[this.province.getValue()]);
		select(this.city, city);
	}

	public void setAddresskListener(OnAddressCListener listener) {
		this.listener = listener;
	}

	@Override
	void confirm() {
		if (listener != null) {
			listener.onClick(PROVINCES[province.getValue()], CITIES[province.getValue()][city.getValue()]);
		}
	}
}
