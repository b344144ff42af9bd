/*
 * Covers the add-friends screens reached from the hot tab. These are suggested users with follow
 * and another batch, phone contacts matched against registered numbers, and Weibo friends once a
 * Weibo account is bound. Contacts is a content provider registered under the contacts authority
 * that answers every query with its static rows field, so the tests using it set rows first. Some
 * tests log in as a Weibo-registered account through newFriendsOfTheWeiboAccount, bind a phone
 * through the binding screen, or install client apps before binding Weibo.
 */
package com.velvolix.casting.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.account.ThirdPartyLoginTest;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.hotactivity.MobileMailActivity;
import com.velvolix.casting.hotactivity.NewFriendActivity;
import com.velvolix.casting.hotactivity.NoSinaActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.BundlingMobileActivity;

/** J26: 添加好友 — suggested users, another batch, following; phone contacts; Weibo friends. */
public class FindFriendsTest extends JobTest {

	/** The phone's contacts, as the host's contacts provider answers a phone-number query. */
	public static class Contacts extends ContentProvider {
		/**
		 * This field is static so the provider instance Robolectric creates sees the rows the test
		 * set. Nothing here resets it, so each test that registers the provider assigns it first.
		 */
		static String[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection as its columns, and each row supplies two
			// values. The projection must therefore have exactly two columns, read as name then
			// number; uri, selection and order are ignored.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				c.addRow(new Object[] { r[0], r[1] });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Only query serves data; getType and the write methods return null or 0 and store
			// nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Home → Hot → 添加好友, logged in as 1001. */
	static NewFriendActivity openNewFriend() throws Exception {
		AppDriver.click(AppDriver.home(true), R.id.menu_hot);
		AppDriver.click(AppDriver.next(HotActivity.class), R.id.new_friend);
		return AppDriver.next(NewFriendActivity.class);
	}

	/**
	 * Returns the drawable resource ID behind the icon with the given ID in a row, read from
	 * Robolectric's shadow drawable.
	 */
	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void suggestionsCanBeFollowedUntilNoneAreLeft() throws Exception {
		NewFriendActivity friends = openNewFriend();
		ListView list = friends.findViewById(R.id.list_user);
		// 1001 already follows 1002, so only 1003 is suggested
		AppDriver.waitUntil("suggestions", () -> list.getChildCount() == 1);
		assertEquals("阿强", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

		AppDriver.click(list.getChildAt(0).findViewById(R.id.image_follow));
		// The mutual-follow icon is expected because 1003 already follows 1001; the store is then
		// checked for the new Follows row.
		AppDriver.waitUntil("the row to show mutual follow",
				() -> icon(list.getChildAt(0), R.id.image_follow) == R.drawable.video_icon_followed2);
		assertTrue(FindUserTest.follows("1001", "1003"));

		// With 1003 followed, the next batch is empty, and the screen reports this by toast.
		AppDriver.click(friends, R.id.txt_change);
		AppDriver.waitUntil("an empty batch", () -> list.getChildCount() == 0);
		assertEquals("没有更多你可能感兴趣的人了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneContactsAreMatchedListedAndFollowed() throws Exception {
		// The first number matches user 1002's registered phone. The second matches nobody and
		// lands in the invite list, shown as digits only: "139 0000 0009" becomes 13900000009.
		Contacts.rows = new String[][] { { "红姐", "+86 138-0000-0002" }, { "张三", "139 0000 0009" } };
		// Registered after rows is set; the provider answers contacts queries for the rest of the
		// test.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		NewFriendActivity friends = openNewFriend();
		AppDriver.click(friends, R.id.phone_mobile);
		MobileMailActivity mail = AppDriver.next(MobileMailActivity.class);
		ListView matched = mail.findViewById(R.id.list_mobile_friend);
		ListView invite = mail.findViewById(R.id.list_mobile);
		AppDriver.waitUntil("the matched contact", () -> matched.getChildCount() == 1);
		View row = matched.getChildAt(0);
		assertEquals("小红", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("(红姐)", ((TextView) row.findViewById(R.id.txt_data)).getText().toString());
		assertEquals(1, invite.getChildCount());
		assertEquals("张三  13900000009", ((TextView) invite.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
		// The bound number for 1001 is kept in KBConfig once the contacts screen has run.
		assertEquals("13800000001", KBConfig.getBundingPhoneCantacts());

		// 1001 and 1002 follow each other: unfollowing asks first
		assertEquals(R.drawable.video_icon_followed2, icon(row, R.id.img_like));
		AppDriver.click(row.findViewById(R.id.img_like));
		// Unfollowing a mutual follow asks first; OK here confirms it.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		AppDriver.waitUntil("the row to show follow", () -> icon(matched.getChildAt(0), R.id.img_like) == R.drawable.video_icon_follow);
		assertFalse(FindUserTest.follows("1001", "1002"));

		// On an unmatched contact the icon starts an SMS intent to that number instead of a
		// follow.
		AppDriver.click(invite.getChildAt(0).findViewById(R.id.image_follow));
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:13900000009"), sms.getData());
	}

	/** 阿强 (1003) signed up with Weibo: he binds a phone number first; then his contacts are matched. */
	@Test
	public void withoutABoundPhoneTheNumberIsBoundFirst() throws Exception {
		// This contact's number is 1001's, which is matched only after 1003 has bound a phone.
		Contacts.rows = new String[][] { { "明明", "13800000001" } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AppDriver.click(newFriendsOfTheWeiboAccount(), R.id.phone_mobile);
		MobileMailActivity mail = AppDriver.next(MobileMailActivity.class);
		// No phone is bound for this account, so the bind prompt shows instead of the lists.
		assertTrue(mail.findViewById(R.id.no_bdphone).isShown());

		AppDriver.click(mail, R.id.txt_bdphone);
		// The binding screen is started for a result. The test takes that intent, drives the
		// screen itself, and hands the result code back to the contacts screen.
		Intent bind = shadowOf(mail).getNextStartedActivityForResult().intent;
		BundlingMobileActivity bundling = AppDriver.start(BundlingMobileActivity.class, bind);
		AppDriver.type(bundling, R.id.phone_number, "13800000009");
		AppDriver.click(bundling, R.id.get_identifying_code);
		// The code is read from the store once the SMS request for that number has been recorded
		// there.
		AppDriver.waitUntil("the SMS code", () -> store().lastCode("13800000009") != null);
		AppDriver.type(bundling, R.id.identifying_code, store().lastCode("13800000009"));
		AppDriver.type(bundling, R.id.et_pswd, "654321");
		AppDriver.click(bundling, R.id.finish_btn);
		AppDriver.waitUntil("the binding", bundling::isFinishing);
		// Delivering the binding screen's result code is what makes the contacts screen query
		// contacts again and match them.
		shadowOf(mail).receiveResult(bind, shadowOf(bundling).getResultCode(), null);

		ListView matched = mail.findViewById(R.id.list_mobile_friend);
		AppDriver.waitUntil("the matched contact", () -> matched.getChildCount() == 1);
		assertEquals("小明", ((TextView) matched.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
		assertEquals(R.drawable.video_icon_followed1, icon(matched.getChildAt(0), R.id.img_like));
		assertFalse(mail.findViewById(R.id.no_bdphone).isShown());
		// The newly bound number replaces the one kept before.
		assertEquals("13800000009", KBConfig.getBundingPhoneCantacts());
	}

	/** 1001 has no Weibo: the screen offers binding through the Weibo client, matches its friends with Casting users and invites the others. */
	@Test
	public void weiboFriendsOnCastingAreListedOnceWeiboIsBound() throws Exception {
		NewFriendActivity friends = openNewFriend();
		AppDriver.click(friends, R.id.sina_mobile);
		NoSinaActivity sina = AppDriver.next(NoSinaActivity.class);
		assertTrue(sina.findViewById(R.id.no_bdsina).isShown());
		assertFalse(sina.findViewById(R.id.show_phone_contacts).isShown());
		AppDriver.click(sina, R.id.txt_bdsina);
		// Without the Weibo client installed, binding stops at a toast.
		assertEquals("请安装新浪微博客户端", ShadowToast.getTextOfLatestToast());

		// Once the client apps are present, binding goes through and one friend is matched with a
		// registered user.
		ThirdPartyLoginTest.installClients();
		AppDriver.click(sina, R.id.txt_bdsina);
		ListView matched = sina.findViewById(R.id.list_mobile_friend);
		AppDriver.waitUntil("the Weibo friend on Casting", () -> matched.getChildCount() == 1);
		assertEquals("阿强", ((TextView) matched.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
		// The bound Weibo ID is saved on user 1001 in the store.
		assertEquals("5012345678", store().user("1001").get("SinaID").getAsString());
		assertTrue(sina.findViewById(R.id.show_phone_contacts).isShown());

		// a friend not on Casting is invited through the Weibo client
		ListView others = sina.findViewById(R.id.list_mobile);
		// A friend not on the app is invited by a send intent aimed at the Weibo client package,
		// its text mentioning that friend.
		AppDriver.click(others.getChildAt(0).findViewById(R.id.image_follow));
		Intent invite = shadowOf(sina).getNextStartedActivity();
		assertEquals("com.sina.weibo", invite.getPackage());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT), invite.getStringExtra(Intent.EXTRA_TEXT).contains("@路人甲 "));
	}

	/** 阿强 (1003) signed up with Weibo, but this device holds no Weibo token: the screen asks to sign in to Weibo first. */
	@Test
	public void aWeiboAccountWithoutATokenOnTheDeviceSignsInToWeiboFirst() throws Exception {
		AppDriver.click(newFriendsOfTheWeiboAccount(), R.id.sina_mobile);
		NoSinaActivity sina = AppDriver.next(NoSinaActivity.class);
		assertTrue(sina.findViewById(R.id.no_bdsina).isShown());

		ThirdPartyLoginTest.installClients();
		AppDriver.click(sina, R.id.txt_bdsina);
		ListView others = sina.findViewById(R.id.list_mobile);
		// Signing in through the client fills the invite list with two friends, after which the
		// bind prompt hides.
		AppDriver.waitUntil("the Weibo friends to invite", () -> others.getChildCount() == 2);
		assertTrue(sina.findViewById(R.id.show_phone_contacts).isShown());
		assertFalse(sina.findViewById(R.id.no_bdsina).isShown());
	}

	/** 阿强 (1003), who signed up with Weibo, starts the app logged in and opens 新朋友 from the hot tab. */
	private static NewFriendActivity newFriendsOfTheWeiboAccount() throws Exception {
		// Setting the first-install flag, user ID, password and user type in KBConfig before
		// launch makes the app start already logged in as this account.
		KBConfig.setFirstInstall("1");
		KBConfig.setUserId("2719384756");
		KBConfig.setUserPsw("123456");
		KBConfig.setUserType("1");
		AppDriver.launch();
		AppDriver.click(AppDriver.next(MainActivity.class), R.id.menu_hot);
		AppDriver.click(AppDriver.next(HotActivity.class), R.id.new_friend);
		return AppDriver.next(NewFriendActivity.class);
	}
}
