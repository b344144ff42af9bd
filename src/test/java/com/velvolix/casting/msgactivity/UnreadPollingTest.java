/*
 * Follows the unread badge on the personal tab. After login, the test waits for the seed's system
 * notice and takes the service intent the home screen started for GetPushDataService. Because
 * Robolectric does not run started services, it creates that service itself. Once polling lights
 * the badge, the three message categories are opened from the messages tab, and back on the
 * personal tab the badge must be cleared. The service is destroyed at the end.
 */
package com.velvolix.casting.msgactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.content.Intent;
import android.view.View;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.myreceiver.GetPushDataService;
import com.velvolix.casting.setactivity.PersonActivity;

/** J29: GetPushDataService polls the unread counts and the tab screens show and clear the badge. */
public class UnreadPollingTest extends JobTest {

	@Test
	public void pollingLightsTheTabBadgeAndReadingTheMessagesClearsIt() throws Exception {
		MainActivity home = AppDriver.home(true);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// the seed's system notice comes first (GetUnreadNotice and its push); the messages tab lists it as read
		AppDriver.waitUntil("system notice", () -> app.isHaSys() && MessagesTest.notices().count() == 1);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GetPushDataService.class.getName(), started.getComponent().getClassName());
		AppDriver.click(home, R.id.menu_msg);
		AppDriver.click(AppDriver.next(MsgActivity.class), R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		// Before the service runs, the badge is hidden even though the system notice is already
		// stored.
		assertEquals(View.GONE, me.findViewById(R.id.txt_newmsg).getVisibility());
		// Android runs the started service; here the host creates it
		ServiceController<GetPushDataService> service = Robolectric.buildService(GetPushDataService.class, started).create();
		// The badge turning on shows that the created service polled and handed unread counts to
		// the screen.
		AppDriver.waitUntil("badge on", () -> me.findViewById(R.id.txt_newmsg).getVisibility() == View.VISIBLE);
		AppDriver.click(me, R.id.menu_msg);
		MsgActivity tab = AppDriver.next(MsgActivity.class);
		// Each category is opened from the same tab instance; opening a category is what marks it
		// read.
		AppDriver.click(tab, R.id.layout_comment);
		AppDriver.next(NewCommentActivity.class);
		AppDriver.click(tab, R.id.layout_fans);
		AppDriver.next(NewMsgFriendActivity.class);
		AppDriver.click(tab, R.id.layout_praise);
		AppDriver.next(NewPraiseActivity.class);
		AppDriver.click(tab, R.id.menu_person);
		PersonActivity again = AppDriver.next(PersonActivity.class);
		AppDriver.waitUntil("badge off", () -> again.findViewById(R.id.txt_newmsg).getVisibility() == View.GONE);
		// The service is destroyed so that its lifecycle ends within this test.
		service.destroy();
	}
}
