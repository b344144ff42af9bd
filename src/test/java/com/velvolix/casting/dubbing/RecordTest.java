/*
 * Drives the video-recording path through the record, preview, release and share screens, with the
 * recorder shadowed by Host.Recorder, then checks the stored Videos row or user record and the
 * file the server holds. Each test first sets up the device in the @Before step, and recordScreen
 * opens an entry for free-video event 12 with its camera surface up. Parts are recorded by holding
 * the start button for a set number of milliseconds. The static Host.Recorder.busy switch makes
 * the next start fail, so tests set it before a press and clear it right after.
 */
package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Dialog;
import android.hardware.Camera;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.activity.ShareActivity;
import com.velvolix.casting.mainactivity.MainActivity;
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
		RecordActivity record = recordScreen();
		// Two holds of 1200 ms each leave two kept parts before the third press.
		Host.hold(record.findViewById(R.id.start_record), 1200);
		Host.hold(record.findViewById(R.id.start_record), 1200);
		// the third part runs into the 30 s limit, which stops it and joins the three parts
		Host.press(record.findViewById(R.id.start_record));
		// The press is never released; moving the clock on 30 s reaches the limit, and the joined
		// file then opens the preview.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		// The joined file's length, as Host.millis reads it, must match Host.parts(3) within 200
		// ms.
		assertEquals(Host.parts(3), Host.millis(preview.getIntent().getStringExtra("filePath")), 200);
		Host.surface(preview, R.id.surface);

		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		// The description is already filled in with the event's tag before anything is typed.
		assertEquals("#自由秀#", AppDriver.text(release, R.id.describe_tv));
		AppDriver.click(release, R.id.publish_btn);
		ShareActivity share = AppDriver.next(ShareActivity.class);
		// The published row is found by the VideoID that the share screen received.
		JsonObject v = store().table("Videos").stream().filter(x -> x.get("VideoID").getAsString()
				.equals(share.getIntent().getStringExtra("VideoID"))).findFirst().get();
		// ActivityID 12 is the event that recordScreen joined.
		assertEquals("12", v.get("ActivityID").getAsString());
		assertEquals("1", v.get("ActivityType").getAsString());
		// Only the file name after /files/video/ is kept, so the served copy can be looked up by
		// name.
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
		// The tap is placed inside the waited condition, so it is repeated until a dialog is up
		// and showing.
		AppDriver.waitUntil("the own profile", () -> {
			AppDriver.click(home, R.id.layout_video_introduction);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		Dialog ask = ShadowDialog.getLatestDialog();
		AppDriver.click(ask.findViewById(R.id.txt_ok));
		RecordActivity record = AppDriver.next(RecordActivity.class);
		Host.surface(record, R.id.surview);
		Host.hold(record.findViewById(R.id.start_record), 1200);
		// A single kept part of 1200 ms is enough to show the confirm button.
		assertTrue(record.findViewById(R.id.img_ok).isShown());
		AppDriver.click(record, R.id.img_ok);
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		Host.surface(preview, R.id.surface);
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		AppDriver.click(release, R.id.publish_btn);
		AppDriver.next(ShareActivity.class);
		String url = store().user("1001").get("QqVideoUrl").getAsString();
		// The user's QqVideoUrl must end in end, then digits, then .mp4 under /files/video/.
		assertTrue(url, url.matches(".*/files/video/end\\d+\\.mp4"));
		assertTrue(Host.served("video", url.replaceFirst(".*/files/video/", "")).isFile());
	}

	@Test
	public void onlyTheKeptPartIsPreviewedAfterATooShortPressAndAFailedStart() throws Exception {
		RecordActivity record = recordScreen();
		Host.hold(record.findViewById(R.id.start_record), 1200);
		Host.hold(record.findViewById(R.id.start_record), 300); // too short: not kept
		// the camera is busy on the next press: the recorder does not start and no part is kept
		Host.Recorder.busy = true;
		Host.hold(record.findViewById(R.id.start_record), 1200);
		// Cleared straight after the failing press, so the confirm click and the preview run with
		// a working recorder.
		Host.Recorder.busy = false;
		AppDriver.click(record, R.id.img_ok);
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		// Only the first 1200 ms part counts: the 300 ms hold and the busy press add nothing.
		assertEquals(Host.parts(1), Host.millis(preview.getIntent().getStringExtra("filePath")), 200);
	}

	@Test
	public void failedStartOnTheFirstPressKeepsNoPart() throws Exception {
		RecordActivity record = recordScreen();
		Host.Recorder.busy = true;
		Host.hold(record.findViewById(R.id.start_record), 1200);
		// With no part kept, the confirm button stays hidden.
		assertFalse(record.findViewById(R.id.img_ok).isShown());
	}

	@Test
	public void cameraOpenWhenTheSurfaceChangesAgainIsTheOneReleased() throws Exception {
		RecordActivity record = recordScreen();
		// The camera is read through reflection before the surface changes again; this is the
		// instance expected to be released.
		Camera camera = (Camera) Host.field(record, "camera");
		((ShadowSurfaceView) Shadow.extract(record.findViewById(R.id.surview))).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
		AppDriver.click(record, R.id.car_del);
		AppDriver.ended(record);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void cameraSwitchWorksAfterLeavingWithTheFrontCamera() throws Exception {
		// Sets up the cameras before the record screen opens, so the switch can be tried on it.
		Host.cameras();
		Host.cameraSwitchAfterLeavingWithTheFrontCamera(recordScreen());
	}

	/** The record screen of an entry for free-video event 12, its camera up. */
	private RecordActivity recordScreen() throws Exception {
		RecordActivity record = Host.joinFreeVideoEvent(AppDriver.home(true));
		Host.surface(record, R.id.surview);
		return record;
	}
}
