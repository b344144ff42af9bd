/*
 * Robolectric tests of the bottom bar that moves between the app's sections, the unread badge, and
 * leaving the app with back. Each test drives screens through AppDriver, and each screen it leaves
 * is replaced by the one AppDriver.next hands back. Started screens are read from Robolectric's
 * queue of started intents, where each getNextStartedActivity call takes one entry. The badge is
 * read from the visibility of txt_newmsg. back() sends a whole key press and then runs the main
 * looper, so the toast and finish work are done before the asserts.
 */
package com.velvolix.casting.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.CommonActivity;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.msgactivity.MessagesTest;
import com.velvolix.casting.msgactivity.MsgActivity;
import com.velvolix.casting.setactivity.PersonActivity;

/** J3: the bottom bar between the five sections, the unread badge, back twice to leave. */
public class BottomBarTest extends JobTest {

	/**
	 * Only VISIBLE counts as a badge, so both INVISIBLE and GONE read as no badge.
	 */
	static boolean badge(Activity a) {
		return a.findViewById(R.id.txt_newmsg).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theBarMovesBetweenTheSectionsAndCarriesTheUnreadBadge() throws Exception {
		// The home screen is opened logged in, because the badge follows the unread notices of the
		// user.
		MainActivity main = AppDriver.home(true);
		// the seed's system notice is unread for user 1001, and pushed to it
		AppDriver.waitUntil("the unread badge", () -> badge(main) && MessagesTest.notices().count() == 1);

		// Play is opened on top of home: the intent targets PlayActivity and main stays alive,
		// unlike the tabs below.
		AppDriver.click(main, R.id.menu_play);
		Intent dub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), dub.getComponent().getClassName());
		assertFalse(main.isFinishing());

		// Every other tab finishes the screen it was tapped on, so each later screen must come
		// from AppDriver.next and not from an older reference.
		AppDriver.click(main, R.id.menu_hot);
		assertTrue(main.isFinishing());
		HotActivity hot = AppDriver.next(HotActivity.class);
		// The badge is still shown on Hot because the notice has not been opened yet.
		assertTrue(badge(hot));
		AppDriver.click(hot, R.id.menu_msg);
		MsgActivity msg = AppDriver.next(MsgActivity.class);
		// the notice is read now: the badge is gone from the other sections
		AppDriver.click(msg, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		assertFalse(badge(me));
		AppDriver.click(me, R.id.menu_main);
		MainActivity again = AppDriver.next(MainActivity.class);
		// The badge is checked only after the new home list has rows, so its loading has run
		// before the test asserts that there is no badge.
		AppDriver.waitUntil("the home list", () -> HomeListsTest.rows(HomeListsTest.tab(again, 0)) > 0);
		assertFalse(badge(again));
	}

	@Test
	public void backOnceWarnsAndBackTwiceLeavesTheApp() throws Exception {
		// The exit path does not depend on login, so a logged-out home is enough.
		MainActivity main = AppDriver.home(false);
		// The first press only shows the toast and keeps the activity.
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// The second press finishes the screen, starts the launcher's home intent and kills the
		// app's own process, which ShadowProcess records.
		back(main);
		assertTrue(main.isFinishing());
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** CommonActivity's own bar, on a screen fresh from creation: the second tab opens Hot, the fourth Me. */
	@Test
	public void theCommonBarsSecondAndFourthTabsOpenTheirScreens() throws Exception {
		// setup() takes the activity through create, start and resume, so the touch listeners are
		// wired before they are read.
		CommonActivity bar = Robolectric.buildActivity(CommonActivity.class).setup().get();
		View.OnTouchListener hot = bar.viewHot;
		// The listener is called directly with a DOWN event at (0,0) on a bare View, which skips
		// hit testing in a real bar.
		hot.onTouch(new View(bar), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(HotActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// A new instance is built so that the fourth tab is checked without any state left over
		// from the first tap.
		bar = Robolectric.buildActivity(CommonActivity.class).setup().get();
		View.OnTouchListener me = bar.viewPerson;
		me.onTouch(new View(bar), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(PersonActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	static void back(Activity a) {
		// Both the down and up events are sent, so a handler on either half of the press sees a
		// complete press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs the posted work, such as the toast or finish, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
