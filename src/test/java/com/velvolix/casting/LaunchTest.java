package com.velvolix.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.GuideActivity;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.util.Md5Cipher;

/** J1: the launcher start. */
public class LaunchTest extends JobTest {

	@Test
	public void firstInstallShowsTheGuideWhichRecordsItAndGoesHome() throws Exception {
		AppDriver.launch();
		GuideActivity guide = AppDriver.next(GuideActivity.class);
		AppDriver.click(guide, R.id.btn_start);
		assertEquals("1", KBConfig.getFirstInstall());
		AppDriver.next(MainActivity.class);
	}

	@Test
	public void savedAccountLogsInSilentlyThenOpensHome() throws Exception {
		KBConfig.setFirstInstall("1");
		KBConfig.setUserId("13800000001");
		KBConfig.setUserPsw(Md5Cipher.encrypt("123456"));
		KBConfig.setUserType("0");
		AppDriver.launch();
		AppDriver.next(MainActivity.class);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertEquals(store().userIdOf("0", "13800000001"), app.getUserID());
		assertFalse(app.getMyToken().isEmpty());
	}

	@Test
	public void wrongSavedPasswordStillOpensHomeLoggedOut() throws Exception {
		KBConfig.setFirstInstall("1");
		KBConfig.setUserId("13800000001");
		KBConfig.setUserPsw(Md5Cipher.encrypt("wrong"));
		KBConfig.setUserType("0");
		AppDriver.launch();
		AppDriver.next(MainActivity.class);
		assertEquals("", ((BaseApplication) RuntimeEnvironment.getApplication()).getUserID());
	}
}
