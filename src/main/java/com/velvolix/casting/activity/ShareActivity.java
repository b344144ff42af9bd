/*
 * Reads the published video's id and cover name from the starting intent, loads the cover through
 * the shared image loader, and offers two actions: opening MyAlertDialog as a video share sheet,
 * or going back to MainActivity. It implements ShareDialogInterface because MyAlertDialog casts
 * its context to that type and calls CloseDialog when the sheet is dismissed.
 */
package com.velvolix.casting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.casting.R;
import com.velvolix.casting.dialog.MyAlertDialog;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.ShareDialogInterface;

/**
 * 发布成功: shows the published video's cover (uploaded under IMAGE_URL), shares the video through
 * the share dialog, and goes back to the home page.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, ShareDialogInterface {
	private String VideoID;
	private String Cover_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		VideoID = getIntent().getStringExtra("VideoID");
		Cover_path = getIntent().getStringExtra("Cover_path");
		// An empty URI and a failed load both fall back to the same placeholder; memory and disk
		// caching let later visits reuse the bitmap.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_acticity)
				.showImageOnFail(R.drawable.load_acticity)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageView image_cover = (ImageView) findViewById(R.id.image_cover);
		// A null or empty cover name skips the loader and sets the placeholder directly.
		if (Cover_path != null && Cover_path.length() != 0) {
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL + Cover_path, image_cover, options);
		} else {
			image_cover.setImageResource(R.drawable.load_acticity);
		}
		findViewById(R.id.txt_share).setOnClickListener(this);
		findViewById(R.id.txt_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_share:
			// Type "2" selects MyAlertDialog's video text; a missing VideoID extra becomes the
			// text "null" after the "" prefix rather than a null reference.
			MyAlertDialog dialog = new MyAlertDialog(ShareActivity.this, R.style.MyDialog3, "2",
					"" + VideoID, BaseApplication.getWxApi(), Cover_path);
			dialog.show();
			break;
		case R.id.txt_finish:
			Intent intent = new Intent(ShareActivity.this, MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP drops the screens above it instead
			// of stacking a new home page.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	// 分享框关闭时调用;本页没有需要恢复的遮罩
	@Override
	public void CloseDialog() {
	}
}
