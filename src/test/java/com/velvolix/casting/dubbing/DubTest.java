/*
 * Tests the dubbing path from the home screen's 配音 tab. dubScreen opens PlayActivity with its
 * camera surface up, and firstPlotChosen selects the first plot and returns its server row. The
 * main test records in three parts, previews, publishes, checks the stored video's length, size
 * and cover, and then copies the share link. Host supplies a recorder that writes one camera clip
 * per started part, players that know real file lengths, and ffprobe lengths, so lengths are
 * compared in ms with some slack. Other tests cover the plot groups given to the picker, a camera
 * switch, a failing recorder start and the track restarting with the video.
 */
package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.activity.ShareActivity;
import com.velvolix.casting.mainactivity.MainActivity;

/** J16 dub a plot, J18 preview it, J19 publish it: the core path from the Dub tab to the share screen. */
@Config(shadows = Host.Recorder.class)
public class DubTest extends JobTest {

	/**
	 * Host.device resets the recorder's part counter and busy flag, the list of players, and
	 * storage, so each test records from clip(0).
	 */
	@Before
	public void device() throws Exception {
		Host.device();
	}

	@Test
	public void dubThePlotOverItsTrackPreviewAndPublish() throws Exception {
		PlayActivity play = dubScreen();
		JsonObject plot = firstPlotChosen(play);
		// Once the subtitles are listed, the plot's voice track must already be a file under
		// VOICE_PATH.
		String track = BaseApplication.VOICE_PATH + "/" + plot.get("VoiceFile").getAsString();
		assertTrue(new File(track).isFile());

		// a countdown, then the track and the recording start; two pauses split it in three segments
		AppDriver.click(play, R.id.start_record);
		View countdown = play.findViewById(R.id.txt_countdown);
		AppDriver.waitUntil("the recording", () -> countdown.getVisibility() == View.GONE);
		for (int pause = 0; pause < 2; pause++) {
			// the pause button takes no tap in a segment's first second (wall clock); the device
			// clock, which runs the 4 s track, stands meanwhile, so both pauses come before its end
			Thread.sleep(1100);
			// The first tap pauses and the second resumes, which starts a new part. After two
			// rounds, the third part runs until the track ends, and then the preview opens.
			AppDriver.click(play, R.id.start_record);
			AppDriver.click(play, R.id.start_record);
		}
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// the three parts (each its own picture and length) joined, then cut to the track's length (they fit)
		assertEquals(Host.parts(3), Host.millis(app.getmReCordPath()), 200);
		String video = preview.getIntent().getStringExtra("filePath");
		// The cut video must match the track (4.1 s for the seed plots) within 150 ms. The parts
		// are shorter than the track, so cutting drops nothing.
		assertEquals(Host.millis(track), Host.millis(video), 150);

		Host.surface(preview, R.id.surface);
		TextView subtitle = (TextView) preview.findViewById(R.id.txt_srt);
		// A subtitle line appears only while the preview plays, so a non-empty text shows that
		// playback started once the surface came up.
		AppDriver.waitUntil("a subtitle over the playback", () -> subtitle.getText().length() > 0);

		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		// The covers must exist before publishing, because the first one is what reaches the
		// server below.
		String[] covers = app.getCoverPath();
		for (String c : covers) {
			assertTrue(c, new File(c).isFile());
		}
		AppDriver.type(release, R.id.describe_tx, "my dub");
		AppDriver.click(release, R.id.publish_btn);
		ShareActivity share = AppDriver.next(ShareActivity.class);

		JsonObject v = store().table("Videos").stream().filter(x -> x.get("VideoID").getAsString()
				.equals(share.getIntent().getStringExtra("VideoID"))).findFirst().get();
		assertEquals("1001", v.get("UserID").getAsString());
		assertEquals(plot.get("ID").getAsString(), v.get("PlotID").getAsString());
		assertEquals("my dub", v.get("Detail").getAsString());
		// Strips the URL down to the file name, which Host.served resolves in the server's data
		// folder.
		String name = v.get("QqVideoUrl").getAsString().replaceFirst(".*/files/video/", "");
		// The camera clips are 640x480, so a 480x480 result shows the app changed the size while
		// still keeping all three parts.
		assertEquals("480x480", Host.size(Host.served("video", name).getPath()));
		assertEquals(Host.parts(3), Host.millis(Host.served("video", name).getPath()), 200); // all three parts
		File cover = Host.served("image", v.get("CoverPicture").getAsString());
		// The cover arrives on the server after the share screen opens, so the test waits for a
		// non-empty file before comparing.
		AppDriver.waitUntil("the cover on the server", () -> cover.isFile() && cover.length() > 0);
		// The same byte length as covers[0] shows that the first local cover is the one uploaded.
		assertEquals(new File(covers[0]).length(), cover.length());

		AppDriver.click(share, R.id.txt_share);
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_copy_link));
		ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied share text must carry the new video's number.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("编号" + v.get("VideoID").getAsString()));
		AppDriver.click(share, R.id.txt_finish);
		AppDriver.next(MainActivity.class);
	}

	@Test
	public void plotGroupsLoadedWithTheFirstPageGoToThePicker() throws Exception {
		MainActivity main = AppDriver.home(true);
		AppDriver.click(main, R.id.menu_play);
		PlayActivity play = AppDriver.next(PlayActivity.class);
		LinearLayout strip = (LinearLayout) play.findViewById(R.id.layout_plot);
		AppDriver.waitUntil("the plot strip", () -> strip.getChildCount() > 0);
		// Each attempt taps again and reads the next started activity. The groups can come after
		// the strip, so the wait ends only when a picker intent carries a non-empty GroupList.
		AppDriver.waitUntil("the plot groups handed to the picker", () -> {
			AppDriver.click(play, R.id.img_playsrc);
			Intent picker = shadowOf(play).getNextStartedActivity();
			return !((List<?>) picker.getSerializableExtra("GroupList")).isEmpty();
		});
	}

	@Test
	public void cameraSwitchWorksAfterLeavingWithTheFrontCamera() throws Exception {
		// Registers a back and a front camera before the screen opens, so the switch has a front
		// camera, id 1, to open.
		Host.cameras();
		Host.cameraSwitchAfterLeavingWithTheFrontCamera(dubScreen());
	}

	@Test
	public void segmentWhoseRecorderFailsStopsAndIsNotJoined() throws Exception {
		PlayActivity play = dubScreen();
		JsonObject plot = firstPlotChosen(play);
		String track = BaseApplication.VOICE_PATH + "/" + plot.get("VoiceFile").getAsString();

		// With busy set, the recorder's start throws before its part counter moves. The first
		// segment records nothing, and the track must not be playing.
		Host.Recorder.busy = true;
		AppDriver.click(play, R.id.start_record);
		View countdown = play.findViewById(R.id.txt_countdown);
		AppDriver.waitUntil("the countdown", () -> countdown.getVisibility() == View.GONE);
		assertFalse(Host.playing(track));
		Host.Recorder.busy = false;
		// With the recorder working again, this tap records one part, clip(0), because the failed
		// start was not counted.
		AppDriver.click(play, R.id.start_record);
		AppDriver.next(PreviewActivity.class);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Only that single part is joined, so the length matches clip(0) alone, about 1600 ms.
		assertEquals(Host.parts(1), Host.millis(app.getmReCordPath()), 200);
	}

	@Test
	public void previewReturnedToStartsTheTrackAgainWithTheVideo() throws Exception {
		AppDriver.home(true);
		// Copies clip(0) into a temporary file, so the preview works on a file of its own rather
		// than the shared cached clip.
		File video = File.createTempFile("dub", ".mp4");
		Files.copy(Host.clip(0).toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// as the dub screen opens it: the video (1.6 s) over plot 21's track (4.1 s) and subtitles
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("filePath", video.getPath())
				.putExtra("musicPath", Host.served("public", "plot_21.mp3").getPath())
				.putExtra("srtPath", Host.served("public", "plot_21.srt").getPath()).putExtra("PlotID", "21").putExtra("isCao", false);
		// Starts the preview directly with the extras the dub screen would pass, so no recording
		// is needed.
		PreviewActivity preview = AppDriver.start(PreviewActivity.class, intent);
		Host.surface(preview, R.id.surface);
		MediaPlayer track = (MediaPlayer) Host.field(preview, "mMusicPlayer");
		// left mid-track and come back to: the video starts again, the track with it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Host.leave(preview, R.id.surface);
		Host.back(preview, R.id.surface);
		assertTrue(Host.playing(video.getPath()));
		// A position within 100 ms of 0, rather than about 1000 ms, shows the track started again
		// with the video instead of resuming.
		assertEquals(0, track.getCurrentPosition(), 100);
	}

	/** The dub screen, from the home screen's 配音 tab, with its camera preview on. */
	private static PlayActivity dubScreen() throws Exception {
		MainActivity main = AppDriver.home(true);
		AppDriver.click(main, R.id.menu_play);
		PlayActivity play = AppDriver.next(PlayActivity.class);
		// Brings up the camera surface, which the screen needs before it can record.
		Host.surface(play, R.id.surview);
		return play;
	}

	/** Picks the strip's first plot and waits for its track's subtitles; gives the plot's row on the server. */
	private JsonObject firstPlotChosen(PlayActivity play) {
		LinearLayout strip = (LinearLayout) play.findViewById(R.id.layout_plot);
		AppDriver.waitUntil("the plot strip", () -> strip.getChildCount() > 0);
		String title = ((TextView) strip.getChildAt(0).findViewById(R.id.txt_plotname)).getText().toString();
		// Finds the plot's row on the server by the title shown in the strip's first cell.
		JsonObject plot = store().table("Plots").stream().filter(p -> p.get("Title").getAsString().equals(title)).findFirst().get();
		AppDriver.click(strip.getChildAt(0));
		ListView lines = (ListView) play.findViewById(R.id.list_viewlrc);
		// Three lines is the count expected from the chosen plot's subtitles, and reaching it
		// shows the track's subtitles have loaded.
		AppDriver.waitUntil("the track's subtitles", () -> lines.getAdapter().getCount() == 3);
		return plot;
	}
}
