/*
 * Tests the video page PlotActivity, opened from a cell of the hot section's grids. It covers play
 * counting, playback with subtitles, text and voice comments, voice playback, praises, follows,
 * deleting, reporting, sharing and comment paging, plus behaviour offline, on server failures and
 * after the screen ends. The static helpers open known seed videos, find list rows and read or
 * change the stub server's store. Some reach private fields of PlotActivity and a private method
 * of Store by reflection, so renaming those members breaks these tests. Tests that race the server
 * hold the store's lock, or pause the activity's event looper, to fix the order of events.
 */
package com.velvolix.casting.watching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.adapter.VoicePlayClickListener;
import com.velvolix.casting.data.ListVideoComment;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.setactivity.MusicPlayActivity;
import com.velvolix.casting.util.VoiceRecorder;

import stubserver.Store;

/** J23: watching a video, opened from a cell of the hot section. */
public class PlotTest extends JobTest {

	/** Opens the video in `cell` of a hot-section grid and waits for its page to load. */
	static PlotActivity openVideo(boolean loggedIn, int page, int cell) throws Exception {
		HotActivity hot = HotTest.openHot(loggedIn);
		if (page == HotTest.HOTTEST) {
			AppDriver.click(hot, R.id.txt_hottest);
		}
		PullToRefreshGridView grid = HotTest.grid(hot, page);
		// Waits for more than cell items so the tap lands on a real cell. tv_name turning
		// non-empty below marks that the video's data has been shown.
		AppDriver.waitUntil("the grid", () -> grid.getRefreshableView().getAdapter().getCount() > cell);
		AppDriver.clickRow(grid.getRefreshableView(), cell);
		PlotActivity plot = AppDriver.next(PlotActivity.class);
		AppDriver.waitUntil("the video's page", () -> !AppDriver.text(plot, R.id.tv_name).isEmpty());
		return plot;
	}

	/** Video 501 (by 1002, comments 9003 voice and 9001 by 1001, 9002 by 1003; 9001 is hot). */
	static PlotActivity open501(boolean loggedIn) throws Exception {
		// Cell 2 of the selected grid, titled 夏日, is video 501.
		return openVideo(loggedIn, HotTest.SELECTED, 2);
	}

	static ListView list(PlotActivity plot, int id) {
		return (ListView) plot.findViewById(id);
	}

	static View row(PlotActivity plot, int listId, int position) {
		ListView l = list(plot, listId);
		// Waits on laid-out children rather than the adapter count, because the row's view itself
		// is returned and read.
		AppDriver.waitUntil("row " + position, () -> l.getChildCount() > position);
		return l.getChildAt(position);
	}

	static String rowText(PlotActivity plot, int listId, int position) {
		return ((TextView) row(plot, listId, position).findViewById(R.id.txt_commentdata)).getText().toString();
	}

	/**
	 * Returns the first row of the table whose key field, read as a string, equals value, skipping
	 * rows that lack the field. It returns null when nothing matches, which tests use to check
	 * deletions.
	 */
	static JsonObject find(String table, String key, String value) {
		return store().table(table).stream().filter(o -> o.get(key) != null && value.equals(o.get(key).getAsString()))
				.findFirst().orElse(null);
	}

	/** The user taps the comment field: it takes the focus (which Robolectric's activity reports only when told). */
	static void tapCommentField(PlotActivity plot) {
		View field = plot.findViewById(R.id.et_sendmessage);
		field.requestFocus();
		shadowOf(plot).setCurrentFocus(field);
	}

	/** Takes records off the server's store, as another user's or the server's own change would. */
	@SuppressWarnings("unchecked")
	static void delete(String table, String key, String value) throws Exception {
		// Store's private method t gives the table's row list itself, so removing from it changes
		// what the server serves next. The lock keeps the server from reading the list while it
		// changes.
		Method t = Store.class.getDeclaredMethod("t", String.class);
		t.setAccessible(true);
		synchronized (store()) {
			((List<JsonObject>) t.invoke(store(), table)).removeIf(o -> value.equals(o.get(key).getAsString()));
		}
	}

	/** The user holds 按住说话 for 3 s while the host's recorder writes `sound` (null: nothing) into the app's file. */
	static File speak(PlotActivity plot, byte[] sound) throws Exception {
		AppDriver.click(plot, R.id.btn_set_mode_voice);
		View speak = plot.findViewById(R.id.btn_press_to_speak);
		// Each event takes the current uptimeMillis as both its down time and its event time.
		long t = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Field f = PlotActivity.class.getDeclaredField("voiceRecorder");
		f.setAccessible(true);
		VoiceRecorder recorder = (VoiceRecorder) f.get(plot);
		// The path comes from the activity's private voiceRecorder, so the bytes written land in
		// the file the app reads for upload.
		File recording = new File(recorder.getVoiceFilePath(), recorder.getVoiceFileName());
		if (sound != null) {
			Files.write(recording.toPath(), sound);
		}
		// Three seconds of main-looper time pass between down and up; this is the length a stored
		// comment reports as VoiceFileLen "3".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		t = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		return recording;
	}

	static BVideoView player(PlotActivity plot) {
		return (BVideoView) ((ViewGroup) plot.findViewById(R.id.surfaceview)).getChildAt(0);
	}

	static Object field(PlotActivity plot, String name) throws Exception {
		Field f = PlotActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(plot);
	}

	/**
	 * The latest dialog must still be showing, so a dialog that was already dismissed fails here
	 * instead of being used.
	 */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void openingAVideoCountsThePlayAndPlaysItWithItsSubtitles() throws Exception {
		// The subtitle file is deleted first, so its presence after play shows it was fetched
		// during this run.
		File srt = new File(BaseApplication.FILE_PATH, "plot_21.srt");
		srt.delete();
		PlotActivity plot = open501(false);
		assertEquals("夏日", AppDriver.text(plot, R.id.txt_showcity));
		assertEquals("热门评论(3)", AppDriver.text(plot, R.id.txt_hotcomment));
		assertEquals(1, list(plot, R.id.hot_Comment).getAdapter().getCount());
		assertEquals(3, list(plot, R.id.new_Comment).getAdapter().getCount());
		// Opening the page raises 501's stored PlayCount to 21; this is checked on the server's
		// side, not on screen.
		AppDriver.waitUntil("the play count", () -> "21".equals(find("Videos", "VideoID", "501").get("PlayCount").getAsString()));

		BVideoView player = (BVideoView) ((ViewGroup) plot.findViewById(R.id.surfaceview)).getChildAt(0);
		AppDriver.click(plot, R.id.image_pause);
		AppDriver.waitUntil("the video to play", player::isPlaying);
		assertTrue(srt.isFile());
		assertEquals(View.GONE, plot.findViewById(R.id.image_cover).getVisibility());
		// Tapping the video surface while it plays pauses it and shows image_pause again.
		AppDriver.click(plot, R.id.surfaceview);
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, plot.findViewById(R.id.image_pause).getVisibility());
	}

	@Test
	public void aTextCommentAndAReplyToAnotherUsersComment() throws Exception {
		PlotActivity plot = open501(true);
		tapCommentField(plot);
		AppDriver.type(plot, R.id.et_sendmessage, "真好听");
		AppDriver.click(plot, R.id.btn_send);
		// The count rises right after the tap, before the server has stored anything, so the
		// screen is checked first and the store afterwards.
		assertEquals("热门评论(4)", AppDriver.text(plot, R.id.txt_hotcomment));
		AppDriver.waitUntil("the comment to be stored", () -> find("Comments", "Comment", "真好听") != null);
		JsonObject mine = find("Comments", "Comment", "真好听");
		assertEquals("1001", mine.get("UserID").getAsString());
		assertEquals("501", mine.get("VideoID").getAsString());
		// The field is cleared once the send has finished, and only then is the next comment
		// typed.
		AppDriver.waitUntil("the send to finish", () -> AppDriver.text(plot, R.id.et_sendmessage).isEmpty());

		// rows now: mine, 9003, 9002 (by 1003), 9001
		AppDriver.clickRow(list(plot, R.id.new_Comment), 2);
		// For another user's comment, txt_request in the row's dialog starts a reply; for one's
		// own comment it deletes (see deletingOnesOwnComment). The reply hint names the author of
		// 9002.
		AppDriver.click(dialog().findViewById(R.id.txt_request));
		assertEquals("回复@阿强:", ((TextView) plot.findViewById(R.id.et_sendmessage)).getHint().toString());
		AppDriver.type(plot, R.id.et_sendmessage, "谢谢");
		AppDriver.click(plot, R.id.btn_send);
		AppDriver.waitUntil("the reply to be stored", () -> find("Comments", "Comment", "谢谢") != null);
		assertEquals("9002", find("Comments", "Comment", "谢谢").get("ParentCommentID").getAsString());
		// The reply is stored with ParentCommentID 9002 and shown in row 0, its text prefixed with
		// the reply hint.
		assertEquals("回复@阿强:谢谢", rowText(plot, R.id.new_Comment, 0));
	}

	@Test
	public void aRecordedVoiceCommentIsUploadedByFtpThenPosted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlotActivity plot = open501(true);
		AppDriver.click(plot, R.id.btn_set_mode_voice);
		View speak = plot.findViewById(R.id.btn_press_to_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		long t = SystemClock.uptimeMillis();
		// The down event must be taken by the button; the up event below, after the held time,
		// ends the press.
		assertTrue(speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		// the host's recorder writes the sound into the file the app named
		Field f = PlotActivity.class.getDeclaredField("voiceRecorder");
		f.setAccessible(true);
		VoiceRecorder recorder = (VoiceRecorder) f.get(plot);
		File recording = new File(recorder.getVoiceFilePath(), recorder.getVoiceFileName());
		byte[] sound = "#!AMR\n recorded sound".getBytes("UTF-8");
		Files.write(recording.toPath(), sound);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		t = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));

		assertEquals("热门评论(4)", AppDriver.text(plot, R.id.txt_hotcomment));
		AppDriver.waitUntil("the voice comment to be stored", () -> find("Comments", "VoiceFile", recording.getName()) != null);
		// VoiceFileLen "3" matches the three seconds held between the down and up events.
		assertEquals("3", find("Comments", "VoiceFile", recording.getName()).get("VoiceFileLen").getAsString());
		// The stub server keeps uploads under the stubserver.data directory, by default
		// target/server-data, in voice/. A byte-for-byte match shows the FTP upload carried the
		// file unchanged.
		File uploaded = new File(System.getProperty("stubserver.data", "target/server-data"), "voice/" + recording.getName());
		assertArrayEquals(sound, Files.readAllBytes(uploaded.toPath()));
	}

	@Test
	public void aVoiceCommentIsDownloadedOnceAndPlayed() throws Exception {
		PlotActivity plot = open501(false);
		// The local copy is deleted so the first tap must download it. ShadowMediaPlayer is given
		// a 3000 ms duration for that path so playback can start and end.
		File local = new File(BaseApplication.VOICE_PATH, "voice_9003.mp3");
		local.delete();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new MediaInfo(3000, 0));
		View voiceRow = row(plot, R.id.new_Comment, 0);
		ImageView icon = (ImageView) voiceRow.findViewById(R.id.voice_bg);
		AppDriver.click(voiceRow.findViewById(R.id.frame_voice));
		// Playing shows as the row icon holding a running AnimationDrawable.
		AppDriver.waitUntil("the voice to play", () -> icon.getDrawable() instanceof AnimationDrawable
				&& ((AnimationDrawable) icon.getDrawable()).isRunning());
		File served = new File(System.getProperty("stubserver.data", "target/server-data"), "voice/voice_9003.mp3");
		// The saved copy equals the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(local.toPath()));

		// a second tap stops it and plays the saved copy at once, with no download
		AppDriver.click(voiceRow.findViewById(R.id.frame_voice));
		assertEquals(View.GONE, voiceRow.findViewById(R.id.get_voice_com).getVisibility());
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
		// Four seconds exceed the 3000 ms duration, so playback completes: isPlaying turns false
		// and the icon leaves the animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(VoicePlayClickListener.isPlaying);
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
	}

	@Test
	public void aVoiceThatCannotBeDownloadedStopsItsSpinner() throws Exception {
		PlotActivity plot = open501(false);
		new File(BaseApplication.VOICE_PATH, "voice_9003.mp3").delete();
		File served = new File(System.getProperty("stubserver.data", "target/server-data"), "voice/voice_9003.mp3");
		File aside = new File(served.getParentFile(), "aside_voice_9003.mp3");
		// Renaming the served file away makes the download fail. The finally block puts it back
		// for other tests and fails if it cannot.
		assertTrue(served.renameTo(aside)); // the server no longer has the file
		try {
			View voiceRow = row(plot, R.id.new_Comment, 0);
			AppDriver.click(voiceRow.findViewById(R.id.frame_voice));
			AppDriver.waitUntil("the spinner to stop",
					() -> voiceRow.findViewById(R.id.get_voice_com).getVisibility() == View.GONE);
			// Once the spinner is hidden, nothing may be playing.
			assertFalse(VoicePlayClickListener.isPlaying);
		} finally {
			assertTrue(aside.renameTo(served));
		}
	}

	@Test
	public void praisingTheVideoAndAComment() throws Exception {
		PlotActivity plot = open501(true);
		// 1001 has already praised 501: a tap takes the praise back
		assertEquals("2", AppDriver.text(plot, R.id.tv_like_num));
		AppDriver.click(plot, R.id.layout_like);
		// The like count falls from 2 to 1, and the Praises table keeps no row for user 1001 and
		// target 501.
		AppDriver.waitUntil("the new count", () -> "1".equals(AppDriver.text(plot, R.id.tv_like_num)));
		assertTrue(store().table("Praises").stream().noneMatch(p -> p.get("UserID").getAsString().equals("1001")
				&& p.get("TargetID").getAsString().equals("501")));

		// Row 1 is looked up again inside the wait so that a rebuilt row view is read. Praising
		// 9002 stores a row with DataType "2" and TargetID "9002".
		View row = row(plot, R.id.new_Comment, 1); // 9002
		AppDriver.click(row.findViewById(R.id.layout_priase));
		AppDriver.waitUntil("the comment's count", () -> "1".equals(((TextView) row(plot, R.id.new_Comment, 1)
				.findViewById(R.id.like_num)).getText().toString()));
		assertTrue(store().table("Praises").stream().anyMatch(p -> p.get("UserID").getAsString().equals("1001")
				&& p.get("DataType").getAsString().equals("2") && p.get("TargetID").getAsString().equals("9002")));
	}

	@Test
	public void followingTheOwnerAndTakingItBackAfterTheWarning() throws Exception {
		PlotActivity plot = openVideo(true, HotTest.HOTTEST, 4); // 502 by 1003, who follows 1001
		AppDriver.click(plot, R.id.video_follow);
		ImageView follow = (ImageView) plot.findViewById(R.id.video_follow);
		// Because 1003 already follows 1001, following back shows video_icon_followed2; the check
		// reads the resource id the drawable was made from.
		AppDriver.waitUntil("the mutual-follow icon", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.video_icon_followed2);
		assertEquals("1001", find("Follows", "ToID", "1003").get("FromID").getAsString());

		// A second tap does not unfollow at once: the Follows row stays until txt_ok in the
		// warning dialog is tapped.
		AppDriver.click(plot, R.id.video_follow);
		assertTrue(find("Follows", "ToID", "1003") != null);
		AppDriver.click(dialog().findViewById(R.id.txt_ok));
		AppDriver.waitUntil("the unfollow", () -> find("Follows", "ToID", "1003") == null);
		AppDriver.waitUntil("the follow icon", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.video_icon_follow);
	}

	@Test
	public void deletingOnesOwnComment() throws Exception {
		PlotActivity plot = open501(true);
		AppDriver.clickRow(list(plot, R.id.new_Comment), 0); // 9003, 1001's voice comment
		Dialog d = dialog();
		assertEquals("删除评论", ((TextView) d.findViewById(R.id.txt_request)).getText().toString());
		AppDriver.click(d.findViewById(R.id.txt_request));
		// Deleting shrinks the newest list from 3 to 2 and removes comment 9003 from the store.
		AppDriver.waitUntil("the row to go", () -> list(plot, R.id.new_Comment).getAdapter().getCount() == 2);
		assertEquals(null, find("Comments", "ID", "9003"));
	}

	@Test
	public void deletingOnesOwnVideo() throws Exception {
		PlotActivity plot = openVideo(true, HotTest.HOTTEST, 2); // 504 by 1001
		// On one's own video the follow and one_more controls are hidden, and the more dialog
		// offers deleting instead of reporting.
		assertEquals(View.GONE, plot.findViewById(R.id.video_follow).getVisibility());
		assertEquals(View.GONE, plot.findViewById(R.id.one_more).getVisibility());
		AppDriver.click(plot, R.id.layout_more);
		Dialog d = dialog();
		assertEquals("删除视频", ((TextView) d.findViewById(R.id.txt_friend)).getText().toString());
		AppDriver.click(d.findViewById(R.id.txt_friend));
		// The screen's finishing is awaited before the toast and the store are checked.
		AppDriver.waitUntil("the screen to close", plot::isFinishing);
		assertEquals("删除视频成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, find("Videos", "VideoID", "504"));
	}

	@Test
	public void reportingAnotherUsersVideo() throws Exception {
		PlotActivity plot = openVideo(true, HotTest.HOTTEST, 4); // 502 by 1003
		AppDriver.click(plot, R.id.layout_more);
		Dialog d = dialog();
		assertEquals("举报视频", ((TextView) d.findViewById(R.id.txt_friend)).getText().toString());
		AppDriver.click(d.findViewById(R.id.txt_friend));
		AppDriver.waitUntil("the answer", () -> "举报视频成功".equals(ShadowToast.getTextOfLatestToast()));
		// The report row found by VideoID 502 records the reporter, 1001.
		JsonObject report = find("Reports", "VideoID", "502");
		assertEquals("1001", report.get("UserID").getAsString());
	}

	@Test
	public void sharingCopiesALinkToTheVideo() throws Exception {
		PlotActivity plot = openVideo(false, HotTest.SELECTED, 1); // 503
		AppDriver.click(plot, R.id.layout_share);
		// view_back is shown while the share dialog is open and hidden again after the link is
		// copied.
		assertEquals(View.VISIBLE, plot.findViewById(R.id.view_back).getVisibility());
		AppDriver.click(dialog().findViewById(R.id.txt_copy_link));
		String text = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString();
		// The text is passed as the assertion message, so a failure prints the copied link.
		assertTrue(text, text.contains("503") && text.endsWith("/files/image/cover_503.jpg"));
		assertEquals(View.GONE, plot.findViewById(R.id.view_back).getVisibility());
	}

	@Test
	public void dubThisTooOpensThePlotsDetails() throws Exception {
		PlotActivity plot = openVideo(false, HotTest.SELECTED, 1); // 503, plot 22
		AppDriver.click(plot, R.id.one_more);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MusicPlayActivity.class.getName(), i.getComponent().getClassName());
		// The extras come from plot 22, the plot of video 503.
		assertEquals("22", i.getStringExtra("PlotID"));
		assertEquals("plot_22.mp3", i.getStringExtra("VoiceFile"));
		assertEquals("小心陷阱", i.getStringExtra("PlotTitle"));
	}

	@Test
	public void anonymousUsersAreSentToLoginAndAnEmptyCommentIsRefused() throws Exception {
		PlotActivity plot = open501(false);
		// Logged out, each of these four taps must start Login_Dialog. The empty Reports table
		// shows that layout_more did nothing more.
		for (int id : new int[] { R.id.btn_send, R.id.layout_like, R.id.video_follow, R.id.layout_more }) {
			AppDriver.click(plot, id);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Login_Dialog.class.getName(), i.getComponent().getClassName());
		}
		assertEquals(0, store().table("Reports").size());

		plot = open501(true);
		tapCommentField(plot);
		AppDriver.click(plot, R.id.btn_send);
		assertEquals(plot.getString(R.string.no_sendmessage), ShadowToast.getTextOfLatestToast());
		// An empty send adds nothing, so the Comments table keeps its 4 rows.
		assertEquals(4, store().table("Comments").size());
	}

	@Test
	public void pullUpAppendsOlderCommentsAfterTheLastOneShownAndPullDownStartsAgain() throws Exception {
		// 22 comments share one CommentTime. Page 1 shows 20 of them with 9103 last, that is 9122
		// down to 9103, and a pull up appends 9102 and 9101 to make 22.
		for (int i = 9101; i <= 9122; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("ID", String.valueOf(i));
			c.addProperty("VideoID", "503");
			c.addProperty("UserID", "1003");
			c.addProperty("Comment", "评论" + i);
			c.addProperty("CommentTime", "2024-05-01 10:00:00");
			store().insert("Comments", c);
		}
		PlotActivity plot = openVideo(false, HotTest.SELECTED, 1); // 503
		ListView newest = list(plot, R.id.new_Comment);
		assertEquals(20, newest.getAdapter().getCount());
		assertEquals("评论9103", ((ListVideoComment) newest.getAdapter().getItem(19)).getComment());
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) plot.findViewById(R.id.scroll_top);
		ScrollView inner = scroll.getRefreshableView();
		// Scrolling to the bottom of the scroll view's content puts it at its end, where a pull
		// from the end can start.
		inner.scrollTo(0, inner.getChildAt(0).getHeight()); // the user scrolls to the last comment
		AppDriver.pull(scroll, false);
		AppDriver.waitUntil("older comments appended", () -> newest.getAdapter().getCount() == 22);
		assertEquals("评论9101", ((ListVideoComment) newest.getAdapter().getItem(21)).getComment());
		// rowText checks the laid-out row as well as the adapter item.
		assertEquals("评论9101", rowText(plot, R.id.new_Comment, 21));

		inner.scrollTo(0, 0);
		AppDriver.pull(scroll, true);
		AppDriver.waitUntil("the first page again", () -> newest.getAdapter().getCount() == 20);
	}

	/** 更多 tapped before the video's data has come does nothing; once it has come, it offers the report. */
	@Test
	public void moreBeforeTheVideosDataHasComeWaitsForIt() throws Exception {
		HotActivity hot = HotTest.openHot(true);
		PullToRefreshGridView grid = HotTest.grid(hot, HotTest.SELECTED);
		AppDriver.waitUntil("the grid", () -> grid.getRefreshableView().getAdapter().getCount() > 2);
		AppDriver.clickRow(grid.getRefreshableView(), 2); // 501, by 1002
		PlotActivity plot;
		synchronized (store()) { // the server answers after the tap
			plot = AppDriver.next(PlotActivity.class);
			// This tap comes before the video's data has arrived and does nothing. The second tap,
			// after tv_name is filled, must offer the report.
			AppDriver.click(plot, R.id.layout_more);
		}
		PlotActivity page = plot;
		AppDriver.waitUntil("the video's page", () -> !AppDriver.text(page, R.id.tv_name).isEmpty());
		AppDriver.click(page, R.id.layout_more);
		assertEquals("举报视频", ((TextView) dialog().findViewById(R.id.txt_friend)).getText().toString());
	}

	/** Finds 92, 96, 101: offline, likes, a pull-down and a comment leave the page ready to try again. */
	@Test
	public void offlineLikesAPullAndACommentLeaveThePageReadyToTryAgain() throws Exception {
		PlotActivity plot = open501(true);
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) plot.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppDriver.click(plot, R.id.layout_like);
		// After a failed attempt each control stays enabled, so the user can tap it again.
		assertTrue(plot.findViewById(R.id.layout_like).isEnabled());
		View praise = row(plot, R.id.new_Comment, 1).findViewById(R.id.layout_priase);
		AppDriver.click(praise);
		assertTrue(praise.isEnabled());

		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) plot.findViewById(R.id.scroll_top);
		AppDriver.pull(scroll, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Offline, the pull down must stop refreshing within a second instead of spinning.
		assertFalse(scroll.isRefreshing());

		tapCommentField(plot);
		AppDriver.type(plot, R.id.et_sendmessage, "真好听");
		AppDriver.click(plot, R.id.btn_send);
		// The offline send leaves the count at 3, the list at 3 rows and the typed text in the
		// field for a retry.
		assertEquals("热门评论(3)", AppDriver.text(plot, R.id.txt_hotcomment));
		assertEquals(3, list(plot, R.id.new_Comment).getAdapter().getCount());
		assertEquals("真好听", AppDriver.text(plot, R.id.et_sendmessage));
	}

	/** Finds 101, 23, 102: a comment the server rejects, or whose voice cannot be uploaded, is taken off again. */
	@Test
	public void aCommentThatFailsIsTakenOffAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlotActivity plot = openVideo(true, HotTest.SELECTED, 1); // 503, no comments
		ListView newest = list(plot, R.id.new_Comment);
		// With 503 gone from the server, the comment post below is rejected.
		delete("Videos", "VideoID", "503"); // its owner deletes it meanwhile
		tapCommentField(plot);
		AppDriver.type(plot, R.id.et_sendmessage, "真好听");
		AppDriver.click(plot, R.id.btn_send);
		// btn_send turning enabled again marks the answer. The row shown at once has been taken
		// off, and the count is back to 0.
		AppDriver.waitUntil("the answer", () -> plot.findViewById(R.id.btn_send).isEnabled());
		assertEquals(0, newest.getAdapter().getCount());
		assertEquals("热门评论(0)", AppDriver.text(plot, R.id.txt_hotcomment));

		// The recording holds data here, so the failure comes from the server rejecting the voice
		// comment on the deleted video.
		speak(plot, "#!AMR\n recorded sound".getBytes("UTF-8"));
		AppDriver.waitUntil("the answer", () -> "语言发送失败,请重试~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, newest.getAdapter().getCount());
		assertEquals("热门评论(0)", AppDriver.text(plot, R.id.txt_hotcomment));

		speak(plot, null); // the recorder wrote nothing: the upload fails
		AppDriver.waitUntil("the upload's end", () -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, newest.getAdapter().getCount());
		assertEquals("热门评论(0)", AppDriver.text(plot, R.id.txt_hotcomment));
	}

	/** A pull-down that finds no comments left empties both lists. */
	@Test
	public void aPullDownThatFindsNoCommentsEmptiesTheLists() throws Exception {
		PlotActivity plot = open501(false);
		delete("Comments", "VideoID", "501");
		// The pull down comes after all of 501's comments were removed; both lists must end with
		// no rows laid out.
		AppDriver.pull(plot.findViewById(R.id.scroll_top), true);
		AppDriver.waitUntil("the answer", () -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(plot, R.id.new_Comment).getChildCount());
		assertEquals(0, list(plot, R.id.hot_Comment).getChildCount());
	}

	/** Finds 74, 103: play after the app was in the background plays again; the screen's end ends the progress polling. */
	@Test
	public void playAfterTheBackgroundPlaysAgainAndTheEndStopsThePolling() throws Exception {
		PlotActivity plot = open501(false);
		BVideoView player = player(plot);
		AppDriver.click(plot, R.id.image_pause);
		AppDriver.waitUntil("the video to play", player::isPlaying);
		// Half a second of play passes before the app goes to the background and comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppDriver.backgroundAndBack(plot);
		// Coming back leaves the player stopped, and image_pause starts it again.
		assertFalse(player.isPlaying());
		AppDriver.click(plot, R.id.image_pause);
		AppDriver.waitUntil("the video to play again", player::isPlaying);

		AppDriver.click(plot, R.id.surfaceview); // paused, then the user leaves
		plot.finish();
		AppDriver.ended(plot);
		// A second of looper time after the screen ended gives any rescheduled progress message
		// time to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((Handler) field(plot, "myHandler")).hasMessages(5)); // UPDATE_PROGRESS_NUM
	}

	/** A play asked for after the server reported the video deleted changes the views on the main thread. */
	@Test
	public void aPlayAfterTheVideoWasReportedDeletedChangesTheViewsOnTheMainThread() throws Exception {
		PlotActivity plot = open501(false);
		// The play request goes to the looper of the private mHandlerThread, and pausing that
		// looper holds the request there.
		Looper events = ((HandlerThread) field(plot, "mHandlerThread")).getLooper();
		shadowOf(events).pause(); // the event thread takes the play request only after the deletion below
		AppDriver.click(plot, R.id.image_pause);
		// The play request is known to be queued once the paused looper is no longer idle.
		AppDriver.waitUntil("the play request", () -> !shadowOf(events).isIdle());
		delete("Videos", "VideoID", "501");
		AppDriver.pull(plot.findViewById(R.id.scroll_top), true);
		AppDriver.waitUntil("the deletion", () -> "该视频已被删除".equals(ShadowToast.getTextOfLatestToast()));
		// The held play request runs only now, after the deletion toast, and the resulting view
		// changes must then show up on the main thread.
		shadowOf(events).idle();
		shadowOf(events).unPause();
		AppDriver.waitUntil("the views", () -> !plot.findViewById(R.id.et_sendmessage).isEnabled()
				&& plot.findViewById(R.id.image_cover).getVisibility() == View.GONE);
	}
}
