/*
 * Tests the messages tab and its three lists (new comments, new fans, new praise) against the
 * seeded store, logged in as user 1001. Most tests start home, build the list activity directly
 * through open, wait for rows, and inspect them through the helpers. rows unwraps the
 * header-wrapped adapter, row idles the main looper and maps a data position to a visible child,
 * and text and icon read a row's text or drawable resource. notices opens the app's local message
 * database so tests can count stored notices, across a restart and against a broadcast lacking the
 * app's permission.
 */
package com.velvolix.casting.msgactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.setactivity.SettingActivity;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.OrderDao;

/** J28: the messages tab and its three lists. */
public class MessagesTest extends JobTest {

	@Test
	public void messagesTabShowsUnreadCountsAndTheServersNoticesPushedOnce() throws Exception {
		// Notice 8 joins the one already in the seed, so two are expected once the push reaches
		// the home screen.
		JsonObject notice = new JsonObject();
		notice.addProperty("ID", "8");
		notice.addProperty("Title", "周末配音活动");
		notice.addProperty("ActionType", "1");
		store().insert("Notices", notice);
		MainActivity home = AppDriver.home(true);
		// the push service hands the server's notices (the seed's and this one) to the home screen, which stores them
		AppDriver.waitUntil("the pushed notices", () -> notices().count() == 2);
		// Three seconds of wall-clock time give later pushes a chance to arrive, so a duplicate
		// would show up in the counts below.
		long later = System.currentTimeMillis() + 3000;
		AppDriver.waitUntil("later pushes", () -> System.currentTimeMillis() > later);
		AppDriver.click(home, R.id.menu_msg);
		MsgActivity msg = AppDriver.next(MsgActivity.class);
		// Counts are filled in asynchronously; the comment badge becoming visible is the sign that
		// they arrived.
		AppDriver.waitUntil("unread counts", () -> msg.findViewById(R.id.txt_comment_count).getVisibility() == View.VISIBLE);
		assertEquals("2", AppDriver.text(msg, R.id.txt_comment_count));
		assertEquals("2", AppDriver.text(msg, R.id.txt_fans_count));
		assertEquals("2", AppDriver.text(msg, R.id.txt_praise_count));
		ListView list = (ListView) msg.findViewById(R.id.list_notice);
		assertEquals(2, list.getAdapter().getCount());
		// The order of the two notices is not fixed, so both items are joined and searched for the
		// new title.
		String titles = list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1);
		assertTrue(titles, titles.contains("周末配音活动"));

		// started again: nothing is pushed twice
		AppDriver.home(true);
		// The same three-second wait after starting again; the count staying at two shows that
		// pushed notices are not stored twice.
		long again = System.currentTimeMillis() + 3000;
		AppDriver.waitUntil("pushes after the restart", () -> System.currentTimeMillis() > again);
		assertEquals(2, notices().count());
	}

	/** Finds 3, 4: the screens that store notices take the message action only under the app's own permission. */
	@Test
	public void aMessageBroadcastWithoutTheAppsPermissionIsNotStored() throws Exception {
		MainActivity home = AppDriver.home(true);
		// The seed's single notice is awaited first, so the count of one checked below is a
		// settled baseline.
		AppDriver.waitUntil("the seed's notice", () -> notices().count() == 1);
		AppDriver.click(home, R.id.menu_hot);
		AppDriver.click(AppDriver.next(HotActivity.class), R.id.menu_person);
		AppDriver.next(PersonActivity.class);
		// Robolectric's every sender is this app and counts as holding what its package requests: with the
		// permission taken off, the app stands for another one, which does not hold it
		PackageInfo pkg = shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName());
		// Only the one permission string is replaced; the array keeps its length and the other
		// entries.
		pkg.requestedPermissions = Arrays.stream(pkg.requestedPermissions)
				.map(p -> p.equals(com.velvolix.casting.Manifest.permission.JPUSH_MESSAGE) ? "other.app.PERMISSION" : p).toArray(String[]::new);
		Intent other = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		// The message carries a well-formed notice with ID 77, so only the permission check can
		// keep it out of the database.
		other.putExtra("message", "{\"MsgType\":\"1\",\"Info\":[{\"ActionType\":\"1\",\"ID\":\"77\",\"Title\":\"中奖通知\"}]}");
		RuntimeEnvironment.getApplication().sendBroadcast(other);
		// Idling the main looper delivers the broadcast before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notices().count());
	}

	/**
	 * Each call opens the app's message database by name through greenDAO's dev helper. The
	 * returned DAO reads the rows the app writes.
	 */
	public static OrderDao notices() {
		return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "message-db", null)
				.getWritableDatabase()).newSession().getOrderDao();
	}

	@Test
	public void loggedOutMessagesTabAsksToLogIn() throws Exception {
		AppDriver.click(AppDriver.home(false), R.id.menu_msg);
		MsgActivity msg = AppDriver.next(MsgActivity.class);
		// Logged out, the counts stay hidden and tapping a category opens login instead of the
		// list.
		assertEquals(View.GONE, msg.findViewById(R.id.txt_comment_count).getVisibility());
		AppDriver.click(msg, R.id.layout_comment);
		AppDriver.next(Login_Dialog.class);
	}

	@Test
	public void newCommentsListOpensTheVideoDeletesACommentAndMarksRead() throws Exception {
		AppDriver.home(true);
		// The tab is built through a controller so it can be paused and resumed later to reload
		// its counts.
		ActivityController<MsgActivity> tab = open(MsgActivity.class, new Intent());
		AppDriver.click(tab.get(), R.id.layout_comment);
		NewCommentActivity comments = AppDriver.next(NewCommentActivity.class);
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.listview_comment)).getRefreshableView();
		// rows counts the wrapped adapter, so the pull-to-refresh header is not included in the 2.
		AppDriver.waitUntil("comments", () -> rows(list).getCount() == 2);
		// newest first: 1002's comment on my video 504
		assertEquals("很有创意", text(list, 0, R.id.txt_commentdata));
		// The row's top area opens an options dialog, whose check entry starts the video screen
		// with VideoID 504.
		AppDriver.click(row(list, 0).findViewById(R.id.top));
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_check));
		assertEquals("504", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("VideoID"));
		AppDriver.click(row(list, 0).findViewById(R.id.top));
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete));
		AppDriver.waitUntil("row removed", () -> rows(list).getCount() == 1);
		// Comment 9004 must be gone from the store too, not only from the list.
		assertFalse(store().table("Comments").stream().anyMatch(c -> c.get("ID").getAsString().equals("9004")));
		// the category is read now: the tab shows no comment count, the others stay
		tab.pause().resume();
		// The fans count becoming visible again marks the reload as finished; after that, only the
		// comment count is expected to stay hidden.
		AppDriver.waitUntil("counts", () -> tab.get().findViewById(R.id.txt_fans_count).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.get().findViewById(R.id.txt_comment_count).getVisibility());
	}

	@Test
	public void replyingToANewCommentOpensTheVideoInReplyModeAndPostsTheReply() throws Exception {
		AppDriver.home(true);
		// The comments list is built directly, without going through the tab.
		NewCommentActivity comments = open(NewCommentActivity.class, new Intent()).get();
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.listview_comment)).getRefreshableView();
		AppDriver.waitUntil("comments", () -> rows(list).getCount() == 2);
		// 1003 replied to my comment 9001 on video 501
		assertEquals("回复@小明:同意", text(list, 1, R.id.txt_commentdata));
		AppDriver.click(row(list, 1).findViewById(R.id.top));
		// txt_report in this dialog starts the video screen in reply mode, carrying 9002 as
		// CommentID.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_report));
		PlotActivity video = AppDriver.next(PlotActivity.class);
		assertEquals("9002", video.getIntent().getStringExtra("CommentID"));
		AppDriver.waitUntil("video loaded", () -> !AppDriver.text(video, R.id.tv_name).isEmpty());
		// the user taps into the field (Robolectric keeps the activity's focus in its shadow)
		View field = video.findViewById(R.id.et_sendmessage);
		field.requestFocus();
		shadowOf(video).setCurrentFocus(field);
		AppDriver.type(video, R.id.et_sendmessage, "谢谢");
		AppDriver.click(video, R.id.btn_send);
		// The reply must be stored with parent 9002 and with the video 501 that the parent comment
		// belongs to.
		AppDriver.waitUntil("reply stored", () -> store().table("Comments").stream()
				.anyMatch(c -> c.get("Comment").getAsString().equals("谢谢") && c.get("ParentCommentID").getAsString().equals("9002")
						&& c.get("VideoID").getAsString().equals("501")));
	}

	@Test
	public void newFansListFollowsAFanBack() throws Exception {
		AppDriver.home(true);
		NewMsgFriendActivity fans = open(NewMsgFriendActivity.class, new Intent()).get();
		ListView list = ((PullToRefreshListView) fans.findViewById(R.id.listview_friend)).getRefreshableView();
		AppDriver.waitUntil("fans", () -> rows(list).getCount() == 2);
		// newest follow first: 1003, whom I do not follow yet
		assertEquals("阿强", text(list, 0, R.id.txt_name));
		// Following back is confirmed by a Follows row from 1001 to 1003.
		AppDriver.click(row(list, 0).findViewById(R.id.image_follow));
		AppDriver.waitUntil("followed back", () -> store().table("Follows").stream()
				.anyMatch(f -> f.get("FromID").getAsString().equals("1001") && f.get("ToID").getAsString().equals("1003")));
	}

	@Test
	public void newPraiseListShowsWhoPraisedWhat() throws Exception {
		AppDriver.home(true);
		NewPraiseActivity praise = open(NewPraiseActivity.class, new Intent()).get();
		// The praise list uses the listview_comment ID.
		ListView list = ((PullToRefreshListView) praise.findViewById(R.id.listview_comment)).getRefreshableView();
		AppDriver.waitUntil("praises", () -> rows(list).getCount() == 2);
		assertEquals("小红", text(list, 0, R.id.txt_name));
		assertEquals("阿强", text(list, 1, R.id.txt_name));
	}

	/** The lists stay open while the user logs out in the settings; a pull-down then gets "please log in" and empties them. */
	@Test
	public void aRefreshAfterLoggingOutEmptiesTheLists() throws Exception {
		MainActivity home = AppDriver.home(true);
		// All three lists are opened and stay alive while the logout runs on other screens.
		PullToRefreshListView[] lists = {
				(PullToRefreshListView) open(NewCommentActivity.class, new Intent()).get().findViewById(R.id.listview_comment),
				(PullToRefreshListView) open(NewMsgFriendActivity.class, new Intent()).get().findViewById(R.id.listview_friend),
				(PullToRefreshListView) open(NewPraiseActivity.class, new Intent()).get().findViewById(R.id.listview_comment) };
		for (PullToRefreshListView ptr : lists) {
			AppDriver.waitUntil("rows", () -> rows(ptr.getRefreshableView()).getCount() == 2);
		}
		AppDriver.click(home, R.id.menu_person);
		AppDriver.click(AppDriver.next(PersonActivity.class), R.id.setting);
		AppDriver.click(AppDriver.next(SettingActivity.class), R.id.quit);
		// Confirming the dialog starts the logout; the toast marks it done.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		AppDriver.waitUntil("the logout", () -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
		for (PullToRefreshListView ptr : lists) {
			ListView list = ptr.getRefreshableView();
			boolean[] told = { false }; // what the list view hears from its adapter
			// The observer is registered on the wrapped adapter, so it hears the change
			// notification from the list's own data.
			rows(list).registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					told[0] = true;
				}
			});
			AppDriver.pull(ptr, true);
			// Waiting for both an empty adapter and the end of refreshing keeps the next list's
			// pull from overlapping this one.
			AppDriver.waitUntil("the refresh", () -> rows(list).getCount() == 0 && !ptr.isRefreshing());
			assertTrue("the list view is told that its rows are gone", told[0]);
		}
	}

	/** A second follow icon is tapped before the first reply comes: each reply goes to its own row. */
	@Test
	public void twoFollowTapsInQuickSuccessionUpdateTheirOwnRows() throws Exception {
		AppDriver.home(true);
		NewMsgFriendActivity fans = open(NewMsgFriendActivity.class, new Intent()).get();
		ListView list = ((PullToRefreshListView) fans.findViewById(R.id.listview_friend)).getRefreshableView();
		AppDriver.waitUntil("fans", () -> rows(list).getCount() == 2);
		// Row 0 (1003) starts unfollowed and row 1 (1002) starts followed, so each tap flips the
		// opposite state.
		assertEquals(R.drawable.video_icon_follow, icon(row(list, 0)));
		assertEquals(R.drawable.video_icon_followed2, icon(row(list, 1)));
		synchronized (store()) { // the server answers neither request until both are sent
			AppDriver.click(row(list, 0).findViewById(R.id.image_follow)); // 1003: follow back
			AppDriver.click(row(list, 1).findViewById(R.id.image_follow)); // 1002: unfollow, once confirmed
			// Unfollowing asks for confirmation, so its OK is pressed inside the same lock, before
			// either reply can come.
			AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		}
		// the replies come in either order: 1003's row shows followed, 1002's row follow
		AppDriver.waitUntil("both replies, each on its row", () -> icon(row(list, 0)) == R.drawable.video_icon_followed2
				&& icon(row(list, 1)) == R.drawable.video_icon_follow);
	}

	/**
	 * Returns the drawable resource ID the follow icon was created from, read through
	 * Robolectric's shadow drawable.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.image_follow)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Points the intent at cls and runs setup, taking the activity through create, start and
	 * resume to visible on the test's thread.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A ListView with header views wraps its adapter in HeaderViewListAdapter. Unwrapping
		// gives counts and observers on the data alone, so a refresh header plus two items counts
		// as 2, not 3.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int position) {
		// Idling the main looper first lets pending layout and adapter updates settle, so the
		// children reflect the data.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Turns a data position into a child index. With one header and first visible position 0,
		// data position 1 is child 2. A row that is not laid out gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}
}
