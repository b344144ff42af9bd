/*
 * Drives the login prompt's Weibo, WeChat and QQ buttons through AppDriver, then checks toasts,
 * the profile form and the server store that JobTest exposes. installClients registers the three
 * client packages with Robolectric's package manager. Only the tests that call it reach a sign-in;
 * without it, each button stops at an install toast. signUpThenLogInAgain is the main path for a
 * provider. It makes the first sign-in, fills and saves the profile, and checks the stored
 * birthday and the application's user id. It then logs out and signs in again, which must log
 * straight in. logOut and signIn are the steps it repeats.
 */
package com.velvolix.casting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.LaunchTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.ServiceAgreementActivity;
import com.velvolix.casting.activity.UpdateUserInfoActivity;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.wxapi.WXEntryActivity;

/** J10 the login prompt: Weibo, WeChat and QQ through their stand-ins, and the service agreement. */
public class ThirdPartyLoginTest extends JobTest {

	/** The clients on the device (the host's part), which the stand-ins answer for. */
	public static void installClients() {
		// Registers one package per client so the app finds each client installed. Robolectric
		// resets the package manager between tests, so each test that needs the clients calls this
		// itself.
		for (String name : new String[] { "com.sina.weibo", "com.tencent.mm", "com.tencent.mobileqq" }) {
			PackageInfo client = new PackageInfo();
			client.packageName = name;
			client.applicationInfo = new ApplicationInfo();
			client.applicationInfo.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
		}
	}

	@Test
	public void withoutTheClientsThePromptAsksToInstallThem() throws Exception {
		Login_Dialog prompt = PhoneLoginTest.loginPrompt(AppDriver.home(false));
		AppDriver.click(prompt, R.id.login_microblog);
		// No client package is installed in this test, so each tap ends at its own install toast
		// and no sign-in starts.
		assertEquals("请安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
		AppDriver.click(prompt, R.id.login_wechat);
		assertEquals("您还未安装微信,请安装!", ShadowToast.getTextOfLatestToast());
		AppDriver.click(prompt, R.id.login_qq);
		assertEquals("请安装手机QQ客户端", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The stand-ins sign in their own account (casting.signin.id, 5012345678 by default); the profile comes from
	 * Weibo's and WeChat's web APIs (stubs/server) and from the QQ SDK.
	 */
	@Test
	public void aNewAccountRegistersWithItsProfileAndThenLogsStraightIn() throws Exception {
		// The clients must be registered before the first tap, or each button stops at its install
		// toast as in the test above.
		installClients();
		// The arguments are the button, the user type that the store and KBConfig keep for that
		// provider, the name the profile form must show, and the region it must prefill.
		signUpThenLogInAgain(R.id.login_microblog, "1", "微博用户5012345678", "广东 深圳");
		signUpThenLogInAgain(R.id.login_wechat, "2", "微信用户5012345678", ""); // the app takes no city from WeChat
		signUpThenLogInAgain(R.id.login_qq, "3", "QQ用户5012345678", "广东-深圳");
	}

	/**
	 * Runs one provider twice for the same external id, 5012345678. The first pass has no account
	 * yet, so the profile form opens prefilled from the provider and must be saved. The second
	 * pass, after a logout, must log in without the form and record the provider's type.
	 */
	private static void signUpThenLogInAgain(int button, String loginType, String name, String region) throws Exception {
		MainActivity main = AppDriver.home(false);
		signIn(PhoneLoginTest.loginPrompt(main), button);
		UpdateUserInfoActivity profile = AppDriver.next(UpdateUserInfoActivity.class);
		assertEquals(name, AppDriver.text(profile, R.id.txt_name_data));
		assertEquals("男", AppDriver.text(profile, R.id.txt_sex));
		assertEquals(region, AppDriver.text(profile, R.id.txt_address));
		// An empty region leaves the form without a location, so one is chosen with the same
		// picker helper that the birthday uses.
		if (region.isEmpty()) {
			AppDriver.click(profile, R.id.layout_location);
			RegisterTest.pick(1, 2);
		}
		AppDriver.click(profile, R.id.layout_birthday);
		// Picking year 2001 here is read back from the store below as 2001-01-01.
		RegisterTest.pick(0, 2001);
		AppDriver.click(profile, R.id.txt_save);
		// Saving goes through the server, and the form finishing is the sign that the account was
		// written. The store lookups below depend on that.
		AppDriver.waitUntil("the profile to be saved", profile::isFinishing);
		// Accounts are found by provider type plus external id, so the same id under types 1, 2
		// and 3 gives three separate new accounts, and each provider reaches the profile form.
		String id = store().userIdOf(loginType, "5012345678");
		assertEquals("2001-01-01", store().user(id).get("Birthday").getAsString());
		// The application now holds the new account as the logged-in user, which is what lets the
		// Me tab show its name.
		assertEquals(id, ((BaseApplication) RuntimeEnvironment.getApplication()).getUserID());
		AppDriver.click(main, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		// This is a wait rather than an assert, because the Me tab's name can appear only after
		// the screen has opened.
		AppDriver.waitUntil("the Me tab's name", () -> name.equals(AppDriver.text(me, R.id.txt_name)));

		// logged out, then in again: the account is known now
		logOut();
		signIn(PhoneLoginTest.loginPrompt(AppDriver.home(false)), button);
		// The account is known now, so the success toast comes with no profile form in between.
		AppDriver.waitUntil("the login", () -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(loginType, KBConfig.getUserType());
		logOut();
	}

	private static void logOut() throws Exception {
		// Clears old toasts so the wait below can't be met by a logout toast from an earlier pass.
		ShadowToast.reset();
		AppDriver.click(AccountSettingsTest.settings(AppDriver.home(false)), R.id.quit);
		// Quitting asks for confirmation, and the logout toast only follows once it is confirmed.
		AccountSettingsTest.confirm();
		AppDriver.waitUntil("the logout", () -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Taps a provider button. For WeChat, the answer comes through WXEntryActivity, which must be
	 * started for the sign-in to go on.
	 */
	private static void signIn(Login_Dialog prompt, int button) {
		AppDriver.click(prompt, button);
		if (button == R.id.login_wechat) {
			AppDriver.next(WXEntryActivity.class); // the WeChat client answers through the app's entry screen
		}
	}

	/** The Weibo photo cannot be fetched when the new profile is saved: the overlay goes and the user is told. */
	@Test
	public void aPhotoThatCannotBeFetchedAtSaveIsTold() throws Exception {
		installClients();
		// Deletes any photo already stored for the signed-in id so the app has to fetch it. The
		// 404 that the server is told to give below makes that fetch fail at save.
		new File(BaseApplication.IMAG_PATH, System.getProperty("casting.signin.id", "5012345678") + ".jpeg").delete();
		LaunchTest.serverAnswers("signin_avatar", 404, "");
		signIn(PhoneLoginTest.loginPrompt(AppDriver.home(false)), R.id.login_microblog);
		UpdateUserInfoActivity profile = AppDriver.next(UpdateUserInfoActivity.class);
		AppDriver.click(profile, R.id.layout_birthday);
		RegisterTest.pick(0, 2001);
		AppDriver.click(profile, R.id.txt_save);
		// Both conditions must hold together, the loading overlay gone and the failure toast
		// shown. The assert below then checks that the form stayed open.
		AppDriver.waitUntil("the failure told", () -> profile.findViewById(R.id.load_layout).getVisibility() == View.GONE
				&& "完善资料失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(profile.isFinishing());
	}

	@Test
	public void theServiceAgreementIsShownOverThePrompt() throws Exception {
		Login_Dialog prompt = PhoneLoginTest.loginPrompt(AppDriver.home(false));
		AppDriver.click(prompt, R.id.protocol_tv);
		ServiceAgreementActivity agreement = AppDriver.next(ServiceAgreementActivity.class);
		assertTrue(texts(agreement.getWindow().getDecorView()).contains("用户服务协议"));
		// The agreement opens as a new screen over the prompt, and the prompt itself stays open.
		assertFalse(prompt.isFinishing());
	}

	/**
	 * Joins the text of every TextView under v, depth first, with a view's own text before its
	 * children's. A view that is neither a TextView nor a group adds nothing. This lets the
	 * agreement title be found without knowing which view holds it.
	 */
	private static String texts(View v) {
		StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** A QQ session still valid from before (the SDK keeps it): a tap on QQ still signs the user in. */
	@Test
	public void qqSignsInWhileAnEarlierSessionIsStillValid() throws Exception {
		installClients();
		Login_Dialog prompt = PhoneLoginTest.loginPrompt(AppDriver.home(false));
		// Gives the QQ SDK object an open id and a token before the tap, so the login finds an
		// earlier session. The expiry argument is passed as given.
		Login_Dialog.getTencent().setOpenId("5012345678");
		Login_Dialog.getTencent().setAccessToken("qq-earlier-token", "7776000");
		AppDriver.click(prompt, R.id.login_qq);
		// This test's store has no QQ account for the id yet, so even the kept session leads to
		// the profile form with the QQ name.
		assertEquals("QQ用户5012345678", AppDriver.text(AppDriver.next(UpdateUserInfoActivity.class), R.id.txt_name_data));
	}
}
