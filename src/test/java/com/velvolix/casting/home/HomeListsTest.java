package com.velvolix.casting.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.data.ActivityCoverData;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.mainactivity.PlayDataActivity;

/** J2: the home lists (ButtonFragment: events of type 1, TestFragment: type 2). */
public class HomeListsTest extends JobTest {

	/** the pull-to-refresh list of home tab `tab` (0 ButtonFragment, 1 TestFragment) */
	static PullToRefreshListView tab(MainActivity main, int tab) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		return (PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.list_main_guide);
	}

	/** the event IDs the list shows, in order, comma-separated */
	static String ids(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof ActivityCoverData) {
				b.append(b.length() == 0 ? "" : ",").append(((ActivityCoverData) o).getID());
			}
		}
		return b.toString();
	}

	static int rows(PullToRefreshListView list) {
		return ids(list).isEmpty() ? 0 : ids(list).split(",").length;
	}

	/** scrolls to the last event row, as a user does before pulling up */
	static void toEnd(PullToRefreshListView list) {
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 2);
	}

	/** events 100.. of a type on the server, newer than the seed's */
	static void moreEvents(String type, int from, int count) {
		for (int i = from; i < from + count; i++) {
			JsonObject a = new JsonObject();
			a.addProperty("ID", String.valueOf(i));
			a.addProperty("Type", type);
			a.addProperty("Title", "活动" + i);
			a.addProperty("CoverPicture", "activity_11.jpg");
			a.addProperty("Statu", "1");
			store().insert("Activities", a);
		}
	}

	@Test
	public void bothTabsListTheirEventsAndARowOpensTheEventPage() throws Exception {
		MainActivity main = AppDriver.home(false);
		PullToRefreshListView type1 = tab(main, 0), type2 = tab(main, 1);
		AppDriver.waitUntil("both home lists", () -> rows(type1) == 2 && rows(type2) == 2);
		assertEquals("12,11", ids(type1));
		assertEquals("14,13", ids(type2));

		AppDriver.clickRow(type1.getRefreshableView(), 2); // row 0 is the list's refresh header
		PlayDataActivity page = AppDriver.next(PlayDataActivity.class);
		assertEquals("11", page.getIntent().getStringExtra("ID"));
		assertEquals("1", page.getIntent().getStringExtra("Type"));

		AppDriver.click(main, R.id.tv_guid2);
		AppDriver.clickRow(type2.getRefreshableView(), 1);
		page = AppDriver.next(PlayDataActivity.class);
		assertEquals("14", page.getIntent().getStringExtra("ID"));
		assertEquals("2", page.getIntent().getStringExtra("Type"));
	}

	/** M12, M13 (type 1) and the twin TestFragment (type 2): 20 a page. */
	@Test
	public void pullUpAppendsTheNextPageAndPullDownStartsAgainAtPageOne() throws Exception {
		moreEvents("1", 100, 21);
		moreEvents("2", 200, 21);
		MainActivity main = AppDriver.home(false);
		PullToRefreshListView list = tab(main, 0);
		AppDriver.waitUntil("page 1", () -> rows(list) == 20);

		toEnd(list);
		AppDriver.pull(list, false);
		AppDriver.waitUntil("page 2 appended", () -> rows(list) == 23);
		assertTrue(ids(list), ids(list).startsWith("120,119,") && ids(list).endsWith(",101,100,12,11"));

		list.getRefreshableView().setSelection(0);
		AppDriver.pull(list, true);
		AppDriver.waitUntil("page 1 again", () -> rows(list) == 20);
		toEnd(list);
		AppDriver.pull(list, false);
		AppDriver.waitUntil("page 2 after the refresh", () -> rows(list) == 23);

		AppDriver.click(main, R.id.tv_guid2);
		PullToRefreshListView list2 = tab(main, 1);
		toEnd(list2);
		AppDriver.pull(list2, false);
		AppDriver.waitUntil("type 2 page 2 appended", () -> rows(list2) == 23);
		assertTrue(ids(list2), ids(list2).endsWith(",201,200,14,13"));
	}

	/** TestFragment (type 2): a pull down shows no rows of the old list while page 1 is on its way. */
	@Test
	public void pullDownShowsNoOldRowsWhileWaiting() throws Exception {
		MainActivity main = AppDriver.home(false);
		AppDriver.click(main, R.id.tv_guid2);
		PullToRefreshListView list = tab(main, 1);
		AppDriver.waitUntil("the type 2 list", () -> rows(list) == 2);
		ListView lv = list.getRefreshableView();
		synchronized (store()) { // the server answers once the user has looked at the list
			AppDriver.pull(list, true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int i = 0; i < lv.getChildCount(); i++) {
				assertEquals(null, lv.getChildAt(i).findViewById(R.id.image_cover));
			}
		}
		AppDriver.waitUntil("page 1 again", () -> rows(list) == 2);
		assertEquals("14,13", ids(list));
	}
}
