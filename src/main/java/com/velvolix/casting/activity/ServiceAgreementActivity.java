/*
 * Shows a static agreement screen without a title bar; the back control finishes it and returns to
 * the screen that started it.
 */
package com.velvolix.casting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.velvolix.casting.R;

/**
 * 服务协议: the agreement text (in the layout) with a back button.
 */
public class ServiceAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_agreement);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
