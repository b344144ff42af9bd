/*
 * Tests the account settings by walking the real screens from MainActivity: the Me tab, then the
 * settings screen, then the accounts screen. Each test checks both the app's saved state and the
 * rows in the stub server's store. The helpers chain that navigation, fill in the phone screen and
 * wait for it to finish, and pass a finished screen's result back by hand with receiveResult.
 * Confirmation dialogs are answered through the dialog shown last, so confirm has to follow the
 * tap that opened one.
 */
package com.velvolix.casting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.BundlingMobileActivity;
import com.velvolix.casting.setactivity.ModifyPwdActivity;
import com.velvolix.casting.setactivity.MyCodeActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.setactivity.SettingActivity;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.wxapi.WXEntryActivity;

/** J11: log out, change the password, bind or change the phone, bind and unbind Weibo, WeChat and QQ. */
public class AccountSettingsTest extends JobTest {

	/**
	 * Reaches settings through the Me tab's settings row; it is package-visible so other account
	 * tests can reuse the same path.
	 */
	static SettingActivity settings(MainActivity main) {
		AppDriver.click(main, R.id.menu_person);
		AppDriver.click(AppDriver.next(PersonActivity.class), R.id.setting);
		return AppDriver.next(SettingActivity.class);
	}

	private static MyCodeActivity accounts(MainActivity main) {
		AppDriver.click(settings(main), R.id.my_code);
		return AppDriver.next(MyCodeActivity.class);
	}

	/** The saved account of seed user 1003, who signed up through Weibo, as LoadActivity logs it in. */
	private static MainActivity homeAsWeiboUser() throws Exception {
		// User type "1" with the Weibo id as user id, where other tests save type "0" and a phone
		// number, so the silent login at start goes out as a Weibo login.
		KBConfig.setFirstInstall("1");
		KBConfig.setUserId("2719384756");
		KBConfig.setUserPsw("123456");
		KBConfig.setUserType("1");
		AppDriver.launch();
		return AppDriver.next(MainActivity.class);
	}

	/** On the phone screen: a new number, its SMS code (and the password when binding), then done. */
	private static void newPhone(BundlingMobileActivity screen, String phone, String pwd) {
		AppDriver.type(screen, R.id.phone_number, phone);
		AppDriver.click(screen, R.id.get_identifying_code);
		// The server keeps the last code sent for each phone; polling it waits for the
		// asynchronous SMS request instead of assuming it has already returned.
		AppDriver.waitUntil("the SMS code", () -> store().lastCode(phone) != null);
		AppDriver.type(screen, R.id.identifying_code, store().lastCode(phone));
		if (pwd != null) {
			AppDriver.type(screen, R.id.et_pswd, pwd);
		}
		AppDriver.click(screen, R.id.finish_btn);
		// The screen finishes only once the server has accepted the number, so finishing marks the
		// save.
		AppDriver.waitUntil("the phone to be saved", screen::isFinishing);
	}

	/** The host hands the finished screen's result to the one that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		// Feeds the finished screen's result code and intent to the caller's onActivityResult,
		// matched by the intent the finished screen was started with.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static void confirm() {
		// Uses the dialog shown last, so this must come straight after the tap that opened it.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
	}

	@Test
	public void loggingOutEndsTheSessionAndForgetsTheSavedAccount() throws Exception {
		SettingActivity settings = settings(AppDriver.home(true));
		// Logging in on the way home leaves exactly one session row on the server, and logging out
		// must remove it.
		assertEquals(1, store().table("Sessions").size());
		AppDriver.click(settings, R.id.quit);
		confirm();
		// Logout makes a server round trip, so the test waits for the toast instead of reading it
		// at once.
		AppDriver.waitUntil("the logout", () -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, store().table("Sessions").size());
		assertEquals("", KBConfig.getUserId());
		assertTrue(((BaseApplication) RuntimeEnvironment.getApplication()).getIsFirstLogin());
		// A second tap, now logged out, is answered locally and the toast is read without a wait.
		AppDriver.click(settings, R.id.quit);
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePasswordIsChangedAfterTheOldOneIsChecked() throws Exception {
		MyCodeActivity accounts = accounts(AppDriver.home(true));
		AppDriver.click(accounts, R.id.relayout_pwd);
		// The old-password check is a single dialog that stays open after a wrong entry, so its
		// field is set twice, first wrong and then right.
		Dialog check = ShadowDialog.getLatestDialog();
		((TextView) check.findViewById(R.id.et_pwd)).setText("12345678");
		confirm();
		assertEquals("输入的原密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		((TextView) check.findViewById(R.id.et_pwd)).setText("123456");
		confirm();
		ModifyPwdActivity modify = AppDriver.next(ModifyPwdActivity.class);
		AppDriver.type(modify, R.id.input_passw, "newpass1");
		AppDriver.click(modify, R.id.finish_btn);
		AppDriver.waitUntil("the new password", modify::isFinishing);
		assertEquals(Md5Cipher.encrypt("newpass1"), KBConfig.getUserPsw());
		// A Credentials row pairs a login name with its MD5 password; the phone account's row must
		// hold the new hash, not only the local preferences.
		JsonObject cred = store().table("Credentials").stream()
				.filter(c -> c.get("LoginName").getAsString().equals("13800000001")).findFirst().get();
		assertEquals(Md5Cipher.encrypt("newpass1"), cred.get("Pwd").getAsString());
	}

	@Test
	public void thePhoneIsChangedWithTheNewNumbersSmsCode() throws Exception {
		MyCodeActivity accounts = accounts(AppDriver.home(true));
		assertEquals("更换手机号", AppDriver.text(accounts, R.id.txt_bundlingphone));
		AppDriver.click(accounts, R.id.txt_bundlingphone);
		BundlingMobileActivity change = AppDriver.next(BundlingMobileActivity.class);
		assertEquals("13800000001", AppDriver.text(change, R.id.phone));
		// A null password: changing the number types none, while binding one does.
		newPhone(change, "13900000123", null);
		// The accounts screen updates its number only when the phone screen's result reaches it.
		returnResult(accounts, change);
		assertTrue(AppDriver.text(accounts, R.id.txt_phonenum).contains("13900000123"));
		assertEquals("13900000123", store().user("1001").get("Telephone").getAsString());
		assertEquals("1001", store().userIdOf("0", "13900000123"));
	}

	@Test
	public void aWeiboOnlyAccountBindsAPhoneBeforeWeiboCanBeUnbound() throws Exception {
		MyCodeActivity accounts = accounts(homeAsWeiboUser());
		// An account with no phone login has no password row to change, so that row is hidden.
		assertEquals(View.GONE, accounts.findViewById(R.id.relayout_pwd).getVisibility());
		assertEquals("解绑", AppDriver.text(accounts, R.id.txt_bundlingsina));
		AppDriver.click(accounts, R.id.txt_bundlingsina);
		// Unbinding the only login would leave no way in, so the app offers to bind a phone first,
		// and confirming that opens the phone screen.
		confirm(); // the only way in: bind a phone first
		BundlingMobileActivity bind = AppDriver.next(BundlingMobileActivity.class);
		newPhone(bind, "13900000456", "pass4567");
		returnResult(accounts, bind);
		assertEquals("更换手机号", AppDriver.text(accounts, R.id.txt_bundlingphone));
		assertEquals("1003", store().userIdOf("0", "13900000456"));

		// With a phone bound, the same button now unbinds Weibo.
		AppDriver.click(accounts, R.id.txt_bundlingsina);
		confirm();
		AppDriver.waitUntil("the unbinding", () -> "解绑成功~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("绑定", AppDriver.text(accounts, R.id.txt_bundlingsina));
		assertEquals("", store().user("1003").get("SinaID").getAsString());
		// The Weibo id under login type "1" no longer leads to any user.
		assertEquals(null, store().userIdOf("1", "2719384756"));
	}

	/** Each client's stand-in signs in its account (5012345678); Weibo's and WeChat's names come from their web APIs. */
	@Test
	public void bindingWeiboWeChatAndQqStoresEachIdOnTheAccount() throws Exception {
		// Makes the three clients answer sign-in with account 5012345678, which each binding below
		// depends on.
		ThirdPartyLoginTest.installClients();
		MyCodeActivity accounts = accounts(AppDriver.home(true));
		bind(accounts, R.id.txt_bundlingsina, R.id.txt_sinaname, "微博用户5012345678");
		bind(accounts, R.id.txt_bundlingwx, R.id.txt_wxname, "微信用户5012345678");
		bind(accounts, R.id.txt_bundlingqq, R.id.txt_qqname, "QQ用户5012345678");
		JsonObject user = store().user("1001");
		assertEquals("5012345678", user.get("SinaID").getAsString());
		assertEquals("5012345678", user.get("WeixinID").getAsString());
		assertEquals("5012345678", user.get("QqID").getAsString());
		// Each of the three third-party login types now resolves that same id to user 1001.
		for (String loginType : new String[] { "1", "2", "3" }) {
			assertEquals("1001", store().userIdOf(loginType, "5012345678"));
		}
	}

	/** Taps the row's button, then waits for the provider's name on the row. */
	private static void bind(MyCodeActivity accounts, int button, int nameRow, String name) {
		AppDriver.click(accounts, button);
		// WeChat answers through WXEntryActivity, so that screen has to be opened before any name
		// can appear.
		if (button == R.id.txt_bundlingwx) {
			AppDriver.next(WXEntryActivity.class); // the WeChat client answers through the app's entry screen
		}
		// The row shows the provider's name in parentheses, for example "(QQ用户5012345678)" for the
		// QQ row.
		AppDriver.waitUntil("the binding", () -> ("(" + name + ")").equals(AppDriver.text(accounts, nameRow)));
		assertEquals("绑定成功~", ShadowToast.getTextOfLatestToast());
	}
}
