/*
 * Tests the settings screens reached from the Me tab: the autoplay and save-video switches held in
 * KBConfig, the cache size shown and cleared, the notice switches sent to the stub server when the
 * screen is left, and the feedback form. openSettings walks home, the Me tab and the settings row
 * for each test. The server's side is read back through store(): the user's Remind value and the
 * Feedback table.
 */
package com.velvolix.casting.setactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.mainactivity.MainActivity;

/** J32: settings. */
public class SettingsTest extends JobTest {

	@Test
	public void switchesAreKeptAndTheCacheIsCleared() throws Exception {
		MainActivity home = AppDriver.home(true);
		// A 2048-byte file in the cache directory makes the shown cache size nonzero before
		// clearing and "0" after.
		File cached = new File(home.getCacheDir(), "cached.bin");
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity settings = openSettings(home);
		assertEquals("Casting 1.0 ", AppDriver.text(settings, R.id.txt_version_name));
		// Autoplay reads as on before the tap, so a single tap on in_wifiplay is shown to turn it
		// off.
		assertTrue(KBConfig.getAutoPlay());
		AppDriver.click(settings, R.id.in_wifiplay);
		assertFalse(KBConfig.getAutoPlay());
		// save_video is tapped twice to show that it toggles back rather than only setting a
		// value.
		AppDriver.click(settings, R.id.save_video);
		assertFalse(KBConfig.getSaveVideo());
		AppDriver.click(settings, R.id.save_video);
		assertTrue(KBConfig.getSaveVideo());

		// The pattern accepts a KB figure starting with a nonzero digit, or any MB figure, so an
		// empty or zero reading fails.
		assertTrue(AppDriver.text(settings, R.id.txt_clear).matches("[1-9][0-9.]*KB|[0-9.]+MB"));
		AppDriver.click(settings, R.id.clear_save);
		assertFalse(cached.exists());
		assertEquals("0", AppDriver.text(settings, R.id.txt_clear));
	}

	@Test
	public void turningOffPraiseNoticesIsSentOnLeaving() throws Exception {
		AppDriver.click(openSettings(), R.id.new_msg);
		NewMsgWarnActivity warn = AppDriver.next(NewMsgWarnActivity.class);
		// new_like turns praise notices off locally at once, and getParise reads "0". The server
		// is told only when the screen is left through the back key.
		AppDriver.click(warn, R.id.new_like);
		assertEquals("0", KBConfig.getParise());
		warn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.waitUntil("sent", () -> "新消息提醒设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// fans 1 + comments 2, praise off
		assertEquals("3", store().user("1001").get("Remind").getAsString());
	}

	/** M: switches the server did not take are reported. */
	@Test
	public void noticeSwitchesTheServerDidNotTakeAreReported() throws Exception {
		AppDriver.click(openSettings(), R.id.new_msg);
		NewMsgWarnActivity warn = AppDriver.next(NewMsgWarnActivity.class);
		// From here the SetNoticeItem request fails, as the failure toast awaited below shows.
		EditProfileTest.unreachable("SetNoticeItem");
		AppDriver.click(warn, R.id.new_like);
		warn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.waitUntil("the failure", () -> "新消息提醒设置失败".equals(ShadowToast.getTextOfLatestToast()));
		// Remind stays 7, the sum of fans 1, comments 2 and praise 4, because the failed request
		// never changed the stored value.
		assertEquals("7", store().user("1001").get("Remind").getAsString());
	}

	@Test
	public void feedbackNeedsTextAndContactThenIsStored() throws Exception {
		AppDriver.click(openSettings(), R.id.feedback);
		FreeBackActivity feedback = AppDriver.next(FreeBackActivity.class);
		// Empty content is refused first and empty contact second, each with its own toast, before
		// anything is sent.
		AppDriver.click(feedback, R.id.save_btn);
		assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
		AppDriver.type(feedback, R.id.et_content, "希望增加更多桥段");
		AppDriver.click(feedback, R.id.save_btn);
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		AppDriver.type(feedback, R.id.et_contact, "qq 12345");
		AppDriver.click(feedback, R.id.save_btn);
		// Finishing the screen is awaited as the sign that the server has answered; only then is
		// the stored row read.
		AppDriver.waitUntil("sent", feedback::isFinishing);
		JsonObject row = store().table("Feedback").get(0);
		assertEquals("1001", row.get("UserID").getAsString());
		assertEquals("希望增加更多桥段", row.get("Content").getAsString());
		assertEquals("qq 12345", row.get("Contact").getAsString());
	}

	/** the Me tab's settings row, logged in */
	private static SettingActivity openSettings() throws Exception {
		return openSettings(AppDriver.home(true));
	}

	/**
	 * Takes the home screen as a parameter so a test can first put files under its cache
	 * directory. The no-argument form opens a logged-in home.
	 */
	private static SettingActivity openSettings(MainActivity home) {
		AppDriver.click(home, R.id.menu_person);
		AppDriver.click(AppDriver.next(PersonActivity.class), R.id.setting);
		return AppDriver.next(SettingActivity.class);
	}
}
