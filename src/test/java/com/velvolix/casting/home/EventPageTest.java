/*
 * Tests of the event page (PlayDataActivity) reached by tapping a row in a home list. openFromHome
 * opens home and waits for the two seeded rows of the chosen tab. For tab 1 it also switches
 * pages, then it taps the row. open() then takes the new page and waits until its title text is
 * filled. Inside synchronized(store()) blocks the server's answers are held back until the block
 * ends, so taps can happen before the data arrives.
 */
package com.velvolix.casting.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.data.HotVideoData;
import com.velvolix.casting.data.MarkRankData;
import com.velvolix.casting.mainactivity.CheckDetailsActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.mainactivity.PlayDataActivity;
import com.velvolix.casting.util.DensityUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** J12: the event page (PlayDataActivity) opened from a home row. */
public class EventPageTest extends JobTest {

	/** the video IDs a rank list or video grid shows, in order */
	static String videos(View list) {
		// The view must be an AdapterView; any item that is not MarkRankData is cast to
		// HotVideoData.
		AdapterView<?> v = (AdapterView<?>) list;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			Object o = v.getAdapter().getItem(i);
			// A comma goes before every ID but the first: items 501 and 502 give "501,502". An
			// empty adapter gives "", which the waits treat as not loaded.
			b.append(b.length() == 0 ? "" : ",")
					.append(o instanceof MarkRankData ? ((MarkRankData) o).getVideoID() : ((HotVideoData) o).getVideoID());
		}
		return b.toString();
	}

	/** home (logged in or not), then a tap on row `row` of home tab `tab` */
	static void openFromHome(boolean loggedIn, int tab, int row) throws Exception {
		MainActivity main = AppDriver.home(loggedIn);
		PullToRefreshListView list = HomeListsTest.tab(main, tab);
		// Each tab holds exactly two seeded events, so two rows means the list has loaded.
		AppDriver.waitUntil("the home list", () -> HomeListsTest.rows(list) == 2);
		// The type 2 list is usable only after the pager has moved to it.
		if (tab == 1) {
			AppDriver.click(main, R.id.tv_guid2);
		}
		// Row 0 is the list's refresh header, so row 1 is the newest event and row 2 the next one.
		AppDriver.clickRow(list.getRefreshableView(), row);
	}

	static PlayDataActivity open(boolean loggedIn, int tab, int row) throws Exception {
		openFromHome(loggedIn, tab, row);
		PlayDataActivity page = AppDriver.next(PlayDataActivity.class);
		// A non-empty title shows that the event info has arrived.
		AppDriver.waitUntil("the event info", () -> AppDriver.text(page, R.id.txt_play_data).length() > 0);
		return page;
	}

	/**
	 * Each call takes one intent from the queue and returns null once none are left, which the
	 * ended-event test relies on.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** M5, M6: the hot replies of the page's start come in after the user moved to other tabs. */
	@Test
	public void theEventShowsItsInfoRankHottestNewestAndDetails() throws Exception {
		// Row 2 of tab 0 skips the header and the newer event 12.
		openFromHome(false, 0, 2); // event 11: videos 501 (score 4.5, 2 praises), 502 (score 3, newer)
		PlayDataActivity page;
		synchronized (store()) { // the server answers once the user has tapped 排行 and 最新
			page = AppDriver.next(PlayDataActivity.class);
			page.findViewById(R.id.tv_guid1).performClick();
			page.findViewById(R.id.tv_guid3).performClick();
		}
		View rank = page.findViewById(R.id.list_mark), hot = page.findViewById(R.id.list_play), fresh = page.findViewById(R.id.list_new);
		// All three lists fill only after the lock is released, so the wait covers each of them.
		AppDriver.waitUntil("the info and three lists", () -> AppDriver.text(page, R.id.txt_play_data).length() > 0
				&& videos(rank).length() > 0 && videos(hot).length() > 0 && videos(fresh).length() > 0);
		assertEquals("夏日配音大赛", AppDriver.text(page, R.id.txt_play_data));
		assertEquals("#夏日配音#", AppDriver.text(page, R.id.txt_showcity));
		// Rank order follows score (4.5 before 3), while newest order follows time, so 502 comes
		// first.
		assertEquals("501,502", videos(rank));
		assertEquals("502,501", videos(fresh));
		assertEquals(View.VISIBLE, fresh.getVisibility());
		// The hot list becomes visible only once its tab is selected.
		AppDriver.click(page, R.id.tv_guid2);
		assertEquals(View.VISIBLE, hot.getVisibility());
		assertEquals("501,502", videos(hot));

		AppDriver.click(page, R.id.getPlayData);
		CheckDetailsActivity details = AppDriver.next(CheckDetailsActivity.class);
		WebView web = (WebView) details.findViewById(R.id.webview);
		AppDriver.waitUntil("the details page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// Row 0 of the Activities table is event 11, and the details WebView loads its stored Url.
		JsonObject event = store().table("Activities").get(0);
		assertEquals("11", event.get("ID").getAsString());
		assertEquals(event.get("Url").getAsString(), shadowOf(web).getLastLoadedUrl());
		assertEquals("夏日配音", AppDriver.text(details, R.id.content_title_text));
	}

	@Test
	public void joinOpensTheRecorderAndShareCopiesTheEventsLink() throws Exception {
		// Row 1 of tab 0 is event 12.
		PlayDataActivity page = open(false, 0, 1); // event 12: free recording, no details page
		assertEquals("自由秀", AppDriver.text(page, R.id.txt_play_data));
		assertEquals(View.GONE, page.findViewById(R.id.getPlayData).getVisibility());

		AppDriver.click(page, R.id.join_now);
		Intent join = started();
		assertEquals(RecordActivity.class.getName(), join.getComponent().getClassName());
		// The recorder gets the event's ID, its type and its title under the key "LableName",
		// spelled as it is.
		assertEquals("12", join.getStringExtra("ID"));
		assertEquals("1", join.getStringExtra("Type"));
		assertEquals("自由秀", join.getStringExtra("LableName"));

		AppDriver.click(page, R.id.imag_share);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// view_back is shown while the share dialog is open and hidden again once copying closes
		// it.
		assertEquals(View.VISIBLE, page.findViewById(R.id.view_back).getVisibility());
		AppDriver.click(share.findViewById(R.id.txt_copy_link));
		assertFalse(share.isShowing());
		assertEquals(View.GONE, page.findViewById(R.id.view_back).getVisibility());
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// The assert message is the clipboard text itself, so a failure shows what was copied.
		assertTrue(text, text.contains("「自由秀」") && text.endsWith(DensityUtil.IMAGEPUBLIC_URL + "activity_12.png"));
	}

	@Test
	public void anEndedEventCannotBeJoined() throws Exception {
		// Row 1 of the type 2 tab is event 14.
		PlayDataActivity page = open(false, 1, 1); // event 14 (type 2): ended, no videos
		View join = page.findViewById(R.id.join_now);
		assertEquals("已经结束", AppDriver.text(page, R.id.join_now));
		// The join button is disabled, so the click below starts nothing and started() returns
		// null.
		assertFalse(join.isEnabled());
		AppDriver.click(join);
		assertNull(started());
		// With no videos, the hot list's empty text takes the place of rows.
		AppDriver.waitUntil("the empty hot list", () -> page.findViewById(R.id.txt_nodata).getVisibility() == View.VISIBLE);
		assertEquals("立即参加，出演人生中第一部好戏。", AppDriver.text(page, R.id.txt_nodata));
	}

	/** A pull-down with no network ends the refresh. */
	@Test
	public void pullingDownOfflineEndsTheRefresh() throws Exception {
		PlayDataActivity page = open(false, 0, 1);
		// A null active network makes the page's connectivity check see the device as offline.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) page.findViewById(R.id.scoll);
		// true pulls down, which is the refresh direction.
		AppDriver.pull(scroll, true);
		AppDriver.waitUntil("the offline toast", () -> "哎呀,网络好像不给力,请重试".equals(ShadowToast.getTextOfLatestToast()));
		// After the offline toast the refresh has been ended rather than left spinning.
		assertFalse(scroll.isRefreshing());
	}
}
