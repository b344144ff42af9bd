/*
 * Checks helper classes that the screens depend on, one test each: Md5Cipher digests, drafts saved
 * by ReleaseActivity into the NoteDao database and reopened from the drafts box, storage paths and
 * MP4 joining, cache size and clearing, VoiceRecorder timing and levels, and the TimeButton
 * countdown. Robolectric shadows stand in for the device. mountCard points external storage at the
 * parent of SAVE_PATH, and idle advances the main looper's clock so timed code runs without real
 * waiting. The joined video is compared with its parts through Host's probe, millis and colour
 * calls.
 */
package com.velvolix.casting.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.RegistActivity;
import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.dubbing.Host;
import com.velvolix.casting.image.ImageLoaderConfig;
import com.velvolix.casting.setactivity.LikedPlayActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.ConsTants;
import com.velvolix.casting.util.DataCleanManager;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.util.VoiceRecorder;
import com.velvolix.casting.view.TimeButton;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.Note;
import de.greenrobot.daoexample.NoteDao;

/** Rules of the classes written this session that the jobs rest on: digests, drafts, folders, cache, voice, code button. */
public class LocalRulesTest extends JobTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A device with a card whose root holds the app's Casting folder (BaseApplication.SAVE_PATH). */
	private static void mountCard() {
		// The card's root becomes the folder that holds SAVE_PATH, so paths the app builds from
		// the card land inside the app's Casting folder.
		ShadowEnvironment.setExternalStorageDirectory(new File(BaseApplication.SAVE_PATH).getParentFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static File write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		// Creates the parent folders first, then writes a zero-filled file of the given size.
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every message that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static NoteDao notes() {
		// Opens the video-db database by name in a new session each call, so each read sees what
		// the app has written by then.
		return new DaoMaster(new DaoMaster.DevOpenHelper(app(), "video-db", null).getWritableDatabase()).newSession().getNoteDao();
	}

	/** The drafts box (LikedPlayActivity, titlename false): a tap on its one row; what that starts. */
	private static Intent openDraft() {
		LikedPlayActivity box = AppDriver.start(LikedPlayActivity.class, new Intent(app(), LikedPlayActivity.class).putExtra("titlename", false));
		GridView grid = (GridView) box.findViewById(R.id.listview_liked);
		// The drafts box must list exactly one draft before the tap.
		AppDriver.waitUntil("the draft row", () -> grid.getChildCount() == 1);
		AppDriver.click(grid.getChildAt(0).findViewById(R.id.frame_left));
		// Returns the intent that the tap started, or null when it started none.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void md5IsTheLowerCaseHexOfTheUtf8Text() {
		// the stored digest of the seed accounts' 123456; one with a leading zero
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Cipher.encrypt("123456"));
		assertEquals("01ab0b7547b3ae10ed8bf128901eb124", Md5Cipher.encrypt("配音"));
	}

	/** J20 through NoteDao in video-db: ReleaseActivity saves, its clean-up runs, the drafts box lists and opens. */
	@Test
	public void aSavedDraftKeepsItsVideoAndCoverAndOpensInThePreview() throws Exception {
		mountCard();
		// The video sits in CommonUtils' coded folder. All six cover slots in BaseApplication
		// point at one cover frame.
		File video = write(new File(CommonUtils.getCodedPath(), "coded.mp4"), 4000);
		File cover = write(new File(BaseApplication.SAVE_PATH + "/Cover", "Cover1.jpg"), 500); // a frame PreviewActivity took
		String[] covers = new String[6];
		Arrays.fill(covers, cover.getPath());
		((BaseApplication) app()).setCoverPath(covers);
		Intent intent = new Intent(app(), ReleaseActivity.class).putExtra("filePath", video.getPath()).putExtra("PlotID", "21")
				.putExtra("PlotTitle", "夏日").putExtra("LableName", "夏日配音").putExtra("SrcFile", "/plotfile/plot_21.srt")
				.putExtra("MusicFile", "/plotvoice/plot_21.mp3").putExtra("isPreView", true);
		// Built with a controller so the test can pause, stop and destroy the activity after
		// saving, which lets its clean-up run before the drafts box reads.
		ActivityController<ReleaseActivity> release = Robolectric.buildActivity(ReleaseActivity.class, intent).setup();
		AppDriver.click(release.get(), R.id.save_draft);
		AppDriver.waitUntil("the draft to be saved", release.get()::isFinishing);
		release.pause().stop().destroy();

		Intent open = openDraft();
		assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
		// The draft's file must hold exactly the bytes of the saved video.
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(open.getStringExtra("filePath")).toPath()));
		assertEquals(List.of("21", "夏日", "夏日配音", "/plotfile/plot_21.srt", "/plotvoice/plot_21.mp3"), List.of(open.getStringExtra("PlotID"),
				open.getStringExtra("PlotTitle"), open.getStringExtra("LableName"), open.getStringExtra("srtPath"), open.getStringExtra("musicPath")));
		assertTrue(open.getBooleanExtra("isPreView", false));
		Note note = notes().loadAll().get(0);
		// The ID extra is the note's id as text.
		assertEquals(note.getId() + "", open.getStringExtra("ID"));
		// The stored cover path must name an existing file.
		assertTrue(note.getCoverPicture(), new File(note.getCoverPicture()).isFile());

		// with its video gone, a draft leaves the box and the database
		new File(open.getStringExtra("filePath")).delete();
		// With the video gone, the tap starts nothing, shows a toast, and the note leaves the
		// database.
		assertNull(openDraft());
		assertEquals("存在本地的视频被删除,请重新录制~", ShadowToast.getTextOfLatestToast());
		assertEquals(0, notes().count());
	}

	@Test
	public void theCardDecidesTheStoragePathAndAJoinedVideoOutlivesTheRecordFolder() throws Exception {
		// Without a card, getSDPath returns null and isExitsSdcard false. Once the card is
		// mounted, getSDPath returns SAVE_PATH's parent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(FileUtils.getSDPath());
		assertFalse(CommonUtils.isExitsSdcard());
		mountCard();
		assertEquals(new File(BaseApplication.SAVE_PATH).getParent(), FileUtils.getSDPath());

		// RecordActivity joins the parts (each its own picture and length, as a camera gives them), then
		// wipes the record folder (sub-folders too) and records into it again
		List<String> parts = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// Part 1 goes into an old sub-folder, so the wipe below must also remove nested
			// folders.
			File part = new File(CommonUtils.getReCordPath(), (i == 1 ? "old/part" : "part") + i + ".mp4");
			part.getParentFile().mkdirs();
			Files.copy(Host.clip(i).toPath(), part.toPath());
			parts.add(part.getPath());
		}
		// Joins the three parts in list order into a new file and returns its path.
		File joined = new File(CommonUtils.CombineMp4(parts));
		FileUtils.delAllFile(CommonUtils.getReCordPath());
		// The record folder remains but is empty. The joined file must survive the wipe, since it
		// is decoded next.
		assertEquals(List.of(), List.of(new File(CommonUtils.getReCordPath()).list()));
		// it decodes whole, sound too, each part's picture in its own time range
		assertEquals("video\naudio", Host.probe(joined.getPath(), "-show_entries", "stream=codec_type", "-of", "csv=p=0"));
		// start adds up each part's length in seconds. Part i is sampled at start plus half its
		// length and must match its own middle frame within 6 per channel: parts of 2 s and 3 s
		// are sampled at 1 s and 3.5 s.
		double start = 0;
		for (int i = 0; i < 3; i++) {
			double length = Host.millis(Host.clip(i).getPath()) / 1000.0;
			int[] own = Host.colour(Host.clip(i).getPath(), length / 2);
			int[] shown = Host.colour(joined.getPath(), start + length / 2);
			for (int c = 0; c < 3; c++) {
				assertEquals("part " + i + " at " + (start + length / 2) + " s", own[c], shown[c], 6);
			}
			start += length;
		}
		// The joined length must equal the sum of the parts within 200 ms.
		assertEquals(start * 1000, Host.millis(joined.getPath()), 200);
	}

	/** SettingActivity's cache line and its clear button. */
	@Test
	public void theCacheSizeCountsEachFolderOnceAndClearingKeepsTheFolders() throws Exception {
		// the image cache as BaseApplication sets it up, on a device without a card: then it is the app's cache folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The loader is destroyed and set up again so that its disk cache is chosen while the card
		// is removed.
		ImageLoader.getInstance().destroy();
		ImageLoaderConfig.initImageLoader(app(), ConsTants.BASE_IMAGE_CACHE);
		File images = ImageLoader.getInstance().getDiskCache().getDirectory();
		write(new File(app().getCacheDir(), "a.bin"), 300 * 1024);
		write(new File(images, "b.bin"), 100 * 1024);
		write(new File(app().getExternalCacheDir(), "sub/c.bin"), 1324 * 1024);
		// 300 + 100 + 1324 KB is 1724 KB, and 1724 / 1024 gives 1.68 MB. Counting the image cache
		// inside the cache folder a second time would give 1.78MB.
		assertEquals("1.68MB", DataCleanManager.getTotalCacheSize(app()));
		DataCleanManager.clearAllCache(app());
		// Clearing empties everything down to 0.0KB but keeps both folders.
		assertEquals("0.0KB", DataCleanManager.getTotalCacheSize(app()));
		assertTrue(images.isDirectory() && app().getExternalCacheDir().isDirectory());
		write(new File(images, "d.bin"), 1536);
		// 1536 bytes is 1.5 KB, so small totals are shown in KB with one decimal.
		assertEquals("1.5KB", DataCleanManager.getTotalCacheSize(app()));
	}

	/** PlotActivity's voice comment: the length decides (0 = too short), the mic levels are Doubles. */
	@Test
	public void aRecordingUnderASecondIsTooShortAndTheLevelsComeAsDoubles() throws Exception {
		List<Object> levels = new CopyOnWriteArrayList<Object>();
		VoiceRecorder recorder = new VoiceRecorder(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				levels.add(msg.obj);
			}
		});
		recorder.startRecording();
		idle(900);
		// 900 ms is under a second, so stopRecoding returns 0.
		assertEquals(0, recorder.stopRecoding());
		recorder.startRecording();
		assertTrue(recorder.isPlay());
		idle(2500);
		// 2500 ms returns 2, so the length is counted in whole seconds.
		assertEquals(2, recorder.stopRecoding());
		assertFalse(recorder.isPlay());
		int heard = levels.size();
		idle(1000);
		// After stopping, no further levels arrive while the clock moves on another second.
		assertEquals(heard, levels.size());
		// At least 30 levels arrived over about 3.4 s of recording, and each is a Double.
		assertTrue(heard >= 30 && levels.stream().allMatch(o -> o instanceof Double));
		// getVoiceFilePath names a folder, not the recording file.
		assertTrue(new File(recorder.getVoiceFilePath()).isDirectory());
	}

	@Test
	public void theCodeButtonCountsDownASecondAtATimeThenOffersANewCode() throws Exception {
		RegistActivity reg = AppDriver.start(RegistActivity.class, new Intent(app(), RegistActivity.class));
		TimeButton button = (TimeButton) reg.findViewById(R.id.txt_getcode);
		AppDriver.type(reg, R.id.et_number, "13900000009");
		AppDriver.click(button);
		assertFalse(button.isEnabled());
		// The tap disables the button at once and shows 60, and one second later it shows 59.
		assertEquals("60秒后重新获取", button.getText().toString());
		idle(1000);
		assertEquals("59秒后重新获取", button.getText().toString());
		idle(57000); // each step is a second plus the time the main thread takes
		assertFalse(button.isEnabled());
		// After 58 s in all the count would be at 2, and the allowed range is 1 to 3.
		assertTrue(button.getText().toString().matches("[1-3]秒后重新获取"));
		idle(5000);
		// Five more seconds end the countdown: the button is enabled again with its original text.
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
	}
}
