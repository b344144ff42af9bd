package com.velvolix.casting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.velvolix.casting.R;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.mainactivity.MainActivity;

/**
 * 首次安装引导页: the start button records that the guide was seen and goes on to the home page.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		KBSpreferences.initPreferences(this);
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KBConfig.setFirstInstall("1");
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				// LoadActivity is still below the guide; start home as the only screen
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
