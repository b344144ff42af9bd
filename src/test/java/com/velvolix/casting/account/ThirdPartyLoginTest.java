package com.velvolix.casting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.velvolix.casting.R;
import com.velvolix.casting.activity.ServiceAgreementActivity;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.wxapi.WXEntryActivity;

/** J10 the login prompt: Weibo, WeChat and QQ through their stand-ins, and the service agreement. */
public class ThirdPartyLoginTest extends JobTest {

	/** The clients on the device (the host's part); the stand-ins then answer each sign-in with a cancel. */
	static void installClients() {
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
		assertEquals("请安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
		AppDriver.click(prompt, R.id.login_wechat);
		assertEquals("您还未安装微信,请安装!", ShadowToast.getTextOfLatestToast());
		AppDriver.click(prompt, R.id.login_qq);
		assertEquals("请安装手机QQ客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachSignInEndsInTheCancelOfItsStandInAndThePromptWorksAgain() throws Exception {
		installClients();
		Login_Dialog prompt = PhoneLoginTest.loginPrompt(AppDriver.home(false));
		AppDriver.click(prompt, R.id.login_microblog);
		AppDriver.click(prompt, R.id.login_qq);
		AppDriver.click(prompt, R.id.login_wechat);
		AppDriver.next(WXEntryActivity.class); // WeChat answers through the app's entry screen
		AppDriver.waitUntil("three answers", () -> ShadowToast.shownToastCount() == 3);
		assertTrue(ShadowToast.showedToast("第三方授权失败"));
		for (int id : new int[] { R.id.login_microblog, R.id.login_wechat, R.id.login_qq, R.id.cellphone_login }) {
			assertTrue(prompt.findViewById(id).isClickable());
		}
		assertFalse(prompt.isFinishing());
		assertEquals(3, store().table("Credentials").size());
	}

	@Test
	public void theServiceAgreementIsShownOverThePrompt() throws Exception {
		Login_Dialog prompt = PhoneLoginTest.loginPrompt(AppDriver.home(false));
		AppDriver.click(prompt, R.id.protocol_tv);
		ServiceAgreementActivity agreement = AppDriver.next(ServiceAgreementActivity.class);
		assertTrue(texts(agreement.getWindow().getDecorView()).contains("用户服务协议"));
		assertFalse(prompt.isFinishing());
	}

	private static String texts(View v) {
		StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
