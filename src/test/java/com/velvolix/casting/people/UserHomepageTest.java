/*
 * Exercises UserMainActivity, the homepage screen, both for the logged-in user 1001 and for other
 * users. ownPage reaches the user's own page through the Me screen's counters, while
 * FindUserTest.openSearch or other(...) reach another user's page. Tests seed the shared store
 * with users and follows before opening screens. Because replies arrive asynchronously, they wait
 * on views with AppDriver.waitUntil. The helpers read row names, the resource ids of drawables
 * through Robolectric shadows, and a section's title/value rows. pullUp scrolls to the bottom and
 * pulls to ask for the next page of a list.
 */
package com.velvolix.casting.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.FindActivity;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.data.UserFriendData;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.setactivity.ImageViewPaperActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.setactivity.EditProfileTest;
import com.velvolix.casting.setactivity.ProfessionalDataActivity;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.view.CustomScrollView;
import com.velvolix.casting.view.JazzyViewPager;

/** J27: a user's homepage (UserMainActivity) and the screens it opens. */
public class UserHomepageTest extends JobTest {

	/** Me → one of the summary counters (layout_show, layout_focus or layout_fans) → own homepage. */
	static UserMainActivity ownPage(int counter) throws Exception {
		AppDriver.click(AppDriver.home(true), R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		AppDriver.click(me, counter);
		UserMainActivity page = AppDriver.next(UserMainActivity.class);
		// Waiting for the user's own name ensures the profile reply has been applied before the
		// caller reads any counter or list.
		AppDriver.waitUntil("own profile", () -> AppDriver.text(page, R.id.txt_username).equals("小明"));
		return page;
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.txt_name)).getText().toString();
	}

	static int icon(ImageView v) {
		// Robolectric records which resource a drawable was created from, so comparing the result
		// with R.drawable ids tells which follow state the icon shows.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** A user's pull up at the bottom of the page (for the next page). */
	static void pullUp(UserMainActivity page) {
		CustomScrollView pull = page.findViewById(R.id.pull_usermain);
		ScrollView sv = pull.getRefreshableView();
		// The pull is made from the end of the content, so the scroll view is first moved down by
		// the content's full height.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		AppDriver.pull(pull, false);
	}

	@Test
	public void othersPageShowsProfileCoverAndWorksAndUnfollows() throws Exception {
		UserMainActivity own = ownPage(R.id.layout_focus);
		ListView following = own.findViewById(R.id.list_fucos);
		AppDriver.waitUntil("own following list", () -> following.getChildCount() == 1);
		// The list's single row is tapped on its top area, which opens that user's page.
		AppDriver.click(following.getChildAt(0).findViewById(R.id.top));
		UserMainActivity page = AppDriver.next(UserMainActivity.class);
		AppDriver.waitUntil("小红's profile", () -> AppDriver.text(page, R.id.txt_username).equals("小红"));
		assertEquals("上海-徐汇区 狮子座", AppDriver.text(page, R.id.txt_useraddr));
		assertEquals("代表作《小心陷阱》", AppDriver.text(page, R.id.txt_magnumopus));
		// The three counters reflect the seeded data for user 1002.
		assertEquals("2", AppDriver.text(page, R.id.txt_video_count));
		assertEquals("1", AppDriver.text(page, R.id.txt_focus_count));
		assertEquals("2", AppDriver.text(page, R.id.txt_friend_count));
		// On another user's page the edit button stays hidden.
		assertFalse(page.findViewById(R.id.edit_user).isShown());

		// the cover behind the profile is the avatar, fetched and blurred
		View cover = page.findViewById(R.id.layout_cover2);
		AppDriver.waitUntil("the blurred cover", () -> cover.getBackground() instanceof BitmapDrawable);
		// The avatar fetched for the cover is also kept on disk in IMAG_PATH.
		assertTrue(new File(BaseApplication.IMAG_PATH, "user_1002.png").exists());

		AdapterView<?> works = page.findViewById(R.id.list_video);
		AppDriver.waitUntil("the works", () -> works.getChildCount() == 2);
		assertEquals("小心陷阱", name(works.getChildAt(0)));
		AppDriver.click(works.getChildAt(0).findViewById(R.id.image));
		// Tapping a work's image starts PlotActivity. The test reads the started intent from the
		// application shadow instead of driving that screen, and checks that it carries the
		// video's id.
		Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlotActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals("503", watch.getStringExtra("VideoID"));

		ImageView follow = page.findViewById(R.id.image_follow);
		// The seed has 1001 and 1002 following each other, so the button starts in the mutual
		// state.
		assertEquals(R.drawable.video_icon_followed2, icon(follow));
		AppDriver.click(follow);
		// The unfollow goes through only after the confirmation dialog's OK.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		AppDriver.waitUntil("the follow button", () -> icon(follow) == R.drawable.video_icon_follow);
		assertFalse(FindUserTest.follows("1001", "1002"));
	}

	/** M14: pulling up appends the next page of fans; an empty page keeps them. Following back counts. */
	@Test
	public void fansArePagedOnPullUpAndCanBeFollowedBack() throws Exception {
		// Adds users 2001 to 2021, each following 1001. Together with the 2 seeded fans that makes
		// 23, more than one 20-row page.
		for (int i = 1; i <= 21; i++) {
			String id = String.valueOf(2000 + i);
			JsonObject u = new JsonObject();
			u.addProperty("UserID", id);
			u.addProperty("UserName", "粉丝" + i);
			store().insert("Users", u);
			JsonObject f = new JsonObject();
			f.addProperty("FromID", id);
			f.addProperty("ToID", "1001");
			store().insert("Follows", f);
		}
		UserMainActivity page = ownPage(R.id.layout_fans);
		ListView fans = page.findViewById(R.id.list_fans);
		// The first page holds 20 rows, and the last inserted fan, 2021, heads it.
		AppDriver.waitUntil("the first page of fans", () -> fans.getChildCount() == 20);
		assertEquals("粉丝21", name(fans.getChildAt(0)));

		pullUp(page);
		// The second page appends the remaining 3 rows (fan 2001 and the 2 seeded fans) without
		// reloading the first page, so row 0 is unchanged and row 21 is a seeded fan.
		AppDriver.waitUntil("the second page", () -> fans.getChildCount() == 23);
		assertEquals("粉丝21", name(fans.getChildAt(0)));
		assertEquals("阿强", name(fans.getChildAt(21)));

		pullUp(page);
		// A third pull gets an empty page: the screen toasts that there are no more fans and keeps
		// all 23 rows.
		AppDriver.waitUntil("the end of the list", () -> "没有更多粉丝".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(23, fans.getChildCount());

		// Following back fan 2021 raises the user's own following counter from 1 to 2 and turns
		// that row's icon to the mutual state.
		AppDriver.click(fans.getChildAt(0).findViewById(R.id.image_follow));
		AppDriver.waitUntil("the following count", () -> AppDriver.text(page, R.id.txt_focus_count).equals("2"));
		assertTrue(FindUserTest.follows("1001", "2021"));
		assertEquals(R.drawable.video_icon_followed2, icon(fans.getChildAt(0).findViewById(R.id.image_follow)));
	}

	/** M15: switching 关注 / 粉丝 before the first reply keeps each list to its own users. */
	@Test
	public void switchingTabsQuicklyKeepsFollowingAndFansApart() throws Exception {
		UserMainActivity page = ownPage(R.id.layout_show);
		ListView following = page.findViewById(R.id.list_fucos);
		ListView fans = page.findViewById(R.id.list_fans);
		// Both tab taps come before any list reply arrives, so the replies for following and for
		// fans can come back after the switch, and each must land in its own list.
		AppDriver.click(page, R.id.layout_focus);
		AppDriver.click(page, R.id.layout_fans);
		// The seed has 2 fans and 1 followed user. A reply sent to the wrong list would change
		// these counts or the name checked below.
		AppDriver.waitUntil("the fans", () -> fans.getAdapter().getCount() == 2);
		AppDriver.waitUntil("the following", () -> following.getAdapter().getCount() == 1);
		assertEquals("小红", ((UserFriendData) following.getAdapter().getItem(0)).getUserName());
		// The tab tapped last stays shown.
		assertTrue(fans.isShown());
	}

	@Test
	public void ownerWithoutAnIntroVideoIsOfferedToRecordOne() throws Exception {
		UserMainActivity own = ownPage(R.id.relayout_user);
		// 1001 has no intro video yet
		AppDriver.click(own, R.id.layout_video_introduction);
		// User 1001 has no intro video, so tapping the intro entry opens a dialog that offers to
		// record one.
		assertEquals("您还没有上传视频介绍哦，前往录制?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_data)).getText().toString());
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		// OK starts RecordActivity with Action UserVideo and finishes the homepage.
		Intent record = shadowOf(own).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("UserVideo", record.getStringExtra("Action"));
		assertTrue(own.isFinishing());
	}

	/** 小红 has an intro video: it plays in her page, through the player. */
	@Test
	public void introVideoPlaysInThePage() throws Exception {
		FindActivity find = FindUserTest.openSearch();
		AppDriver.type(find, R.id.edit_find, "小红");
		ListView list = find.findViewById(R.id.list_main);
		AppDriver.waitUntil("小红", () -> list.getChildCount() == 1);
		AppDriver.clickRow(list, 0);
		UserMainActivity page = AppDriver.next(UserMainActivity.class);
		// The intro entry shows only once the profile reply says there is an intro video, so its
		// visibility marks that the reply has arrived.
		AppDriver.waitUntil("小红's profile", () -> page.findViewById(R.id.layout_video_introduction).isShown());
		AppDriver.click(page, R.id.layout_video_introduction);
		assertTrue(page.findViewById(R.id.frame_video_show).isShown());
		// Playback counts as started once the progress bar has a positive maximum and the loading
		// indicator is hidden.
		AppDriver.waitUntil("the video to play", () -> ((ProgressBar) page.findViewById(R.id.progressBar_time)).getMax() > 0
				&& !page.findViewById(R.id.pro_video).isShown());
	}

	@Test
	public void professionalProfileShowsFieldsAndPhotosInTheViewer() throws Exception {
		JsonObject u = new JsonObject();
		// Seeds a certified user 1010, with an empty Address and two photo names, for the
		// professional profile to show.
		for (String[] kv : new String[][] { { "UserID", "1010" }, { "UserName", "小丽" }, { "Sex", "1" }, { "Birthday", "1998-01-10" },
				{ "Address", "" }, { "IsCertification", "1" }, { "CertificationInstructions", "演员" }, { "Height", "170" },
				{ "Email", "xiaoli@example.com" }, { "AgentTelephone", "13900000010" }, { "Visibility", "32" },
				{ "Images", "life_1001_1.jpg|life_1001_2.jpg" } }) {
			u.addProperty(kv[0], kv[1]);
		}
		store().insert("Users", u);
		FindActivity find = FindUserTest.openSearch();
		AppDriver.type(find, R.id.edit_find, "小丽");
		ListView list = find.findViewById(R.id.list_main);
		AppDriver.waitUntil("小丽", () -> list.getChildCount() == 1);
		AppDriver.clickRow(list, 0);
		UserMainActivity page = AppDriver.next(UserMainActivity.class);
		// The profession entry appears for a certified user, so its visibility marks the profile's
		// arrival.
		AppDriver.waitUntil("the certified profile", () -> page.findViewById(R.id.layout_profession).isShown());
		AppDriver.click(page, R.id.layout_profession);

		ProfessionalDataActivity pro = AppDriver.next(ProfessionalDataActivity.class);
		AppDriver.waitUntil("the profile", () -> AppDriver.text(pro, R.id.txt_name).equals("小丽"));
		assertEquals("女", AppDriver.text(pro, R.id.txt_sex));
		// The birthday is shown as a zodiac sign rather than a date, and the empty Address as 未填写.
		assertEquals("魔羯座", AppDriver.text(pro, R.id.txt_birthday));
		assertEquals("未填写", AppDriver.text(pro, R.id.txt_address));
		// texts keeps only rows that have both a title and a data view, so this is the whole body
		// section as shown.
		assertEquals("身高 170CM", texts(pro.findViewById(R.id.layout_psdata)));
		// the agent's phone is for certified viewers only
		assertEquals("邮箱 xiaoli@example.com", texts(pro.findViewById(R.id.layout_contact)));
		// Viewing another user's professional profile hides the edit button.
		assertFalse(pro.findViewById(R.id.edit_btn).isShown());

		AdapterView<?> photos = pro.findViewById(R.id.images);
		AppDriver.waitUntil("the photos", () -> photos.getChildCount() == 2);
		// Tapping the second photo opens the viewer at pager index 1, which is shown as 2/2. The
		// counter is 1-based while the pager is 0-based.
		AppDriver.click(photos.getChildAt(1).findViewById(R.id.image));
		ImageViewPaperActivity viewer = AppDriver.next(ImageViewPaperActivity.class);
		JazzyViewPager pager = viewer.findViewById(R.id.index_product_images_container);
		assertEquals("2/2", AppDriver.text(viewer, R.id.txt_index));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals("1/2", AppDriver.text(viewer, R.id.txt_index));
		// A tap on the current page's view closes the viewer.
		AppDriver.click(pager.findViewFromObject(0));
		assertTrue(viewer.isFinishing());
	}

	/** M: a wide, short avatar still makes the blurred cover (cut to the height it has). */
	@Test
	public void aWideShortAvatarMakesTheCover() throws Exception {
		// Writes a blank 400×20 PNG into the server's image folder (the stubserver.data property,
		// else target/server-data), so the avatar is far wider than it is tall.
		ImageIO.write(new BufferedImage(400, 20, BufferedImage.TYPE_INT_RGB), "png",
				new File(System.getProperty("stubserver.data", "target/server-data"), "image/wide_1010.png"));
		JsonObject u = new JsonObject();
		u.addProperty("UserID", "1010");
		u.addProperty("UserName", "小宽");
		u.addProperty("Photo", "wide_1010.png");
		store().insert("Users", u);
		AppDriver.home(true);
		// The other user's page is started directly from an intent, after the same home(true) call
		// that ownPage makes.
		UserMainActivity page = AppDriver.start(UserMainActivity.class, other("1010"));
		AppDriver.waitUntil("the avatar", () -> new File(BaseApplication.IMAG_PATH, "wide_1010.png").exists());
		View cover = page.findViewById(R.id.layout_cover2);
		AppDriver.waitUntil("the blurred cover", () -> cover.getBackground() instanceof BitmapDrawable);
	}

	/** M: the follow button tapped before the profile has come does nothing yet. */
	@Test
	public void followTappedBeforeTheProfileHasComeDoesNothingYet() throws Exception {
		AppDriver.home(true);
		// GetUserInfo is made unreachable, so the profile never arrives. The seed already has 1001
		// following 1002, and that row must still be there after the tap.
		EditProfileTest.unreachable("GetUserInfo");
		UserMainActivity page = AppDriver.start(UserMainActivity.class, other("1002"));
		AppDriver.click(page, R.id.image_follow);
		assertTrue(FindUserTest.follows("1001", "1002"));
	}

	/** M: a fan or a followed user whose row came without a follow status shows 关注, and a tap follows. */
	@Test
	public void rowsWithoutAFollowStatusFollowOnATap() throws Exception {
		JsonObject u = new JsonObject();
		u.addProperty("UserID", "1010");
		u.addProperty("UserName", "小新");
		store().insert("Users", u);
		UserMainActivity page = ownPage(R.id.layout_fans);
		ListView fans = page.findViewById(R.id.list_fans);
		AppDriver.waitUntil("the fans", () -> fans.getChildCount() == 2);
		// getResult is handed a reply built by withoutStatus. The second argument, 3 here and 2
		// for the following list below, picks the list the reply goes into, and the new row has no
		// FocusStatu.
		page.getResult(withoutStatus("1003", "阿强"), 3);
		AppDriver.waitUntil("the row", () -> fans.getChildCount() == 3);
		// The added third row has no follow status, and a tap on its icon follows that user.
		AppDriver.click(fans.getChildAt(2).findViewById(R.id.image_follow));
		AppDriver.waitUntil("the follow", () -> FindUserTest.follows("1001", "1003"));

		AppDriver.click(page, R.id.layout_focus);
		ListView following = page.findViewById(R.id.list_fucos);
		AppDriver.waitUntil("the following", () -> following.getChildCount() == 2);
		page.getResult(withoutStatus("1010", "小新"), 2);
		AppDriver.waitUntil("the row", () -> following.getChildCount() == 3);
		AppDriver.click(following.getChildAt(2).findViewById(R.id.image_follow));
		AppDriver.waitUntil("the follow", () -> FindUserTest.follows("1001", "1010"));
	}

	/** A page of GetUserFriend with one user whose FocusStatu is missing. */
	static String withoutStatus(String id, String name) {
		// The reply has Result "0", an empty Message, and one Info entry with only UserID and
		// UserName. The id and name are inserted as they are, so they must not contain quotes or
		// backslashes.
		return "{\"Result\":\"0\",\"Message\":\"\",\"Info\":[{\"UserID\":\"" + id + "\",\"UserName\":\"" + name + "\"}]}";
	}

	/** Another user's homepage, as a tap on that user opens it. */
	static Intent other(String userId) {
		// The UserID extra selects whose homepage UserMainActivity shows.
		return new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class).putExtra("UserID", userId);
	}

	/** The texts of the rows added to a section, "title value" each, joined by "; ". */
	static String texts(ViewGroup section) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < section.getChildCount(); i++) {
			View row = section.getChildAt(i);
			TextView title = row.findViewById(R.id.txt_title), data = row.findViewById(R.id.txt_data);
			// Rows missing either text view are skipped. Each kept row gives "title value", and ";
			// " goes before every row but the first: rows (A, 1) and (B, 2) give "A 1; B 2", and
			// no rows give an empty string.
			if (title != null && data != null) {
				sb.append(sb.length() == 0 ? "" : "; ").append(title.getText()).append(' ').append(data.getText());
			}
		}
		return sb.toString();
	}
}
