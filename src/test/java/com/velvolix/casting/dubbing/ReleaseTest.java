package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.CoverActivity;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.activity.ShareActivity;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.util.FileUtils;

/** J18 choosing the cover and J19's rules on the publish screen. */
@Config(shadows = Host.Recorder.class)
public class ReleaseTest extends JobTest {

	@Before
	public void device() throws Exception {
		Host.device();
	}

	@Test
	public void coverChosenAmongTheSixFramesIsTheOnePublished() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(true));
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		String[] frames = ((BaseApplication) RuntimeEnvironment.getApplication()).getCoverPath().clone();
		AppDriver.click(release, R.id.click_set_cover);
		CoverActivity cover = AppDriver.next(CoverActivity.class);
		cover.onWindowFocusChanged(true);
		View strip = cover.findViewById(R.id.rl_l);
		long t = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		AppDriver.click(cover, R.id.save_draft);
		String chosen = shadowOf(cover).getResultIntent().getStringExtra("CoverPath");
		assertTrue(Arrays.asList(frames).contains(chosen));
		assertNotEquals(frames[0], chosen);
		Host.returnResult(release, cover);

		AppDriver.click(release, R.id.publish_btn);
		ShareActivity share = AppDriver.next(ShareActivity.class);
		JsonObject v = store().table("Videos").stream().filter(x -> x.get("VideoID").getAsString()
				.equals(share.getIntent().getStringExtra("VideoID"))).findFirst().get();
		assertEquals(FileUtils.getNameByPath(chosen), v.get("CoverPicture").getAsString());
		assertEquals(FileUtils.getNameByPath(chosen), share.getIntent().getStringExtra("Cover_path"));
	}

	@Test
	public void discardingThePreviewAsksFirstThenDeletesTheRecording() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(true));
		File video = new File(preview.getIntent().getStringExtra("filePath"));
		AppDriver.click(preview, R.id.back);
		assertTrue(video.isFile());
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		Host.ended(preview);
		assertFalse(video.exists());
	}

	@Test
	public void publishingLoggedOutAsksToLogInAndSendsNothing() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(false));
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		int videos = store().table("Videos").size();
		AppDriver.click(release, R.id.publish_btn);
		AppDriver.next(Login_Dialog.class);
		assertTrue(release.findViewById(R.id.publish_btn).isEnabled());
		assertEquals(videos, store().table("Videos").size());
	}
}
