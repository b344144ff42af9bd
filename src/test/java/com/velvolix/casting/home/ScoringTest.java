/*
 * Exercises the video-scoring screen reached from an event page's rank tab. open walks there as
 * logged-in user 1001 and waits for the one video left to score. The tests then play it, rate it
 * with a touch on the rating bar, follow its owner and report it, and check that a guest is sent
 * to the login dialog instead. has scans a table of the test store for a row matching alternating
 * key/value pairs. The last test reads the activity's private handler by reflection to check that
 * leaving the screen stops progress polling.
 */
package com.velvolix.casting.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.baidu.cyberplayer.core.BVideoView;
import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.mainactivity.MarkPointActivity;
import com.velvolix.casting.mainactivity.PlayDataActivity;

/** J13: scoring the videos of an event (MarkPointActivity), from the event page's rank tab. */
public class ScoringTest extends JobTest {

	/** event 11 from home, its rank tab, then 去打分 */
	static void scoreEvent11(boolean loggedIn) throws Exception {
		PlayDataActivity page = EventPageTest.open(loggedIn, 0, 2);
		AppDriver.click(page, R.id.tv_guid1);
		// The scoring entry is checked for visibility before the click, so a hidden entry fails
		// here rather than as a screen that never opens.
		assertEquals(View.VISIBLE, page.findViewById(R.id.mark_point).getVisibility());
		AppDriver.click(page, R.id.mark_point);
	}

	/** user 1001 has scored 501 and owns no video of event 11, so 502 (by 阿强, 1003) is the one left */
	static MarkPointActivity open() throws Exception {
		scoreEvent11(true);
		MarkPointActivity mark = AppDriver.next(MarkPointActivity.class);
		// The name field starts empty and is filled once the randomly picked video loads, so
		// waiting for any text avoids reading it too early.
		AppDriver.waitUntil("the random video", () -> AppDriver.text(mark, R.id.txt_name).length() > 0);
		assertEquals("阿强", AppDriver.text(mark, R.id.txt_name));
		assertEquals("另有隐情", AppDriver.text(mark, R.id.txt_title));
		return mark;
	}

	/**
	 * kv must hold an even number of strings, column name then value. A row matches only if it has
	 * every named column with an equal string value; an empty kv matches the first row of any
	 * non-empty table.
	 */
	static boolean has(String table, String... kv) {
		for (JsonObject o : store().table(table)) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2) {
				// Once any pair fails, &= keeps all false; the remaining pairs are still checked
				// but cannot make it true again.
				all &= o.has(kv[i]) && o.get(kv[i]).getAsString().equals(kv[i + 1]);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void watchRateAndMoveOnToTheNextVideo() throws Exception {
		MarkPointActivity mark = open();
		AppDriver.click(mark, R.id.image_pause);
		// The cover image going away is the sign that playback started. A progress bar with a
		// nonzero maximum is then expected.
		AppDriver.waitUntil("the video playing", () -> mark.findViewById(R.id.image_cover).getVisibility() == View.GONE);
		assertTrue(((ProgressBar) mark.findViewById(R.id.progressBar_time)).getMax() > 0);

		// a tap on the fourth star
		RatingBar stars = (RatingBar) mark.findViewById(R.id.ratingBar);
		// x lies three quarters of the way across the bar's content width, which the assertions
		// below expect to score 4. For example, width 200 with padding 10 on each side gives x =
		// 10 + 180 × 0.75 = 145.
		float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.75f;
		long t = SystemClock.uptimeMillis();
		// A down event and an up event 50 ms apart, at mid-height, make a tap that the rating bar
		// handles like a finger.
		stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, stars.getHeight() / 2f, 0));
		stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
		AppDriver.waitUntil("the score", () -> mark.findViewById(R.id.stub_import).getVisibility() == View.VISIBLE);
		// The score is checked in the store as well as on screen: scorer 1001, video 502, score 4.
		assertTrue(has("Scores", "UserID", "1001", "VideoID", "502", "Score", "4"));
		assertEquals("3", AppDriver.text(mark, R.id.txt_start)); // (3 + 4) / 2
		assertEquals("(2人评分)", AppDriver.text(mark, R.id.txt_score));
		assertEquals(View.GONE, mark.findViewById(R.id.marklayout).getVisibility());

		// every other video of the event is scored now
		AppDriver.click(mark, R.id.btn_changeone);
		// With 502 scored now and 501 scored in the seed, the next-video button finds nothing left
		// and says so by toast.
		AppDriver.waitUntil("the end of the videos", () -> "该活动目前没有视频进行评分".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followTheOwnerAndReportTheVideo() throws Exception {
		MarkPointActivity mark = open();
		AppDriver.click(mark, R.id.image_like);
		// The follow goes through the server, so the test waits for the Follows row from 1001 to
		// 1003 before looking at the icon.
		AppDriver.waitUntil("the follow", () -> has("Follows", "FromID", "1001", "ToID", "1003"));
		// 阿强 already follows 1001: now they follow each other
		AppDriver.waitUntil("the mutual follow icon", () -> shadowOf(((android.widget.ImageView) mark.findViewById(R.id.img_follow)).getDrawable())
				.getCreatedFromResId() == R.drawable.video_icon_follow_each_add);

		AppDriver.click(mark, R.id.report_dialog);
		// Choosing this option in the report dialog sends the report, which is checked in the
		// store as a Reports row of Type 1.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_friend));
		AppDriver.waitUntil("the report", () -> "举报视频成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(has("Reports", "UserID", "1001", "VideoID", "502", "Type", "1"));
	}

	@Test
	public void aGuestIsAskedToLogInBeforeScoring() throws Exception {
		scoreEvent11(false);
		// A guest never reaches the scoring screen; the next activity started is the login dialog
		// activity.
		assertEquals(Login_Dialog.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Finds 73, 67: play after the app was in the background plays again; leaving the screen ends the progress polling. */
	@Test
	public void playAfterTheBackgroundPlaysAgainAndLeavingEndsThePolling() throws Exception {
		MarkPointActivity mark = open();
		BVideoView player = (BVideoView) ((ViewGroup) mark.findViewById(R.id.surfaceview)).getChildAt(0);
		AppDriver.click(mark, R.id.image_pause);
		AppDriver.waitUntil("the video playing", player::isPlaying);
		// Half a second of main-looper time lets progress polling run before the app goes to the
		// background.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppDriver.backgroundAndBack(mark);
		AppDriver.click(mark, R.id.image_pause);
		AppDriver.waitUntil("the video playing again", player::isPlaying);

		mark.finish(); // the user leaves while it plays
		AppDriver.ended(mark);
		// A second of looper time after the activity has finished would let any leftover progress
		// message run and post itself again. An empty queue afterwards therefore shows that
		// polling stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// myHandler is private and read by reflection, which ties this test to that field name.
		Field poll = MarkPointActivity.class.getDeclaredField("myHandler");
		poll.setAccessible(true);
		assertFalse(((Handler) poll.get(mark)).hasMessages(5)); // UPDATE_PROGRESS_NUM
	}
}
