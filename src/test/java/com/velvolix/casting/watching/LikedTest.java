/*
 * Tests the liked-videos grid reached from the Me tab. Logged in, it lists the user's two liked
 * videos newest first, and tapping a cover opens PlotActivity for that video, whose page is then
 * loaded. Logged out, the row starts the login dialog instead.
 */
package com.velvolix.casting.watching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.setactivity.LikedPlayActivity;
import com.velvolix.casting.setactivity.PersonActivity;

/** J24: the videos one has liked, from the Me tab. */
public class LikedTest extends JobTest {

	@Test
	public void likedVideosNewestFirstAndACellOpensTheVideo() throws Exception {
		AppDriver.click(AppDriver.home(true), R.id.menu_person);
		AppDriver.click(AppDriver.next(PersonActivity.class), R.id.liked_play);
		LikedPlayActivity liked = AppDriver.next(LikedPlayActivity.class);
		GridView grid = (GridView) liked.findViewById(R.id.listview_liked);
		// Both the adapter count and the child count are awaited, because the cells are read
		// through getChildAt and must be laid out, not only held by the adapter.
		AppDriver.waitUntil("the liked videos", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		assertEquals("早安咖啡", ((TextView) grid.getChildAt(0).findViewById(R.id.left_play_name)).getText().toString());
		assertEquals("夏日", ((TextView) grid.getChildAt(1).findViewById(R.id.left_play_name)).getText().toString());

		// The tap goes to the cover view image_left inside cell 1, the cell of video 501.
		AppDriver.click(grid.getChildAt(1).findViewById(R.id.image_left));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlotActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("501", open.getStringExtra("VideoID"));
		// The captured intent is started by hand so the test can also check the page it leads to,
		// whose tv_name shows the owner's name.
		PlotActivity plot = AppDriver.start(PlotActivity.class, open);
		AppDriver.waitUntil("the video's page", () -> "小红".equals(AppDriver.text(plot, R.id.tv_name)));
	}

	@Test
	public void anonymousUsersAreAskedToLogIn() throws Exception {
		AppDriver.click(AppDriver.home(false), R.id.menu_person);
		AppDriver.click(AppDriver.next(PersonActivity.class), R.id.liked_play);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Login_Dialog.class.getName(), i.getComponent().getClassName());
	}
}
