/*
 * Checks the publish-screen rules: choosing a cover among six frames, discarding a preview by
 * button or back key, publishing while logged out or offline, and playback and wake-lock handling
 * while the preview is left. Each test starts from a recorded entry preview made by Host.entry,
 * with the device set up in the @Before step. coverTouchedAt opens the cover chooser from the
 * release screen and sends one touch-down to its strip. Tests compare the Videos table size before
 * and after to show that nothing was stored.
 */
package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.CoverActivity;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.activity.ShareActivity;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.http.HttpUtil;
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
		// The cover paths are cloned before the chooser opens, so the comparison uses the frames
		// as they were at that moment.
		String[] frames = ((BaseApplication) RuntimeEnvironment.getApplication()).getCoverPath().clone();
		// A touch at x=300 must select a frame other than the first; this is asserted just below.
		CoverActivity cover = coverTouchedAt(release, 300);
		AppDriver.click(cover, R.id.save_draft);
		String chosen = shadowOf(cover).getResultIntent().getStringExtra("CoverPath");
		assertTrue(Arrays.asList(frames).contains(chosen));
		assertNotEquals(frames[0], chosen);
		// Hands the chooser's result intent back to the release screen, which then publishes the
		// chosen cover.
		Host.returnResult(release, cover);

		AppDriver.click(release, R.id.publish_btn);
		ShareActivity share = AppDriver.next(ShareActivity.class);
		JsonObject v = store().table("Videos").stream().filter(x -> x.get("VideoID").getAsString()
				.equals(share.getIntent().getStringExtra("VideoID"))).findFirst().get();
		// Both the stored row and the share screen carry only the file name of the chosen frame,
		// not its full path.
		assertEquals(FileUtils.getNameByPath(chosen), v.get("CoverPicture").getAsString());
		assertEquals(FileUtils.getNameByPath(chosen), share.getIntent().getStringExtra("Cover_path"));
	}

	@Test
	public void discardingThePreviewAsksFirstThenDeletesTheRecording() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(true));
		File video = new File(preview.getIntent().getStringExtra("filePath"));
		AppDriver.click(preview, R.id.back);
		// The first back tap only asks; the recording is still on disk until the dialog's OK is
		// pressed.
		assertTrue(video.isFile());
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		AppDriver.ended(preview);
		assertFalse(video.exists());
	}

	@Test
	public void publishingLoggedOutAsksToLogInAndSendsNothing() throws Exception {
		// home(false) starts logged out.
		PreviewActivity preview = Host.entry(AppDriver.home(false));
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		int videos = store().table("Videos").size();
		AppDriver.click(release, R.id.publish_btn);
		AppDriver.next(Login_Dialog.class);
		// The button is still enabled and the table size is unchanged, so the tap only led to the
		// login dialog.
		assertTrue(release.findViewById(R.id.publish_btn).isEnabled());
		assertEquals(videos, store().table("Videos").size());
	}

	@Test
	public void coverMarkerDraggedToTheFarRightPicksTheLastFrameAndKeepsItOverFocusChanges() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(true));
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		String[] frames = ((BaseApplication) RuntimeEnvironment.getApplication()).getCoverPath().clone();
		// -1 places the touch on the strip's last pixel, at width - 1.
		CoverActivity cover = coverTouchedAt(release, -1);
		// the notification shade comes down and goes again
		cover.onWindowFocusChanged(false);
		cover.onWindowFocusChanged(true);
		AppDriver.click(cover, R.id.save_draft);
		// frames[5] is the sixth and last frame; it must survive the focus loss and regain.
		assertEquals(frames[5], shadowOf(cover).getResultIntent().getStringExtra("CoverPath"));
	}

	@Test
	public void backKeyOnThePreviewAsksFirstThenDeletesTheRecording() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(true));
		File video = new File(preview.getIntent().getStringExtra("filePath"));
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs whatever the key press posted, so the assertion sees the
		// screen after the back key has been handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(preview.isFinishing());
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		AppDriver.ended(preview);
		assertFalse(video.exists());
	}

	@Test
	public void previewLeftStopsPlayingAndLetsTheScreenSleepThenPlaysAgainOnReturn() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(true));
		String video = preview.getIntent().getStringExtra("filePath");
		assertTrue(Host.playing(video));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// On leaving, playback stops and the wake lock is released; returning brings back both.
		Host.leave(preview, R.id.surface);
		assertFalse(Host.playing(video));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Host.back(preview, R.id.surface);
		assertTrue(Host.playing(video));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void publishFailingOnTheNetworkGivesTheScreenBack() throws Exception {
		PreviewActivity preview = Host.entry(AppDriver.home(true));
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		int videos = store().table("Videos").size();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Waits until the upload signature is present, so the failure happens at the publish
		// request rather than before it.
		AppDriver.waitUntil("the upload signature", () -> app.getqCloudSign() != null && app.getqCloudSign().length() > 0);
		// the network goes once the video is uploading: the app's requests get no connection
		Field http = HttpUtil.class.getDeclaredField("client");
		// client is a static field of HttpUtil, hence get(null) below; a proxy on local port 9
		// makes the app's requests fail to connect.
		http.setAccessible(true);
		((AsyncHttpClient) http.get(null)).setProxy("127.0.0.1", 9);
		AppDriver.click(release, R.id.publish_btn);
		// The button is enabled again only once the failure has been handled, and the network
		// error toast is checked after that.
		AppDriver.waitUntil("the publish button back", () -> release.findViewById(R.id.publish_btn).isEnabled());
		assertEquals(release.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
		assertTrue(release.findViewById(R.id.save_draft).isEnabled());
		assertEquals(videos, store().table("Videos").size());
	}

	/** The publish screen's cover chooser, its marker touched down at x on the strip (-1: the strip's far right end). */
	private static CoverActivity coverTouchedAt(ReleaseActivity release, int x) {
		AppDriver.click(release, R.id.click_set_cover);
		CoverActivity cover = AppDriver.next(CoverActivity.class);
		// The focus gain is delivered by hand before any touch, as a shown window would receive
		// it.
		cover.onWindowFocusChanged(true);
		View strip = cover.findViewById(R.id.rl_l);
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal; y is 10 and metaState is 0, and a negative x maps to
		// the strip's last pixel.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x < 0 ? strip.getWidth() - 1 : x, 10, 0));
		return cover;
	}
}
