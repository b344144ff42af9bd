/*
 * Tests the hot section's three-page ViewPager of PullToRefreshGridViews (followed, selected,
 * hottest). It covers what each page lists, what a tapped cell opens, paging by pull up and
 * restarting by pull down, and push messages stored as notices. The static helpers openHot, grid
 * and titles are shared with PlotTest, which opens videos from these grids. Several tests hold the
 * stub server's store lock with synchronized (store()) so the server's reply is held back while
 * the test inspects the screen in between.
 */
package com.velvolix.casting.watching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.msgactivity.MessagesTest;

import de.greenrobot.daoexample.Order;

/** J22: the hot section, reached from the home screen's bottom bar. */
public class HotTest extends JobTest {

	/**
	 * Indexes of the ViewPager's pages, in the order its adapter returns their fragments.
	 */
	static final int FOLLOWED = 0, SELECTED = 1, HOTTEST = 2;

	static HotActivity openHot(boolean loggedIn) throws Exception {
		AppDriver.click(AppDriver.home(loggedIn), R.id.menu_hot);
		return AppDriver.next(HotActivity.class);
	}

	/**
	 * The fragment from getItem must already have its view created, or getView() returns null and
	 * findViewById throws. R.id.scoll is the pull-to-refresh grid inside each page.
	 */
	static PullToRefreshGridView grid(HotActivity hot, int page) {
		ViewPager pager = (ViewPager) hot.findViewById(R.id.viewpager);
		return (PullToRefreshGridView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
				.findViewById(R.id.scoll);
	}

	/** The titles shown in a grid, once it holds `count` cells. */
	static List<String> titles(PullToRefreshGridView ptr, int count) {
		GridView grid = ptr.getRefreshableView();
		// Waits for exactly count cells, so a grid with more or fewer cells times out. Each title
		// is then read from a fresh view the adapter builds for position i, which also covers
		// cells that are off screen.
		AppDriver.waitUntil(count + " cells", () -> grid.getAdapter().getCount() == count);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			l.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.left_play_name)).getText().toString());
		}
		return l;
	}

	@Test
	public void featuredVideosShowFirstAndACellOpensTheVideo() throws Exception {
		HotActivity hot = openHot(false);
		PullToRefreshGridView selected = grid(hot, SELECTED);
		// The selected page lists three featured videos. Cell 1 is video 503, which opens with its
		// subtitle file plot_22.srt.
		assertEquals(List.of("早安咖啡", "小心陷阱", "夏日"), titles(selected, 3));
		AppDriver.clickRow(selected.getRefreshableView(), 1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlotActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("503", open.getStringExtra("VideoID"));
		assertEquals("plot_22.srt", open.getStringExtra("VideoSrcFile"));
	}

	@Test
	public void hottestOrdersByPraiseThenPlays() throws Exception {
		HotActivity hot = openHot(false);
		AppDriver.click(hot, R.id.txt_hottest);
		assertEquals(HOTTEST, ((ViewPager) hot.findViewById(R.id.viewpager)).getCurrentItem());
		// The third cell's title is shown empty. The order follows praise count first, then play
		// count, as the test's name says.
		assertEquals(List.of("夏日", "早安咖啡", "", "小心陷阱", "另有隐情"), titles(grid(hot, HOTTEST), 5));
	}

	@Test
	public void followedTabListsTheVideosOfFollowedUsers() throws Exception {
		HotActivity hot = openHot(true);
		PullToRefreshGridView followed = grid(hot, FOLLOWED);
		assertEquals(List.of("小心陷阱", "夏日"), titles(followed, 2));
		AppDriver.clickRow(followed.getRefreshableView(), 1);
		assertEquals("501", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("VideoID"));
	}

	@Test
	public void followedTabAsksAnonymousUsersToLogIn() throws Exception {
		HotActivity hot = openHot(false);
		AppDriver.click(hot, R.id.txt_fucos);
		AppDriver.next(Login_Dialog.class);
		// After the login prompt the followed grid stays empty, so no list is shown to an
		// anonymous user.
		assertEquals(0, grid(hot, FOLLOWED).getRefreshableView().getAdapter().getCount());
	}

	/** 21 more featured videos, newer than the seed's (ids 601..621, titled by plot 24). */
	static void moreFeaturedVideos() {
		// These 21 videos plus the seed's 3 make 24. They are newer, so page 1 holds 20 of them
		// (621 down to 602), and a pull up adds 601 and the seed's three at indexes 20 to 23.
		for (int i = 601; i <= 621; i++) {
			JsonObject v = new JsonObject();
			v.addProperty("VideoID", String.valueOf(i));
			v.addProperty("UserID", "1003");
			v.addProperty("PlotID", "24");
			v.addProperty("CoverPicture", "cover_505.jpg");
			v.addProperty("QqVideoUrl", "");
			v.addProperty("UpdateTime", "2024-05-01 10:00:00");
			v.addProperty("PlayCount", "0");
			v.addProperty("Featured", "1");
			store().insert("Videos", v);
		}
	}

	@Test
	public void pullUpAppendsTheNextPageAndPullDownStartsAgain() throws Exception {
		moreFeaturedVideos();
		HotActivity hot = openHot(false);
		PullToRefreshGridView selected = grid(hot, SELECTED);
		GridView cells = selected.getRefreshableView();
		AppDriver.waitUntil("page 1", () -> cells.getAdapter().getCount() == 20);
		// Selecting the last of the 20 cells brings the grid to its end, where a pull from the end
		// can start.
		cells.setSelection(19);
		AppDriver.pull(selected, false);
		AppDriver.waitUntil("page 2 appended", () -> cells.getAdapter().getCount() == 24);
		assertEquals(List.of("早安咖啡", "小心陷阱", "夏日"), titles(selected, 24).subList(21, 24));
		AppDriver.clickRow(cells, 20);
		assertEquals("601", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("VideoID"));

		cells.setSelection(23);
		AppDriver.pull(selected, false);
		// A second pull up at 24 cells gets an empty page: the count stays 24 and the end-of-list
		// toast is shown.
		AppDriver.waitUntil("the end-of-list toast", () -> "亲，没有更多可加载了...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(24, cells.getAdapter().getCount());
		cells.setSelection(0);
		// A pull down from the top reloads page 1 and replaces the list, so the count drops back
		// from 24 to 20.
		AppDriver.pull(selected, true);
		AppDriver.waitUntil("page 1 again", () -> cells.getAdapter().getCount() == 20);
	}

	/** A pushed system message with two notices: the hot screen stores each of them. */
	@Test
	public void aPushOfTwoNoticesStoresBoth() throws Exception {
		// Starts HotActivity directly, without the home screen, because only its handling of the
		// broadcast is under test.
		AppDriver.start(HotActivity.class, new Intent(RuntimeEnvironment.getApplication(), HotActivity.class));
		Intent push = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"); // as MyReceiver hands JPush's message on
		push.putExtra("message", "{\"MsgType\":\"1\",\"Info\":[{\"ActionType\":\"1\",\"ID\":\"8\",\"Title\":\"周末配音活动\"},"
				+ "{\"ActionType\":\"1\",\"ID\":\"9\",\"Title\":\"新剧本上线\"}]}");
		// Idling the main looper delivers the broadcast. The two Info entries are then read back
		// from the notice DAO as "MsgID Data" pairs in load order.
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> stored = new ArrayList<>();
		for (Order o : MessagesTest.notices().loadAll()) {
			stored.add(o.getMsgID() + " " + o.getData());
		}
		assertEquals(List.of("8 周末配音活动", "9 新剧本上线"), stored);
	}

	/** A pull down shows no cells of the old list while page 1 is on its way. */
	@Test
	public void hottestRefreshShowsNoOldCellsWhileWaiting() throws Exception {
		HotActivity hot = openHot(false);
		AppDriver.click(hot, R.id.txt_hottest);
		PullToRefreshGridView hottest = grid(hot, HOTTEST);
		titles(hottest, 5);
		// With the lock held, the reply to the pull down cannot come. After a second of
		// main-looper time the grid must already show no rows of the old list, and once the block
		// ends page 1 brings back the same five titles.
		synchronized (store()) { // the server answers once the user has looked at the grid
			AppDriver.pull(hottest, true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(0, hottest.getRefreshableView().getChildCount());
		}
		assertEquals(List.of("夏日", "早安咖啡", "", "小心陷阱", "另有隐情"), titles(hottest, 5));
	}

	/** A pull while the first page is on its way: page 1 once, then page 2. */
	@Test
	public void pullDuringTheFirstLoadShowsPageOneOnce() throws Exception {
		moreFeaturedVideos();
		AppDriver.click(AppDriver.home(false), R.id.menu_hot);
		PullToRefreshGridView selected;
		// The lock is taken before the activity exists, so neither the first page nor the early
		// pull up is answered inside the block. Afterwards page 1 must land once with 20 cells,
		// neither doubled nor with a page appended.
		synchronized (store()) {
			HotActivity hot = AppDriver.next(HotActivity.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			selected = grid(hot, SELECTED);
			AppDriver.pull(selected, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		GridView cells = selected.getRefreshableView();
		AppDriver.waitUntil("page 1", () -> cells.getAdapter().getCount() == 20);
		// After settling, the count must still be 20, so a late second answer would show here; a
		// later pull up must still give page 2.
		AppDriver.settled();
		assertEquals(20, cells.getAdapter().getCount());
		cells.setSelection(19);
		AppDriver.pull(selected, false);
		assertEquals(List.of("早安咖啡", "小心陷阱", "夏日"), titles(selected, 24).subList(21, 24));
	}

	/** The user leaves before the reply to a pull up (an empty page) arrives. */
	@Test
	public void leavingBeforeTheLastEmptyPageIsQuiet() throws Exception {
		HotActivity hot = openHot(false);
		PullToRefreshGridView selected = grid(hot, SELECTED);
		titles(selected, 3);
		// A pull up from the last of the three cells asks for page 2, which is empty. The screen
		// is finished and ended while the reply is held back, and no toast may appear when it
		// arrives.
		synchronized (store()) {
			selected.getRefreshableView().setSelection(2);
			AppDriver.pull(selected, false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			hot.finish();
			AppDriver.ended(hot);
		}
		AppDriver.settled();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
