/*
 * Tests phone login and the reset of a forgotten password by driving the Me tab's login prompt,
 * LoginActivity, and RegistActivity in its reset mode. It checks the application's user id, the
 * saved preferences and the stub server's store. RegisterTest also uses loginPrompt,
 * openPhoneLogin and login, so their path (Me tab, profile row, prompt) is shared with those
 * tests.
 */
package com.velvolix.casting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.LaunchTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.LoginActivity;
import com.velvolix.casting.activity.RegistActivity;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.PersonActivity;
import com.velvolix.casting.util.Md5Cipher;

/** J6 phone login and J8 reset of a forgotten password. */
public class PhoneLoginTest extends JobTest {

	/** Logged out on the Me tab, a tap on the profile row: the login prompt. */
	static Login_Dialog loginPrompt(MainActivity main) {
		// Logged out, a tap on the profile row opens Login_Dialog instead of a profile screen.
		AppDriver.click(main, R.id.menu_person);
		AppDriver.click(AppDriver.next(PersonActivity.class), R.id.relayout_user);
		return AppDriver.next(Login_Dialog.class);
	}

	static LoginActivity openPhoneLogin(MainActivity main) {
		AppDriver.click(loginPrompt(main), R.id.cellphone_login);
		return AppDriver.next(LoginActivity.class);
	}

	static void login(LoginActivity login, String phone, String pwd) {
		AppDriver.type(login, R.id.edit_mobilenum, phone);
		AppDriver.type(login, R.id.edit_pwd, pwd);
		AppDriver.click(login, R.id.login);
	}

	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void aServerErrorIsToldAndKeepsTheLoginScreen() throws Exception {
		LoginActivity login = openPhoneLogin(AppDriver.home(false));
		// The interceptor goes in after the login screen has opened, so only the login request
		// gets the 500, and it stays in place for the rest of the test.
		LaunchTest.serverAnswers("Method=Login&", 500, "");
		login(login, "13800000001", "123456");
		// The failed request gives the network toast; the screen stays open and the app is still
		// at its first login.
		AppDriver.waitUntil("the failure told", () -> "哎呀,网络好像不给力,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertTrue(app().getIsFirstLogin());
	}

	@Test
	public void completeProfileLogsInAndTheMeTabShowsTheUser() throws Exception {
		MainActivity main = AppDriver.home(false);
		LoginActivity login = openPhoneLogin(main);
		login(login, "13800000001", "123456");
		AppDriver.waitUntil("the login screen to close", login::isFinishing);
		// The application takes the server's user id 1001, while the preferences keep the phone
		// number and the MD5 of the password for the silent login at the next start.
		assertEquals("1001", app().getUserID());
		assertEquals("13800000001", KBConfig.getUserId());
		assertEquals(Md5Cipher.encrypt("123456"), KBConfig.getUserPsw());

		AppDriver.click(main, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		// The Me tab fills in from a profile request after it opens, so the test waits for the
		// address prefix before reading the name.
		AppDriver.waitUntil("the user's profile from the server",
				() -> AppDriver.text(me, R.id.txt_userdata).startsWith("北京-东城区"));
		assertEquals("小明", AppDriver.text(me, R.id.txt_name));
	}

	@Test
	public void mistakesAndAWrongPasswordKeepTheUserLoggedOut() throws Exception {
		LoginActivity login = openPhoneLogin(AppDriver.home(false));
		// Ten digits fail the 11-digit check, and in the next step a 5-character password fails
		// the 6 to 20 rule; both are refused locally and read without a wait.
		login(login, "1380000000", "123456");
		assertEquals("请输入11位手机号！", ShadowToast.getTextOfLatestToast());
		login(login, "13800000001", "12345");
		assertEquals("请输入密码(6-20位数字或英文)！", ShadowToast.getTextOfLatestToast());

		// A well-formed but wrong password does reach the server, so its refusal is awaited.
		login(login, "13800000001", "654321");
		AppDriver.waitUntil("the server's answer",
				() -> "用户名或者密码有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertTrue(app().getIsFirstLogin());
		// The preferences were set up fresh before the test and no login succeeded, so no user id
		// was ever saved.
		assertNull(KBConfig.getUserId());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeThenLogsIn() throws Exception {
		LoginActivity login = openPhoneLogin(AppDriver.home(false));
		AppDriver.click(login, R.id.txt_forget_pwd);
		RegistActivity reset = AppDriver.next(RegistActivity.class);
		// RegistActivity also serves as the reset screen; its title shows which mode it is in.
		assertEquals("找回密码", AppDriver.text(reset, R.id.txt_showcity));
		AppDriver.type(reset, R.id.et_number, "13800000001");
		AppDriver.click(reset, R.id.txt_getcode);
		AppDriver.waitUntil("the SMS code", () -> store().lastCode("13800000001") != null);
		AppDriver.type(reset, R.id.et_code, store().lastCode("13800000001"));
		AppDriver.type(reset, R.id.et_pswd, "abc12345");
		AppDriver.click(reset, R.id.txt_regist);
		AppDriver.waitUntil("the reset", reset::isFinishing);
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());

		// The server now refuses the old password, which shows that the reset replaced the
		// credential rather than adding one.
		login(login, "13800000001", "123456");
		AppDriver.waitUntil("the old password to be refused",
				() -> "用户名或者密码有误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		login(login, "13800000001", "abc12345");
		AppDriver.waitUntil("the login with the new password", login::isFinishing);
		assertEquals("1001", app().getUserID());
	}
}
