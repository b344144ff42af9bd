/*
 * Checks that the joined-events screen, opened from the personal tab, loads its rows in pages and
 * that a row opens its event page. The test seeds twenty events, each with a video by user 1001.
 * It waits for a full first page, pulls from the end of the list for the second page, then taps
 * the last row. The helper ids flattens the adapter's event rows into a comma-separated ID string,
 * which every wait and assertion reads.
 */
package com.velvolix.casting.home;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.data.GetJoinActivityData;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.mainactivity.PlayDataActivity;
import com.velvolix.casting.setactivity.JoinedPlayActivity;
import com.velvolix.casting.setactivity.PersonActivity;

/** J14: the events the user took part in (JoinedPlayActivity, from the Me tab). */
public class JoinedEventsTest extends JobTest {

	/**
	 * Adapter items that are not GetJoinActivityData are skipped. An adapter with no such items
	 * gives an empty string, whose split still has length 1, not 0.
	 */
	static String ids(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof GetJoinActivityData) {
				// The separator goes before every ID except the first, so IDs 319 then 318 give
				// "319,318".
				b.append(b.length() == 0 ? "" : ",").append(((GetJoinActivityData) o).getID());
			}
		}
		return b.toString();
	}

	@Test
	public void joinedEventsArePagedAndARowOpensTheEventPage() throws Exception {
		// user 1001 took part in event 12 (video 504), and now in 20 newer ones: 21 events, 2 pages
		for (int i = 300; i < 320; i++) {
			// IDs 300 to 319 make twenty events. Each is matched by a video row with IDs 600 to
			// 619 owned by 1001, so together with event 12 the user has joined 21.
			JsonObject a = new JsonObject();
			a.addProperty("ID", String.valueOf(i));
			a.addProperty("Type", "1");
			a.addProperty("Title", "活动" + i);
			a.addProperty("CoverPicture", "activity_11.jpg");
			a.addProperty("Statu", "1");
			store().insert("Activities", a);
			JsonObject v = new JsonObject();
			v.addProperty("VideoID", String.valueOf(i + 300));
			v.addProperty("UserID", "1001");
			v.addProperty("ActivityID", String.valueOf(i));
			v.addProperty("ActivityType", "1");
			store().insert("Videos", v);
		}
		MainActivity main = AppDriver.home(true);
		AppDriver.click(main, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		AppDriver.click(me, R.id.joined_play);
		JoinedPlayActivity joined = AppDriver.next(JoinedPlayActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) joined.findViewById(R.id.listview_joined);
		ListView lv = list.getRefreshableView();
		// Twenty IDs is a full first page, and the first one is 319, the highest ID seeded.
		AppDriver.waitUntil("page 1", () -> ids(lv).split(",").length == 20);
		assertEquals("319", ids(lv).split(",")[0]);

		// The selection moves to the second-last row so the pull happens at the list's end.
		// Reaching 21 IDs then means the second page added only event 12.
		lv.setSelection(lv.getCount() - 2);
		AppDriver.pull(list, false);
		AppDriver.waitUntil("page 2", () -> ids(lv).split(",").length == 21);
		assertEquals("12", ids(lv).split(",")[20]);

		// Index 20 in ids is list position 21, because position 0 is taken by the pull-to-refresh
		// header.
		AppDriver.clickRow(lv, 21); // after the refresh header
		PlayDataActivity page = AppDriver.next(PlayDataActivity.class);
		assertEquals("12", page.getIntent().getStringExtra("ID"));
		AppDriver.waitUntil("the event info", () -> AppDriver.text(page, R.id.txt_play_data).equals("自由秀"));
	}
}
