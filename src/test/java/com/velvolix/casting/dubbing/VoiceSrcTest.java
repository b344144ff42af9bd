package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.FindActivity;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.activity.VoiceSrcActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.MusicPlayActivity;

/** J15 choose a plot for dubbing (hottest, group and favourites tabs, search) and J21 plot details. */
public class VoiceSrcTest extends JobTest {

	private PlayActivity play;

	@Before
	public void dubScreen() throws Exception {
		Host.device();
		MainActivity main = AppDriver.home(true);
		AppDriver.click(main, R.id.menu_play);
		play = AppDriver.next(PlayActivity.class);
		Host.surface(play, R.id.surview);
		LinearLayout strip = (LinearLayout) play.findViewById(R.id.layout_plot);
		AppDriver.waitUntil("the plot strip", () -> strip.getChildCount() == 4);
	}

	@Test
	public void hottestPlotIsHeardFavouritedAndPickedIntoTheStrip() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		ListView hot = hottest(src);
		View row = Host.row(hot, R.id.txt_name, "小心陷阱");
		String voice = BaseApplication.VOICE_PATH + "/plot_22.mp3";

		AppDriver.click(row.findViewById(R.id.image_head));
		AppDriver.waitUntil("the voice track playing", () -> Host.playing(voice));
		assertTrue(new File(voice).isFile());
		assertEquals(Files.size(Host.served("public", "plot_22.mp3").toPath()), new File(voice).length());

		// rows are looked up again: the hottest order follows the favourites; the app adds or removes
		// by what its last reply set (the heart shows it), so a tap waits for that, as a user does
		AppDriver.click(heart(hot));
		AppDriver.waitUntil("the favourite stored and shown", () -> favourite("22") && icon(heart(hot)) == R.drawable.video_voice_icon_liked2);
		AppDriver.click(heart(hot));
		AppDriver.waitUntil("the favourite removed and shown", () -> !favourite("22") && icon(heart(hot)) == R.drawable.video_voice_icon_like2);

		AppDriver.click(Host.row(hot, R.id.txt_name, "小心陷阱").findViewById(R.id.image_follow_end));
		Host.returnResult(play, src);
		assertPicked("小心陷阱", voice);
	}

	@Test
	public void searchedPlotsDetailsDubThisComesBackThroughSearchAndPicker() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		AppDriver.click(src, R.id.find);
		FindActivity find = AppDriver.next(FindActivity.class);
		assertFalse(find.getIntent().getBooleanExtra("isUser", true));
		AppDriver.type(find, R.id.edit_find, "咖啡");
		ListView found = (ListView) find.findViewById(R.id.list_main);
		AppDriver.waitUntil("one plot found", () -> found.getChildCount() == 1);
		assertEquals("早安咖啡", ((TextView) found.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
		AppDriver.clickRow(found, 0);
		MusicPlayActivity details = AppDriver.next(MusicPlayActivity.class);
		AppDriver.click(details, R.id.play_video_btn);
		Host.returnResult(find, details);
		Host.returnResult(src, find);
		Host.returnResult(play, src);
		assertPicked("早安咖啡", BaseApplication.VOICE_PATH + "/plot_24.mp3");
	}

	@Test
	public void plotDetailsPlayTheOriginalWithSubtitlesListPerformancesUnfavouriteAndReport() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		ListView hot = hottest(src);
		AppDriver.clickRow(hot, hot.getPositionForView(Host.row(hot, R.id.txt_name, "夏日")));
		MusicPlayActivity details = AppDriver.next(MusicPlayActivity.class);
		AppDriver.waitUntil("the plot's counters", () -> AppDriver.text(details, R.id.txt_VideoCount).equals("1人表演")
				&& AppDriver.text(details, R.id.txt_conllection).equals("2人收藏"));
		GridView performances = (GridView) details.findViewById(R.id.listview_liked);
		AppDriver.waitUntil("the latest performance", () -> performances.getAdapter().getCount() == 1);
		AppDriver.click(details, R.id.txt_hottest);
		AppDriver.waitUntil("the hottest performance", () -> performances.getAdapter().getCount() == 1);

		AppDriver.click(details, R.id.btn_play);
		AppDriver.waitUntil("the original track", () -> Host.playing(BaseApplication.VOICE_PATH + "/plot_21.mp3"));
		AppDriver.waitUntil("its subtitles", () -> AppDriver.text(details, R.id.show_srt).equals("夏天的风吹过来了")
				|| AppDriver.text(details, R.id.show_srt).equals("你还记得那个约定吗"));

		AppDriver.click(details, R.id.image_like);
		AppDriver.waitUntil("the favourite removed", () -> !favourite("21"));

		AppDriver.click(details, R.id.image_more);
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_friend));
		AppDriver.waitUntil("the error report", () -> store().table("PlotErrors").stream()
				.anyMatch(e -> e.get("UserID").getAsString().equals("1001") && e.get("PlotID").getAsString().equals("21")));
	}

	@Test
	public void groupTabAndFavouritesTabListTheirPlots() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		RadioGroup tabs = (RadioGroup) src.findViewById(R.id.radioGroup);
		AppDriver.waitUntil("the group tabs", () -> tabs.getChildCount() == 3);
		assertEquals("男声", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick(); // a tab checks itself; the group listens, no click listener
		AppDriver.waitUntil("the group's page", () -> groupList(src.getWindow().getDecorView()) != null);
		ExpandableListView group = groupList(src.getWindow().getDecorView());
		Host.row(group, R.id.txt_name, "电影");
		Host.row(group, R.id.txt_name, "夏日");

		AppDriver.click(src, R.id.txt_mycollection);
		ListView mine = ((PullToRefreshListView) src.findViewById(R.id.list_pconllection)).getRefreshableView();
		Host.row(mine, R.id.txt_name, "夏日");
		assertEquals(1, mine.getAdapter().getCount() - mine.getHeaderViewsCount() - mine.getFooterViewsCount());
	}

	/** Pulled down after the last favourite was taken off in its details: the list empties and says so. */
	@Test
	public void aRefreshThatFindsNoFavouritesEmptiesTheList() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		AppDriver.click(src, R.id.txt_mycollection);
		PullToRefreshListView ptr = (PullToRefreshListView) src.findViewById(R.id.list_pconllection);
		ListView mine = ptr.getRefreshableView();
		AppDriver.clickRow(mine, mine.getPositionForView(Host.row(mine, R.id.txt_name, "夏日")));
		MusicPlayActivity details = AppDriver.next(MusicPlayActivity.class);
		AppDriver.waitUntil("the plot's counters", () -> AppDriver.text(details, R.id.txt_conllection).equals("2人收藏"));
		AppDriver.click(details, R.id.image_like);
		AppDriver.waitUntil("the favourite removed", () -> !favourite("21"));
		AppDriver.pull(ptr, true);
		AppDriver.waitUntil("the empty list", () -> src.findViewById(R.id.txt_novioce).isShown() && !ptr.isRefreshing());
		assertEquals(0, mine.getAdapter().getCount() - mine.getHeaderViewsCount() - mine.getFooterViewsCount());
		for (int i = 0; i < mine.getChildCount(); i++) {
			assertEquals(null, mine.getChildAt(i).findViewById(R.id.txt_name));
		}
	}

	/** A favourite played, paused, resumed, then stopped by 全部台词 plays again from a second tap back in 我的收藏. */
	@Test
	public void aFavouriteStoppedByAllLinesPlaysAgain() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		AppDriver.click(src, R.id.txt_mycollection);
		AppDriver.settled(); // the favourites reloaded
		ListView mine = ((PullToRefreshListView) src.findViewById(R.id.list_pconllection)).getRefreshableView();
		String voice = BaseApplication.VOICE_PATH + "/plot_21.mp3";
		View play = Host.row(mine, R.id.txt_name, "夏日").findViewById(R.id.image_head);
		AppDriver.click(play);
		AppDriver.waitUntil("the track playing", () -> Host.playing(voice));
		// as on a device, starting a stopped player is an error, not a start
		Field player = VoiceSrcActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		shadowOf((MediaPlayer) player.get(src)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		AppDriver.click(play); // pause
		assertFalse(Host.playing(voice));
		AppDriver.click(play); // resume
		assertTrue(Host.playing(voice));
		AppDriver.click(src, R.id.txt_alllines);
		assertFalse(Host.playing(voice));

		AppDriver.click(src, R.id.txt_mycollection);
		AppDriver.waitUntil("the favourites again", () -> src.findViewById(R.id.load_layout).getVisibility() == View.GONE);
		play = Host.row(mine, R.id.txt_name, "夏日").findViewById(R.id.image_head);
		AppDriver.click(play);
		AppDriver.click(play);
		AppDriver.waitUntil("the track playing again", () -> Host.playing(voice));
	}

	/** The plot search is left while a row's track downloads: the download ends without playing. */
	@Test
	public void leavingThePlotSearchDuringADownloadEndsQuietly() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		AppDriver.click(src, R.id.find);
		FindActivity find = AppDriver.next(FindActivity.class);
		AppDriver.type(find, R.id.edit_find, "咖啡");
		ListView found = (ListView) find.findViewById(R.id.list_main);
		AppDriver.waitUntil("one plot found", () -> found.getChildCount() == 1);
		File voice = new File(BaseApplication.VOICE_PATH, "plot_24.mp3");
		voice.delete();
		found.getChildAt(0).findViewById(R.id.image_head).performClick();
		find.finish(); // at once, before the track arrives
		AppDriver.ended(find);
		AppDriver.waitUntil("the track downloaded", voice::isFile);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Host.playing(voice.getPath()));
	}

	private static ExpandableListView groupList(View v) {
		if (v instanceof ExpandableListView && v.isShown()) {
			return (ExpandableListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ExpandableListView found = groupList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** M: a subtitle file whose last block has no blank line after it shows that block too; leaving releases the player. */
	@Test
	public void theLastSubtitleWithoutABlankLineAfterItIsShownAndLeavingReleasesThePlayer() throws Exception {
		Files.write(new File(BaseApplication.FILE_PATH, "plot_21_last.srt").toPath(),
				"1\n00:00:00,100 --> 00:00:01,000\n第一句\n\n2\n00:00:01,000 --> 00:00:03,000\n最后一句\n".getBytes(StandardCharsets.UTF_8));
		Intent plot = new Intent(RuntimeEnvironment.getApplication(), MusicPlayActivity.class).putExtra("PlotID", "21")
				.putExtra("VoiceFile", "plot_21.mp3").putExtra("SrcFile", "plot_21_last.srt").putExtra("PlotTitle", "夏日");
		ActivityController<MusicPlayActivity> details = Robolectric.buildActivity(MusicPlayActivity.class, plot).setup();
		AppDriver.click(details.get(), R.id.btn_play);
		AppDriver.waitUntil("the last subtitle", () -> AppDriver.text(details.get(), R.id.show_srt).equals("最后一句"));
		Field player = MusicPlayActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer p = (MediaPlayer) player.get(details.get());
		details.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
	}

	/** The strip marks the picked plot and plays its track with its subtitles. */
	private void assertPicked(String title, String voice) {
		LinearLayout strip = (LinearLayout) play.findViewById(R.id.layout_plot);
		AppDriver.waitUntil("the picked plot's track", () -> Host.playing(voice));
		for (int i = 0; i < strip.getChildCount(); i++) {
			View plot = strip.getChildAt(i);
			boolean picked = ((TextView) plot.findViewById(R.id.txt_plotname)).getText().toString().equals(title);
			assertEquals(title + " marked", picked, plot.findViewById(R.id.image_play).getVisibility() == View.VISIBLE);
		}
		ListView lines = (ListView) play.findViewById(R.id.list_viewlrc);
		AppDriver.waitUntil("the subtitles", () -> lines.getAdapter().getCount() == 3);
	}

	/**
	 * The plot picker from the dub screen once it has loaded (no request of the app in flight, no
	 * reply waiting), as a user waits before tapping on: a group page loads on its own (onResume) and
	 * again when its tab is shown, and VoicesrcFragment's chain of per-group replies keeps one index,
	 * so a load overlapping the first files plots under the wrong group (the first commit's way).
	 */
	private VoiceSrcActivity voiceSrc() throws Exception {
		AppDriver.click(play, R.id.img_playsrc);
		VoiceSrcActivity src = AppDriver.next(VoiceSrcActivity.class);
		ThreadPoolExecutor requests = AppDriver.requests();
		AppDriver.waitUntil("the picker loaded", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle() && src.findViewById(R.id.listView_voicesrc) != null);
		return src;
	}

	/** The favourite button of 小心陷阱's row. */
	private static ImageView heart(ListView hot) {
		return (ImageView) Host.row(hot, R.id.txt_name, "小心陷阱").findViewById(R.id.image_follow);
	}

	private static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The hottest tab (the pager's first page) once the pager has made it. */
	private static ListView hottest(VoiceSrcActivity src) {
		AppDriver.waitUntil("the hottest tab", () -> src.findViewById(R.id.listView_voicesrc) != null);
		return (ListView) src.findViewById(R.id.listView_voicesrc);
	}

	private static boolean favourite(String plot) {
		return store().table("Favourites").stream()
				.anyMatch(f -> f.get("UserID").getAsString().equals("1001") && f.get("PlotID").getAsString().equals(plot));
	}

	/** Field `name` of `o`, as its class declares it. */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Page `i` of the picker once the pager has made it, else null. */
	private static Fragment page(VoiceSrcActivity src, int i) {
		List<?> pages = (List<?>) field(src, "fragmentList");
		return pages == null || pages.size() <= i ? null : (Fragment) pages.get(i);
	}

	/** The plot lists a group page holds, one for each of its groups that has answered. */
	private static int plotLists(VoiceSrcActivity src, int i) {
		return page(src, i) == null || page(src, i).getView() == null ? -1 : ((List<?>) field(page(src, i), "mListChildGroup")).size();
	}

	/** The texts of a group page's shown rows: group names and plot titles. */
	private static List<String> rows(ExpandableListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
		}
		return l;
	}

	/** Waits until the server has answered the app's requests under way, their replies not yet handled. */
	private static void answered() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; AppDriver.requests().getActiveCount() > 0 || !AppDriver.requests().getQueue().isEmpty(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the server");
			}
		}
	}

	/**
	 * Runs the app a step at a time, the server answering only between steps (each step handles the
	 * replies to the requests of the step before), until `ready` holds; then `then` runs, the server
	 * still waiting.
	 */
	private static void stepUntil(String what, BooleanSupplier ready, Runnable then) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			synchronized (store()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (ready.getAsBoolean()) {
					then.run();
					return;
				}
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static ImageView playButton(ListView hot) {
		return (ImageView) Host.row(hot, R.id.txt_name, "小心陷阱").findViewById(R.id.image_head);
	}

	/** A track paused and resumed plays again after its tab was left; leaving the picker frees its players. */
	@Test
	public void aResumedTrackPlaysAgainAfterATabChangeAndThePlayersAreFreedAtTheEnd() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		ListView hot = hottest(src);
		String voice = BaseApplication.VOICE_PATH + "/plot_22.mp3";
		// as a device's player does, start() on a stopped player throws
		shadowOf((MediaPlayer) field(page(src, 0), "player")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		AppDriver.click(playButton(hot));
		AppDriver.waitUntil("the voice track playing", () -> Host.playing(voice));
		AppDriver.click(playButton(hot)); // pause
		AppDriver.click(playButton(hot)); // and on
		assertTrue(Host.playing(voice));

		RadioGroup tabs = (RadioGroup) src.findViewById(R.id.radioGroup);
		tabs.getChildAt(1).performClick();
		AppDriver.settled();
		assertFalse(Host.playing(voice));
		tabs.getChildAt(0).performClick();
		AppDriver.settled();
		AppDriver.click(playButton(hot)); // the button still shows pause: it shows play
		AppDriver.click(playButton(hot));
		AppDriver.waitUntil("the voice track again", () -> Host.playing(voice));
		AppDriver.click(playButton(hot)); // paused as the user leaves

		src.finish();
		AppDriver.ended(src);
		for (int i = 0; i < 2; i++) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field(page(src, i), "player")).getState());
		}
	}

	/** A group opened while its plots are still on their way shows them when they come. */
	@Test
	public void aGroupOpenedBeforeItsPlotsArriveShowsThem() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		((RadioGroup) src.findViewById(R.id.radioGroup)).getChildAt(1).performClick(); // the groups load again
		ExpandableListView groups = (ExpandableListView) page(src, 1).getView().findViewById(R.id.listView_voicesrc);
		stepUntil("电影's plots", () -> plotLists(src, 1) == 1, // 动画's plots are on their way
				() -> AppDriver.clickRow(groups, groups.getPositionForView(Host.row(groups, R.id.txt_name, "动画"))));
		Host.row(groups, R.id.txt_name, "小心陷阱");
		assertEquals(List.of("电影", "夏日", "动画", "小心陷阱"), rows(groups));
	}

	/**
	 * The group page loads when it resumes and again when its tab is shown: a tap on the tab while
	 * the first load is under way keeps each group's plots under it.
	 */
	@Test
	public void aGroupTabShownWhileItsFirstLoadIsUnderWayKeepsThePlotsInTheirGroups() throws Exception {
		VoiceSrcActivity started;
		synchronized (store()) {
			AppDriver.click(play, R.id.img_playsrc);
			started = AppDriver.next(VoiceSrcActivity.class);
		}
		VoiceSrcActivity src = started;
		stepUntil("电影's plots", () -> plotLists(src, 1) == 1, () -> {
		});
		answered(); // 动画's plots among them
		ExpandableListView groups = (ExpandableListView) page(src, 1).getView().findViewById(R.id.listView_voicesrc);
		synchronized (store()) { // the tab's own load waits; 动画's plots come first
			((RadioGroup) src.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(List.of("电影", "夏日", "动画"), rows(groups));
		}
		AppDriver.settled();
		assertEquals(List.of("电影", "夏日", "动画"), rows(groups));
	}

	/** The user leaves the picker before the group tab's plots arrive. */
	@Test
	public void leavingBeforeTheGroupsPlotsArriveIsQuiet() throws Exception {
		VoiceSrcActivity src = voiceSrc();
		synchronized (store()) {
			((RadioGroup) src.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			src.finish();
			AppDriver.ended(src);
		}
		AppDriver.settled();
	}
}
