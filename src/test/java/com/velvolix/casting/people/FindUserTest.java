/*
 * Drives the user search screen end to end: openSearch taps from the home screen to FindActivity,
 * and each test types a name, waits for the result rows, then taps a row's follow icon, the search
 * button or the row itself. Results arrive asynchronously, so every check on the list goes through
 * AppDriver.waitUntil. follows reads the shared store's Follows table directly, so the tests check
 * stored rows as well as icons. UserHomepageTest reuses both helpers.
 */
package com.velvolix.casting.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.FindActivity;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.hotactivity.NewFriendActivity;
import com.velvolix.casting.setactivity.UserMainActivity;

/** J25: searching users by name from 添加好友, following and unfollowing them, opening a homepage. */
public class FindUserTest extends JobTest {

	/** Home → Hot → 添加好友 → 搜索用户, as a logged-in user (1001) taps through. */
	static FindActivity openSearch() throws Exception {
		// Each AppDriver.next picks up the screen that the click just before it opened, so these
		// three clicks must stay in this order.
		AppDriver.click(AppDriver.home(true), R.id.menu_hot);
		HotActivity hot = AppDriver.next(HotActivity.class);
		AppDriver.click(hot, R.id.new_friend);
		NewFriendActivity friends = AppDriver.next(NewFriendActivity.class);
		AppDriver.click(friends, R.id.layout_find);
		return AppDriver.next(FindActivity.class);
	}

	/**
	 * Returns true when any Follows row has exactly this FromID and ToID. Both are compared as
	 * strings, and an empty table gives false.
	 */
	static boolean follows(String from, String to) {
		return store().table("Follows").stream()
				.anyMatch(f -> f.get("FromID").getAsString().equals(from) && f.get("ToID").getAsString().equals(to));
	}

	@Test
	public void typingFindsAUserWhoCanBeFollowedUnfollowedAndVisited() throws Exception {
		FindActivity find = openSearch();
		ListView list = find.findViewById(R.id.list_main);
		AppDriver.type(find, R.id.edit_find, "阿");
		// The seed data yields exactly one match for this character, so a count of one means the
		// search reply has been applied.
		AppDriver.waitUntil("search results", () -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("阿强", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());

		AppDriver.click(row.findViewById(R.id.image_follow));
		// 阿强 follows 1001 already, so the two now follow each other
		AppDriver.waitUntil("the row to show mutual follow",
				() -> FindFriendsTest.icon(list.getChildAt(0), R.id.image_follow) == R.drawable.video_icon_followed2);
		// The store, not only the icon, must hold the new follow from 1001 to 1003.
		assertTrue(follows("1001", "1003"));

		// unfollowing asks first; only OK sends it
		AppDriver.click(list.getChildAt(0).findViewById(R.id.image_follow));
		// The latest dialog is the confirmation that the tap just opened.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		AppDriver.waitUntil("the row to show follow",
				() -> FindFriendsTest.icon(list.getChildAt(0), R.id.image_follow) == R.drawable.video_icon_follow);
		// After the unfollow the row falls back to the plain follow icon, not the mutual one, and
		// the Follows row is gone.
		assertFalse(follows("1001", "1003"));

		// Tapping the row itself, not its follow icon, opens that user's homepage.
		AppDriver.clickRow(list, 0);
		UserMainActivity home = AppDriver.next(UserMainActivity.class);
		AppDriver.waitUntil("the homepage", () -> AppDriver.text(home, R.id.txt_username).equals("阿强"));
	}

	@Test
	public void searchButtonWithEmptyTextOnlyAsksForAName() throws Exception {
		FindActivity find = openSearch();
		// With the search field still empty, the search button only shows a prompt toast and
		// starts no search.
		AppDriver.click(find, R.id.find);
		assertEquals("请输入Casting用户(昵称)！", ShadowToast.getTextOfLatestToast());
	}

	/** M16: a recycled row that hid the certification line shows it again for a certified user. */
	@Test
	public void certifiedUserKeepsHisLineWhileTyping() throws Exception {
		FindActivity find = openSearch();
		ListView list = find.findViewById(R.id.list_main);
		AppDriver.type(find, R.id.edit_find, "阿");
		AppDriver.waitUntil("阿强", () -> list.getChildCount() == 1
				&& AppDriver.text(find, R.id.edit_find).equals("阿")
				&& ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString().equals("阿强"));
		// The first match is not certified, so its row hides the certification line. The next
		// search refills the list, and the row may be reused.
		assertFalse(list.getChildAt(0).findViewById(R.id.txt_userdata).isShown());
		// The new text replaces the old one. The refilled row belongs to a certified user, so its
		// line must be visible again and show that user's text.
		AppDriver.type(find, R.id.edit_find, "小红");
		AppDriver.waitUntil("小红", () -> list.getChildCount() == 1
				&& ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString().equals("小红"));
		TextView line = list.getChildAt(0).findViewById(R.id.txt_userdata);
		assertTrue(line.isShown());
		assertEquals("配音演员", line.getText().toString());
	}
}
