package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.activity.ShareActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.mainactivity.PlayDataActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.setactivity.UserMainActivity;

/** J17 record a free video (an event entry, the intro video) and J19 publish it. */
@Config(shadows = Host.Recorder.class)
public class RecordTest extends JobTest {

	@Before
	public void device() throws Exception {
		Host.device();
	}

	@Test
	public void eventEntryRecordedInPartsUpToTheLimitIsPublishedUnderTheEvent() throws Exception {
		MainActivity main = AppDriver.home(true);
		Host.openEvent(main, "12");
		PlayDataActivity event = AppDriver.next(PlayDataActivity.class);
		AppDriver.waitUntil("the event's info", () -> AppDriver.text(event, R.id.txt_play_data).equals("自由秀"));
		AppDriver.click(event, R.id.join_now);
		RecordActivity record = AppDriver.next(RecordActivity.class);
		Host.surface(record, R.id.surview);
		Host.hold(record.findViewById(R.id.start_record), 1200);
		Host.hold(record.findViewById(R.id.start_record), 1200);
		// the third part runs into the 30 s limit, which stops it and joins the three parts
		Host.press(record.findViewById(R.id.start_record));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		assertEquals(Host.parts(3), Host.millis(preview.getIntent().getStringExtra("filePath")), 200);
		Host.surface(preview, R.id.surface);

		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		assertEquals("#自由秀#", AppDriver.text(release, R.id.describe_tv));
		AppDriver.click(release, R.id.publish_btn);
		ShareActivity share = AppDriver.next(ShareActivity.class);
		JsonObject v = store().table("Videos").stream().filter(x -> x.get("VideoID").getAsString()
				.equals(share.getIntent().getStringExtra("VideoID"))).findFirst().get();
		assertEquals("12", v.get("ActivityID").getAsString());
		assertEquals("1", v.get("ActivityType").getAsString());
		String name = v.get("QqVideoUrl").getAsString().replaceFirst(".*/files/video/", "");
		assertEquals("480x480", Host.size(Host.served("video", name).getPath()));
	}

	@Test
	public void introVideoFromTheOwnHomepageBecomesTheProfileVideo() throws Exception {
		MainActivity main = AppDriver.home(true);
		AppDriver.click(main, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		AppDriver.click(me, R.id.relayout_user);
		UserMainActivity home = AppDriver.next(UserMainActivity.class);
		AppDriver.waitUntil("the own profile", () -> {
			AppDriver.click(home, R.id.layout_video_introduction);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog ask = ShadowDialog.getLatestDialog();
		AppDriver.click(ask.findViewById(R.id.txt_ok));
		RecordActivity record = AppDriver.next(RecordActivity.class);
		Host.surface(record, R.id.surview);
		Host.hold(record.findViewById(R.id.start_record), 1200);
		assertTrue(record.findViewById(R.id.img_ok).isShown());
		AppDriver.click(record, R.id.img_ok);
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		Host.surface(preview, R.id.surface);
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		AppDriver.click(release, R.id.publish_btn);
		AppDriver.next(ShareActivity.class);
		String url = store().user("1001").get("QqVideoUrl").getAsString();
		assertTrue(url, url.matches(".*/files/video/end\\d+\\.mp4"));
		assertTrue(Host.served("video", url.replaceFirst(".*/files/video/", "")).isFile());
	}
}
