/*
 * Drives the Me tab from the home screen through AppDriver, both logged in and logged out. It
 * checks the summary views and which screen each row opens, with which extras. The opened helper
 * taps a row and reads the next started intent from Robolectric's application shadow, so each tap
 * must be checked before the next one. A third test calls getResult with a hand-written reply to
 * show that a reply lacking the certification field still fills the views.
 */
package com.velvolix.casting.setactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.mainactivity.MainActivity;

/** J30: the Me tab. */
public class MeTabTest extends JobTest {

	@Test
	public void meTabShowsOwnSummaryAndOpensItsLinks() throws Exception {
		// The true argument gives a logged-in session; loggedOutMeTabAsksToLogIn passes false to
		// get the logged-out case.
		MainActivity home = AppDriver.home(true);
		AppDriver.click(home, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		// The summary arrives asynchronously, so both the name and the friend count are awaited
		// before the other views are read.
		AppDriver.waitUntil("own summary", () -> AppDriver.text(me, R.id.txt_name).equals("小明")
				&& AppDriver.text(me, R.id.txt_friend_count).equals("2"));
		// not certified: address and the sign of the birthday (1995-03-21)
		assertEquals("北京-东城区 白羊座", AppDriver.text(me, R.id.txt_userdata));
		assertEquals("1", AppDriver.text(me, R.id.txt_video_count));
		assertEquals("1", AppDriver.text(me, R.id.txt_focus_count));
		assertEquals(View.GONE, me.findViewById(R.id.image_v).getVisibility());

		// Two rows open the same UserMainActivity and only Type_List tells them apart: 1 for
		// relayout_user, 3 for layout_fans.
		assertEquals(1, opened(me, R.id.relayout_user, UserMainActivity.class).getIntExtra("Type_List", 0));
		assertEquals(3, opened(me, R.id.layout_fans, UserMainActivity.class).getIntExtra("Type_List", 0));
		opened(me, R.id.joined_play, JoinedPlayActivity.class);
		// liked_play and draft_box both open LikedPlayActivity with titlename true and false. Each
		// default passed is the opposite of the expected value, so a missing extra fails the
		// assertion.
		assertTrue(opened(me, R.id.liked_play, LikedPlayActivity.class).getBooleanExtra("titlename", false));
		assertFalse(opened(me, R.id.draft_box, LikedPlayActivity.class).getBooleanExtra("titlename", true));
		opened(me, R.id.setting, SettingActivity.class);
	}

	@Test
	public void loggedOutMeTabAsksToLogIn() throws Exception {
		MainActivity home = AppDriver.home(false);
		AppDriver.click(home, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		assertEquals("未登录", AppDriver.text(me, R.id.txt_name));
		assertEquals(View.GONE, me.findViewById(R.id.layout_me).getVisibility());
		// Logged out, the rows that need an account start Login_Dialog instead of their own
		// screen.
		opened(me, R.id.relayout_user, Login_Dialog.class);
		opened(me, R.id.liked_play, Login_Dialog.class);
		// the drafts are local: no login needed
		opened(me, R.id.draft_box, LikedPlayActivity.class);
	}

	/** M: a user-info answer without the certification field still shows the summary. */
	@Test
	public void aSummaryWithoutTheCertificationFieldIsShown() throws Exception {
		AppDriver.click(AppDriver.home(true), R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		AppDriver.waitUntil("own summary", () -> AppDriver.text(me, R.id.txt_name).equals("小明"));
		// The reply's Info holds only UserID, UserName and FocusCount. It is handed in on the test
		// thread, and the main looper is idled next so the view updates are applied before they
		// are read.
		me.getResult("{\"Result\":\"0\",\"Message\":\"\",\"Info\":{\"UserID\":\"1001\",\"UserName\":\"小明明\",\"FocusCount\":\"3\"}}", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小明明", AppDriver.text(me, R.id.txt_name));
		assertEquals("3", AppDriver.text(me, R.id.txt_focus_count));
	}

	/** taps the row and returns the intent of the screen it opened, which must be of class cls */
	private static Intent opened(PersonActivity me, int id, Class<?> cls) {
		AppDriver.click(me, id);
		// getNextStartedActivity takes the next unread started intent off Robolectric's queue, so
		// each tap consumes only its own intent. If the tap started nothing, i is null and the
		// next line throws.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}
}
