package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.ActivityCoverData;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.mainactivity.PlayDataActivity;
import com.velvolix.casting.myreceiver.MyFFmpegService;

/**
 * The device's part that Robolectric leaves out for the dubbing jobs: mounted storage, a recorder
 * that writes what the camera "saw" (clips made with Debian's ffmpeg, a picture and length of its
 * own for each part), players that know a real file's length, the preview surface coming up, and
 * the bound transcoding service.
 */
public final class Host {

	/**
	 * The camera's pictures (lavfi sources) and lengths in s, one for each part in turn: together
	 * 4 s, within the seed plots' 4.1 s voice tracks, so a dub in three parts keeps them all.
	 */
	private static final String[][] PARTS = { { "testsrc=", "1.6" }, { "smptebars=", "1" }, { "color=c=orange:", "1.4" } };

	private static final File[] clips = new File[PARTS.length];

	/** Parts recorded since the device came up. */
	private static int recorded;

	private static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	private Host() {
	}

	/** A device with storage whose root holds the app's Casting folder (BaseApplication.SAVE_PATH). */
	static void device() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(new File(BaseApplication.SAVE_PATH).getParentFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field source = DataSource.class.getDeclaredField("dataSource");
		source.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				String path = ((String) source.get(ds)).replaceFirst("^file://", "");
				long ms = millis(path);
				return ms > 0 ? new ShadowMediaPlayer.MediaInfo((int) ms, 0) : null;
			} catch (Exception e) {
				return null;
			}
		});
		players.clear();
		recorded = 0;
		Recorder.busy = false;
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MyFFmpegService service = Robolectric.buildService(MyFFmpegService.class).create().get();
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), MyFFmpegService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MyFFmpegService.class), service.onBind(bind));
	}

	/** Whether one of the app's players is playing this file. */
	static boolean playing(String path) {
		for (ShadowMediaPlayer p : players) {
			if (DataSource.toDataSource(path).equals(p.getDataSource()) && p.isReallyPlaying()) {
				return true;
			}
		}
		return false;
	}

	/** The finished screen's result goes back to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity callee) {
		if (!callee.isFinishing()) {
			throw new AssertionError(callee.getClass().getSimpleName() + " did not finish");
		}
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(asked.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown row of the list whose text view `id` reads `text`. */
	static View row(ListView list, int id, String text) {
		AppDriver.waitUntil("a row " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View t = list.getChildAt(i).findViewById(id);
				if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) {
					return true;
				}
			}
			return false;
		});
		for (int i = 0;; i++) {
			View t = list.getChildAt(i).findViewById(id);
			if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
	}

	/**
	 * What the camera saw in part `n` (from 0) of a recording, the same codec settings for all:
	 * 640x480, with sound; testsrc 1.6 s, smptebars 1 s, orange 1.4 s, then over again; each made once.
	 */
	public static synchronized File clip(int n) throws Exception {
		int i = n % PARTS.length;
		if (clips[i] == null) {
			File f = File.createTempFile("camera", ".mp4");
			run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", PARTS[i][0] + "size=640x480:rate=15:duration=" + PARTS[i][1],
					"-f", "lavfi", "-i", "sine=frequency=440:duration=" + PARTS[i][1], "-c:v", "libx264", "-preset", "ultrafast",
					"-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", f.getPath());
			clips[i] = f;
		}
		return clips[i];
	}

	/** Length in ms of the first `n` parts that the recorder writes, together. */
	static long parts(int n) throws Exception {
		long ms = 0;
		for (int i = 0; i < n; i++) {
			ms += millis(clip(i).getPath());
		}
		return ms;
	}

	/** Length of a media file in ms (ffprobe), 0 if unknown. */
	public static long millis(String path) throws Exception {
		if (!new File(path).isFile()) {
			return 0;
		}
		try {
			return Math.round(Double.parseDouble(probe(path, "-show_entries", "format=duration", "-of",
					"default=noprint_wrappers=1:nokey=1")) * 1000);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Width x height of the first video stream, e.g. "480x480". */
	static String size(String path) throws Exception {
		return probe(path, "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=s=x:p=0");
	}

	/** What ffprobe prints of the file for these options (and its errors), trimmed. */
	public static String probe(String path, String... options) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of("ffprobe", "-v", "error"));
		cmd.addAll(List.of(options));
		cmd.add(path);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	/** The average colour (r, g, b) of the video's frame at `seconds` (ffmpeg). */
	public static int[] colour(String path, double seconds) throws Exception {
		Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", "" + seconds, "-i", path, "-frames:v", "1",
				"-vf", "scale=1:1:flags=area", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
		byte[] rgb = p.getInputStream().readAllBytes();
		p.waitFor();
		return new int[] { rgb[0] & 255, rgb[1] & 255, rgb[2] & 255 };
	}

	/** The window shows the surface view: Android creates its surface and reports its size. */
	static void surface(Activity a, int id) {
		SurfaceView view = (SurfaceView) a.findViewById(id);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 640);
	}

	/** The user leaves the screen: Android pauses and stops it, and its surface (view `id`) goes. */
	static void leave(Activity a, int id) {
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		android.callActivityOnPause(a);
		android.callActivityOnStop(a);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(a.findViewById(id))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceDestroyed(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user comes back to the screen left: it starts and resumes, and its surface comes up again. */
	static void back(Activity a, int id) {
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		android.callActivityOnRestart(a);
		android.callActivityOnStart(a);
		android.callActivityOnResume(a);
		surface(a, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A device with a back camera (0) and a front one (1). */
	static void cameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The value of the object's field `name` (what the screen holds but does not show). */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * A finger on the view for `ms` (RecordActivity times a press by the wall clock, so the hold
	 * is real time; the device clock runs on meanwhile), then lifted.
	 */
	static void hold(View v, long ms) {
		press(v);
		long end = System.currentTimeMillis() + ms;
		AppDriver.waitUntil("the press to last", () -> System.currentTimeMillis() >= end);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put on the view (and kept there). */
	static void press(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the home list that shows event `id` (its adapter holds ActivityCoverData). */
	static void openEvent(MainActivity main, String id) {
		ListView list = (ListView) main.findViewById(R.id.list_main_guide).findViewById(android.R.id.list);
		AppDriver.waitUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof ActivityCoverData && id.equals(((ActivityCoverData) row).getID() + "")) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				AppDriver.clickRow(list, i);
				return;
			}
		}
		throw new AssertionError("no event " + id + " on the home list");
	}

	/**
	 * From the home screen to the preview of a one-part entry for free-video event 12 (home list,
	 * event page, join, record a part, done).
	 */
	static PreviewActivity entry(MainActivity main) throws Exception {
		RecordActivity record = joinFreeVideoEvent(main);
		surface(record, R.id.surview);
		hold(record.findViewById(R.id.start_record), 1200);
		AppDriver.click(record, R.id.img_ok);
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		surface(preview, R.id.surface);
		return preview;
	}

	/** From the home screen through free-video event 12's page and its join button to the record screen. */
	static RecordActivity joinFreeVideoEvent(MainActivity main) throws Exception {
		openEvent(main, "12");
		PlayDataActivity event = AppDriver.next(PlayDataActivity.class);
		AppDriver.waitUntil("the event's info", () -> AppDriver.text(event, R.id.txt_play_data).equals("自由秀"));
		AppDriver.click(event, R.id.join_now);
		return AppDriver.next(RecordActivity.class);
	}

	/** A camera switch works again after the screen left and came back with the front camera open. */
	static void cameraSwitchAfterLeavingWithTheFrontCamera(Activity screen) {
		AppDriver.click(screen, R.id.image_Rotation);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		leave(screen, R.id.surview);
		back(screen, R.id.surview);
		AppDriver.click(screen, R.id.image_Rotation);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	/** A file of the server's data folder (files/<folder>/<name>). */
	static File served(String folder, String name) {
		return new File(new File(System.getProperty("stubserver.data", "target/server-data"), folder), name);
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new AssertionError("failed: " + String.join(" ", cmd));
		}
	}

	/**
	 * The recorder: what it records is the camera's clip of the part, written to its output file
	 * when it starts: the parts recorded since the device came up show clip(0), clip(1), ... in turn.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/** The camera is busy: start fails as Android's does. */
		static boolean busy;

		@Override
		@Implementation
		protected void start() {
			if (busy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
			try {
				Files.copy(clip(recorded++).toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
